/*
 * Holds one taxi order as a flat set of nullable fields that Gson reads from and writes to the
 * JSON keys given by each field's SerializedName annotation, while the Swagger annotations
 * describe the model. Every field has a plain getter and setter with no checks, so any value, null
 * included, is stored exactly as given. equals, hashCode and toString each walk the same forty-six
 * fields in the same order, so equal orders hash alike and print the same readable dump. Two
 * nested enums limit the state and language fields to fixed sets of names.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * TaxiOrder
 */
@ApiModel(description = "")
public class TaxiOrder implements Serializable {

  /**
   * id is a String, unlike most identifiers here, which are Integer. It is compared and hashed as
   * text and stays null until it is set or read from JSON.
   */
  @SerializedName("id")
  private String id = null;

  /**
   * start is marked required only in its getter's annotation, and nothing here enforces that. A
   * newly built order holds null here until setStart or deserialization fills it.
   */
  @SerializedName("start")
  private String start = null;

  /**
   * destination and both destination coordinates are optional in the annotations, so an order can
   * carry a start with no destination at all.
   */
  @SerializedName("destination")
  private String destination = null;

  /**
   * The four coordinate fields are boxed Float, so each may be null when a location is unknown.
   * Equality uses Float.equals, under which NaN matches NaN but 0.0f and -0.0f differ.
   */
  @SerializedName("startLat")
  private Float startLat = null;

  @SerializedName("startLon")
  private Float startLon = null;

  /**
   * Each coordinate is stored on its own. A latitude with a null longitude, or the reverse, is
   * held as given.
   */
  @SerializedName("destinationLat")
  private Float destinationLat = null;

  @SerializedName("destinationLon")
  private Float destinationLon = null;

  /**
   * duedate holds a mutable java.util.Date. Gson converts it to and from JSON text using whatever
   * date format the Gson instance in use is configured with.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  /**
   * info is flagged required like start, with the same lack of enforcement, so null is a possible
   * value.
   */
  @SerializedName("info")
  private String info = null;

  /**
   * preOrder starts as false, not null. An order built in code, or read from JSON that lacks this
   * key, reports false, because Gson runs the no-argument constructor. A JSON null still
   * overwrites it with null.
   */
  @SerializedName("preOrder")
  private Boolean preOrder = false;

  @SerializedName("hlsUserId")
  private Integer hlsUserId = null;

  /**
   * custName, custPhone and custEmail are free text with no format check. The passenger fields
   * further down are a separate set and are never filled from these.
   */
  @SerializedName("custName")
  private String custName = null;

  @SerializedName("custPhone")
  private String custPhone = null;

  /**
   * state takes only the thirteen StateEnum names. When Gson reads a JSON string that matches none
   * of them, it stores null rather than failing.
   */
  @SerializedName("state")
  private StateEnum state = null;

  /**
   * stateDescAlternative is free text kept beside state. Nothing links the two, so they can
   * disagree.
   */
  @SerializedName("stateDescAlternative")
  private String stateDescAlternative = null;

  /**
   * customerCount is a boxed Integer, so an absent value (null) and 0 are different. Gson leaves
   * null fields out of its output unless configured to serialize nulls, whereas 0 is written.
   */
  @SerializedName("customerCount")
  private Integer customerCount = null;

  @SerializedName("custEmail")
  private String custEmail = null;

  /**
   * billing defaults to null, unlike preOrder, isEditable and isCancelable. It therefore has three
   * states: true, false and unset.
   */
  @SerializedName("billing")
  private Boolean billing = null;

  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * duration is an Integer, so fractional minutes cannot be stored, and null means no estimate was
   * given.
   */
  @SerializedName("duration")
  private Integer duration = null;

  /**
   * orderLanguage accepts only fi or en. Any other JSON string is read as null.
   */
  @SerializedName("orderLanguage")
  private OrderLanguageEnum orderLanguage = null;

  /**
   * carId is text, so a register number keeps its letters and separators exactly as received.
   */
  @SerializedName("carId")
  private String carId = null;

  /**
   * vehicleClassId and vehicleClassName are stored independently. Setting one never updates the
   * other.
   */
  @SerializedName("vehicleClassId")
  private Integer vehicleClassId = null;

  @SerializedName("vehicleClassName")
  private String vehicleClassName = null;

  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("customerId")
  private Integer customerId = null;

  @SerializedName("driversInfo")
  private String driversInfo = null;

  @SerializedName("channelId")
  private Integer channelId = null;

  /**
   * Like billing, this Boolean defaults to null, so unset is distinct from false.
   */
  @SerializedName("driversInfoSmsPassenger")
  private Boolean driversInfoSmsPassenger = null;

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
   * vehicleId is an Integer while carId is a String. They are separate fields with no consistency
   * check between them.
   */
  @SerializedName("vehicleId")
  private Integer vehicleId = null;

  @SerializedName("driverName")
  private String driverName = null;

  /**
   * contractPrice and driversPrice are Float, so amounts carry binary rounding (0.1f is not
   * exactly one tenth). equals compares them exactly, not within a tolerance.
   */
  @SerializedName("contractPrice")
  private Float contractPrice = null;

  @SerializedName("driversPrice")
  private Float driversPrice = null;

  @SerializedName("productId")
  private Integer productId = null;

  @SerializedName("hlsProductId")
  private Integer hlsProductId = null;

  /**
   * creditAmount is an Integer, so only whole units fit.
   */
  @SerializedName("creditAmount")
  private Integer creditAmount = null;

  /**
   * isEditable and isCancelable start as false, like preOrder. Their accessors are getIsEditable
   * and getIsCancelable because the fields keep the is prefix.
   */
  @SerializedName("isEditable")
  private Boolean isEditable = false;

  @SerializedName("isCancelable")
  private Boolean isCancelable = false;

  /**
   * flightNumber, nameBoard and orderTrackingLink are stored as plain strings with no check on
   * their form.
   */
  @SerializedName("flightNumber")
  private String flightNumber = null;

  @SerializedName("nameBoard")
  private String nameBoard = null;

  @SerializedName("orderTrackingLink")
  private String orderTrackingLink = null;

  /**
   * Order id.
   * @return id
  **/
  @ApiModelProperty(value = "Order id.")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    // Stores the value as given, null included. Like every setter here, it does no validation and
    // returns void, so calls cannot be chained.
    this.id = id;
  }

  /**
   * start address
   * @return start
  **/
  @ApiModelProperty(required = true, value = "start address")
  public String getStart() {
    return start;
  }

  public void setStart(String start) {
    // Accepts null even though start is flagged required, because that flag only feeds the Swagger
    // description.
    this.start = start;
  }

  /**
   * destination address
   * @return destination
  **/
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
  **/
  @ApiModelProperty(required = true, value = "start address latitude in decimal degrees")
  public Float getStartLat() {
    return startLat;
  }

  public void setStartLat(Float startLat) {
    // There is no range check, so a latitude outside -90 to 90 degrees is kept as given, and null
    // clears the coordinate.
    this.startLat = startLat;
  }

  /**
   * start address longitude in decimal degrees
   * @return startLon
  **/
  @ApiModelProperty(required = true, value = "start address longitude in decimal degrees")
  public Float getStartLon() {
    return startLon;
  }

  public void setStartLon(Float startLon) {
    // Likewise unchecked: a longitude outside -180 to 180 degrees is stored unchanged.
    this.startLon = startLon;
  }

  /**
   * destination address latitude in decimal degrees
   * @return destinationLat
  **/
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
  **/
  @ApiModelProperty(value = "destination address longitude in decimal degrees")
  public Float getDestinationLon() {
    return destinationLon;
  }

  public void setDestinationLon(Float destinationLon) {
    this.destinationLon = destinationLon;
  }

  /**
   * customers pickup time. On direct orders this is order&#39;s creation time
   * @return duedate
  **/
  @ApiModelProperty(required = true, value = "customers pickup time. On direct orders this is order's creation time")
  public Date getDuedate() {
    // Returns the stored Date itself, not a copy. Changing it through this reference changes this
    // order's equality and hash.
    return duedate;
  }

  public void setDuedate(Date duedate) {
    // Keeps the caller's Date instance, so later changes the caller makes to that object show up
    // in this order.
    this.duedate = duedate;
  }

  /**
   * Brief description of the order.
   * @return info
  **/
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
  **/
  @ApiModelProperty(value = "")
  public Boolean getPreOrder() {
    return preOrder;
  }

  public void setPreOrder(Boolean preOrder) {
    // Passing null replaces the false default with null, and the getter then returns null.
    this.preOrder = preOrder;
  }

  /**
   * Get hlsUserId
   * @return hlsUserId
  **/
  @ApiModelProperty(value = "")
  public Integer getHlsUserId() {
    return hlsUserId;
  }

  public void setHlsUserId(Integer hlsUserId) {
    this.hlsUserId = hlsUserId;
  }

  /**
   * Customers name
   * @return custName
  **/
  @ApiModelProperty(value = "Customers name")
  public String getCustName() {
    return custName;
  }

  public void setCustName(String custName) {
    this.custName = custName;
  }

  /**
   * Customers phonenumber
   * @return custPhone
  **/
  @ApiModelProperty(value = "Customers phonenumber")
  public String getCustPhone() {
    return custPhone;
  }

  public void setCustPhone(String custPhone) {
    this.custPhone = custPhone;
  }

  /**
   * \ufffd Waiting     o The order is waiting for dispatching \ufffd waitingForAccepting     o The order is waiting for driver to accept order \ufffd accepted     o The order has been accepted by driver \ufffd canceled     o Order has been canceled \ufffd directDispatch     o Order has been direct dispatched to vehicle \ufffd onDrive     o Order is on the drive \ufffd completed     o Order has been completed \ufffd started     o Order has been started (customer is on the vehicle) \ufffd vehicleArrivedToStartAddress     o Vehicle has arrived to starting point \ufffd beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (&#x3D;no refund) \ufffd waitingForPayment     o Order is waiting for payment \ufffd customerNoShow     Customer did not show up for reservation \ufffd waitingManagementAcception     Waiting for management acception 
   * @return state
  **/
  @ApiModelProperty(value = "\ufffd Waiting     o The order is waiting for dispatching \ufffd waitingForAccepting     o The order is waiting for driver to accept order \ufffd accepted     o The order has been accepted by driver \ufffd canceled     o Order has been canceled \ufffd directDispatch     o Order has been direct dispatched to vehicle \ufffd onDrive     o Order is on the drive \ufffd completed     o Order has been completed \ufffd started     o Order has been started (customer is on the vehicle) \ufffd vehicleArrivedToStartAddress     o Vehicle has arrived to starting point \ufffd beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) \ufffd waitingForPayment     o Order is waiting for payment \ufffd customerNoShow     Customer did not show up for reservation \ufffd waitingManagementAcception     Waiting for management acception ")
  public StateEnum getState() {
    // Callers switching on this result must handle null first, since a switch on a null enum
    // throws NullPointerException.
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  /**
   * Get stateDescAlternative
   * @return stateDescAlternative
  **/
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
  **/
  @ApiModelProperty(value = "Customer count for the order")
  public Integer getCustomerCount() {
    return customerCount;
  }

  public void setCustomerCount(Integer customerCount) {
    // Zero or negative counts are stored as given, with no range check.
    this.customerCount = customerCount;
  }

  /**
   * Customers email address
   * @return custEmail
  **/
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
  **/
  @ApiModelProperty(value = "")
  public Boolean getBilling() {
    return billing;
  }

  public void setBilling(Boolean billing) {
    this.billing = billing;
  }

  /**
   * Get priceListId
   * @return priceListId
  **/
  @ApiModelProperty(value = "")
  public Integer getPriceListId() {
    return priceListId;
  }

  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

  /**
   * order estimated duration in minutes
   * @return duration
  **/
  @ApiModelProperty(value = "order estimated duration in minutes")
  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    // Zero or negative minutes are kept unchanged, since nothing checks the range.
    this.duration = duration;
  }

  /**
   * Get orderLanguage
   * @return orderLanguage
  **/
  @ApiModelProperty(value = "")
  public OrderLanguageEnum getOrderLanguage() {
    // Returns null when no language was set or the received string was neither fi nor en.
    return orderLanguage;
  }

  public void setOrderLanguage(OrderLanguageEnum orderLanguage) {
    this.orderLanguage = orderLanguage;
  }

  /**
   * order car registernumber
   * @return carId
  **/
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
  **/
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
  **/
  @ApiModelProperty(value = "")
  public String getVehicleClassName() {
    return vehicleClassName;
  }

  public void setVehicleClassName(String vehicleClassName) {
    this.vehicleClassName = vehicleClassName;
  }

  /**
   * order billing account id
   * @return billingAccountId
  **/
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
  **/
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
  **/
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
  **/
  @ApiModelProperty(value = "")
  public Integer getChannelId() {
    return channelId;
  }

  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }

  /**
   * Get driversInfoSmsPassenger
   * @return driversInfoSmsPassenger
  **/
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
  **/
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
  **/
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
  **/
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
  **/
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
  **/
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
  **/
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
  **/
  @ApiModelProperty(value = "")
  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  /**
   * Get contractPrice
   * @return contractPrice
  **/
  @ApiModelProperty(value = "")
  public Float getContractPrice() {
    return contractPrice;
  }

  public void setContractPrice(Float contractPrice) {
    this.contractPrice = contractPrice;
  }

  /**
   * Get driversPrice
   * @return driversPrice
  **/
  @ApiModelProperty(value = "")
  public Float getDriversPrice() {
    return driversPrice;
  }

  public void setDriversPrice(Float driversPrice) {
    this.driversPrice = driversPrice;
  }

  /**
   * Get productId
   * @return productId
  **/
  @ApiModelProperty(value = "")
  public Integer getProductId() {
    return productId;
  }

  public void setProductId(Integer productId) {
    this.productId = productId;
  }

  /**
   * Get hlsProductId
   * @return hlsProductId
  **/
  @ApiModelProperty(value = "")
  public Integer getHlsProductId() {
    return hlsProductId;
  }

  public void setHlsProductId(Integer hlsProductId) {
    this.hlsProductId = hlsProductId;
  }

  /**
   * Get creditAmount
   * @return creditAmount
  **/
  @ApiModelProperty(value = "")
  public Integer getCreditAmount() {
    return creditAmount;
  }

  public void setCreditAmount(Integer creditAmount) {
    this.creditAmount = creditAmount;
  }

  /**
   * Get isEditable
   * @return isEditable
  **/
  @ApiModelProperty(value = "")
  public Boolean getIsEditable() {
    // Returns the boxed Boolean. Unboxing it in a condition throws NullPointerException if it was
    // set to null, despite the false default.
    return isEditable;
  }

  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

  /**
   * Get isCancelable
   * @return isCancelable
  **/
  @ApiModelProperty(value = "")
  public Boolean getIsCancelable() {
    return isCancelable;
  }

  public void setIsCancelable(Boolean isCancelable) {
    this.isCancelable = isCancelable;
  }

  /**
   * Get flightNumber
   * @return flightNumber
  **/
  @ApiModelProperty(value = "")
  public String getFlightNumber() {
    return flightNumber;
  }

  public void setFlightNumber(String flightNumber) {
    this.flightNumber = flightNumber;
  }

  /**
   * Get nameBoard
   * @return nameBoard
  **/
  @ApiModelProperty(value = "")
  public String getNameBoard() {
    return nameBoard;
  }

  public void setNameBoard(String nameBoard) {
    this.nameBoard = nameBoard;
  }

  /**
   * Get orderTrackingLink
   * @return orderTrackingLink
  **/
  @ApiModelProperty(value = "")
  public String getOrderTrackingLink() {
    return orderTrackingLink;
  }

  public void setOrderTrackingLink(String orderTrackingLink) {
    this.orderTrackingLink = orderTrackingLink;
  }


  /**
   * Two orders are equal only when they have the same runtime class and all forty-six fields match
   * pairwise under Objects.equals, which treats two nulls as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass instead of instanceof means a subclass instance never equals a plain
    // TaxiOrder, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TaxiOrder taxiOrder = (TaxiOrder) o;
    // The chain stops at the first differing field. A field added to the class must be added both
    // here and in hashCode so the two keep comparing the same set.
    return Objects.equals(this.id, taxiOrder.id) &&
        Objects.equals(this.start, taxiOrder.start) &&
        Objects.equals(this.destination, taxiOrder.destination) &&
        Objects.equals(this.startLat, taxiOrder.startLat) &&
        Objects.equals(this.startLon, taxiOrder.startLon) &&
        Objects.equals(this.destinationLat, taxiOrder.destinationLat) &&
        Objects.equals(this.destinationLon, taxiOrder.destinationLon) &&
        Objects.equals(this.duedate, taxiOrder.duedate) &&
        Objects.equals(this.info, taxiOrder.info) &&
        Objects.equals(this.preOrder, taxiOrder.preOrder) &&
        Objects.equals(this.hlsUserId, taxiOrder.hlsUserId) &&
        Objects.equals(this.custName, taxiOrder.custName) &&
        Objects.equals(this.custPhone, taxiOrder.custPhone) &&
        Objects.equals(this.state, taxiOrder.state) &&
        Objects.equals(this.stateDescAlternative, taxiOrder.stateDescAlternative) &&
        Objects.equals(this.customerCount, taxiOrder.customerCount) &&
        Objects.equals(this.custEmail, taxiOrder.custEmail) &&
        Objects.equals(this.billing, taxiOrder.billing) &&
        Objects.equals(this.priceListId, taxiOrder.priceListId) &&
        Objects.equals(this.duration, taxiOrder.duration) &&
        Objects.equals(this.orderLanguage, taxiOrder.orderLanguage) &&
        Objects.equals(this.carId, taxiOrder.carId) &&
        Objects.equals(this.vehicleClassId, taxiOrder.vehicleClassId) &&
        Objects.equals(this.vehicleClassName, taxiOrder.vehicleClassName) &&
        Objects.equals(this.billingAccountId, taxiOrder.billingAccountId) &&
        Objects.equals(this.customerId, taxiOrder.customerId) &&
        Objects.equals(this.driversInfo, taxiOrder.driversInfo) &&
        Objects.equals(this.channelId, taxiOrder.channelId) &&
        Objects.equals(this.driversInfoSmsPassenger, taxiOrder.driversInfoSmsPassenger) &&
        Objects.equals(this.passengerId, taxiOrder.passengerId) &&
        Objects.equals(this.passengerFirstName, taxiOrder.passengerFirstName) &&
        Objects.equals(this.passengerLastName, taxiOrder.passengerLastName) &&
        Objects.equals(this.passengerPhone, taxiOrder.passengerPhone) &&
        Objects.equals(this.passengerEmail, taxiOrder.passengerEmail) &&
        Objects.equals(this.vehicleId, taxiOrder.vehicleId) &&
        Objects.equals(this.driverName, taxiOrder.driverName) &&
        Objects.equals(this.contractPrice, taxiOrder.contractPrice) &&
        Objects.equals(this.driversPrice, taxiOrder.driversPrice) &&
        Objects.equals(this.productId, taxiOrder.productId) &&
        Objects.equals(this.hlsProductId, taxiOrder.hlsProductId) &&
        Objects.equals(this.creditAmount, taxiOrder.creditAmount) &&
        Objects.equals(this.isEditable, taxiOrder.isEditable) &&
        Objects.equals(this.isCancelable, taxiOrder.isCancelable) &&
        Objects.equals(this.flightNumber, taxiOrder.flightNumber) &&
        Objects.equals(this.nameBoard, taxiOrder.nameBoard) &&
        Objects.equals(this.orderTrackingLink, taxiOrder.orderTrackingLink);
  }

  /**
   * Folds the fields in declaration order, the same set equals compares, so equal orders always
   * get equal hashes.
   */
  @Override
  public int hashCode() {
    // seed 17, factor 31; null fields contribute 0
    int result = 17;
    // Worked start: with id null, result becomes 31 * 17 + 0 = 527. If start is also null, the
    // next line gives 31 * 527 = 16337. Larger products overflow int and simply wrap.
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(start);
    result = 31 * result + Objects.hashCode(destination);
    result = 31 * result + Objects.hashCode(startLat);
    result = 31 * result + Objects.hashCode(startLon);
    result = 31 * result + Objects.hashCode(destinationLat);
    result = 31 * result + Objects.hashCode(destinationLon);
    // Date hashes from its millisecond time, so mutating duedate after the order is used as a map
    // key or set element leaves it in the wrong bucket.
    result = 31 * result + Objects.hashCode(duedate);
    result = 31 * result + Objects.hashCode(info);
    // Boolean.hashCode is 1231 for true and 1237 for false, so the false default still
    // contributes, whereas a null field adds 0.
    result = 31 * result + Objects.hashCode(preOrder);
    result = 31 * result + Objects.hashCode(hlsUserId);
    result = 31 * result + Objects.hashCode(custName);
    result = 31 * result + Objects.hashCode(custPhone);
    // Enum hashCode is the identity hash, so it is stable within one run but can differ between
    // runs. The whole result should not be stored or compared across processes.
    result = 31 * result + Objects.hashCode(state);
    result = 31 * result + Objects.hashCode(stateDescAlternative);
    result = 31 * result + Objects.hashCode(customerCount);
    result = 31 * result + Objects.hashCode(custEmail);
    result = 31 * result + Objects.hashCode(billing);
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(duration);
    result = 31 * result + Objects.hashCode(orderLanguage);
    result = 31 * result + Objects.hashCode(carId);
    result = 31 * result + Objects.hashCode(vehicleClassId);
    result = 31 * result + Objects.hashCode(vehicleClassName);
    result = 31 * result + Objects.hashCode(billingAccountId);
    result = 31 * result + Objects.hashCode(customerId);
    result = 31 * result + Objects.hashCode(driversInfo);
    result = 31 * result + Objects.hashCode(channelId);
    result = 31 * result + Objects.hashCode(driversInfoSmsPassenger);
    result = 31 * result + Objects.hashCode(passengerId);
    result = 31 * result + Objects.hashCode(passengerFirstName);
    result = 31 * result + Objects.hashCode(passengerLastName);
    result = 31 * result + Objects.hashCode(passengerPhone);
    result = 31 * result + Objects.hashCode(passengerEmail);
    result = 31 * result + Objects.hashCode(vehicleId);
    result = 31 * result + Objects.hashCode(driverName);
    result = 31 * result + Objects.hashCode(contractPrice);
    result = 31 * result + Objects.hashCode(driversPrice);
    result = 31 * result + Objects.hashCode(productId);
    result = 31 * result + Objects.hashCode(hlsProductId);
    result = 31 * result + Objects.hashCode(creditAmount);
    result = 31 * result + Objects.hashCode(isEditable);
    result = 31 * result + Objects.hashCode(isCancelable);
    result = 31 * result + Objects.hashCode(flightNumber);
    result = 31 * result + Objects.hashCode(nameBoard);
    result = 31 * result + Objects.hashCode(orderTrackingLink);
    return result;
  }


  @Override
  public String toString() {
    // Builds multi-line text with one indented name: value line per field. Null fields print as
    // null through StringBuilder.append(Object).
    StringBuilder sb = new StringBuilder();
    sb.append("class TaxiOrder {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  start: ").append(start).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  startLat: ").append(startLat).append("\n");
    sb.append("  startLon: ").append(startLon).append("\n");
    sb.append("  destinationLat: ").append(destinationLat).append("\n");
    sb.append("  destinationLon: ").append(destinationLon).append("\n");
    // The Date prints through Date.toString in the JVM's default time zone, not in the JSON date
    // format.
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  info: ").append(info).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  hlsUserId: ").append(hlsUserId).append("\n");
    sb.append("  custName: ").append(custName).append("\n");
    sb.append("  custPhone: ").append(custPhone).append("\n");
    // Enum fields print their constant name, for example waiting.
    sb.append("  state: ").append(state).append("\n");
    sb.append("  stateDescAlternative: ").append(stateDescAlternative).append("\n");
    sb.append("  customerCount: ").append(customerCount).append("\n");
    sb.append("  custEmail: ").append(custEmail).append("\n");
    sb.append("  billing: ").append(billing).append("\n");
    sb.append("  priceListId: ").append(priceListId).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  orderLanguage: ").append(orderLanguage).append("\n");
    sb.append("  carId: ").append(carId).append("\n");
    sb.append("  vehicleClassId: ").append(vehicleClassId).append("\n");
    sb.append("  vehicleClassName: ").append(vehicleClassName).append("\n");
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  customerId: ").append(customerId).append("\n");
    sb.append("  driversInfo: ").append(driversInfo).append("\n");
    sb.append("  channelId: ").append(channelId).append("\n");
    sb.append("  driversInfoSmsPassenger: ").append(driversInfoSmsPassenger).append("\n");
    sb.append("  passengerId: ").append(passengerId).append("\n");
    sb.append("  passengerFirstName: ").append(passengerFirstName).append("\n");
    sb.append("  passengerLastName: ").append(passengerLastName).append("\n");
    sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
    sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
    sb.append("  vehicleId: ").append(vehicleId).append("\n");
    sb.append("  driverName: ").append(driverName).append("\n");
    sb.append("  contractPrice: ").append(contractPrice).append("\n");
    sb.append("  driversPrice: ").append(driversPrice).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  hlsProductId: ").append(hlsProductId).append("\n");
    sb.append("  creditAmount: ").append(creditAmount).append("\n");
    sb.append("  isEditable: ").append(isEditable).append("\n");
    sb.append("  isCancelable: ").append(isCancelable).append("\n");
    sb.append("  flightNumber: ").append(flightNumber).append("\n");
    sb.append("  nameBoard: ").append(nameBoard).append("\n");
    sb.append("  orderTrackingLink: ").append(orderTrackingLink).append("\n");
    // The closing brace also gets a newline, so the result always ends with a line break.
    sb.append("}\n");
    return sb.toString();
  }

  /**
   * Gets or Sets state
   */
  public enum StateEnum {
    /**
     * Constants are spelled exactly as the JSON strings because none carries its own
     * SerializedName, and Gson matches on the constant name. Renaming a constant changes the value
     * on the wire.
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
   * Gets or Sets orderLanguage
   */
  public enum OrderLanguageEnum {
    /**
     * Same rule as StateEnum: fi and en are the literal JSON values, so a new language needs a
     * constant whose name is exactly the expected string.
     */
    fi,
  
    en
  }

}
