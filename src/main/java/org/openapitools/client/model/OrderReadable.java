/*
 * Holds one order record as a plain data carrier that Gson fills from, or writes to, JSON using
 * the key named in each field's SerializedName annotation. Every field is a nullable reference
 * type that starts at null, so a key missing from the input stays null and can be told apart from
 * zero, false or an empty string. Data moves in and out only through the paired getters and
 * setters, which assign and return references without copying or checking them. equals, hashCode
 * and toString each walk the same 49 fields in declaration order, so a field added to the class
 * must be added to all three to keep equal orders hashing alike and appearing in the text form.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The Swagger annotations only attach documentation metadata and do not change how Gson maps
 * fields. The class is Serializable without an explicit serialVersionUID, so the Java runtime
 * derives one from the class structure; adding, removing or retyping members changes it, and
 * instances serialized before such a change no longer read back.
 */
@ApiModel(description = "")
public class OrderReadable   implements Serializable {

    /**
     * Gson matches JSON keys to the string in SerializedName, not to the Java field name, so a
     * field can be renamed in code freely, but changing an annotation value breaks the mapping for
     * every document already sent or stored with the old key.
     */
    @SerializedName("id")
    private Integer id = null;

    /**
     * java.util.Date is mutable and is held by reference here, so whoever holds the same Date
     * object can change this order's due date and its hash after it was set.
     */
    @SerializedName("duedate")
    private Date duedate = null;

    /**
     * A Boolean rather than boolean, so it has three states: null when the key was absent, then
     * true or false.
     */
    @SerializedName("preOrder")
    private Boolean preOrder = null;

    @SerializedName("duration")
    private Integer duration = null;

    @SerializedName("licensePlate")
    private String licensePlate = null;

    @SerializedName("vehicleType")
    private String vehicleType = null;

    @SerializedName("company")
    private String company = null;

    /**
     * State is free text with no fixed set of values in this class; equals compares it
     * case-sensitively, so "Open" and "open" make two orders unequal.
     */
    @SerializedName("state")
    private String state = null;

    @SerializedName("areaName")
    private String areaName = null;

    @SerializedName("startAddress")
    private String startAddress = null;

    @SerializedName("destinationAddress")
    private String destinationAddress = null;

    @SerializedName("customerCount")
    private Integer customerCount = null;

    @SerializedName("customerId")
    private Integer customerId = null;

    @SerializedName("publicCustomerId")
    private Integer publicCustomerId = null;

    @SerializedName("customerName")
    private String customerName = null;

    @SerializedName("customerPhone")
    private String customerPhone = null;

    @SerializedName("customerEmail")
    private String customerEmail = null;

    /**
     * The JSON key is spelled exactly as in the annotation, and the same spelling recurs in
     * billingReferanceNumber; correcting either annotation string would stop these values from
     * being read or written under the existing key.
     */
    @SerializedName("customerReferanceNumber")
    private String customerReferanceNumber = null;

    @SerializedName("customerCompanyInfo")
    private String customerCompanyInfo = null;

    /**
     * Gets or Sets language
     */
    public enum LanguageEnum {
        /**
         * With no SerializedName on the constants, Gson reads and writes the constant names
         * themselves as the JSON values, so renaming fi or en changes the wire format.
         */
        fi, en
    }
    /**
     * Null when the key was absent; only the two enum constants or null can be stored.
     */
    @SerializedName("language")
    private LanguageEnum language = null;

    @SerializedName("passengerId")
    private Integer passengerId = null;

    @SerializedName("passengerName")
    private String passengerName = null;

    @SerializedName("passengerPhone")
    private String passengerPhone = null;

    @SerializedName("passengerEmail")
    private String passengerEmail = null;

    @SerializedName("passengerCompanyInfo")
    private String passengerCompanyInfo = null;

    @SerializedName("paymentType")
    private String paymentType = null;

    @SerializedName("billingAccountId")
    private Integer billingAccountId = null;

    @SerializedName("billingReferanceNumber")
    private String billingReferanceNumber = null;

    /**
     * Held as a String rather than a Boolean, so any text is kept as received and equals compares
     * it character by character.
     */
    @SerializedName("prepaid")
    private String prepaid = null;

    @SerializedName("priceListId")
    private Integer priceListId = null;

    /**
     * The three price fields are binary Float values, so decimal amounts are approximated: 0.1f is
     * stored as about 0.100000001, and sums of such values can drift from the exact decimal total.
     */
    @SerializedName("estimatePrice")
    private Float estimatePrice = null;

    @SerializedName("contractPrice")
    private Float contractPrice = null;

    @SerializedName("driverPrice")
    private Float driverPrice = null;

    @SerializedName("vatTypeId")
    private Integer vatTypeId = null;

    @SerializedName("info")
    private String info = null;

    @SerializedName("driversInfo")
    private String driversInfo = null;

    @SerializedName("flightNumber")
    private String flightNumber = null;

    /**
     * Null and an empty list are distinct states: equals treats them as unequal and hashCode gives
     * them different contributions.
     */
    @SerializedName("orderGroup")
    private List<OrderGroup> orderGroup = null;

    @SerializedName("creatorUser")
    private String creatorUser = null;

    /**
     * Like duedate, held by reference as a mutable Date.
     */
    @SerializedName("creationTime")
    private Date creationTime = null;

    @SerializedName("productId")
    private Integer productId = null;

    /**
     * The four confirmation flags are each three-state: null when absent, otherwise true or false.
     */
    @SerializedName("confirmationSmsCustomer")
    private Boolean confirmationSmsCustomer = null;

    @SerializedName("confirmationSmsPassenger")
    private Boolean confirmationSmsPassenger = null;

    @SerializedName("confirmationEmailCustomer")
    private Boolean confirmationEmailCustomer = null;

    @SerializedName("confirmationEmailPassenger")
    private Boolean confirmationEmailPassenger = null;

    @SerializedName("dispatcherInfo")
    private String dispatcherInfo = null;

    @SerializedName("repeatId")
    private Integer repeatId = null;

    @SerializedName("feetableTagId")
    private Integer feetableTagId = null;

    @SerializedName("nameBoard")
    private String nameBoard = null;

    /**
     * Each getter returns the field unchanged, null included, so callers must null-check before
     * unboxing; for example, int n = getId() throws NullPointerException when id was never set.
     */
    @ApiModelProperty(value = "")
    public Integer getId() {
        return id;
    }
    /**
     * Setters assign without validation: null, zero, negative or duplicate ids are stored as
     * given.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    public Date getDuedate() {
        return duedate;
    }
    /**
     * Stores the caller's Date object itself, so later changes the caller makes to that Date show
     * up in this order.
     */
    public void setDuedate(Date duedate) {
        this.duedate = duedate;
    }

    @ApiModelProperty(value = "")
    public Boolean getPreOrder() {
        return preOrder;
    }
    public void setPreOrder(Boolean preOrder) {
        this.preOrder = preOrder;
    }

    /**
     * order estimated duration in minutes
     **/
    @ApiModelProperty(value = "order estimated duration in minutes")
    public Integer getDuration() {
        return duration;
    }
    /**
     * No range check: a value of -5 or 0 is stored as given, and null clears it.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @ApiModelProperty(value = "")
    public String getLicensePlate() {
        return licensePlate;
    }
    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    @ApiModelProperty(value = "")
    public String getVehicleType() {
        return vehicleType;
    }
    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    @ApiModelProperty(value = "")
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }

    @ApiModelProperty(value = "")
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }

    @ApiModelProperty(value = "")
    public String getAreaName() {
        return areaName;
    }
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @ApiModelProperty(value = "")
    public String getStartAddress() {
        return startAddress;
    }
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    @ApiModelProperty(value = "")
    public String getDestinationAddress() {
        return destinationAddress;
    }
    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    @ApiModelProperty(value = "")
    public Integer getCustomerCount() {
        return customerCount;
    }
    /**
     * Any Integer is accepted, including zero, negatives and null.
     */
    public void setCustomerCount(Integer customerCount) {
        this.customerCount = customerCount;
    }

    @ApiModelProperty(value = "")
    public Integer getCustomerId() {
        return customerId;
    }
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    @ApiModelProperty(value = "")
    public Integer getPublicCustomerId() {
        return publicCustomerId;
    }
    public void setPublicCustomerId(Integer publicCustomerId) {
        this.publicCustomerId = publicCustomerId;
    }

    @ApiModelProperty(value = "")
    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    @ApiModelProperty(value = "")
    public String getCustomerPhone() {
        return customerPhone;
    }
    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    @ApiModelProperty(value = "")
    public String getCustomerEmail() {
        return customerEmail;
    }
    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    @ApiModelProperty(value = "")
    public String getCustomerReferanceNumber() {
        return customerReferanceNumber;
    }
    public void setCustomerReferanceNumber(String customerReferanceNumber) {
        this.customerReferanceNumber = customerReferanceNumber;
    }

    @ApiModelProperty(value = "")
    public String getCustomerCompanyInfo() {
        return customerCompanyInfo;
    }
    public void setCustomerCompanyInfo(String customerCompanyInfo) {
        this.customerCompanyInfo = customerCompanyInfo;
    }

    @ApiModelProperty(value = "")
    public LanguageEnum getLanguage() {
        return language;
    }
    /**
     * Passing null clears the language; the parameter type allows nothing outside fi and en.
     */
    public void setLanguage(LanguageEnum language) {
        this.language = language;
    }

    @ApiModelProperty(value = "")
    public Integer getPassengerId() {
        return passengerId;
    }
    public void setPassengerId(Integer passengerId) {
        this.passengerId = passengerId;
    }

    @ApiModelProperty(value = "")
    public String getPassengerName() {
        return passengerName;
    }
    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    @ApiModelProperty(value = "")
    public String getPassengerPhone() {
        return passengerPhone;
    }
    public void setPassengerPhone(String passengerPhone) {
        this.passengerPhone = passengerPhone;
    }

    @ApiModelProperty(value = "")
    public String getPassengerEmail() {
        return passengerEmail;
    }
    public void setPassengerEmail(String passengerEmail) {
        this.passengerEmail = passengerEmail;
    }

    @ApiModelProperty(value = "")
    public String getPassengerCompanyInfo() {
        return passengerCompanyInfo;
    }
    public void setPassengerCompanyInfo(String passengerCompanyInfo) {
        this.passengerCompanyInfo = passengerCompanyInfo;
    }

    @ApiModelProperty(value = "")
    public String getPaymentType() {
        return paymentType;
    }
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    @ApiModelProperty(value = "")
    public Integer getBillingAccountId() {
        return billingAccountId;
    }
    public void setBillingAccountId(Integer billingAccountId) {
        this.billingAccountId = billingAccountId;
    }

    @ApiModelProperty(value = "")
    public String getBillingReferanceNumber() {
        return billingReferanceNumber;
    }
    public void setBillingReferanceNumber(String billingReferanceNumber) {
        this.billingReferanceNumber = billingReferanceNumber;
    }

    @ApiModelProperty(value = "")
    public String getPrepaid() {
        return prepaid;
    }
    public void setPrepaid(String prepaid) {
        this.prepaid = prepaid;
    }

    @ApiModelProperty(value = "")
    public Integer getPriceListId() {
        return priceListId;
    }
    public void setPriceListId(Integer priceListId) {
        this.priceListId = priceListId;
    }

    @ApiModelProperty(value = "")
    public Float getEstimatePrice() {
        return estimatePrice;
    }
    /**
     * Stored as given, with no rounding to whole cents and no check for negative or NaN values.
     */
    public void setEstimatePrice(Float estimatePrice) {
        this.estimatePrice = estimatePrice;
    }

    @ApiModelProperty(value = "")
    public Float getContractPrice() {
        return contractPrice;
    }
    public void setContractPrice(Float contractPrice) {
        this.contractPrice = contractPrice;
    }

    @ApiModelProperty(value = "")
    public Float getDriverPrice() {
        return driverPrice;
    }
    public void setDriverPrice(Float driverPrice) {
        this.driverPrice = driverPrice;
    }

    @ApiModelProperty(value = "")
    public Integer getVatTypeId() {
        return vatTypeId;
    }
    public void setVatTypeId(Integer vatTypeId) {
        this.vatTypeId = vatTypeId;
    }

    @ApiModelProperty(value = "")
    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    @ApiModelProperty(value = "")
    public String getDriversInfo() {
        return driversInfo;
    }
    public void setDriversInfo(String driversInfo) {
        this.driversInfo = driversInfo;
    }

    @ApiModelProperty(value = "")
    public String getFlightNumber() {
        return flightNumber;
    }
    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    @ApiModelProperty(value = "")
    public List<OrderGroup> getOrderGroup() {
        return orderGroup;
    }
    /**
     * Keeps the caller's list instance rather than a copy, so adding or removing elements through
     * the caller's reference changes this order's equals and hashCode results.
     */
    public void setOrderGroup(List<OrderGroup> orderGroup) {
        this.orderGroup = orderGroup;
    }

    @ApiModelProperty(value = "")
    public String getCreatorUser() {
        return creatorUser;
    }
    public void setCreatorUser(String creatorUser) {
        this.creatorUser = creatorUser;
    }

    @ApiModelProperty(value = "")
    public Date getCreationTime() {
        return creationTime;
    }
    /**
     * Same reference semantics as setDuedate: the Date is kept, not copied.
     */
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    @ApiModelProperty(value = "")
    public Integer getProductId() {
        return productId;
    }
    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    /**
     * A null return means the flag was never set;
     * Boolean.TRUE.equals(getConfirmationSmsCustomer()) tests for true without risking an unboxing
     * NullPointerException.
     */
    @ApiModelProperty(value = "")
    public Boolean getConfirmationSmsCustomer() {
        return confirmationSmsCustomer;
    }
    public void setConfirmationSmsCustomer(Boolean confirmationSmsCustomer) {
        this.confirmationSmsCustomer = confirmationSmsCustomer;
    }

    @ApiModelProperty(value = "")
    public Boolean getConfirmationSmsPassenger() {
        return confirmationSmsPassenger;
    }
    public void setConfirmationSmsPassenger(Boolean confirmationSmsPassenger) {
        this.confirmationSmsPassenger = confirmationSmsPassenger;
    }

    @ApiModelProperty(value = "")
    public Boolean getConfirmationEmailCustomer() {
        return confirmationEmailCustomer;
    }
    public void setConfirmationEmailCustomer(Boolean confirmationEmailCustomer) {
        this.confirmationEmailCustomer = confirmationEmailCustomer;
    }

    @ApiModelProperty(value = "")
    public Boolean getConfirmationEmailPassenger() {
        return confirmationEmailPassenger;
    }
    public void setConfirmationEmailPassenger(Boolean confirmationEmailPassenger) {
        this.confirmationEmailPassenger = confirmationEmailPassenger;
    }

    @ApiModelProperty(value = "")
    public String getDispatcherInfo() {
        return dispatcherInfo;
    }
    public void setDispatcherInfo(String dispatcherInfo) {
        this.dispatcherInfo = dispatcherInfo;
    }

    @ApiModelProperty(value = "")
    public Integer getRepeatId() {
        return repeatId;
    }
    public void setRepeatId(Integer repeatId) {
        this.repeatId = repeatId;
    }

    @ApiModelProperty(value = "")
    public Integer getFeetableTagId() {
        return feetableTagId;
    }
    public void setFeetableTagId(Integer feetableTagId) {
        this.feetableTagId = feetableTagId;
    }

    @ApiModelProperty(value = "")
    public String getNameBoard() {
        return nameBoard;
    }
    public void setNameBoard(String nameBoard) {
        this.nameBoard = nameBoard;
    }


    /**
     * Two orders are equal only when they have the same runtime class and all 49 fields match
     * under Objects.equals, which treats two nulls as equal and otherwise calls the left value's
     * equals.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        // The same reference short-circuits here before the field-by-field walk.
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // OrderReadable even with identical field values, which keeps the relation symmetric
        // between the two types.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast cannot fail because the class check above has already passed.
        OrderReadable orderReadable = (OrderReadable) o;
        // Float fields compare through Float.equals, so NaN equals NaN while 0.0f and -0.0f
        // differ; Date fields compare by millisecond time; orderGroup compares by List.equals,
        // which needs the same size and pairwise equal elements in the same order. The chain of &&
        // stops at the first mismatch.
        return Objects.equals(id, orderReadable.id) &&
            Objects.equals(duedate, orderReadable.duedate) &&
            Objects.equals(preOrder, orderReadable.preOrder) &&
            Objects.equals(duration, orderReadable.duration) &&
            Objects.equals(licensePlate, orderReadable.licensePlate) &&
            Objects.equals(vehicleType, orderReadable.vehicleType) &&
            Objects.equals(company, orderReadable.company) &&
            Objects.equals(state, orderReadable.state) &&
            Objects.equals(areaName, orderReadable.areaName) &&
            Objects.equals(startAddress, orderReadable.startAddress) &&
            Objects.equals(destinationAddress, orderReadable.destinationAddress) &&
            Objects.equals(customerCount, orderReadable.customerCount) &&
            Objects.equals(customerId, orderReadable.customerId) &&
            Objects.equals(publicCustomerId, orderReadable.publicCustomerId) &&
            Objects.equals(customerName, orderReadable.customerName) &&
            Objects.equals(customerPhone, orderReadable.customerPhone) &&
            Objects.equals(customerEmail, orderReadable.customerEmail) &&
            Objects.equals(customerReferanceNumber, orderReadable.customerReferanceNumber) &&
            Objects.equals(customerCompanyInfo, orderReadable.customerCompanyInfo) &&
            Objects.equals(language, orderReadable.language) &&
            Objects.equals(passengerId, orderReadable.passengerId) &&
            Objects.equals(passengerName, orderReadable.passengerName) &&
            Objects.equals(passengerPhone, orderReadable.passengerPhone) &&
            Objects.equals(passengerEmail, orderReadable.passengerEmail) &&
            Objects.equals(passengerCompanyInfo, orderReadable.passengerCompanyInfo) &&
            Objects.equals(paymentType, orderReadable.paymentType) &&
            Objects.equals(billingAccountId, orderReadable.billingAccountId) &&
            Objects.equals(billingReferanceNumber, orderReadable.billingReferanceNumber) &&
            Objects.equals(prepaid, orderReadable.prepaid) &&
            Objects.equals(priceListId, orderReadable.priceListId) &&
            Objects.equals(estimatePrice, orderReadable.estimatePrice) &&
            Objects.equals(contractPrice, orderReadable.contractPrice) &&
            Objects.equals(driverPrice, orderReadable.driverPrice) &&
            Objects.equals(vatTypeId, orderReadable.vatTypeId) &&
            Objects.equals(info, orderReadable.info) &&
            Objects.equals(driversInfo, orderReadable.driversInfo) &&
            Objects.equals(flightNumber, orderReadable.flightNumber) &&
            Objects.equals(orderGroup, orderReadable.orderGroup) &&
            Objects.equals(creatorUser, orderReadable.creatorUser) &&
            Objects.equals(creationTime, orderReadable.creationTime) &&
            Objects.equals(productId, orderReadable.productId) &&
            Objects.equals(confirmationSmsCustomer, orderReadable.confirmationSmsCustomer) &&
            Objects.equals(confirmationSmsPassenger, orderReadable.confirmationSmsPassenger) &&
            Objects.equals(confirmationEmailCustomer, orderReadable.confirmationEmailCustomer) &&
            Objects.equals(confirmationEmailPassenger, orderReadable.confirmationEmailPassenger) &&
            Objects.equals(dispatcherInfo, orderReadable.dispatcherInfo) &&
            Objects.equals(repeatId, orderReadable.repeatId) &&
            Objects.equals(feetableTagId, orderReadable.feetableTagId) &&
            Objects.equals(nameBoard, orderReadable.nameBoard);
    }

    /**
     * Built from exactly the fields that equals compares, so equal orders always get equal hashes.
     * The value changes whenever any field, a held Date or an element of orderGroup changes, so an
     * instance used as a HashMap key or HashSet member must not be mutated while it is stored
     * there.
     */
    @Override
    public int hashCode() {
        // seeded with 17, each field folded in with factor 31
        int result = 17;
        // For example, with id 5 and duedate null the first two steps give 31 * 17 + 5 = 532, then
        // 31 * 532 + 0 = 16492, since Objects.hashCode returns 0 for null. Across 49 fields the
        // int overflows and wraps around without error, which a hash allows.
        result = 31 * result + Objects.hashCode(id);
        result = 31 * result + Objects.hashCode(duedate);
        // Boolean hashes are 1231 for true and 1237 for false, and null gives 0, so all three
        // states of the flag contribute different values.
        result = 31 * result + Objects.hashCode(preOrder);
        result = 31 * result + Objects.hashCode(duration);
        result = 31 * result + Objects.hashCode(licensePlate);
        result = 31 * result + Objects.hashCode(vehicleType);
        result = 31 * result + Objects.hashCode(company);
        result = 31 * result + Objects.hashCode(state);
        result = 31 * result + Objects.hashCode(areaName);
        result = 31 * result + Objects.hashCode(startAddress);
        result = 31 * result + Objects.hashCode(destinationAddress);
        result = 31 * result + Objects.hashCode(customerCount);
        result = 31 * result + Objects.hashCode(customerId);
        result = 31 * result + Objects.hashCode(publicCustomerId);
        result = 31 * result + Objects.hashCode(customerName);
        result = 31 * result + Objects.hashCode(customerPhone);
        result = 31 * result + Objects.hashCode(customerEmail);
        result = 31 * result + Objects.hashCode(customerReferanceNumber);
        result = 31 * result + Objects.hashCode(customerCompanyInfo);
        // An enum's hashCode is the identity hash of its constant, which can differ between JVM
        // runs, so this method's result should not be persisted or compared across processes.
        result = 31 * result + Objects.hashCode(language);
        result = 31 * result + Objects.hashCode(passengerId);
        result = 31 * result + Objects.hashCode(passengerName);
        result = 31 * result + Objects.hashCode(passengerPhone);
        result = 31 * result + Objects.hashCode(passengerEmail);
        result = 31 * result + Objects.hashCode(passengerCompanyInfo);
        result = 31 * result + Objects.hashCode(paymentType);
        result = 31 * result + Objects.hashCode(billingAccountId);
        result = 31 * result + Objects.hashCode(billingReferanceNumber);
        result = 31 * result + Objects.hashCode(prepaid);
        result = 31 * result + Objects.hashCode(priceListId);
        // Float hashes come from the value's bit pattern, which is consistent with Float.equals
        // for NaN and negative zero.
        result = 31 * result + Objects.hashCode(estimatePrice);
        result = 31 * result + Objects.hashCode(contractPrice);
        result = 31 * result + Objects.hashCode(driverPrice);
        result = 31 * result + Objects.hashCode(vatTypeId);
        result = 31 * result + Objects.hashCode(info);
        result = 31 * result + Objects.hashCode(driversInfo);
        result = 31 * result + Objects.hashCode(flightNumber);
        // A null list contributes 0 while an empty list contributes 1 under the List hashCode
        // contract, matching equals treating the two as different.
        result = 31 * result + Objects.hashCode(orderGroup);
        result = 31 * result + Objects.hashCode(creatorUser);
        result = 31 * result + Objects.hashCode(creationTime);
        result = 31 * result + Objects.hashCode(productId);
        result = 31 * result + Objects.hashCode(confirmationSmsCustomer);
        result = 31 * result + Objects.hashCode(confirmationSmsPassenger);
        result = 31 * result + Objects.hashCode(confirmationEmailCustomer);
        result = 31 * result + Objects.hashCode(confirmationEmailPassenger);
        result = 31 * result + Objects.hashCode(dispatcherInfo);
        result = 31 * result + Objects.hashCode(repeatId);
        result = 31 * result + Objects.hashCode(feetableTagId);
        result = 31 * result + Objects.hashCode(nameBoard);
        // The returned value depends on field order; reordering these lines changes every hash,
        // though not their agreement with equals.
        return result;
    }


    /**
     * Produces a multi-line text with one "name: value" line per field in declaration order; a
     * null field prints as the word null, so an unset String and one holding the text "null" look
     * the same in this output.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        // The header names the class with a literal string, so a subclass would still print
        // OrderReadable here.
        sb.append("class OrderReadable {\n");

        // Each line is indented two spaces, for example "  id: 5" when id is 5.
        sb.append("  id: ").append(id).append("\n");
        sb.append("  duedate: ").append(duedate).append("\n");
        sb.append("  preOrder: ").append(preOrder).append("\n");
        sb.append("  duration: ").append(duration).append("\n");
        sb.append("  licensePlate: ").append(licensePlate).append("\n");
        sb.append("  vehicleType: ").append(vehicleType).append("\n");
        sb.append("  company: ").append(company).append("\n");
        sb.append("  state: ").append(state).append("\n");
        sb.append("  areaName: ").append(areaName).append("\n");
        sb.append("  startAddress: ").append(startAddress).append("\n");
        sb.append("  destinationAddress: ").append(destinationAddress).append("\n");
        sb.append("  customerCount: ").append(customerCount).append("\n");
        sb.append("  customerId: ").append(customerId).append("\n");
        sb.append("  publicCustomerId: ").append(publicCustomerId).append("\n");
        sb.append("  customerName: ").append(customerName).append("\n");
        sb.append("  customerPhone: ").append(customerPhone).append("\n");
        sb.append("  customerEmail: ").append(customerEmail).append("\n");
        sb.append("  customerReferanceNumber: ").append(customerReferanceNumber).append("\n");
        sb.append("  customerCompanyInfo: ").append(customerCompanyInfo).append("\n");
        sb.append("  language: ").append(language).append("\n");
        sb.append("  passengerId: ").append(passengerId).append("\n");
        sb.append("  passengerName: ").append(passengerName).append("\n");
        sb.append("  passengerPhone: ").append(passengerPhone).append("\n");
        sb.append("  passengerEmail: ").append(passengerEmail).append("\n");
        sb.append("  passengerCompanyInfo: ").append(passengerCompanyInfo).append("\n");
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
        sb.append("  flightNumber: ").append(flightNumber).append("\n");
        // The list is appended through its own toString, which in turn renders each OrderGroup
        // element through that element's toString.
        sb.append("  orderGroup: ").append(orderGroup).append("\n");
        sb.append("  creatorUser: ").append(creatorUser).append("\n");
        // Date.toString formats in the JVM's default time zone, so the same instant can print
        // differently on differently configured machines.
        sb.append("  creationTime: ").append(creationTime).append("\n");
        sb.append("  productId: ").append(productId).append("\n");
        sb.append("  confirmationSmsCustomer: ").append(confirmationSmsCustomer).append("\n");
        sb.append("  confirmationSmsPassenger: ").append(confirmationSmsPassenger).append("\n");
        sb.append("  confirmationEmailCustomer: ").append(confirmationEmailCustomer).append("\n");
        sb.append("  confirmationEmailPassenger: ").append(confirmationEmailPassenger).append("\n");
        sb.append("  dispatcherInfo: ").append(dispatcherInfo).append("\n");
        sb.append("  repeatId: ").append(repeatId).append("\n");
        sb.append("  feetableTagId: ").append(feetableTagId).append("\n");
        sb.append("  nameBoard: ").append(nameBoard).append("\n");
        // The closing brace is followed by a newline, so the returned text always ends with a line
        // break.
        sb.append("}\n");
        return sb.toString();
    }
}
