/*
 * Holds one per-account billing summary: an account id and name, counts of billed and not-billed
 * entries, and a not-billed amount. Gson maps each field by its @SerializedName key. The setters
 * store values without checks, so counts may be null or negative and nothing ties notBilledAmount
 * to notBilledCount. equals, hashCode and toString all cover the same five fields.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * BillingListItem
 */
@ApiModel(description = "")
public class BillingListItem implements Serializable {
  @SerializedName("billingAccountId")
  private Integer billingAccountId = null;

  @SerializedName("billingAccountName")
  private String billingAccountName = null;

  /**
   * The two counts and the amount are separate values that no method here keeps in step; changing
   * notBilledCount leaves notBilledAmount untouched.
   */
  @SerializedName("notBilledCount")
  private Integer notBilledCount = null;

  /**
   * As a Float this follows Float.equals in equals(), so NaN matches NaN but 0.0f and -0.0f do not
   * match.
   */
  @SerializedName("notBilledAmount")
  private Float notBilledAmount = null;

  @SerializedName("billedCount")
  private Integer billedCount = null;

  @ApiModelProperty(value = "")
  public Integer getBillingAccountId() {
    return billingAccountId;
  }
  public void setBillingAccountId(Integer billingAccountId) {
    this.billingAccountId = billingAccountId;
  }

  @ApiModelProperty(value = "")
  public String getBillingAccountName() {
    return billingAccountName;
  }
  public void setBillingAccountName(String billingAccountName) {
    this.billingAccountName = billingAccountName;
  }

  @ApiModelProperty(value = "")
  public Integer getNotBilledCount() {
    return notBilledCount;
  }
  public void setNotBilledCount(Integer notBilledCount) {
    this.notBilledCount = notBilledCount;
  }

  @ApiModelProperty(value = "")
  public Float getNotBilledAmount() {
    return notBilledAmount;
  }
  public void setNotBilledAmount(Float notBilledAmount) {
    this.notBilledAmount = notBilledAmount;
  }

  @ApiModelProperty(value = "")
  public Integer getBilledCount() {
    return billedCount;
  }
  public void setBilledCount(Integer billedCount) {
    this.billedCount = billedCount;
  }


  /**
   * The getClass comparison means instances of a subclass never equal a BillingListItem, even with
   * identical field values.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillingListItem billingListItem = (BillingListItem) o;
    // Each field uses the null-safe pattern, where both null matches and one null fails, and the
    // conjunction stops at the first field that differs.
    return (this.billingAccountId == null ? billingListItem.billingAccountId == null : this.billingAccountId.equals(billingListItem.billingAccountId)) &&
        (this.billingAccountName == null ? billingListItem.billingAccountName == null : this.billingAccountName.equals(billingListItem.billingAccountName)) &&
        (this.notBilledCount == null ? billingListItem.notBilledCount == null : this.notBilledCount.equals(billingListItem.notBilledCount)) &&
        (this.notBilledAmount == null ? billingListItem.notBilledAmount == null : this.notBilledAmount.equals(billingListItem.notBilledAmount)) &&
        (this.billedCount == null ? billingListItem.billedCount == null : this.billedCount.equals(billingListItem.billedCount));
  }

  /**
   * Must use the same five fields as equals to keep equal objects hashing alike.
   */
  @Override
  public int hashCode() {
    // With every field null, each step multiplies by 31 and adds 0, giving 17 * 31^5 = 486695567,
    // which still fits in an int; non-null fields may push the value past the int range, where it
    // wraps silently.
    int hash = 17;
    final int multiplier = 31;
    hash = hash * multiplier + (this.billingAccountId == null ? 0 : this.billingAccountId.hashCode());
    hash = hash * multiplier + (this.billingAccountName == null ? 0 : this.billingAccountName.hashCode());
    hash = hash * multiplier + (this.notBilledCount == null ? 0 : this.notBilledCount.hashCode());
    hash = hash * multiplier + (this.notBilledAmount == null ? 0 : this.notBilledAmount.hashCode());
    hash = hash * multiplier + (this.billedCount == null ? 0 : this.billedCount.hashCode());
    return hash;
  }

  /**
   * Null fields appear as "null" because StringBuilder.append(Object) writes that text for a null
   * reference.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillingListItem {\n");
    
    sb.append("  billingAccountId: ").append(billingAccountId).append("\n");
    sb.append("  billingAccountName: ").append(billingAccountName).append("\n");
    sb.append("  notBilledCount: ").append(notBilledCount).append("\n");
    sb.append("  notBilledAmount: ").append(notBilledAmount).append("\n");
    sb.append("  billedCount: ").append(billedCount).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
