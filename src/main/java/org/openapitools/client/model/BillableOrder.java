/*
 * Holds one billable order as a plain value object whose 19 fields Gson fills from, and writes to,
 * the JSON keys named in each @SerializedName. Every setter stores its argument as given, with no
 * validation, conversion or copying. The price and VAT fields are kept independently, and nothing
 * here derives one from another. equals, hashCode and toString all walk the same 19 fields in
 * declaration order, so two instances compare equal exactly when every field matches.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * BillableOrder
 */
@ApiModel(description = "")
public class BillableOrder implements Serializable {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("billId")
  private String billId = null;

  @SerializedName("billingCompanyName")
  private String billingCompanyName = null;

  @SerializedName("billingCompanyBillingMethod")
  private String billingCompanyBillingMethod = null;

  @SerializedName("departure")
  private String departure = null;

  @SerializedName("destination")
  private String destination = null;

  /**
   * Date is mutable and the getter hands back this same instance, so a caller that changes it also
   * changes this object's equals and hashCode results; the same holds for billStartTime and
   * billEndTime.
   */
  @SerializedName("duedate")
  private Date duedate = null;

  /**
   * The four Float amounts are independent. For example, setting priceExcludeVat to 100 and
   * vatRate to 20 leaves vatAmount and priceIncludeVat at whatever they held before, null by
   * default.
   */
  @SerializedName("priceIncludeVat")
  private Float priceIncludeVat = null;

  @SerializedName("priceExcludeVat")
  private Float priceExcludeVat = null;

  @SerializedName("vatRate")
  private Float vatRate = null;

  @SerializedName("vatAmount")
  private Float vatAmount = null;

  @SerializedName("vehicle")
  private String vehicle = null;

  @SerializedName("billStartTime")
  private Date billStartTime = null;

  @SerializedName("billEndTime")
  private Date billEndTime = null;

  @SerializedName("customerFirstName")
  private String customerFirstName = null;

  @SerializedName("customerLastName")
  private String customerLastName = null;

  @SerializedName("customerReference")
  private String customerReference = null;

  @SerializedName("orderBillingReference")
  private String orderBillingReference = null;

  @SerializedName("driverName")
  private String driverName = null;

  /**
   * required = true is Swagger documentation metadata only: setId still accepts null, and equals
   * and hashCode treat a null id like any other value.
   */
  @ApiModelProperty(required = true, value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }

  @ApiModelProperty(required = true, value = "")
  public String getBillId() {
    return billId;
  }
  public void setBillId(String billId) {
    this.billId = billId;
  }

  @ApiModelProperty(value = "")
  public String getBillingCompanyName() {
    return billingCompanyName;
  }
  public void setBillingCompanyName(String billingCompanyName) {
    this.billingCompanyName = billingCompanyName;
  }

  @ApiModelProperty(value = "")
  public String getBillingCompanyBillingMethod() {
    return billingCompanyBillingMethod;
  }
  public void setBillingCompanyBillingMethod(String billingCompanyBillingMethod) {
    this.billingCompanyBillingMethod = billingCompanyBillingMethod;
  }

  @ApiModelProperty(value = "")
  public String getDeparture() {
    return departure;
  }
  public void setDeparture(String departure) {
    this.departure = departure;
  }

  @ApiModelProperty(value = "")
  public String getDestination() {
    return destination;
  }
  public void setDestination(String destination) {
    this.destination = destination;
  }

  @ApiModelProperty(value = "")
  public Date getDuedate() {
    return duedate;
  }
  public void setDuedate(Date duedate) {
    this.duedate = duedate;
  }

  @ApiModelProperty(value = "")
  public Float getPriceIncludeVat() {
    return priceIncludeVat;
  }
  public void setPriceIncludeVat(Float priceIncludeVat) {
    this.priceIncludeVat = priceIncludeVat;
  }

  @ApiModelProperty(value = "")
  public Float getPriceExcludeVat() {
    return priceExcludeVat;
  }
  public void setPriceExcludeVat(Float priceExcludeVat) {
    this.priceExcludeVat = priceExcludeVat;
  }

  @ApiModelProperty(value = "")
  public Float getVatRate() {
    return vatRate;
  }
  public void setVatRate(Float vatRate) {
    this.vatRate = vatRate;
  }

  @ApiModelProperty(value = "")
  public Float getVatAmount() {
    return vatAmount;
  }
  public void setVatAmount(Float vatAmount) {
    this.vatAmount = vatAmount;
  }

  @ApiModelProperty(value = "")
  public String getVehicle() {
    return vehicle;
  }
  public void setVehicle(String vehicle) {
    this.vehicle = vehicle;
  }

  @ApiModelProperty(value = "")
  public Date getBillStartTime() {
    return billStartTime;
  }
  public void setBillStartTime(Date billStartTime) {
    this.billStartTime = billStartTime;
  }

  @ApiModelProperty(value = "")
  public Date getBillEndTime() {
    return billEndTime;
  }
  public void setBillEndTime(Date billEndTime) {
    this.billEndTime = billEndTime;
  }

  @ApiModelProperty(value = "")
  public String getCustomerFirstName() {
    return customerFirstName;
  }
  public void setCustomerFirstName(String customerFirstName) {
    this.customerFirstName = customerFirstName;
  }

  @ApiModelProperty(value = "")
  public String getCustomerLastName() {
    return customerLastName;
  }
  public void setCustomerLastName(String customerLastName) {
    this.customerLastName = customerLastName;
  }

  @ApiModelProperty(value = "")
  public String getCustomerReference() {
    return customerReference;
  }
  public void setCustomerReference(String customerReference) {
    this.customerReference = customerReference;
  }

  @ApiModelProperty(value = "")
  public String getOrderBillingReference() {
    return orderBillingReference;
  }
  public void setOrderBillingReference(String orderBillingReference) {
    this.orderBillingReference = orderBillingReference;
  }

  @ApiModelProperty(value = "")
  public String getDriverName() {
    return driverName;
  }
  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }


  /**
   * The getClass test, rather than instanceof, means an instance of a subclass never equals a
   * BillableOrder, even when every field matches.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillableOrder billableOrder = (BillableOrder) o;
    // Each field is compared null-safely, so both-null counts as a match and a single null fails.
    // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ, and
    // Date.equals compares millisecond instants. Evaluation stops at the first mismatching field.
    return (this.id == null ? billableOrder.id == null : this.id.equals(billableOrder.id)) &&
        (this.billId == null ? billableOrder.billId == null : this.billId.equals(billableOrder.billId)) &&
        (this.billingCompanyName == null ? billableOrder.billingCompanyName == null : this.billingCompanyName.equals(billableOrder.billingCompanyName)) &&
        (this.billingCompanyBillingMethod == null ? billableOrder.billingCompanyBillingMethod == null : this.billingCompanyBillingMethod.equals(billableOrder.billingCompanyBillingMethod)) &&
        (this.departure == null ? billableOrder.departure == null : this.departure.equals(billableOrder.departure)) &&
        (this.destination == null ? billableOrder.destination == null : this.destination.equals(billableOrder.destination)) &&
        (this.duedate == null ? billableOrder.duedate == null : this.duedate.equals(billableOrder.duedate)) &&
        (this.priceIncludeVat == null ? billableOrder.priceIncludeVat == null : this.priceIncludeVat.equals(billableOrder.priceIncludeVat)) &&
        (this.priceExcludeVat == null ? billableOrder.priceExcludeVat == null : this.priceExcludeVat.equals(billableOrder.priceExcludeVat)) &&
        (this.vatRate == null ? billableOrder.vatRate == null : this.vatRate.equals(billableOrder.vatRate)) &&
        (this.vatAmount == null ? billableOrder.vatAmount == null : this.vatAmount.equals(billableOrder.vatAmount)) &&
        (this.vehicle == null ? billableOrder.vehicle == null : this.vehicle.equals(billableOrder.vehicle)) &&
        (this.billStartTime == null ? billableOrder.billStartTime == null : this.billStartTime.equals(billableOrder.billStartTime)) &&
        (this.billEndTime == null ? billableOrder.billEndTime == null : this.billEndTime.equals(billableOrder.billEndTime)) &&
        (this.customerFirstName == null ? billableOrder.customerFirstName == null : this.customerFirstName.equals(billableOrder.customerFirstName)) &&
        (this.customerLastName == null ? billableOrder.customerLastName == null : this.customerLastName.equals(billableOrder.customerLastName)) &&
        (this.customerReference == null ? billableOrder.customerReference == null : this.customerReference.equals(billableOrder.customerReference)) &&
        (this.orderBillingReference == null ? billableOrder.orderBillingReference == null : this.orderBillingReference.equals(billableOrder.orderBillingReference)) &&
        (this.driverName == null ? billableOrder.driverName == null : this.driverName.equals(billableOrder.driverName));
  }

  /**
   * Folds the same 19 fields that equals checks, so equal objects get equal hashes; a field added
   * to one method must be added to the other to keep that contract.
   */
  @Override
  public int hashCode() {
    // Starts from 17 and applies hash * 31 + fieldHash once per field, with null adding 0. With id
    // = 5, the running value after the first step is 17 * 31 + 5 = 532.
    int hash = 17;
    final int multiplier = 31;
    // Over 19 rounds the int overflows and wraps silently; that is expected here, and only
    // consistency with equals matters.
    hash = hash * multiplier + (this.id == null ? 0 : this.id.hashCode());
    hash = hash * multiplier + (this.billId == null ? 0 : this.billId.hashCode());
    hash = hash * multiplier + (this.billingCompanyName == null ? 0 : this.billingCompanyName.hashCode());
    hash = hash * multiplier + (this.billingCompanyBillingMethod == null ? 0 : this.billingCompanyBillingMethod.hashCode());
    hash = hash * multiplier + (this.departure == null ? 0 : this.departure.hashCode());
    hash = hash * multiplier + (this.destination == null ? 0 : this.destination.hashCode());
    hash = hash * multiplier + (this.duedate == null ? 0 : this.duedate.hashCode());
    hash = hash * multiplier + (this.priceIncludeVat == null ? 0 : this.priceIncludeVat.hashCode());
    hash = hash * multiplier + (this.priceExcludeVat == null ? 0 : this.priceExcludeVat.hashCode());
    hash = hash * multiplier + (this.vatRate == null ? 0 : this.vatRate.hashCode());
    hash = hash * multiplier + (this.vatAmount == null ? 0 : this.vatAmount.hashCode());
    hash = hash * multiplier + (this.vehicle == null ? 0 : this.vehicle.hashCode());
    hash = hash * multiplier + (this.billStartTime == null ? 0 : this.billStartTime.hashCode());
    hash = hash * multiplier + (this.billEndTime == null ? 0 : this.billEndTime.hashCode());
    hash = hash * multiplier + (this.customerFirstName == null ? 0 : this.customerFirstName.hashCode());
    hash = hash * multiplier + (this.customerLastName == null ? 0 : this.customerLastName.hashCode());
    hash = hash * multiplier + (this.customerReference == null ? 0 : this.customerReference.hashCode());
    hash = hash * multiplier + (this.orderBillingReference == null ? 0 : this.orderBillingReference.hashCode());
    hash = hash * multiplier + (this.driverName == null ? 0 : this.driverName.hashCode());
    return hash;
  }

  /**
   * Produces a multi-line block with one indented "name: value" line per field.
   * StringBuilder.append prints null fields as the text "null", and Dates appear through
   * Date.toString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillableOrder {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  billId: ").append(billId).append("\n");
    sb.append("  billingCompanyName: ").append(billingCompanyName).append("\n");
    sb.append("  billingCompanyBillingMethod: ").append(billingCompanyBillingMethod).append("\n");
    sb.append("  departure: ").append(departure).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    sb.append("  duedate: ").append(duedate).append("\n");
    sb.append("  priceIncludeVat: ").append(priceIncludeVat).append("\n");
    sb.append("  priceExcludeVat: ").append(priceExcludeVat).append("\n");
    sb.append("  vatRate: ").append(vatRate).append("\n");
    sb.append("  vatAmount: ").append(vatAmount).append("\n");
    sb.append("  vehicle: ").append(vehicle).append("\n");
    sb.append("  billStartTime: ").append(billStartTime).append("\n");
    sb.append("  billEndTime: ").append(billEndTime).append("\n");
    sb.append("  customerFirstName: ").append(customerFirstName).append("\n");
    sb.append("  customerLastName: ").append(customerLastName).append("\n");
    sb.append("  customerReference: ").append(customerReference).append("\n");
    sb.append("  orderBillingReference: ").append(orderBillingReference).append("\n");
    sb.append("  driverName: ").append(driverName).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
