/*
 * Holds a fixed set of nullable counts and float amounts that Gson maps to and from JSON through
 * the keys in @SerializedName, with swagger annotations describing the model for API
 * documentation. The values fall into four blocks (total, cash, card, invoicing). Each block has a
 * count, a gross, a net and three VAT/VAT Part pairs, and a single travelCount follows the blocks.
 * Every field starts as null and changes only through its setter or through Gson writing the field
 * during deserialization, so a key absent from the JSON and a value never set look the same to
 * callers. equals, hashCode and toString walk the same 37 fields in declaration order, so a new
 * field must be added to all three to keep them consistent.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * The empty description only affects generated API documentation, where the model gets no text. It
 * has no effect on Gson or on the methods below.
 */
@ApiModel(description = "")
public class DriverShiftSummaryPaymentSpecification implements Serializable {
  @SerializedName("totalPaymentCount")
  private Integer totalPaymentCount = null;
  /**
   * Amounts are single-precision Float. A value such as 0.1 is not held exactly, so sums built
   * from these fields can differ in the last digits. Two objects only compare equal when the
   * stored values have identical bit patterns.
   */
  @SerializedName("totalPaymentGross")
  private Float totalPaymentGross = null;
  @SerializedName("totalPaymentNet")
  private Float totalPaymentNet = null;
  /**
   * Each of the three VAT pairs has a plain field and a Part field. The class holds no rule
   * linking either of them to gross or net, or to each other, and stores whatever value it is
   * given.
   */
  @SerializedName("totalPaymentVAT10")
  private Float totalPaymentVAT10 = null;
  @SerializedName("totalPaymentVAT10Part")
  private Float totalPaymentVAT10Part = null;
  @SerializedName("totalPaymentVAT14")
  private Float totalPaymentVAT14 = null;
  @SerializedName("totalPaymentVAT14Part")
  private Float totalPaymentVAT14Part = null;
  @SerializedName("totalPaymentVAT24")
  private Float totalPaymentVAT24 = null;
  @SerializedName("totalPaymentVAT24Part")
  private Float totalPaymentVAT24Part = null;
  /**
   * Cash block, with the same nine-field shape as the total block. Nothing in this class derives
   * the total fields from the cash, card and invoicing fields. A caller that needs those values to
   * agree must check this itself.
   */
  @SerializedName("cashPaymentCount")
  private Integer cashPaymentCount = null;
  @SerializedName("cashPaymentGross")
  private Float cashPaymentGross = null;
  @SerializedName("cashPaymentNet")
  private Float cashPaymentNet = null;
  @SerializedName("cashPaymentVAT10")
  private Float cashPaymentVAT10 = null;
  @SerializedName("cashPaymentVAT10Part")
  private Float cashPaymentVAT10Part = null;
  @SerializedName("cashPaymentVAT14")
  private Float cashPaymentVAT14 = null;
  @SerializedName("cashPaymentVAT14Part")
  private Float cashPaymentVAT14Part = null;
  @SerializedName("cashPaymentVAT24")
  private Float cashPaymentVAT24 = null;
  @SerializedName("cashPaymentVAT24Part")
  private Float cashPaymentVAT24Part = null;
  /**
   * Card block, with the same nine fields in the same order. The order matters for hashCode, where
   * a field's position decides how many times its term is multiplied by 31.
   */
  @SerializedName("cardPaymentCount")
  private Integer cardPaymentCount = null;
  @SerializedName("cardPaymentGross")
  private Float cardPaymentGross = null;
  @SerializedName("cardPaymentNet")
  private Float cardPaymentNet = null;
  @SerializedName("cardPaymentVAT10")
  private Float cardPaymentVAT10 = null;
  @SerializedName("cardPaymentVAT10Part")
  private Float cardPaymentVAT10Part = null;
  @SerializedName("cardPaymentVAT14")
  private Float cardPaymentVAT14 = null;
  @SerializedName("cardPaymentVAT14Part")
  private Float cardPaymentVAT14Part = null;
  @SerializedName("cardPaymentVAT24")
  private Float cardPaymentVAT24 = null;
  @SerializedName("cardPaymentVAT24Part")
  private Float cardPaymentVAT24Part = null;
  /**
   * Invoicing block, the last of the four nine-field groups. Its fields follow the card block in
   * equals, hashCode and toString.
   */
  @SerializedName("invoicingPaymentCount")
  private Integer invoicingPaymentCount = null;
  @SerializedName("invoicingPaymentGross")
  private Float invoicingPaymentGross = null;
  @SerializedName("invoicingPaymentNet")
  private Float invoicingPaymentNet = null;
  @SerializedName("invoicingPaymentVAT10")
  private Float invoicingPaymentVAT10 = null;
  @SerializedName("invoicingPaymentVAT10Part")
  private Float invoicingPaymentVAT10Part = null;
  @SerializedName("invoicingPaymentVAT14")
  private Float invoicingPaymentVAT14 = null;
  @SerializedName("invoicingPaymentVAT14Part")
  private Float invoicingPaymentVAT14Part = null;
  @SerializedName("invoicingPaymentVAT24")
  private Float invoicingPaymentVAT24 = null;
  @SerializedName("invoicingPaymentVAT24Part")
  private Float invoicingPaymentVAT24Part = null;
  /**
   * The only field outside the four payment blocks: an Integer count with no amounts attached. It
   * is the final term in equals, hashCode and toString.
   */
  @SerializedName("travelCount")
  private Integer travelCount = null;

  /**
   * Returns the stored wrapper unchanged. When the key was missing from the JSON, or the setter
   * was never called, the result is null. Assigning that result to an int unboxes it and throws
   * NullPointerException, so callers doing arithmetic must check for null first.
   */
  @ApiModelProperty(value = "")
  public Integer getTotalPaymentCount() {
    return totalPaymentCount;
  }
  /**
   * Accepts any Integer, including null and negatives, with no check. Passing null clears the
   * count. A null count compares equal only to another null and adds 0 to hashCode.
   */
  public void setTotalPaymentCount(Integer totalPaymentCount) {
    this.totalPaymentCount = totalPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentGross() {
    return totalPaymentGross;
  }
  /**
   * Stores the Float reference directly. Float is immutable, so nothing the caller does afterwards
   * can change this field's value.
   */
  public void setTotalPaymentGross(Float totalPaymentGross) {
    this.totalPaymentGross = totalPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentNet() {
    return totalPaymentNet;
  }
  public void setTotalPaymentNet(Float totalPaymentNet) {
    this.totalPaymentNet = totalPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT10() {
    return totalPaymentVAT10;
  }
  public void setTotalPaymentVAT10(Float totalPaymentVAT10) {
    this.totalPaymentVAT10 = totalPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT10Part() {
    return totalPaymentVAT10Part;
  }
  public void setTotalPaymentVAT10Part(Float totalPaymentVAT10Part) {
    this.totalPaymentVAT10Part = totalPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT14() {
    return totalPaymentVAT14;
  }
  public void setTotalPaymentVAT14(Float totalPaymentVAT14) {
    this.totalPaymentVAT14 = totalPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT14Part() {
    return totalPaymentVAT14Part;
  }
  public void setTotalPaymentVAT14Part(Float totalPaymentVAT14Part) {
    this.totalPaymentVAT14Part = totalPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT24() {
    return totalPaymentVAT24;
  }
  public void setTotalPaymentVAT24(Float totalPaymentVAT24) {
    this.totalPaymentVAT24 = totalPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getTotalPaymentVAT24Part() {
    return totalPaymentVAT24Part;
  }
  public void setTotalPaymentVAT24Part(Float totalPaymentVAT24Part) {
    this.totalPaymentVAT24Part = totalPaymentVAT24Part;
  }

  /**
   * Same contract as the other count getters: a boxed Integer that is null when unset. It is not a
   * zero default, so a missing cash count and a cash count of 0 stay distinguishable.
   */
  @ApiModelProperty(value = "")
  public Integer getCashPaymentCount() {
    return cashPaymentCount;
  }
  /**
   * The cash count is set independently of the total count. Updating one does not adjust the
   * other, so callers keeping both in step must set each explicitly.
   */
  public void setCashPaymentCount(Integer cashPaymentCount) {
    this.cashPaymentCount = cashPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentGross() {
    return cashPaymentGross;
  }
  public void setCashPaymentGross(Float cashPaymentGross) {
    this.cashPaymentGross = cashPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentNet() {
    return cashPaymentNet;
  }
  public void setCashPaymentNet(Float cashPaymentNet) {
    this.cashPaymentNet = cashPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT10() {
    return cashPaymentVAT10;
  }
  public void setCashPaymentVAT10(Float cashPaymentVAT10) {
    this.cashPaymentVAT10 = cashPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT10Part() {
    return cashPaymentVAT10Part;
  }
  public void setCashPaymentVAT10Part(Float cashPaymentVAT10Part) {
    this.cashPaymentVAT10Part = cashPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT14() {
    return cashPaymentVAT14;
  }
  public void setCashPaymentVAT14(Float cashPaymentVAT14) {
    this.cashPaymentVAT14 = cashPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT14Part() {
    return cashPaymentVAT14Part;
  }
  public void setCashPaymentVAT14Part(Float cashPaymentVAT14Part) {
    this.cashPaymentVAT14Part = cashPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT24() {
    return cashPaymentVAT24;
  }
  public void setCashPaymentVAT24(Float cashPaymentVAT24) {
    this.cashPaymentVAT24 = cashPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getCashPaymentVAT24Part() {
    return cashPaymentVAT24Part;
  }
  public void setCashPaymentVAT24Part(Float cashPaymentVAT24Part) {
    this.cashPaymentVAT24Part = cashPaymentVAT24Part;
  }

  @ApiModelProperty(value = "")
  public Integer getCardPaymentCount() {
    return cardPaymentCount;
  }
  public void setCardPaymentCount(Integer cardPaymentCount) {
    this.cardPaymentCount = cardPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentGross() {
    return cardPaymentGross;
  }
  public void setCardPaymentGross(Float cardPaymentGross) {
    this.cardPaymentGross = cardPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentNet() {
    return cardPaymentNet;
  }
  public void setCardPaymentNet(Float cardPaymentNet) {
    this.cardPaymentNet = cardPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT10() {
    return cardPaymentVAT10;
  }
  public void setCardPaymentVAT10(Float cardPaymentVAT10) {
    this.cardPaymentVAT10 = cardPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT10Part() {
    return cardPaymentVAT10Part;
  }
  public void setCardPaymentVAT10Part(Float cardPaymentVAT10Part) {
    this.cardPaymentVAT10Part = cardPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT14() {
    return cardPaymentVAT14;
  }
  public void setCardPaymentVAT14(Float cardPaymentVAT14) {
    this.cardPaymentVAT14 = cardPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT14Part() {
    return cardPaymentVAT14Part;
  }
  public void setCardPaymentVAT14Part(Float cardPaymentVAT14Part) {
    this.cardPaymentVAT14Part = cardPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT24() {
    return cardPaymentVAT24;
  }
  public void setCardPaymentVAT24(Float cardPaymentVAT24) {
    this.cardPaymentVAT24 = cardPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getCardPaymentVAT24Part() {
    return cardPaymentVAT24Part;
  }
  public void setCardPaymentVAT24Part(Float cardPaymentVAT24Part) {
    this.cardPaymentVAT24Part = cardPaymentVAT24Part;
  }

  @ApiModelProperty(value = "")
  public Integer getInvoicingPaymentCount() {
    return invoicingPaymentCount;
  }
  public void setInvoicingPaymentCount(Integer invoicingPaymentCount) {
    this.invoicingPaymentCount = invoicingPaymentCount;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentGross() {
    return invoicingPaymentGross;
  }
  public void setInvoicingPaymentGross(Float invoicingPaymentGross) {
    this.invoicingPaymentGross = invoicingPaymentGross;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentNet() {
    return invoicingPaymentNet;
  }
  public void setInvoicingPaymentNet(Float invoicingPaymentNet) {
    this.invoicingPaymentNet = invoicingPaymentNet;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT10() {
    return invoicingPaymentVAT10;
  }
  public void setInvoicingPaymentVAT10(Float invoicingPaymentVAT10) {
    this.invoicingPaymentVAT10 = invoicingPaymentVAT10;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT10Part() {
    return invoicingPaymentVAT10Part;
  }
  public void setInvoicingPaymentVAT10Part(Float invoicingPaymentVAT10Part) {
    this.invoicingPaymentVAT10Part = invoicingPaymentVAT10Part;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT14() {
    return invoicingPaymentVAT14;
  }
  public void setInvoicingPaymentVAT14(Float invoicingPaymentVAT14) {
    this.invoicingPaymentVAT14 = invoicingPaymentVAT14;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT14Part() {
    return invoicingPaymentVAT14Part;
  }
  public void setInvoicingPaymentVAT14Part(Float invoicingPaymentVAT14Part) {
    this.invoicingPaymentVAT14Part = invoicingPaymentVAT14Part;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT24() {
    return invoicingPaymentVAT24;
  }
  public void setInvoicingPaymentVAT24(Float invoicingPaymentVAT24) {
    this.invoicingPaymentVAT24 = invoicingPaymentVAT24;
  }

  @ApiModelProperty(value = "")
  public Float getInvoicingPaymentVAT24Part() {
    return invoicingPaymentVAT24Part;
  }
  public void setInvoicingPaymentVAT24Part(Float invoicingPaymentVAT24Part) {
    this.invoicingPaymentVAT24Part = invoicingPaymentVAT24Part;
  }

  /**
   * Returns the travel count as stored, with null when unset. It is independent of every payment
   * count in the blocks above.
   */
  @ApiModelProperty(value = "")
  public Integer getTravelCount() {
    return travelCount;
  }
  /**
   * Stores the travel count without validation. Like every setter here it returns void, so calls
   * cannot be chained and each field needs its own statement.
   */
  public void setTravelCount(Integer travelCount) {
    this.travelCount = travelCount;
  }


  /**
   * Value equality over all 37 fields. The chained && stops at the first field that differs, in
   * declaration order.
   */
  @Override
  public boolean equals(Object o) {
    // Comparing an object with itself returns true at once and skips every field comparison.
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
    // instance of this class even when every field matches. This keeps the relation symmetric. A
    // null argument returns false here before the cast below.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail, because the class check above has already returned false for any other
    // runtime type.
    DriverShiftSummaryPaymentSpecification driverShiftSummaryPaymentSpecification = (DriverShiftSummaryPaymentSpecification) o;
    // Each term treats two nulls as equal and a null against a non-null as unequal, and passes
    // non-null values to Integer.equals or Float.equals. Float.equals compares bit patterns, so
    // NaN equals NaN, while 0.0f and -0.0f differ. For example, cashPaymentNet set to 0.0f in one
    // object and -0.0f in the other makes the two objects unequal.
    return (this.totalPaymentCount == null ? driverShiftSummaryPaymentSpecification.totalPaymentCount == null : this.totalPaymentCount.equals(driverShiftSummaryPaymentSpecification.totalPaymentCount)) &&
        (this.totalPaymentGross == null ? driverShiftSummaryPaymentSpecification.totalPaymentGross == null : this.totalPaymentGross.equals(driverShiftSummaryPaymentSpecification.totalPaymentGross)) &&
        (this.totalPaymentNet == null ? driverShiftSummaryPaymentSpecification.totalPaymentNet == null : this.totalPaymentNet.equals(driverShiftSummaryPaymentSpecification.totalPaymentNet)) &&
        (this.totalPaymentVAT10 == null ? driverShiftSummaryPaymentSpecification.totalPaymentVAT10 == null : this.totalPaymentVAT10.equals(driverShiftSummaryPaymentSpecification.totalPaymentVAT10)) &&
        (this.totalPaymentVAT10Part == null ? driverShiftSummaryPaymentSpecification.totalPaymentVAT10Part == null : this.totalPaymentVAT10Part.equals(driverShiftSummaryPaymentSpecification.totalPaymentVAT10Part)) &&
        (this.totalPaymentVAT14 == null ? driverShiftSummaryPaymentSpecification.totalPaymentVAT14 == null : this.totalPaymentVAT14.equals(driverShiftSummaryPaymentSpecification.totalPaymentVAT14)) &&
        (this.totalPaymentVAT14Part == null ? driverShiftSummaryPaymentSpecification.totalPaymentVAT14Part == null : this.totalPaymentVAT14Part.equals(driverShiftSummaryPaymentSpecification.totalPaymentVAT14Part)) &&
        (this.totalPaymentVAT24 == null ? driverShiftSummaryPaymentSpecification.totalPaymentVAT24 == null : this.totalPaymentVAT24.equals(driverShiftSummaryPaymentSpecification.totalPaymentVAT24)) &&
        (this.totalPaymentVAT24Part == null ? driverShiftSummaryPaymentSpecification.totalPaymentVAT24Part == null : this.totalPaymentVAT24Part.equals(driverShiftSummaryPaymentSpecification.totalPaymentVAT24Part)) &&
        (this.cashPaymentCount == null ? driverShiftSummaryPaymentSpecification.cashPaymentCount == null : this.cashPaymentCount.equals(driverShiftSummaryPaymentSpecification.cashPaymentCount)) &&
        (this.cashPaymentGross == null ? driverShiftSummaryPaymentSpecification.cashPaymentGross == null : this.cashPaymentGross.equals(driverShiftSummaryPaymentSpecification.cashPaymentGross)) &&
        (this.cashPaymentNet == null ? driverShiftSummaryPaymentSpecification.cashPaymentNet == null : this.cashPaymentNet.equals(driverShiftSummaryPaymentSpecification.cashPaymentNet)) &&
        (this.cashPaymentVAT10 == null ? driverShiftSummaryPaymentSpecification.cashPaymentVAT10 == null : this.cashPaymentVAT10.equals(driverShiftSummaryPaymentSpecification.cashPaymentVAT10)) &&
        (this.cashPaymentVAT10Part == null ? driverShiftSummaryPaymentSpecification.cashPaymentVAT10Part == null : this.cashPaymentVAT10Part.equals(driverShiftSummaryPaymentSpecification.cashPaymentVAT10Part)) &&
        (this.cashPaymentVAT14 == null ? driverShiftSummaryPaymentSpecification.cashPaymentVAT14 == null : this.cashPaymentVAT14.equals(driverShiftSummaryPaymentSpecification.cashPaymentVAT14)) &&
        (this.cashPaymentVAT14Part == null ? driverShiftSummaryPaymentSpecification.cashPaymentVAT14Part == null : this.cashPaymentVAT14Part.equals(driverShiftSummaryPaymentSpecification.cashPaymentVAT14Part)) &&
        (this.cashPaymentVAT24 == null ? driverShiftSummaryPaymentSpecification.cashPaymentVAT24 == null : this.cashPaymentVAT24.equals(driverShiftSummaryPaymentSpecification.cashPaymentVAT24)) &&
        (this.cashPaymentVAT24Part == null ? driverShiftSummaryPaymentSpecification.cashPaymentVAT24Part == null : this.cashPaymentVAT24Part.equals(driverShiftSummaryPaymentSpecification.cashPaymentVAT24Part)) &&
        (this.cardPaymentCount == null ? driverShiftSummaryPaymentSpecification.cardPaymentCount == null : this.cardPaymentCount.equals(driverShiftSummaryPaymentSpecification.cardPaymentCount)) &&
        (this.cardPaymentGross == null ? driverShiftSummaryPaymentSpecification.cardPaymentGross == null : this.cardPaymentGross.equals(driverShiftSummaryPaymentSpecification.cardPaymentGross)) &&
        (this.cardPaymentNet == null ? driverShiftSummaryPaymentSpecification.cardPaymentNet == null : this.cardPaymentNet.equals(driverShiftSummaryPaymentSpecification.cardPaymentNet)) &&
        (this.cardPaymentVAT10 == null ? driverShiftSummaryPaymentSpecification.cardPaymentVAT10 == null : this.cardPaymentVAT10.equals(driverShiftSummaryPaymentSpecification.cardPaymentVAT10)) &&
        (this.cardPaymentVAT10Part == null ? driverShiftSummaryPaymentSpecification.cardPaymentVAT10Part == null : this.cardPaymentVAT10Part.equals(driverShiftSummaryPaymentSpecification.cardPaymentVAT10Part)) &&
        (this.cardPaymentVAT14 == null ? driverShiftSummaryPaymentSpecification.cardPaymentVAT14 == null : this.cardPaymentVAT14.equals(driverShiftSummaryPaymentSpecification.cardPaymentVAT14)) &&
        (this.cardPaymentVAT14Part == null ? driverShiftSummaryPaymentSpecification.cardPaymentVAT14Part == null : this.cardPaymentVAT14Part.equals(driverShiftSummaryPaymentSpecification.cardPaymentVAT14Part)) &&
        (this.cardPaymentVAT24 == null ? driverShiftSummaryPaymentSpecification.cardPaymentVAT24 == null : this.cardPaymentVAT24.equals(driverShiftSummaryPaymentSpecification.cardPaymentVAT24)) &&
        (this.cardPaymentVAT24Part == null ? driverShiftSummaryPaymentSpecification.cardPaymentVAT24Part == null : this.cardPaymentVAT24Part.equals(driverShiftSummaryPaymentSpecification.cardPaymentVAT24Part)) &&
        (this.invoicingPaymentCount == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentCount == null : this.invoicingPaymentCount.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentCount)) &&
        (this.invoicingPaymentGross == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentGross == null : this.invoicingPaymentGross.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentGross)) &&
        (this.invoicingPaymentNet == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentNet == null : this.invoicingPaymentNet.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentNet)) &&
        (this.invoicingPaymentVAT10 == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentVAT10 == null : this.invoicingPaymentVAT10.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentVAT10)) &&
        (this.invoicingPaymentVAT10Part == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentVAT10Part == null : this.invoicingPaymentVAT10Part.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentVAT10Part)) &&
        (this.invoicingPaymentVAT14 == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentVAT14 == null : this.invoicingPaymentVAT14.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentVAT14)) &&
        (this.invoicingPaymentVAT14Part == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentVAT14Part == null : this.invoicingPaymentVAT14Part.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentVAT14Part)) &&
        (this.invoicingPaymentVAT24 == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentVAT24 == null : this.invoicingPaymentVAT24.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentVAT24)) &&
        (this.invoicingPaymentVAT24Part == null ? driverShiftSummaryPaymentSpecification.invoicingPaymentVAT24Part == null : this.invoicingPaymentVAT24Part.equals(driverShiftSummaryPaymentSpecification.invoicingPaymentVAT24Part)) &&
        (this.travelCount == null ? driverShiftSummaryPaymentSpecification.travelCount == null : this.travelCount.equals(driverShiftSummaryPaymentSpecification.travelCount));
  }

  /**
   * Combines the same 37 fields as equals with a seed of 17 and a multiplier of 31. Each term uses
   * Integer.hashCode or Float.hashCode, which follow the same bit rules as equals. Equal objects
   * therefore always hash alike, including the NaN and -0.0f cases.
   */
  @Override
  public int hashCode() {
    // The seed is odd and 31 is odd, so an object with every field null still hashes to an odd,
    // nonzero value rather than 0.
    int result = 17;
    // A null field contributes 0, and int overflow wraps silently. For example, totalPaymentCount
    // 2 gives 31*17+2 = 529 here, and a null totalPaymentGross on the next line gives 31*529 =
    // 16399.
    result = 31 * result + (totalPaymentCount == null ? 0: totalPaymentCount.hashCode());
    result = 31 * result + (totalPaymentGross == null ? 0: totalPaymentGross.hashCode());
    result = 31 * result + (totalPaymentNet == null ? 0: totalPaymentNet.hashCode());
    result = 31 * result + (totalPaymentVAT10 == null ? 0: totalPaymentVAT10.hashCode());
    result = 31 * result + (totalPaymentVAT10Part == null ? 0: totalPaymentVAT10Part.hashCode());
    result = 31 * result + (totalPaymentVAT14 == null ? 0: totalPaymentVAT14.hashCode());
    result = 31 * result + (totalPaymentVAT14Part == null ? 0: totalPaymentVAT14Part.hashCode());
    result = 31 * result + (totalPaymentVAT24 == null ? 0: totalPaymentVAT24.hashCode());
    result = 31 * result + (totalPaymentVAT24Part == null ? 0: totalPaymentVAT24Part.hashCode());
    // From here each cash term is folded in after all nine total terms. Swapping the values of two
    // fields, such as the cash and card counts, usually changes the result, because their terms
    // sit at different powers of 31.
    result = 31 * result + (cashPaymentCount == null ? 0: cashPaymentCount.hashCode());
    result = 31 * result + (cashPaymentGross == null ? 0: cashPaymentGross.hashCode());
    result = 31 * result + (cashPaymentNet == null ? 0: cashPaymentNet.hashCode());
    result = 31 * result + (cashPaymentVAT10 == null ? 0: cashPaymentVAT10.hashCode());
    result = 31 * result + (cashPaymentVAT10Part == null ? 0: cashPaymentVAT10Part.hashCode());
    result = 31 * result + (cashPaymentVAT14 == null ? 0: cashPaymentVAT14.hashCode());
    result = 31 * result + (cashPaymentVAT14Part == null ? 0: cashPaymentVAT14Part.hashCode());
    result = 31 * result + (cashPaymentVAT24 == null ? 0: cashPaymentVAT24.hashCode());
    result = 31 * result + (cashPaymentVAT24Part == null ? 0: cashPaymentVAT24Part.hashCode());
    result = 31 * result + (cardPaymentCount == null ? 0: cardPaymentCount.hashCode());
    result = 31 * result + (cardPaymentGross == null ? 0: cardPaymentGross.hashCode());
    result = 31 * result + (cardPaymentNet == null ? 0: cardPaymentNet.hashCode());
    result = 31 * result + (cardPaymentVAT10 == null ? 0: cardPaymentVAT10.hashCode());
    result = 31 * result + (cardPaymentVAT10Part == null ? 0: cardPaymentVAT10Part.hashCode());
    result = 31 * result + (cardPaymentVAT14 == null ? 0: cardPaymentVAT14.hashCode());
    result = 31 * result + (cardPaymentVAT14Part == null ? 0: cardPaymentVAT14Part.hashCode());
    result = 31 * result + (cardPaymentVAT24 == null ? 0: cardPaymentVAT24.hashCode());
    result = 31 * result + (cardPaymentVAT24Part == null ? 0: cardPaymentVAT24Part.hashCode());
    // Invoicing terms follow the card terms in the same order as the fields and as equals.
    // Reordering lines here changes the hash values but not correctness, provided every field that
    // equals checks is still included.
    result = 31 * result + (invoicingPaymentCount == null ? 0: invoicingPaymentCount.hashCode());
    result = 31 * result + (invoicingPaymentGross == null ? 0: invoicingPaymentGross.hashCode());
    result = 31 * result + (invoicingPaymentNet == null ? 0: invoicingPaymentNet.hashCode());
    result = 31 * result + (invoicingPaymentVAT10 == null ? 0: invoicingPaymentVAT10.hashCode());
    result = 31 * result + (invoicingPaymentVAT10Part == null ? 0: invoicingPaymentVAT10Part.hashCode());
    result = 31 * result + (invoicingPaymentVAT14 == null ? 0: invoicingPaymentVAT14.hashCode());
    result = 31 * result + (invoicingPaymentVAT14Part == null ? 0: invoicingPaymentVAT14Part.hashCode());
    result = 31 * result + (invoicingPaymentVAT24 == null ? 0: invoicingPaymentVAT24.hashCode());
    result = 31 * result + (invoicingPaymentVAT24Part == null ? 0: invoicingPaymentVAT24Part.hashCode());
    // travelCount is the last term, matching the end of the equals chain. Dropping a field here
    // while equals still checks it would keep hashing correct, but collisions would become more
    // likely.
    result = 31 * result + (travelCount == null ? 0: travelCount.hashCode());
    // Two unequal objects can still share a hash. Hash-based collections then fall back to equals
    // to tell them apart.
    return result;
  }

  /**
   * Produces a multi-line listing of every field, one per line, meant for logs and debugging. The
   * output is not JSON and cannot be passed back to Gson.
   */
  @Override
  public String toString()  {
    // A single StringBuilder collects the whole text. The fields are read one by one, so a
    // concurrent setter call could make the output mix old and new values.
    StringBuilder sb = new StringBuilder();
    // The header uses the plain class name and an opening brace, and the closing brace is appended
    // at the end.
    sb.append("class DriverShiftSummaryPaymentSpecification {\n");
    
    // append(Object) writes the text null for an unset field, so an absent value prints as null
    // rather than 0. Float values go through Float.toString: 12.5 prints as 12.5, while values of
    // ten million or more switch to forms such as 1.0E7.
    sb.append("  totalPaymentCount: ").append(totalPaymentCount).append("\n");
    sb.append("  totalPaymentGross: ").append(totalPaymentGross).append("\n");
    sb.append("  totalPaymentNet: ").append(totalPaymentNet).append("\n");
    sb.append("  totalPaymentVAT10: ").append(totalPaymentVAT10).append("\n");
    sb.append("  totalPaymentVAT10Part: ").append(totalPaymentVAT10Part).append("\n");
    sb.append("  totalPaymentVAT14: ").append(totalPaymentVAT14).append("\n");
    sb.append("  totalPaymentVAT14Part: ").append(totalPaymentVAT14Part).append("\n");
    sb.append("  totalPaymentVAT24: ").append(totalPaymentVAT24).append("\n");
    sb.append("  totalPaymentVAT24Part: ").append(totalPaymentVAT24Part).append("\n");
    sb.append("  cashPaymentCount: ").append(cashPaymentCount).append("\n");
    sb.append("  cashPaymentGross: ").append(cashPaymentGross).append("\n");
    sb.append("  cashPaymentNet: ").append(cashPaymentNet).append("\n");
    sb.append("  cashPaymentVAT10: ").append(cashPaymentVAT10).append("\n");
    sb.append("  cashPaymentVAT10Part: ").append(cashPaymentVAT10Part).append("\n");
    sb.append("  cashPaymentVAT14: ").append(cashPaymentVAT14).append("\n");
    sb.append("  cashPaymentVAT14Part: ").append(cashPaymentVAT14Part).append("\n");
    sb.append("  cashPaymentVAT24: ").append(cashPaymentVAT24).append("\n");
    sb.append("  cashPaymentVAT24Part: ").append(cashPaymentVAT24Part).append("\n");
    // Card lines follow the cash lines in declaration order, with two spaces of indent and the
    // field name exactly as in the JSON key.
    sb.append("  cardPaymentCount: ").append(cardPaymentCount).append("\n");
    sb.append("  cardPaymentGross: ").append(cardPaymentGross).append("\n");
    sb.append("  cardPaymentNet: ").append(cardPaymentNet).append("\n");
    sb.append("  cardPaymentVAT10: ").append(cardPaymentVAT10).append("\n");
    sb.append("  cardPaymentVAT10Part: ").append(cardPaymentVAT10Part).append("\n");
    sb.append("  cardPaymentVAT14: ").append(cardPaymentVAT14).append("\n");
    sb.append("  cardPaymentVAT14Part: ").append(cardPaymentVAT14Part).append("\n");
    sb.append("  cardPaymentVAT24: ").append(cardPaymentVAT24).append("\n");
    sb.append("  cardPaymentVAT24Part: ").append(cardPaymentVAT24Part).append("\n");
    sb.append("  invoicingPaymentCount: ").append(invoicingPaymentCount).append("\n");
    sb.append("  invoicingPaymentGross: ").append(invoicingPaymentGross).append("\n");
    sb.append("  invoicingPaymentNet: ").append(invoicingPaymentNet).append("\n");
    sb.append("  invoicingPaymentVAT10: ").append(invoicingPaymentVAT10).append("\n");
    sb.append("  invoicingPaymentVAT10Part: ").append(invoicingPaymentVAT10Part).append("\n");
    sb.append("  invoicingPaymentVAT14: ").append(invoicingPaymentVAT14).append("\n");
    sb.append("  invoicingPaymentVAT14Part: ").append(invoicingPaymentVAT14Part).append("\n");
    sb.append("  invoicingPaymentVAT24: ").append(invoicingPaymentVAT24).append("\n");
    sb.append("  invoicingPaymentVAT24Part: ").append(invoicingPaymentVAT24Part).append("\n");
    // travelCount is printed last, matching its position in equals and hashCode.
    sb.append("  travelCount: ").append(travelCount).append("\n");
    // The closing brace ends with a newline, so the returned string always finishes with a line
    // break.
    sb.append("}\n");
    // Builds a new String on every call. Nothing is cached, so the text always reflects the field
    // values at the moment of the call.
    return sb.toString();
  }
}
