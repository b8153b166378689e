/*
 * Holds one order as a mutable bag of nullable values that Gson maps to and from JSON, one JSON
 * key per field, as named in each @SerializedName. Swagger's @ApiModel and @ApiModelProperty
 * annotations only add API documentation; no code here reads them. Callers fill an instance
 * through the plain setters and read it back through the matching getters, and no method checks or
 * derives any value from another. equals, hashCode and toString each walk every declared field in
 * declaration order, so the three stay in step only if a new field is added to all of them.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * No constructor is declared, so Java supplies a public no-argument one, which Gson can call when
 * reading JSON; field initializers therefore run before Gson fills in the keys present in the
 * input. Implementing Serializable works for Java serialization because every field type used here
 * is itself serializable: the boxed numbers, Boolean, String, Date and the nested enums.
 */
@ApiModel(description = "")
public class OrderWritable implements Serializable {

    /**
     * Every number uses a boxed type so that null can mean "not given", distinct from 0. Gson in
     * its default configuration leaves null fields out of the JSON it writes, so an order whose id
     * was never set is sent with no "id" key at all.
     */
    @SerializedName("id")
    private Integer id = null;

    /**
     * Gson's date settings, not this class, decide how this Date is written as JSON text and which
     * text forms it accepts when reading.
     */
    @SerializedName("duedate")
    private Date duedate = null;

    /**
     * Three states are possible: true, false, or null when the key was absent or never set.
     */
    @SerializedName("preOrder")
    private Boolean preOrder = null;

    /**
     * No range is enforced, so zero or a negative number of minutes is stored as given.
     */
    @SerializedName("duration")
    private Integer duration = null;

    /**
     * The vehicle, driver and vehicle type ids below are independent fields; nothing in this class
     * checks that they agree with one another.
     */
    @SerializedName("vehicleId")
    private Integer vehicleId = null;

    @SerializedName("driverId")
    private Integer driverId = null;

    @SerializedName("vehicleTypeId")
    private Integer vehicleTypeId = null;

    /**
     * - Waiting     o The order is waiting for dispatching - waitingForAccepting     o The order is waiting for driver to accept order - accepted     o The order has been accepted by driver - canceled     o Order has been canceled - directDispatch     o Order has been direct dispatched to vehicle - onDrive     o Order is on the drive - completed     o Order has been completed - started     o Order has been started (customer is on the vehicle) - vehicleArrivedToStartAddress     o Vehicle has arrived to starting point - beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) - waitingForPayment     o Order is waiting for payment - customerNoShow     Customer did not show up for reservation - notStarted     - driver has not started the order in time. Should alert backoffice. - notInHandling - waitingManagementAcception - managementDeclined 
     */
    public enum StateEnum {
        /**
         * Gson writes each constant by its exact name and matches incoming strings
         * case-sensitively, so the JSON text must be "waiting" spelled exactly this way. Under
         * Gson's enum handling, a string that matches no constant reads as null rather than
         * failing. Reordering the constants changes their ordinal() values but not the JSON
         * strings.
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
        notStarted,
        notInHandling,
        waitingManagementAcception,
        managementDeclined
    }

    /**
     * Null either when the key was absent or when the incoming string named no StateEnum constant;
     * the two cases cannot be told apart after reading.
     */
    @SerializedName("state")
    private StateEnum state = null;

    /**
     * Stored as given; nothing here checks it against any list of areas.
     */
    @SerializedName("areaId")
    private Integer areaId = null;

    /**
     * The required flag on the getter's annotation is documentation only: neither the setter nor
     * Gson rejects a missing or null start address in this class.
     */
    @SerializedName("startAddress")
    private String startAddress = null;

    /**
     * Coordinates are single-precision floats, so near 60.0 degrees the gap between adjacent
     * representable values is 2^-18, about 0.0000038 degrees; incoming values are rounded to that
     * step.
     */
    @SerializedName("startLat")
    private Float startLat = null;

    @SerializedName("startLon")
    private Float startLon = null;

    /**
     * May stay null; the destination is independent of the start address and its coordinates.
     */
    @SerializedName("destinationAddress")
    private String destinationAddress = null;

    /**
     * Same float precision as the start coordinates; the address text and the coordinate pair are
     * not kept consistent by this class.
     */
    @SerializedName("destinationLat")
    private Float destinationLat = null;

    @SerializedName("destinationLon")
    private Float destinationLon = null;

    /**
     * Any integer is accepted, including zero or negative counts.
     */
    @SerializedName("customerCount")
    private Integer customerCount = null;

    /**
     * customerId and publicCustomerId are separate JSON keys stored side by side; equals and
     * hashCode compare both, so two orders differing only in one of them are unequal.
     */
    @SerializedName("customerId")
    private Integer customerId = null;

    @SerializedName("publicCustomerId")
    private Integer publicCustomerId = null;

    /**
     * The full name and the first and last names are three independent strings; setting one never
     * fills or changes the others.
     */
    @SerializedName("customerName")
    private String customerName = null;

    @SerializedName("customerFirstName")
    private String customerFirstName = null;

    @SerializedName("customerLastName")
    private String customerLastName = null;

    /**
     * Phone and email are free strings with no format check in this class.
     */
    @SerializedName("customerPhone")
    private String customerPhone = null;

    @SerializedName("customerEmail")
    private String customerEmail = null;

    /**
     * The JSON key is the annotation string exactly as spelled, so changing that string changes
     * which key is read and written, while renaming the Java field alone does not.
     */
    @SerializedName("customerReferanceNumber")
    private String customerReferanceNumber = null;

    /**
     * Only the two listed codes survive a Gson read; any other language string becomes null in the
     * language field.
     */
    public enum LanguageEnum {
        fi,
        en
    }

    @SerializedName("language")
    private LanguageEnum language = null;

    /**
     * Passenger fields are a separate set from the customer fields; nothing copies customer data
     * into them when they are empty.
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
     * The third constant's name, underscores included, is the exact JSON string Gson reads and
     * writes for it.
     */
    public enum PaymentTypeEnum {
        selfpay,
        billing,
        credit_card_payment_link
    }

    /**
     * Null when absent or when the incoming string matches none of the three constants.
     */
    @SerializedName("paymentType")
    private PaymentTypeEnum paymentType = null;

    /**
     * Kept independent of paymentType; a billing account id may be present whatever payment type
     * is set.
     */
    @SerializedName("billingAccountId")
    private Integer billingAccountId = null;

    @SerializedName("billingReferanceNumber")
    private String billingReferanceNumber = null;

    /**
     * Three-state like the other Boolean flags: true, false or null.
     */
    @SerializedName("prepaid")
    private Boolean prepaid = null;

    /**
     * A bare id, stored as given.
     */
    @SerializedName("priceListId")
    private Integer priceListId = null;

    /**
     * Prices are binary floats, so a value such as 19.99 is held as the nearest float, about
     * 19.9899997711; Float.toString still prints 19.99, but sums of several prices can drift by a
     * small fraction.
     */
    @SerializedName("estimatePrice")
    private Float estimatePrice = null;

    /**
     * The estimate, contract price and driver price below are stored separately; this class
     * neither computes one from another nor checks that they relate.
     */
    @SerializedName("contractPrice")
    private Float contractPrice = null;

    @SerializedName("driverPrice")
    private Float driverPrice = null;

    /**
     * A bare id; no tax is calculated from it here.
     */
    @SerializedName("vatTypeId")
    private Integer vatTypeId = null;

    /**
     * The three info strings below are free text with no length limit in this class.
     */
    @SerializedName("info")
    private String info = null;

    @SerializedName("driversInfo")
    private String driversInfo = null;

    @SerializedName("dispatcherInfo")
    private String dispatcherInfo = null;

    /**
     * Stored as given, with no format check.
     */
    @SerializedName("flightNumber")
    private String flightNumber = null;

    /**
     * A group id and the order's position within that group are independent values; nothing checks
     * that positions are unique or consecutive across orders.
     */
    @SerializedName("orderGroupId")
    private Integer orderGroupId = null;

    @SerializedName("orderGroupOrder")
    private Integer orderGroupOrder = null;

    /**
     * The eight notification and report flags that follow are all three-state Booleans; null is
     * distinct from false and prints as "null" in toString.
     */
    @SerializedName("confirmationSmsCustomer")
    private Boolean confirmationSmsCustomer = null;

    @SerializedName("confirmationSmsPassenger")
    private Boolean confirmationSmsPassenger = null;

    @SerializedName("confirmationEmailCustomer")
    private Boolean confirmationEmailCustomer = null;

    @SerializedName("confirmationEmailPassenger")
    private Boolean confirmationEmailPassenger = null;

    @SerializedName("driversInfoSmsCustomer")
    private Boolean driversInfoSmsCustomer = null;

    @SerializedName("driversInfoSmsPassenger")
    private Boolean driversInfoSmsPassenger = null;

    @SerializedName("postReportCustomer")
    private Boolean postReportCustomer = null;

    @SerializedName("postReportPassenger")
    private Boolean postReportPassenger = null;

    /**
     * Product, repeat and fee table tag ids are plain values passed through unchanged.
     */
    @SerializedName("productId")
    private Integer productId = null;

    @SerializedName("repeatId")
    private Integer repeatId = null;

    @SerializedName("feetableTagId")
    private Integer feetableTagId = null;

    /**
     * Customer and passenger company info are independent free-text strings.
     */
    @SerializedName("customerCompanyInfo")
    private String customerCompanyInfo = null;

    @SerializedName("passengerCompanyInfo")
    private String passengerCompanyInfo = null;

    /**
     * Actual start and end times are separate Date values; no check makes the end come after the
     * start.
     */
    @SerializedName("actualStartTime")
    private Date actualStartTime = null;

    @SerializedName("actualEndTime")
    private Date actualEndTime = null;

    /**
     * The flag and the amount are independent: an amount may be present while the flag is false or
     * null.
     */
    @SerializedName("includesExcessShare")
    private Boolean includesExcessShare = null;

    @SerializedName("excessShareAmount")
    private Float excessShareAmount = null;

    /**
     * The only field with a non-null initializer, so a fresh instance already serializes as false
     * for this key, and a JSON object without the key leaves it false. Since the field is a boxed
     * Boolean, an explicit JSON null or a call with null still sets it to null.
     */
    @SerializedName("dispatcherModified")
    private Boolean dispatcherModified = false;

    /**
     * Get id
     * @return id
     **/
    @ApiModelProperty(value = "")
    public Integer getId() {
        return id;
    }
    /**
     * Like every setter here, stores the argument with no validation; passing null clears the
     * value, so Gson's default writer then omits the key.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * customers pickup time. On direct orders this is order's creation time
     * @return duedate
     **/
    @ApiModelProperty(value = "customers pickup time. On direct orders this is order's creation time")
    public Date getDuedate() {
        // Returns the stored Date object itself, not a copy, so a caller that mutates it changes
        // this order too, and its equals and hashCode results with it.
        return duedate;
    }
    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that object show up
     * in this order.
     */
    public void setDuedate(Date duedate) {
        this.duedate = duedate;
    }

    /**
     * is order pre-order or not. 0 being normal order, 1 being pre-order
     * @return preOrder
     **/
    @ApiModelProperty(value = "is order pre-order or not. 0 being normal order, 1 being pre-order")
    public Boolean getPreOrder() {
        return preOrder;
    }
    public void setPreOrder(Boolean preOrder) {
        this.preOrder = preOrder;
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
        this.duration = duration;
    }

    /**
     * id of the vehicle
     * @return vehicleId
     **/
    @ApiModelProperty(value = "id of the vehicle")
    public Integer getVehicleId() {
        return vehicleId;
    }
    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Get driverId
     * @return driverId
     **/
    @ApiModelProperty(value = "")
    public Integer getDriverId() {
        return driverId;
    }
    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    /**
     * Get vehicleTypeId
     * @return vehicleTypeId
     **/
    @ApiModelProperty(value = "")
    public Integer getVehicleTypeId() {
        return vehicleTypeId;
    }
    public void setVehicleTypeId(Integer vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    /**
     * - Waiting     o The order is waiting for dispatching - waitingForAccepting     o The order is waiting for driver to accept order - accepted     o The order has been accepted by driver - canceled     o Order has been canceled - directDispatch     o Order has been direct dispatched to vehicle - onDrive     o Order is on the drive - completed     o Order has been completed - started     o Order has been started (customer is on the vehicle) - vehicleArrivedToStartAddress     o Vehicle has arrived to starting point - beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) - waitingForPayment     o Order is waiting for payment - customerNoShow     Customer did not show up for reservation - notStarted     - driver has not started the order in time. Should alert backoffice. - notInHandling - waitingManagementAcception - managementDeclined 
     * @return state
     **/
    @ApiModelProperty(value = "- Waiting     o The order is waiting for dispatching - waitingForAccepting     o The order is waiting for driver to accept order - accepted     o The order has been accepted by driver - canceled     o Order has been canceled - directDispatch     o Order has been direct dispatched to vehicle - onDrive     o Order is on the drive - completed     o Order has been completed - started     o Order has been started (customer is on the vehicle) - vehicleArrivedToStartAddress     o Vehicle has arrived to starting point - beenCanceledInViolationOfTheTermsAndConditions     o Order has been canceled in violation of terms and conditions (=no refund) - waitingForPayment     o Order is waiting for payment - customerNoShow     Customer did not show up for reservation - notStarted     - driver has not started the order in time. Should alert backoffice. - notInHandling - waitingManagementAcception - managementDeclined ")
    public StateEnum getState() {
        return state;
    }
    /**
     * Accepts null, which is also what Gson leaves here for an unrecognized state string.
     */
    public void setState(StateEnum state) {
        this.state = state;
    }

    /**
     * ID of the dispatching area
     * @return areaId
     **/
    @ApiModelProperty(value = "ID of the dispatching area")
    public Integer getAreaId() {
        return areaId;
    }
    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    /**
     * start address
     * @return startAddress
     **/
    @ApiModelProperty(required = true, value = "start address")
    public String getStartAddress() {
        return startAddress;
    }
    /**
     * Accepts null and empty strings alike, whatever the getter's annotation says about the field
     * being required.
     */
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    /**
     * start address latitude in decimal degrees
     * @return startLat
     **/
    @ApiModelProperty(value = "start address latitude in decimal degrees")
    public Float getStartLat() {
        return startLat;
    }
    public void setStartLat(Float startLat) {
        this.startLat = startLat;
    }

    /**
     * start address longitude in decimal degrees
     * @return startLon
     **/
    @ApiModelProperty(value = "start address longitude in decimal degrees")
    public Float getStartLon() {
        return startLon;
    }
    /**
     * No range check: a longitude outside -180 to 180 or a latitude outside -90 to 90 is stored
     * unchanged.
     */
    public void setStartLon(Float startLon) {
        this.startLon = startLon;
    }

    /**
     * destination address
     * @return destinationAddress
     **/
    @ApiModelProperty(value = "destination address")
    public String getDestinationAddress() {
        return destinationAddress;
    }
    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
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
     * Customer count for the order
     * @return customerCount
     **/
    @ApiModelProperty(value = "Customer count for the order")
    public Integer getCustomerCount() {
        return customerCount;
    }
    /**
     * The count is not compared with any vehicle capacity here.
     */
    public void setCustomerCount(Integer customerCount) {
        this.customerCount = customerCount;
    }

    /**
     * customer id
     * @return customerId
     **/
    @ApiModelProperty(value = "customer id")
    public Integer getCustomerId() {
        return customerId;
    }
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * customer id
     * @return publicCustomerId
     **/
    @ApiModelProperty(value = "customer id")
    public Integer getPublicCustomerId() {
        return publicCustomerId;
    }
    public void setPublicCustomerId(Integer publicCustomerId) {
        this.publicCustomerId = publicCustomerId;
    }

    /**
     * Customers name
     * @return customerName
     **/
    @ApiModelProperty(value = "Customers name")
    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Customers first name
     * @return customerFirstName
     **/
    @ApiModelProperty(value = "Customers first name")
    public String getCustomerFirstName() {
        return customerFirstName;
    }
    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    /**
     * Customers last name
     * @return customerLastName
     **/
    @ApiModelProperty(value = "Customers last name")
    public String getCustomerLastName() {
        return customerLastName;
    }
    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    /**
     * Customers phonenumber
     * @return customerPhone
     **/
    @ApiModelProperty(value = "Customers phonenumber")
    public String getCustomerPhone() {
        return customerPhone;
    }
    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /**
     * Customers email address
     * @return customerEmail
     **/
    @ApiModelProperty(value = "Customers email address")
    public String getCustomerEmail() {
        return customerEmail;
    }
    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    /**
     * Customers reference number
     * @return customerReferanceNumber
     **/
    @ApiModelProperty(value = "Customers reference number")
    public String getCustomerReferanceNumber() {
        return customerReferanceNumber;
    }
    public void setCustomerReferanceNumber(String customerReferanceNumber) {
        this.customerReferanceNumber = customerReferanceNumber;
    }

    /**
     * Get language
     * @return language
     **/
    @ApiModelProperty(value = "")
    public LanguageEnum getLanguage() {
        return language;
    }
    public void setLanguage(LanguageEnum language) {
        this.language = language;
    }

    /**
     * Get passengerId
     * @return passengerId
     **/
    @ApiModelProperty(value = "")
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
     * Get paymentType
     * @return paymentType
     **/
    @ApiModelProperty(value = "")
    public PaymentTypeEnum getPaymentType() {
        return paymentType;
    }
    /**
     * Only a PaymentTypeEnum constant or null can be stored, so arbitrary strings are rejected at
     * compile time rather than at run time.
     */
    public void setPaymentType(PaymentTypeEnum paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Get billingAccountId
     * @return billingAccountId
     **/
    @ApiModelProperty(value = "")
    public Integer getBillingAccountId() {
        return billingAccountId;
    }
    public void setBillingAccountId(Integer billingAccountId) {
        this.billingAccountId = billingAccountId;
    }

    /**
     * Get billingReferanceNumber
     * @return billingReferanceNumber
     **/
    @ApiModelProperty(value = "")
    public String getBillingReferanceNumber() {
        return billingReferanceNumber;
    }
    public void setBillingReferanceNumber(String billingReferanceNumber) {
        this.billingReferanceNumber = billingReferanceNumber;
    }

    /**
     * Is order prepaid or not
     * @return prepaid
     **/
    @ApiModelProperty(value = "Is order prepaid or not")
    public Boolean getPrepaid() {
        return prepaid;
    }
    public void setPrepaid(Boolean prepaid) {
        this.prepaid = prepaid;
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
     * Get estimatePrice
     * @return estimatePrice
     **/
    @ApiModelProperty(value = "")
    public Float getEstimatePrice() {
        return estimatePrice;
    }
    /**
     * Negative or NaN floats are stored as given.
     */
    public void setEstimatePrice(Float estimatePrice) {
        this.estimatePrice = estimatePrice;
    }

    /**
     * Order Price for the customer determinated in advance
     * @return contractPrice
     **/
    @ApiModelProperty(value = "Order Price for the customer determinated in advance")
    public Float getContractPrice() {
        return contractPrice;
    }
    public void setContractPrice(Float contractPrice) {
        this.contractPrice = contractPrice;
    }

    /**
     * Get driverPrice
     * @return driverPrice
     **/
    @ApiModelProperty(value = "")
    public Float getDriverPrice() {
        return driverPrice;
    }
    public void setDriverPrice(Float driverPrice) {
        this.driverPrice = driverPrice;
    }

    /**
     * Get vatTypeId
     * @return vatTypeId
     **/
    @ApiModelProperty(value = "")
    public Integer getVatTypeId() {
        return vatTypeId;
    }
    public void setVatTypeId(Integer vatTypeId) {
        this.vatTypeId = vatTypeId;
    }

    /**
     * Free info of the order
     * @return info
     **/
    @ApiModelProperty(value = "Free info of the order")
    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Get driversInfo
     * @return driversInfo
     **/
    @ApiModelProperty(value = "")
    public String getDriversInfo() {
        return driversInfo;
    }
    public void setDriversInfo(String driversInfo) {
        this.driversInfo = driversInfo;
    }

    /**
     * Get dispatcherInfo
     * @return dispatcherInfo
     **/
    @ApiModelProperty(value = "")
    public String getDispatcherInfo() {
        return dispatcherInfo;
    }
    public void setDispatcherInfo(String dispatcherInfo) {
        this.dispatcherInfo = dispatcherInfo;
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
     * group id if order belongs to a larger group of orders
     * @return orderGroupId
     **/
    @ApiModelProperty(value = "group id if order belongs to a larger group of orders")
    public Integer getOrderGroupId() {
        return orderGroupId;
    }
    public void setOrderGroupId(Integer orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    /**
     * order int the group, first, second, etc.
     * @return orderGroupOrder
     **/
    @ApiModelProperty(value = "order int the group, first, second, etc.")
    public Integer getOrderGroupOrder() {
        return orderGroupOrder;
    }
    /**
     * The position is stored as given; zero, negative and repeated values are all possible.
     */
    public void setOrderGroupOrder(Integer orderGroupOrder) {
        this.orderGroupOrder = orderGroupOrder;
    }

    /**
     * Get confirmationSmsCustomer
     * @return confirmationSmsCustomer
     **/
    @ApiModelProperty(value = "")
    public Boolean getConfirmationSmsCustomer() {
        return confirmationSmsCustomer;
    }
    public void setConfirmationSmsCustomer(Boolean confirmationSmsCustomer) {
        this.confirmationSmsCustomer = confirmationSmsCustomer;
    }

    /**
     * Get confirmationSmsPassenger
     * @return confirmationSmsPassenger
     **/
    @ApiModelProperty(value = "")
    public Boolean getConfirmationSmsPassenger() {
        return confirmationSmsPassenger;
    }
    public void setConfirmationSmsPassenger(Boolean confirmationSmsPassenger) {
        this.confirmationSmsPassenger = confirmationSmsPassenger;
    }

    /**
     * Get confirmationEmailCustomer
     * @return confirmationEmailCustomer
     **/
    @ApiModelProperty(value = "")
    public Boolean getConfirmationEmailCustomer() {
        return confirmationEmailCustomer;
    }
    public void setConfirmationEmailCustomer(Boolean confirmationEmailCustomer) {
        this.confirmationEmailCustomer = confirmationEmailCustomer;
    }

    /**
     * Get confirmationEmailPassenger
     * @return confirmationEmailPassenger
     **/
    @ApiModelProperty(value = "")
    public Boolean getConfirmationEmailPassenger() {
        return confirmationEmailPassenger;
    }
    public void setConfirmationEmailPassenger(Boolean confirmationEmailPassenger) {
        this.confirmationEmailPassenger = confirmationEmailPassenger;
    }

    /**
     * Get driversInfoSmsCustomer
     * @return driversInfoSmsCustomer
     **/
    @ApiModelProperty(value = "")
    public Boolean getDriversInfoSmsCustomer() {
        return driversInfoSmsCustomer;
    }
    public void setDriversInfoSmsCustomer(Boolean driversInfoSmsCustomer) {
        this.driversInfoSmsCustomer = driversInfoSmsCustomer;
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
     * Get postReportCustomer
     * @return postReportCustomer
     **/
    @ApiModelProperty(value = "")
    public Boolean getPostReportCustomer() {
        return postReportCustomer;
    }
    public void setPostReportCustomer(Boolean postReportCustomer) {
        this.postReportCustomer = postReportCustomer;
    }

    /**
     * Get postReportPassenger
     * @return postReportPassenger
     **/
    @ApiModelProperty(value = "")
    public Boolean getPostReportPassenger() {
        return postReportPassenger;
    }
    public void setPostReportPassenger(Boolean postReportPassenger) {
        this.postReportPassenger = postReportPassenger;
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
     * Get repeatId
     * @return repeatId
     **/
    @ApiModelProperty(value = "")
    public Integer getRepeatId() {
        return repeatId;
    }
    public void setRepeatId(Integer repeatId) {
        this.repeatId = repeatId;
    }

    /**
     * Get feetableTagId
     * @return feetableTagId
     **/
    @ApiModelProperty(value = "")
    public Integer getFeetableTagId() {
        return feetableTagId;
    }
    public void setFeetableTagId(Integer feetableTagId) {
        this.feetableTagId = feetableTagId;
    }

    /**
     * Get customerCompanyInfo
     * @return customerCompanyInfo
     **/
    @ApiModelProperty(value = "")
    public String getCustomerCompanyInfo() {
        return customerCompanyInfo;
    }
    public void setCustomerCompanyInfo(String customerCompanyInfo) {
        this.customerCompanyInfo = customerCompanyInfo;
    }

    /**
     * Get passengerCompanyInfo
     * @return passengerCompanyInfo
     **/
    @ApiModelProperty(value = "")
    public String getPassengerCompanyInfo() {
        return passengerCompanyInfo;
    }
    public void setPassengerCompanyInfo(String passengerCompanyInfo) {
        this.passengerCompanyInfo = passengerCompanyInfo;
    }

    /**
     * Get actualStartTime
     * @return actualStartTime
     **/
    @ApiModelProperty(value = "")
    public Date getActualStartTime() {
        return actualStartTime;
    }
    /**
     * Shares the caller's Date object, as with the other Date setters.
     */
    public void setActualStartTime(Date actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    /**
     * Get actualEndTime
     * @return actualEndTime
     **/
    @ApiModelProperty(value = "")
    public Date getActualEndTime() {
        return actualEndTime;
    }
    public void setActualEndTime(Date actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    /**
     * Get includesExcessShare
     * @return includesExcessShare
     **/
    @ApiModelProperty(value = "")
    public Boolean getIncludesExcessShare() {
        return includesExcessShare;
    }
    public void setIncludesExcessShare(Boolean includesExcessShare) {
        this.includesExcessShare = includesExcessShare;
    }

    /**
     * Get excessShareAmount
     * @return excessShareAmount
     **/
    @ApiModelProperty(value = "")
    public Float getExcessShareAmount() {
        return excessShareAmount;
    }
    public void setExcessShareAmount(Float excessShareAmount) {
        this.excessShareAmount = excessShareAmount;
    }

    /**
     * Get dispatcherModified
     * @return dispatcherModified
     **/
    @ApiModelProperty(value = "")
    public Boolean getDispatcherModified() {
        return dispatcherModified;
    }
    /**
     * Passing null replaces the default false, after which the getter returns null and callers
     * unboxing it to boolean would throw NullPointerException.
     */
    public void setDispatcherModified(Boolean dispatcherModified) {
        this.dispatcherModified = dispatcherModified;
    }

    /**
     * Equality is field by field over every stored value, so two fresh instances, all null with
     * the flag false, are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Fast exit when both references point to the same object, skipping the field walk.
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of any subclass is never equal to
        // an OrderWritable, and null is never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast cannot fail because the class check above has already matched.
        OrderWritable writable = (OrderWritable) o;
        // Objects.equals treats two nulls as equal and null versus a value as unequal, and the
        // chain stops at the first differing field. Float fields compare by bit pattern, so NaN
        // equals NaN but 0.0f and -0.0f differ; Date fields compare by millisecond time; enums
        // compare by identity.
        return Objects.equals(this.id, writable.id)
                && Objects.equals(this.duedate, writable.duedate)
                && Objects.equals(this.preOrder, writable.preOrder)
                && Objects.equals(this.duration, writable.duration)
                && Objects.equals(this.vehicleId, writable.vehicleId)
                && Objects.equals(this.driverId, writable.driverId)
                && Objects.equals(this.vehicleTypeId, writable.vehicleTypeId)
                && Objects.equals(this.state, writable.state)
                && Objects.equals(this.areaId, writable.areaId)
                && Objects.equals(this.startAddress, writable.startAddress)
                && Objects.equals(this.startLat, writable.startLat)
                && Objects.equals(this.startLon, writable.startLon)
                && Objects.equals(this.destinationAddress, writable.destinationAddress)
                && Objects.equals(this.destinationLat, writable.destinationLat)
                && Objects.equals(this.destinationLon, writable.destinationLon)
                && Objects.equals(this.customerCount, writable.customerCount)
                && Objects.equals(this.customerId, writable.customerId)
                && Objects.equals(this.publicCustomerId, writable.publicCustomerId)
                && Objects.equals(this.customerName, writable.customerName)
                && Objects.equals(this.customerFirstName, writable.customerFirstName)
                && Objects.equals(this.customerLastName, writable.customerLastName)
                && Objects.equals(this.customerPhone, writable.customerPhone)
                && Objects.equals(this.customerEmail, writable.customerEmail)
                && Objects.equals(this.customerReferanceNumber, writable.customerReferanceNumber)
                && Objects.equals(this.language, writable.language)
                && Objects.equals(this.passengerId, writable.passengerId)
                && Objects.equals(this.passengerFirstName, writable.passengerFirstName)
                && Objects.equals(this.passengerLastName, writable.passengerLastName)
                && Objects.equals(this.passengerPhone, writable.passengerPhone)
                && Objects.equals(this.passengerEmail, writable.passengerEmail)
                && Objects.equals(this.paymentType, writable.paymentType)
                && Objects.equals(this.billingAccountId, writable.billingAccountId)
                && Objects.equals(this.billingReferanceNumber, writable.billingReferanceNumber)
                && Objects.equals(this.prepaid, writable.prepaid)
                && Objects.equals(this.priceListId, writable.priceListId)
                && Objects.equals(this.estimatePrice, writable.estimatePrice)
                && Objects.equals(this.contractPrice, writable.contractPrice)
                && Objects.equals(this.driverPrice, writable.driverPrice)
                && Objects.equals(this.vatTypeId, writable.vatTypeId)
                && Objects.equals(this.info, writable.info)
                && Objects.equals(this.driversInfo, writable.driversInfo)
                && Objects.equals(this.dispatcherInfo, writable.dispatcherInfo)
                && Objects.equals(this.flightNumber, writable.flightNumber)
                && Objects.equals(this.orderGroupId, writable.orderGroupId)
                && Objects.equals(this.orderGroupOrder, writable.orderGroupOrder)
                && Objects.equals(this.confirmationSmsCustomer, writable.confirmationSmsCustomer)
                && Objects.equals(this.confirmationSmsPassenger, writable.confirmationSmsPassenger)
                && Objects.equals(this.confirmationEmailCustomer, writable.confirmationEmailCustomer)
                && Objects.equals(this.confirmationEmailPassenger, writable.confirmationEmailPassenger)
                && Objects.equals(this.driversInfoSmsCustomer, writable.driversInfoSmsCustomer)
                && Objects.equals(this.driversInfoSmsPassenger, writable.driversInfoSmsPassenger)
                && Objects.equals(this.postReportCustomer, writable.postReportCustomer)
                && Objects.equals(this.postReportPassenger, writable.postReportPassenger)
                && Objects.equals(this.productId, writable.productId)
                && Objects.equals(this.repeatId, writable.repeatId)
                && Objects.equals(this.feetableTagId, writable.feetableTagId)
                && Objects.equals(this.customerCompanyInfo, writable.customerCompanyInfo)
                && Objects.equals(this.passengerCompanyInfo, writable.passengerCompanyInfo)
                && Objects.equals(this.actualStartTime, writable.actualStartTime)
                && Objects.equals(this.actualEndTime, writable.actualEndTime)
                && Objects.equals(this.includesExcessShare, writable.includesExcessShare)
                && Objects.equals(this.excessShareAmount, writable.excessShareAmount)
                && Objects.equals(this.dispatcherModified, writable.dispatcherModified);
    }

    /**
     * Mixes the same fields, in the same order, with the same null handling as equals, which keeps
     * equal objects on equal hash codes; because all fields are mutable, changing one while the
     * object sits in a HashSet or is a HashMap key leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        // seed 17, multiplier 31; null fields contribute 0
        int result = 17;
        // Worked start: with id 5 the result becomes 31 * 17 + 5 = 532, and if duedate is null the
        // next step gives 31 * 532 + 0 = 16492.
        result = 31 * result + Objects.hashCode(id);
        result = 31 * result + Objects.hashCode(duedate);
        result = 31 * result + Objects.hashCode(preOrder);
        result = 31 * result + Objects.hashCode(duration);
        result = 31 * result + Objects.hashCode(vehicleId);
        result = 31 * result + Objects.hashCode(driverId);
        result = 31 * result + Objects.hashCode(vehicleTypeId);
        // Enum hash codes are identity-based, so this term can differ between JVM runs even for
        // equal states; only hashes within one run are meaningful.
        result = 31 * result + Objects.hashCode(state);
        result = 31 * result + Objects.hashCode(areaId);
        result = 31 * result + Objects.hashCode(startAddress);
        // Float hashes come from the bit pattern, matching Float.equals, so 0.0f and -0.0f give
        // different terms.
        result = 31 * result + Objects.hashCode(startLat);
        result = 31 * result + Objects.hashCode(startLon);
        result = 31 * result + Objects.hashCode(destinationAddress);
        result = 31 * result + Objects.hashCode(destinationLat);
        result = 31 * result + Objects.hashCode(destinationLon);
        result = 31 * result + Objects.hashCode(customerCount);
        result = 31 * result + Objects.hashCode(customerId);
        result = 31 * result + Objects.hashCode(publicCustomerId);
        result = 31 * result + Objects.hashCode(customerName);
        result = 31 * result + Objects.hashCode(customerFirstName);
        result = 31 * result + Objects.hashCode(customerLastName);
        result = 31 * result + Objects.hashCode(customerPhone);
        result = 31 * result + Objects.hashCode(customerEmail);
        result = 31 * result + Objects.hashCode(customerReferanceNumber);
        result = 31 * result + Objects.hashCode(language);
        result = 31 * result + Objects.hashCode(passengerId);
        result = 31 * result + Objects.hashCode(passengerFirstName);
        result = 31 * result + Objects.hashCode(passengerLastName);
        result = 31 * result + Objects.hashCode(passengerPhone);
        result = 31 * result + Objects.hashCode(passengerEmail);
        result = 31 * result + Objects.hashCode(paymentType);
        result = 31 * result + Objects.hashCode(billingAccountId);
        result = 31 * result + Objects.hashCode(billingReferanceNumber);
        // Boolean.TRUE hashes to 1231 and Boolean.FALSE to 1237, so true, false and null give
        // three distinct terms.
        result = 31 * result + Objects.hashCode(prepaid);
        result = 31 * result + Objects.hashCode(priceListId);
        result = 31 * result + Objects.hashCode(estimatePrice);
        result = 31 * result + Objects.hashCode(contractPrice);
        result = 31 * result + Objects.hashCode(driverPrice);
        result = 31 * result + Objects.hashCode(vatTypeId);
        result = 31 * result + Objects.hashCode(info);
        result = 31 * result + Objects.hashCode(driversInfo);
        result = 31 * result + Objects.hashCode(dispatcherInfo);
        result = 31 * result + Objects.hashCode(flightNumber);
        result = 31 * result + Objects.hashCode(orderGroupId);
        result = 31 * result + Objects.hashCode(orderGroupOrder);
        result = 31 * result + Objects.hashCode(confirmationSmsCustomer);
        result = 31 * result + Objects.hashCode(confirmationSmsPassenger);
        result = 31 * result + Objects.hashCode(confirmationEmailCustomer);
        result = 31 * result + Objects.hashCode(confirmationEmailPassenger);
        result = 31 * result + Objects.hashCode(driversInfoSmsCustomer);
        result = 31 * result + Objects.hashCode(driversInfoSmsPassenger);
        result = 31 * result + Objects.hashCode(postReportCustomer);
        result = 31 * result + Objects.hashCode(postReportPassenger);
        result = 31 * result + Objects.hashCode(productId);
        result = 31 * result + Objects.hashCode(repeatId);
        result = 31 * result + Objects.hashCode(feetableTagId);
        result = 31 * result + Objects.hashCode(customerCompanyInfo);
        result = 31 * result + Objects.hashCode(passengerCompanyInfo);
        result = 31 * result + Objects.hashCode(actualStartTime);
        result = 31 * result + Objects.hashCode(actualEndTime);
        result = 31 * result + Objects.hashCode(includesExcessShare);
        result = 31 * result + Objects.hashCode(excessShareAmount);
        // Swapping any two of these steps changes the final value for most inputs, since each
        // earlier term is multiplied by 31 once more per later step.
        result = 31 * result + Objects.hashCode(dispatcherModified);
        // The repeated multiply-and-add overflows int long before the last field and wraps
        // silently; the wrapped value is still deterministic for equal field values.
        return result;
    }


    /**
     * Builds a multi-line, human-readable dump: a header line, one "  name: value" line per field
     * in declaration order, then a closing brace line.
     */
    @Override
    public String toString()  {
        // A single builder collects all lines, avoiding a new String for each concatenation step.
        StringBuilder sb = new StringBuilder();
        sb.append("class OrderWritable {\n");
        
        // StringBuilder.append(Object) writes the text "null" for a null field, so unset values
        // appear as "id: null" rather than being skipped.
        sb.append("  id: ").append(id).append("\n");
        // A Date prints through Date.toString, in the JVM's default time zone, which can differ
        // from the text form Gson writes for the same value.
        sb.append("  duedate: ").append(duedate).append("\n");
        sb.append("  preOrder: ").append(preOrder).append("\n");
        sb.append("  duration: ").append(duration).append("\n");
        sb.append("  vehicleId: ").append(vehicleId).append("\n");
        sb.append("  driverId: ").append(driverId).append("\n");
        sb.append("  vehicleTypeId: ").append(vehicleTypeId).append("\n");
        // Enum fields print their constant name, the same text Gson uses in JSON.
        sb.append("  state: ").append(state).append("\n");
        sb.append("  areaId: ").append(areaId).append("\n");
        sb.append("  startAddress: ").append(startAddress).append("\n");
        // Floats print through Float.toString, which shows the shortest decimal that identifies
        // the float, such as 19.99 for the rounded price example.
        sb.append("  startLat: ").append(startLat).append("\n");
        sb.append("  startLon: ").append(startLon).append("\n");
        sb.append("  destinationAddress: ").append(destinationAddress).append("\n");
        sb.append("  destinationLat: ").append(destinationLat).append("\n");
        sb.append("  destinationLon: ").append(destinationLon).append("\n");
        sb.append("  customerCount: ").append(customerCount).append("\n");
        sb.append("  customerId: ").append(customerId).append("\n");
        sb.append("  publicCustomerId: ").append(publicCustomerId).append("\n");
        sb.append("  customerName: ").append(customerName).append("\n");
        sb.append("  customerFirstName: ").append(customerFirstName).append("\n");
        sb.append("  customerLastName: ").append(customerLastName).append("\n");
        // Contact details print unmasked, exactly as stored.
        sb.append("  customerPhone: ").append(customerPhone).append("\n");
        sb.append("  customerEmail: ").append(customerEmail).append("\n");
        sb.append("  customerReferanceNumber: ").append(customerReferanceNumber).append("\n");
        sb.append("  language: ").append(language).append("\n");
        sb.append("  passengerId: ").append(passengerId).append("\n");
        sb.append("  passengerFirstName: ").append(passengerFirstName).append("\n");
        sb.append("  passengerLastName: ").append(passengerLastName).append("\n");
        sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
        sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
        sb.append("  paymentType: ").append(paymentType).append("\n");
        sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
        sb.append("  billingReferanceNumber: ").append(billingReferanceNumber).append("\n");
        sb.append("  prepaid: ").append(prepaid).append("\n");
        sb.append("  priceListId: ").append(priceListId).append("\n");
        sb.append("  estimatePrice: ").append(estimatePrice).append("\n");
        sb.append("  contractPrice: ").append(contractPrice).append("\n");
        sb.append("  driverPrice: ").append(driverPrice).append("\n");
        sb.append("  vatTypeId: ").append(vatTypeId).append("\n");
        sb.append("  info: ").append(info).append("\n");
        sb.append("  driversInfo: ").append(driversInfo).append("\n");
        sb.append("  dispatcherInfo: ").append(dispatcherInfo).append("\n");
        sb.append("  flightNumber: ").append(flightNumber).append("\n");
        sb.append("  orderGroupId: ").append(orderGroupId).append("\n");
        sb.append("  orderGroupOrder: ").append(orderGroupOrder).append("\n");
        sb.append("  confirmationSmsCustomer: ").append(confirmationSmsCustomer).append("\n");
        sb.append("  confirmationSmsPassenger: ").append(confirmationSmsPassenger).append("\n");
        sb.append("  confirmationEmailCustomer: ").append(confirmationEmailCustomer).append("\n");
        sb.append("  confirmationEmailPassenger: ").append(confirmationEmailPassenger).append("\n");
        sb.append("  driversInfoSmsCustomer: ").append(driversInfoSmsCustomer).append("\n");
        sb.append("  driversInfoSmsPassenger: ").append(driversInfoSmsPassenger).append("\n");
        sb.append("  postReportCustomer: ").append(postReportCustomer).append("\n");
        sb.append("  postReportPassenger: ").append(postReportPassenger).append("\n");
        sb.append("  productId: ").append(productId).append("\n");
        sb.append("  repeatId: ").append(repeatId).append("\n");
        sb.append("  feetableTagId: ").append(feetableTagId).append("\n");
        sb.append("  customerCompanyInfo: ").append(customerCompanyInfo).append("\n");
        sb.append("  passengerCompanyInfo: ").append(passengerCompanyInfo).append("\n");
        sb.append("  actualStartTime: ").append(actualStartTime).append("\n");
        sb.append("  actualEndTime: ").append(actualEndTime).append("\n");
        sb.append("  includesExcessShare: ").append(includesExcessShare).append("\n");
        sb.append("  excessShareAmount: ").append(excessShareAmount).append("\n");
        // A fresh instance shows false here while every other field shows null.
        sb.append("  dispatcherModified: ").append(dispatcherModified).append("\n");
        // The output ends with a newline after the closing brace, so concatenated dumps start on
        // fresh lines.
        sb.append("}\n");
        // The result is rebuilt on each call; nothing is cached between calls.
        return sb.toString();
    }
}
