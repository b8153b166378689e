/*
 * Holds one order record as plain mutable state that Gson fills from JSON and writes back to it,
 * with each @SerializedName key spelled exactly like its Java field. Values go in and out only
 * through the paired getters and setters, which neither check, copy nor convert anything, so a
 * null, out-of-range or inconsistent value is stored as given. The @ApiModelProperty marks,
 * required = true among them, describe the model but this class does not enforce them. equals,
 * hashCode and toString each walk every field in declaration order, so a new field must be added
 * to all three to keep them consistent.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

@ApiModel(description = "")
public class PublicOrder implements Serializable {

  @SerializedName("id")
  private String id = null;

  @SerializedName("start")
  private String start = null;

  @SerializedName("destination")
  private String destination = null;

  /**
   * The coordinates are boxed Float, so null means absent. A float carries about seven significant
   * decimal digits, so extra decimal places in a parsed coordinate are rounded to the nearest
   * representable value.
   */
  @SerializedName("startLat")
  private Float startLat = null;

  @SerializedName("startLon")
  private Float startLon = null;

  @SerializedName("destinationLat")
  private Float destinationLat = null;

  @SerializedName("destinationLon")
  private Float destinationLon = null;

  /**
   * The Date holds only an instant; how it is written to JSON and parsed back depends on how the
   * Gson instance in use is configured, not on this class.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  @SerializedName("info")
  private String info = null;

  /**
   * Starts as false rather than null, as isEditable and isCancelable do, so an object made with
   * the implicit no-argument constructor reads false until something sets it. A later
   * setPreOrder(null) still stores null.
   */
  @SerializedName("preOrder")
  private Boolean preOrder = false;

  @SerializedName("publicCustomerId")
  private Integer publicCustomerId = null;

  @SerializedName("custName")
  private String custName = null;

  /**
   * Strings such as custName and custPhone are stored as given, with no trimming or normalizing,
   * so two values that differ only by a space compare unequal in equals.
   */
  @SerializedName("custPhone")
  private String custPhone = null;

  /**
   * Gets or Sets orderLanguage
   */
  public enum OrderLanguageEnum {

    /**
     * Gson writes and reads each constant by its exact name, so the lowercase spellings fi and en
     * are the wire values; renaming a constant changes both the JSON produced and the JSON
     * accepted.
     */
    fi,

    en
  }
  /**
   * Gets or Sets state
   */
  public enum StateEnum {

    /**
     * The constant names are the JSON strings, case included, so waitingForAccepting must arrive
     * in exactly that camel case. Declaration order sets ordinal() but Gson does not use it, so
     * reordering leaves JSON unchanged, though any code using ordinal or compareTo would see a
     * change.
     */
    waiting,

    waitingForAccepting,

    accepted,

    canceled,

    directDispatch,

    onDrive,

    completed,

    started,

    vehicleArrivedToStartAddress,

    beenCanceledInViolationOfTheTermsAndConditions,

    waitingForPayment,

    customerNoShow,

    waitingManagementAcception
  }
  /**
   * Holds one StateEnum constant or null. No setter or method here compares a new state with the
   * old one, so any value can replace any other, for example completed back to waiting.
   */
  @SerializedName("state")
  private StateEnum state = null;

  /**
   * Stored independently of state; nothing here keeps this text in step when state changes.
   */
  @SerializedName("stateDescAlternative")
  private String stateDescAlternative = null;

  /**
   * A boxed Integer with no range check, so zero, negative counts and null are all stored as
   * given.
   */
  @SerializedName("customerCount")
  private Integer customerCount = null;

  /**
   * Gets or Sets extraFlags
   */
  public enum ExtraFlagsEnum {

    /**
     * The field holds a single constant, so within this class an order carries exactly one of
     * normal, hidden or groupTaxi, never a combination.
     */
    normal,

    hidden,

    groupTaxi
  }
  /**
   * Null when unset; equals treats two null values as equal, and null against normal as different.
   */
  @SerializedName("extraFlags")
  private ExtraFlagsEnum extraFlags = null;

  @SerializedName("custEmail")
  private String custEmail = null;

  /**
   * A boxed Boolean with no default, so it has three states: true, false, and null when never set.
   * preOrder differs because it starts false.
   */
  @SerializedName("billing")
  private Boolean billing = null;

  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * A Float, so an amount such as 12.10, which has no exact binary form, is stored as the nearest
   * float, and equals compares that float exactly.
   */
  @SerializedName("contractPrice")
  private Float contractPrice = null;

  @SerializedName("duration")
  private Integer duration = null;

  @SerializedName("orderLanguage")
  private OrderLanguageEnum orderLanguage = null;

  @SerializedName("carId")
  private String carId = null;

  /**
   * vehicleClassId and vehicleClassName are separate fields; nothing here checks that the name
   * belongs to the id.
   */
  @SerializedName("vehicleClassId")
  private Integer vehicleClassId = null;

  @SerializedName("vehicleClassName")
  private String vehicleClassName = null;

  @SerializedName("flightNumber")
  private String flightNumber = null;

  @SerializedName("customerBillingRef")
  private String customerBillingRef = null;

  @SerializedName("orderBillingRef")
  private String orderBillingRef = null;

  @SerializedName("vatTypeId")
  private Integer vatTypeId = null;

  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("customerId")
  private Integer customerId = null;

  @SerializedName("driversInfo")
  private String driversInfo = null;

  @SerializedName("channelId")
  private Integer channelId = null;

  @SerializedName("authZeroUserId")
  private String authZeroUserId = null;

  /**
   * Like billing, this is a boxed Boolean with no default, so an unset value reads as null, not
   * false.
   */
  @SerializedName("driversInfoSmsPassenger")
  private Boolean driversInfoSmsPassenger = null;

  /**
   * passengerId and the passenger name, phone and email fields are set independently; none is
   * derived from another.
   */
  @SerializedName("passengerId")
  private Integer passengerId = null;

  @SerializedName("passengerFirstName")
  private String passengerFirstName = null;

  @SerializedName("passengerLastName")
  private String passengerLastName = null;

  @SerializedName("passengerPhone")
  private String passengerPhone = null;

  @SerializedName("passengerEmail")
  private String passengerEmail = null;

  /**
   * vehicleId, carId and driverName are independent fields, so setting one does not clear or
   * update the others.
   */
  @SerializedName("vehicleId")
  private Integer vehicleId = null;

  @SerializedName("driverName")
  private String driverName = null;

  @SerializedName("productId")
  private Integer productId = null;

  @SerializedName("webshopProductId")
  private Integer webshopProductId = null;

  /**
   * isEditable and isCancelable start false, so a record where they were never set reports both as
   * false; nothing in this class derives them from state.
   */
  @SerializedName("isEditable")
  private Boolean isEditable = false;

  @SerializedName("isCancelable")
  private Boolean isCancelable = false;

  /**
   * Order id.
   * @return id
  */
  @ApiModelProperty(value = "Order id.")
  public String getId() {
    // Returns the stored reference with no defaulting, so callers must handle null for every field
    // that starts as null.
    return id;
  }

  /**
   * Stores the argument as given, null included. Like every setter here it returns void, so setter
   * calls cannot be chained.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * start address
   * @return start
  */
  @ApiModelProperty(required = true, value = "start address")
  public String getStart() {
    return start;
  }

  /**
   * required = true on getStart only documents the field; setStart(null) is accepted, and nothing
   * here rejects an order whose start is null.
   */
  public void setStart(String start) {
    this.start = start;
  }

  /**
   * destination address
   * @return destination
  */
  @ApiModelProperty(value = "destination address")
  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  /**
   * start address latitude in decimal degrees
   * @return startLat
  */
  @ApiModelProperty(required = true, value = "start address latitude in decimal degrees")
  public Float getStartLat() {
    return startLat;
  }

  /**
   * No range check: 91.0f or Float.NaN is stored unchanged. Float.equals treats every NaN as equal
   * to NaN, so two orders holding NaN here still compare equal.
   */
  public void setStartLat(Float startLat) {
    this.startLat = startLat;
  }

  /**
   * start address longitude in decimal degrees
   * @return startLon
  */
  @ApiModelProperty(required = true, value = "start address longitude in decimal degrees")
  public Float getStartLon() {
    return startLon;
  }

  public void setStartLon(Float startLon) {
    this.startLon = startLon;
  }

  /**
   * destination address latitude in decimal degrees
   * @return destinationLat
  */
  @ApiModelProperty(value = "destination address latitude in decimal degrees")
  public Float getDestinationLat() {
    return destinationLat;
  }

  public void setDestinationLat(Float destinationLat) {
    this.destinationLat = destinationLat;
  }

  /**
   * destination address longitude in decimal degrees
   * @return destinationLon
  */
  @ApiModelProperty(value = "destination address longitude in decimal degrees")
  public Float getDestinationLon() {
    return destinationLon;
  }

  public void setDestinationLon(Float destinationLon) {
    this.destinationLon = destinationLon;
  }

  /**
   * customers pickup time. On direct orders this is order&#x27;s creation time
   * @return duedate
  */
  @ApiModelProperty(required = true, value = "customers pickup time. On direct orders this is order's creation time")
  public Date getDuedate() {
    // Returns the held Date object itself, not a copy, so calling setTime on the result changes
    // this order, its hashCode and its equality.
    return duedate;
  }

  /**
   * Keeps the caller's Date reference, so later changes the caller makes to that Date show up in
   * this order as well.
   */
  public void setDuedate(Date duedate) {
    this.duedate = duedate;
  }

  /**
   * Brief description of the order.
   * @return info
  */
  @ApiModelProperty(required = true, value = "Brief description of the order.")
  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  /**
   * Get preOrder
   * @return preOrder
  */
  @ApiModelProperty(value = "")
  public Boolean getPreOrder() {
    // Can return null after setPreOrder(null) despite the false start value, so unboxing into a
    // boolean needs a null check first.
    return preOrder;
  }

  public void setPreOrder(Boolean preOrder) {
    this.preOrder = preOrder;
  }

  /**
   * Get publicCustomerId
   * @return publicCustomerId
  */
  @ApiModelProperty(value = "")
  public Integer getPublicCustomerId() {
    return publicCustomerId;
  }

  public void setPublicCustomerId(Integer publicCustomerId) {
    this.publicCustomerId = publicCustomerId;
  }

  /**
   * Customers name
   * @return custName
  */
  @ApiModelProperty(required = true, value = "Customers name")
  public String getCustName() {
    return custName;
  }

  public void setCustName(String custName) {
    this.custName = custName;
  }

  /**
   * Customers phonenumber
   * @return custPhone
  */
  @ApiModelProperty(required = true, value = "Customers phonenumber")
  public String getCustPhone() {
    return custPhone;
  }

  public void setCustPhone(String custPhone) {
    this.custPhone = custPhone;
  }

  /**
   * Get state
   * @return state
  */
  @ApiModelProperty(value = "\ufffd Waiting     o The order is waiting for dispatching \ufffd waitingForAccepting     o The order is waiting for driver to accept order \ufffd accepted     o The order has been accepted by driver \ufffd canceled     o Order has been canceled \ufffd directDispatch     o Order has been direct dispatched to vehicle \ufffd onDrive     o Order is on the drive \ufffd completed     o Order has been completed \ufffd started     o Order has been started (customer is on the vehicle) \ufffd vehicleArrivedToStartAddress     o Vehicle has arrived to starting point \ufffd beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) \ufffd waitingForPayment     o Order is waiting for payment \ufffd customerNoShow     Customer did not show up for reservation \ufffd waitingManagementAcception     Waiting for management acception ")
  public StateEnum getState() {
    // May return null; switching on a null enum throws NullPointerException, so check for null
    // before a switch.
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  /**
   * Get stateDescAlternative
   * @return stateDescAlternative
  */
  @ApiModelProperty(value = "")
  public String getStateDescAlternative() {
    return stateDescAlternative;
  }

  public void setStateDescAlternative(String stateDescAlternative) {
    this.stateDescAlternative = stateDescAlternative;
  }

  /**
   * Customer count for the order
   * @return customerCount
  */
  @ApiModelProperty(required = true, value = "Customer count for the order")
  public Integer getCustomerCount() {
    return customerCount;
  }

  public void setCustomerCount(Integer customerCount) {
    this.customerCount = customerCount;
  }

  /**
   * Get extraFlags
   * @return extraFlags
  */
  @ApiModelProperty(value = "")
  public ExtraFlagsEnum getExtraFlags() {
    return extraFlags;
  }

  public void setExtraFlags(ExtraFlagsEnum extraFlags) {
    this.extraFlags = extraFlags;
  }

  /**
   * Customers email address
   * @return custEmail
  */
  @ApiModelProperty(value = "Customers email address")
  public String getCustEmail() {
    return custEmail;
  }

  public void setCustEmail(String custEmail) {
    this.custEmail = custEmail;
  }

  /**
   * Get billing
   * @return billing
  */
  @ApiModelProperty(value = "")
  public Boolean getBilling() {
    // Returns null when billing was never set; Boolean.TRUE.equals on the result treats null as
    // false without the risk of unboxing null.
    return billing;
  }

  public void setBilling(Boolean billing) {
    this.billing = billing;
  }

  /**
   * Get priceListId
   * @return priceListId
  */
  @ApiModelProperty(value = "")
  public Integer getPriceListId() {
    return priceListId;
  }

  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

  /**
   * Order Price is determinated in advance
   * @return contractPrice
  */
  @ApiModelProperty(value = "Order Price is determinated in advance")
  public Float getContractPrice() {
    return contractPrice;
  }

  public void setContractPrice(Float contractPrice) {
    this.contractPrice = contractPrice;
  }

  /**
   * order estimated duration in minutes
   * @return duration
  */
  @ApiModelProperty(value = "order estimated duration in minutes")
  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  /**
   * Get orderLanguage
   * @return orderLanguage
  */
  @ApiModelProperty(value = "")
  public OrderLanguageEnum getOrderLanguage() {
    return orderLanguage;
  }

  public void setOrderLanguage(OrderLanguageEnum orderLanguage) {
    this.orderLanguage = orderLanguage;
  }

  /**
   * order car registernumber
   * @return carId
  */
  @ApiModelProperty(value = "order car registernumber")
  public String getCarId() {
    return carId;
  }

  public void setCarId(String carId) {
    this.carId = carId;
  }

  /**
   * order vehicle class ID
   * @return vehicleClassId
  */
  @ApiModelProperty(value = "order vehicle class ID")
  public Integer getVehicleClassId() {
    return vehicleClassId;
  }

  public void setVehicleClassId(Integer vehicleClassId) {
    this.vehicleClassId = vehicleClassId;
  }

  /**
   * Get vehicleClassName
   * @return vehicleClassName
  */
  @ApiModelProperty(value = "")
  public String getVehicleClassName() {
    return vehicleClassName;
  }

  public void setVehicleClassName(String vehicleClassName) {
    this.vehicleClassName = vehicleClassName;
  }

  /**
   * order flight number
   * @return flightNumber
  */
  @ApiModelProperty(value = "order flight number")
  public String getFlightNumber() {
    return flightNumber;
  }

  public void setFlightNumber(String flightNumber) {
    this.flightNumber = flightNumber;
  }

  /**
   * customer billing reference number
   * @return customerBillingRef
  */
  @ApiModelProperty(value = "customer billing reference number")
  public String getCustomerBillingRef() {
    return customerBillingRef;
  }

  public void setCustomerBillingRef(String customerBillingRef) {
    this.customerBillingRef = customerBillingRef;
  }

  /**
   * order billing reference number
   * @return orderBillingRef
  */
  @ApiModelProperty(value = "order billing reference number")
  public String getOrderBillingRef() {
    return orderBillingRef;
  }

  public void setOrderBillingRef(String orderBillingRef) {
    this.orderBillingRef = orderBillingRef;
  }

  /**
   * order vat type id
   * @return vatTypeId
  */
  @ApiModelProperty(value = "order vat type id")
  public Integer getVatTypeId() {
    return vatTypeId;
  }

  public void setVatTypeId(Integer vatTypeId) {
    this.vatTypeId = vatTypeId;
  }

  /**
   * order billing account id
   * @return billingAccountId
  */
  @ApiModelProperty(value = "order billing account id")
  public Integer getBillingAccountId() {
    return billingAccountId;
  }

  public void setBillingAccountId(Integer billingAccountId) {
    this.billingAccountId = billingAccountId;
  }

  /**
   * order customer id
   * @return customerId
  */
  @ApiModelProperty(value = "order customer id")
  public Integer getCustomerId() {
    return customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  /**
   * order drivers info
   * @return driversInfo
  */
  @ApiModelProperty(value = "order drivers info")
  public String getDriversInfo() {
    return driversInfo;
  }

  public void setDriversInfo(String driversInfo) {
    this.driversInfo = driversInfo;
  }

  /**
   * Get channelId
   * @return channelId
  */
  @ApiModelProperty(value = "")
  public Integer getChannelId() {
    return channelId;
  }

  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }

  /**
   * auth zero user id of customer, orderApp
   * @return authZeroUserId
  */
  @ApiModelProperty(value = "auth zero user id of customer, orderApp")
  public String getAuthZeroUserId() {
    return authZeroUserId;
  }

  public void setAuthZeroUserId(String authZeroUserId) {
    this.authZeroUserId = authZeroUserId;
  }

  /**
   * Get driversInfoSmsPassenger
   * @return driversInfoSmsPassenger
  */
  @ApiModelProperty(value = "")
  public Boolean getDriversInfoSmsPassenger() {
    return driversInfoSmsPassenger;
  }

  public void setDriversInfoSmsPassenger(Boolean driversInfoSmsPassenger) {
    this.driversInfoSmsPassenger = driversInfoSmsPassenger;
  }

  /**
   * order passenger id
   * @return passengerId
  */
  @ApiModelProperty(value = "order passenger id")
  public Integer getPassengerId() {
    return passengerId;
  }

  public void setPassengerId(Integer passengerId) {
    this.passengerId = passengerId;
  }

  /**
   * Get passengerFirstName
   * @return passengerFirstName
  */
  @ApiModelProperty(value = "")
  public String getPassengerFirstName() {
    return passengerFirstName;
  }

  public void setPassengerFirstName(String passengerFirstName) {
    this.passengerFirstName = passengerFirstName;
  }

  /**
   * Get passengerLastName
   * @return passengerLastName
  */
  @ApiModelProperty(value = "")
  public String getPassengerLastName() {
    return passengerLastName;
  }

  public void setPassengerLastName(String passengerLastName) {
    this.passengerLastName = passengerLastName;
  }

  /**
   * Get passengerPhone
   * @return passengerPhone
  */
  @ApiModelProperty(value = "")
  public String getPassengerPhone() {
    return passengerPhone;
  }

  public void setPassengerPhone(String passengerPhone) {
    this.passengerPhone = passengerPhone;
  }

  /**
   * Get passengerEmail
   * @return passengerEmail
  */
  @ApiModelProperty(value = "")
  public String getPassengerEmail() {
    return passengerEmail;
  }

  public void setPassengerEmail(String passengerEmail) {
    this.passengerEmail = passengerEmail;
  }

  /**
   * Get vehicleId
   * @return vehicleId
  */
  @ApiModelProperty(value = "")
  public Integer getVehicleId() {
    return vehicleId;
  }

  public void setVehicleId(Integer vehicleId) {
    this.vehicleId = vehicleId;
  }

  /**
   * Get driverName
   * @return driverName
  */
  @ApiModelProperty(value = "")
  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  /**
   * Get productId
   * @return productId
  */
  @ApiModelProperty(value = "")
  public Integer getProductId() {
    return productId;
  }

  public void setProductId(Integer productId) {
    this.productId = productId;
  }

  /**
   * Get webshopProductId
   * @return webshopProductId
  */
  @ApiModelProperty(value = "")
  public Integer getWebshopProductId() {
    return webshopProductId;
  }

  public void setWebshopProductId(Integer webshopProductId) {
    this.webshopProductId = webshopProductId;
  }

  /**
   * Get isEditable
   * @return isEditable
  */
  @ApiModelProperty(value = "")
  public Boolean getIsEditable() {
    return isEditable;
  }

  /**
   * Nothing in this class reads isEditable or isCancelable before a setter runs, so these flags
   * restrict no change made through this object.
   */
  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

  /**
   * Get isCancelable
   * @return isCancelable
  */
  @ApiModelProperty(value = "")
  public Boolean getIsCancelable() {
    return isCancelable;
  }

  public void setIsCancelable(Boolean isCancelable) {
    this.isCancelable = isCancelable;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // The same reference is equal at once, without walking every field.
    if (this == o) {
      return true;
    }
    // getClass() rather than instanceof means an instance of a subclass never equals a PublicOrder
    // even with identical fields, which keeps the relation symmetric; null gives false, as equals
    // requires.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PublicOrder order = (PublicOrder) o;
    // Objects.equals treats two nulls as equal and otherwise calls the field's own equals: Float
    // compares bit patterns, so 0.0f and -0.0f differ while NaN equals NaN; Date compares
    // millisecond instants; enums compare by identity. The && chain stops at the first field that
    // differs, so field order affects only speed.
    return Objects.equals(this.id, order.id) &&
        Objects.equals(this.start, order.start) &&
        Objects.equals(this.destination, order.destination) &&
        Objects.equals(this.startLat, order.startLat) &&
        Objects.equals(this.startLon, order.startLon) &&
        Objects.equals(this.destinationLat, order.destinationLat) &&
        Objects.equals(this.destinationLon, order.destinationLon) &&
        Objects.equals(this.duedate, order.duedate) &&
        Objects.equals(this.info, order.info) &&
        Objects.equals(this.preOrder, order.preOrder) &&
        Objects.equals(this.publicCustomerId, order.publicCustomerId) &&
        Objects.equals(this.custName, order.custName) &&
        Objects.equals(this.custPhone, order.custPhone) &&
        Objects.equals(this.state, order.state) &&
        Objects.equals(this.stateDescAlternative, order.stateDescAlternative) &&
        Objects.equals(this.customerCount, order.customerCount) &&
        Objects.equals(this.extraFlags, order.extraFlags) &&
        Objects.equals(this.custEmail, order.custEmail) &&
        Objects.equals(this.billing, order.billing) &&
        Objects.equals(this.priceListId, order.priceListId) &&
        Objects.equals(this.contractPrice, order.contractPrice) &&
        Objects.equals(this.duration, order.duration) &&
        Objects.equals(this.orderLanguage, order.orderLanguage) &&
        Objects.equals(this.carId, order.carId) &&
        Objects.equals(this.vehicleClassId, order.vehicleClassId) &&
        Objects.equals(this.vehicleClassName, order.vehicleClassName) &&
        Objects.equals(this.flightNumber, order.flightNumber) &&
        Objects.equals(this.customerBillingRef, order.customerBillingRef) &&
        Objects.equals(this.orderBillingRef, order.orderBillingRef) &&
        Objects.equals(this.vatTypeId, order.vatTypeId) &&
        Objects.equals(this.billingAccountId, order.billingAccountId) &&
        Objects.equals(this.customerId, order.customerId) &&
        Objects.equals(this.driversInfo, order.driversInfo) &&
        Objects.equals(this.channelId, order.channelId) &&
        Objects.equals(this.authZeroUserId, order.authZeroUserId) &&
        Objects.equals(this.driversInfoSmsPassenger, order.driversInfoSmsPassenger) &&
        Objects.equals(this.passengerId, order.passengerId) &&
        Objects.equals(this.passengerFirstName, order.passengerFirstName) &&
        Objects.equals(this.passengerLastName, order.passengerLastName) &&
        Objects.equals(this.passengerPhone, order.passengerPhone) &&
        Objects.equals(this.passengerEmail, order.passengerEmail) &&
        Objects.equals(this.vehicleId, order.vehicleId) &&
        Objects.equals(this.driverName, order.driverName) &&
        Objects.equals(this.productId, order.productId) &&
        Objects.equals(this.webshopProductId, order.webshopProductId) &&
        Objects.equals(this.isEditable, order.isEditable) &&
        Objects.equals(this.isCancelable, order.isCancelable);
  }

  /**
   * Every field that equals compares feeds in here, which keeps equal objects at equal hashes.
   * Because any setter call can change the result, an instance must not be modified while it is a
   * HashMap key or a HashSet member.
   */
  @Override
  public int hashCode() {
    // Seeded with 17, each field folded in as 31 * result + hash
    int result = 17;
    // Worked start: with id null, Objects.hashCode gives 0, so result becomes 31 * 17 + 0 = 527;
    // with start also null it becomes 31 * 527 = 16337. Later steps overflow int and wrap
    // silently, which is expected for this scheme.
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(start);
    result = 31 * result + Objects.hashCode(destination);
    // A Float hashes from its bit pattern, matching Float.equals, so 0.0f and -0.0f hash
    // differently just as they compare unequal.
    result = 31 * result + Objects.hashCode(startLat);
    result = 31 * result + Objects.hashCode(startLon);
    result = 31 * result + Objects.hashCode(destinationLat);
    result = 31 * result + Objects.hashCode(destinationLon);
    result = 31 * result + Objects.hashCode(duedate);
    result = 31 * result + Objects.hashCode(info);
    result = 31 * result + Objects.hashCode(preOrder);
    result = 31 * result + Objects.hashCode(publicCustomerId);
    result = 31 * result + Objects.hashCode(custName);
    result = 31 * result + Objects.hashCode(custPhone);
    // An enum's hashCode is its identity hash and can differ between JVM runs, so this result
    // should not be stored or compared across processes.
    result = 31 * result + Objects.hashCode(state);
    result = 31 * result + Objects.hashCode(stateDescAlternative);
    result = 31 * result + Objects.hashCode(customerCount);
    result = 31 * result + Objects.hashCode(extraFlags);
    result = 31 * result + Objects.hashCode(custEmail);
    result = 31 * result + Objects.hashCode(billing);
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(contractPrice);
    result = 31 * result + Objects.hashCode(duration);
    result = 31 * result + Objects.hashCode(orderLanguage);
    result = 31 * result + Objects.hashCode(carId);
    result = 31 * result + Objects.hashCode(vehicleClassId);
    result = 31 * result + Objects.hashCode(vehicleClassName);
    result = 31 * result + Objects.hashCode(flightNumber);
    result = 31 * result + Objects.hashCode(customerBillingRef);
    result = 31 * result + Objects.hashCode(orderBillingRef);
    result = 31 * result + Objects.hashCode(vatTypeId);
    result = 31 * result + Objects.hashCode(billingAccountId);
    result = 31 * result + Objects.hashCode(customerId);
    result = 31 * result + Objects.hashCode(driversInfo);
    result = 31 * result + Objects.hashCode(channelId);
    result = 31 * result + Objects.hashCode(authZeroUserId);
    result = 31 * result + Objects.hashCode(driversInfoSmsPassenger);
    result = 31 * result + Objects.hashCode(passengerId);
    result = 31 * result + Objects.hashCode(passengerFirstName);
    result = 31 * result + Objects.hashCode(passengerLastName);
    result = 31 * result + Objects.hashCode(passengerPhone);
    result = 31 * result + Objects.hashCode(passengerEmail);
    result = 31 * result + Objects.hashCode(vehicleId);
    result = 31 * result + Objects.hashCode(driverName);
    result = 31 * result + Objects.hashCode(productId);
    result = 31 * result + Objects.hashCode(webshopProductId);
    result = 31 * result + Objects.hashCode(isEditable);
    result = 31 * result + Objects.hashCode(isCancelable);
    return result;
  }

  @Override
  public String toString() {
    // Builds a multi-line dump with one "  name: value" line per field between the class header
    // and the closing brace. Each value goes through String.valueOf, so null fields print as null
    // and enums print their constant name.
    StringBuilder sb = new StringBuilder();
    sb.append("class PublicOrder {\n");
    sb.append("  id: ").append(id).append("\n");
    sb.append("  start: ").append(start).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  startLat: ").append(startLat).append("\n");
    sb.append("  startLon: ").append(startLon).append("\n");
    sb.append("  destinationLat: ").append(destinationLat).append("\n");
    sb.append("  destinationLon: ").append(destinationLon).append("\n");
    // Date prints through Date.toString, which uses the JVM's default time zone, so the same
    // duedate can read differently on machines set to different zones.
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  publicCustomerId: ").append(publicCustomerId).append("\n");
    sb.append("  custName: ").append(custName).append("\n");
    sb.append("  custPhone: ").append(custPhone).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  stateDescAlternative: ").append(stateDescAlternative).append("\n");
    sb.append("  customerCount: ").append(customerCount).append("\n");
    sb.append("  extraFlags: ").append(extraFlags).append("\n");
    sb.append("  custEmail: ").append(custEmail).append("\n");
    sb.append("  billing: ").append(billing).append("\n");
    sb.append("  priceListId: ").append(priceListId).append("\n");
    sb.append("  contractPrice: ").append(contractPrice).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  orderLanguage: ").append(orderLanguage).append("\n");
    sb.append("  carId: ").append(carId).append("\n");
    sb.append("  vehicleClassId: ").append(vehicleClassId).append("\n");
    sb.append("  vehicleClassName: ").append(vehicleClassName).append("\n");
    sb.append("  flightNumber: ").append(flightNumber).append("\n");
    sb.append("  customerBillingRef: ").append(customerBillingRef).append("\n");
    sb.append("  orderBillingRef: ").append(orderBillingRef).append("\n");
    sb.append("  vatTypeId: ").append(vatTypeId).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  driversInfo: ").append(driversInfo).append("\n");
    sb.append("  channelId: ").append(channelId).append("\n");
    sb.append("  authZeroUserId: ").append(authZeroUserId).append("\n");
    sb.append("  driversInfoSmsPassenger: ").append(driversInfoSmsPassenger).append("\n");
    sb.append("  passengerId: ").append(passengerId).append("\n");
    sb.append("  passengerFirstName: ").append(passengerFirstName).append("\n");
    sb.append("  passengerLastName: ").append(passengerLastName).append("\n");
    sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
    sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
    sb.append("  vehicleId: ").append(vehicleId).append("\n");
    sb.append("  driverName: ").append(driverName).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  webshopProductId: ").append(webshopProductId).append("\n");
    sb.append("  isEditable: ").append(isEditable).append("\n");
    sb.append("  isCancelable: ").append(isCancelable).append("\n");
    // The dump ends with a newline after the closing brace, so several dumps joined together stay
    // on separate lines.
    sb.append("}\n");
    return sb.toString();
  }
}
