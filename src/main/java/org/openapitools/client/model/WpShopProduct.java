/*
 * Holds one shop product record as a plain data object that Gson fills from JSON and writes back
 * to JSON, using the key in each @SerializedName. Every field is a boxed type that starts at null,
 * so a key missing from the payload stays null rather than becoming 0 or false. The getters and
 * setters only read and assign, with no checks or copies. equals, hashCode and toString each walk
 * all fields in the same declared order, so adding a field means updating all three together with
 * its accessors.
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
 * The Swagger annotations here and on the getters only add documentation metadata and change
 * nothing at runtime. Implementing Serializable allows Java serialization, which can only succeed
 * if the objects held in the fields, including the list elements, are serializable as well.
 */
@ApiModel(description = "")

public class WpShopProduct  implements Serializable {
  
  @SerializedName("id")
  private Integer id = null;
  @SerializedName("wpProductId")
  private Integer wpProductId = null;
  @SerializedName("productName")
  private String productName = null;
  /**
   * Money values are held as Float with no rounding or scaling in this class. Whatever the JSON
   * number holds is stored after conversion to float precision.
   */
  @SerializedName("singleCreditValueEur")
  private Float singleCreditValueEur = null;
  @SerializedName("singleCreditDriverValueEur")
  private Float singleCreditDriverValueEur = null;
  @SerializedName("creditAmount")
  private Integer creditAmount = null;
  /**
   * The dates are kept as the Date objects that were set or parsed, held by reference, so a caller
   * that mutates one afterwards changes this product's equals and hashCode results.
   */
  @SerializedName("validFromDate")
  private Date validFromDate = null;
  @SerializedName("validExpireDate")
  private Date validExpireDate = null;
  /**
   * The minimum and maximum person limits are independent fields, and nothing here checks that the
   * minimum is not greater than the maximum, or that either is non-negative.
   */
  @SerializedName("minimumpersonlimit")
  private Integer minimumpersonlimit = null;
  @SerializedName("maximumpersonlimit")
  private Integer maximumpersonlimit = null;
  @SerializedName("pricelistareaid")
  private Integer pricelistareaid = null;
  @SerializedName("preorderonly")
  private Boolean preorderonly = null;
  /**
   * The JSON key contains an underscore that the Java name lacks, so this is a field where the key
   * and the name must not be assumed to match.
   */
  @SerializedName("preorderonlyminimum_time")
  private Integer preorderonlyminimumTime = null;
  @SerializedName("duedateIsEditable")
  private Boolean duedateIsEditable = null;
  @SerializedName("departureIsEditable")
  private Boolean departureIsEditable = null;
  @SerializedName("destinationIsEditable")
  private Boolean destinationIsEditable = null;
  @SerializedName("customerCountIsEditable")
  private Boolean customerCountIsEditable = null;
  @SerializedName("additionalInfoIsEditable")
  private Boolean additionalInfoIsEditable = null;
  /**
   * The JSON key keeps the "is" prefix, and the accessors add "get" in front of it, giving
   * getIsEditable and setIsEditable.
   */
  @SerializedName("isEditable")
  private Boolean isEditable = null;
  @SerializedName("isManuallyCancelable")
  private Boolean isManuallyCancelable = null;
  @SerializedName("isPredefinedDeparture")
  private Boolean isPredefinedDeparture = null;
  @SerializedName("isPredefinedDestination")
  private Boolean isPredefinedDestination = null;
  @SerializedName("predefinedDepartureAddress")
  private String predefinedDepartureAddress = null;
  /**
   * Latitude and longitude are separate Float fields beside the address string, and nothing ties
   * the three together, so any of them can be null while the others are set.
   */
  @SerializedName("predefinedDepartureLatitude")
  private Float predefinedDepartureLatitude = null;
  @SerializedName("predefinedDepartureLongitude")
  private Float predefinedDepartureLongitude = null;
  @SerializedName("predefinedDestinationAddress")
  private String predefinedDestinationAddress = null;
  @SerializedName("predefinedDestinationLatitude")
  private Float predefinedDestinationLatitude = null;
  @SerializedName("predefinedDestinationLongitude")
  private Float predefinedDestinationLongitude = null;
  /**
   * A null list and an empty list are different states here: equals treats them as unequal,
   * hashCode adds 0 for null, and toString prints "null" versus "[]".
   */
  @SerializedName("areaRequirements")
  private List<ProductAreaRequirement> areaRequirements = null;

  /**
   * required = true only marks the property in the generated API documentation. Nothing in this
   * class rejects a null id, and a new instance starts with id null.
   */
  @ApiModelProperty(required = true, value = "")
  public Integer getId() {
    return id;
  }
  /**
   * Assigns without validation, so null is accepted and later reads simply return it.
   */
  public void setId(Integer id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public Integer getWpProductId() {
    return wpProductId;
  }
  public void setWpProductId(Integer wpProductId) {
    this.wpProductId = wpProductId;
  }

  @ApiModelProperty(value = "")
  public String getProductName() {
    return productName;
  }
  public void setProductName(String productName) {
    this.productName = productName;
  }

  /**
   * Returns the stored Float as-is, which may be null if the key was absent from the JSON.
   * Unboxing it into a float without a null check would throw.
   */
  @ApiModelProperty(value = "")
  public Float getSingleCreditValueEur() {
    return singleCreditValueEur;
  }
  public void setSingleCreditValueEur(Float singleCreditValueEur) {
    this.singleCreditValueEur = singleCreditValueEur;
  }

  @ApiModelProperty(value = "")
  public Float getSingleCreditDriverValueEur() {
    return singleCreditDriverValueEur;
  }
  public void setSingleCreditDriverValueEur(Float singleCreditDriverValueEur) {
    this.singleCreditDriverValueEur = singleCreditDriverValueEur;
  }

  @ApiModelProperty(value = "")
  public Integer getCreditAmount() {
    return creditAmount;
  }
  public void setCreditAmount(Integer creditAmount) {
    this.creditAmount = creditAmount;
  }

  @ApiModelProperty(value = "")
  public Date getValidFromDate() {
    return validFromDate;
  }
  /**
   * Stores the caller's Date reference directly, so the caller and this object share one mutable
   * instance.
   */
  public void setValidFromDate(Date validFromDate) {
    this.validFromDate = validFromDate;
  }

  @ApiModelProperty(value = "")
  public Date getValidExpireDate() {
    return validExpireDate;
  }
  public void setValidExpireDate(Date validExpireDate) {
    this.validExpireDate = validExpireDate;
  }

  @ApiModelProperty(value = "")
  public Integer getMinimumpersonlimit() {
    return minimumpersonlimit;
  }
  public void setMinimumpersonlimit(Integer minimumpersonlimit) {
    this.minimumpersonlimit = minimumpersonlimit;
  }

  @ApiModelProperty(value = "")
  public Integer getMaximumpersonlimit() {
    return maximumpersonlimit;
  }
  public void setMaximumpersonlimit(Integer maximumpersonlimit) {
    this.maximumpersonlimit = maximumpersonlimit;
  }

  @ApiModelProperty(value = "")
  public Integer getPricelistareaid() {
    return pricelistareaid;
  }
  public void setPricelistareaid(Integer pricelistareaid) {
    this.pricelistareaid = pricelistareaid;
  }

  /**
   * Returns the boxed Boolean, so three states are possible: true, false and null when unset.
   * Using it directly in an if statement throws NullPointerException when it is null.
   */
  @ApiModelProperty(value = "")
  public Boolean getPreorderonly() {
    return preorderonly;
  }
  public void setPreorderonly(Boolean preorderonly) {
    this.preorderonly = preorderonly;
  }

  /**
   * Returns the number exactly as received, and this class attaches no unit or range to it.
   */
  @ApiModelProperty(value = "")
  public Integer getPreorderonlyminimumTime() {
    return preorderonlyminimumTime;
  }
  public void setPreorderonlyminimumTime(Integer preorderonlyminimumTime) {
    this.preorderonlyminimumTime = preorderonlyminimumTime;
  }

  @ApiModelProperty(value = "")
  public Boolean getDuedateIsEditable() {
    return duedateIsEditable;
  }
  public void setDuedateIsEditable(Boolean duedateIsEditable) {
    this.duedateIsEditable = duedateIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getDepartureIsEditable() {
    return departureIsEditable;
  }
  public void setDepartureIsEditable(Boolean departureIsEditable) {
    this.departureIsEditable = departureIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getDestinationIsEditable() {
    return destinationIsEditable;
  }
  public void setDestinationIsEditable(Boolean destinationIsEditable) {
    this.destinationIsEditable = destinationIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getCustomerCountIsEditable() {
    return customerCountIsEditable;
  }
  public void setCustomerCountIsEditable(Boolean customerCountIsEditable) {
    this.customerCountIsEditable = customerCountIsEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getAdditionalInfoIsEditable() {
    return additionalInfoIsEditable;
  }
  public void setAdditionalInfoIsEditable(Boolean additionalInfoIsEditable) {
    this.additionalInfoIsEditable = additionalInfoIsEditable;
  }

  /**
   * Read together with the more specific *IsEditable flags above, but this class links none of
   * them. Each flag is stored and compared on its own.
   */
  @ApiModelProperty(value = "")
  public Boolean getIsEditable() {
    return isEditable;
  }
  public void setIsEditable(Boolean isEditable) {
    this.isEditable = isEditable;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsManuallyCancelable() {
    return isManuallyCancelable;
  }
  public void setIsManuallyCancelable(Boolean isManuallyCancelable) {
    this.isManuallyCancelable = isManuallyCancelable;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsPredefinedDeparture() {
    return isPredefinedDeparture;
  }
  public void setIsPredefinedDeparture(Boolean isPredefinedDeparture) {
    this.isPredefinedDeparture = isPredefinedDeparture;
  }

  @ApiModelProperty(value = "")
  public Boolean getIsPredefinedDestination() {
    return isPredefinedDestination;
  }
  public void setIsPredefinedDestination(Boolean isPredefinedDestination) {
    this.isPredefinedDestination = isPredefinedDestination;
  }

  @ApiModelProperty(value = "")
  public String getPredefinedDepartureAddress() {
    return predefinedDepartureAddress;
  }
  public void setPredefinedDepartureAddress(String predefinedDepartureAddress) {
    this.predefinedDepartureAddress = predefinedDepartureAddress;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDepartureLatitude() {
    return predefinedDepartureLatitude;
  }
  public void setPredefinedDepartureLatitude(Float predefinedDepartureLatitude) {
    this.predefinedDepartureLatitude = predefinedDepartureLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDepartureLongitude() {
    return predefinedDepartureLongitude;
  }
  public void setPredefinedDepartureLongitude(Float predefinedDepartureLongitude) {
    this.predefinedDepartureLongitude = predefinedDepartureLongitude;
  }

  @ApiModelProperty(value = "")
  public String getPredefinedDestinationAddress() {
    return predefinedDestinationAddress;
  }
  public void setPredefinedDestinationAddress(String predefinedDestinationAddress) {
    this.predefinedDestinationAddress = predefinedDestinationAddress;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDestinationLatitude() {
    return predefinedDestinationLatitude;
  }
  public void setPredefinedDestinationLatitude(Float predefinedDestinationLatitude) {
    this.predefinedDestinationLatitude = predefinedDestinationLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getPredefinedDestinationLongitude() {
    return predefinedDestinationLongitude;
  }
  public void setPredefinedDestinationLongitude(Float predefinedDestinationLongitude) {
    this.predefinedDestinationLongitude = predefinedDestinationLongitude;
  }

  @ApiModelProperty(value = "")
  public List<ProductAreaRequirement> getAreaRequirements() {
    // Returns the internal list itself, so adding to or removing from the result changes this
    // product and its equals and hashCode.
    return areaRequirements;
  }
  /**
   * Keeps the caller's list reference, so later changes the caller makes to that list show up in
   * this object.
   */
  public void setAreaRequirements(List<ProductAreaRequirement> areaRequirements) {
    this.areaRequirements = areaRequirements;
  }


  /**
   * Two products are equal only when they have the same runtime class and every field matches. A
   * subclass instance is therefore never equal to a plain WpShopProduct, even with identical
   * values.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The null check must come before getClass on o, or a null argument would throw instead of
    // returning false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail here, because the class comparison above has already proved o is
    // exactly this class.
    WpShopProduct wpShopProduct = (WpShopProduct) o;
    // Objects.equals treats two nulls as equal and calls equals otherwise. For Float that means
    // comparing bit patterns, so NaN equals NaN while 0.0f and -0.0f differ. The list compares
    // element by element in order, and Dates compare by their millisecond instant.
    return Objects.equals(id, wpShopProduct.id) &&
        Objects.equals(wpProductId, wpShopProduct.wpProductId) &&
        Objects.equals(productName, wpShopProduct.productName) &&
        Objects.equals(singleCreditValueEur, wpShopProduct.singleCreditValueEur) &&
        Objects.equals(singleCreditDriverValueEur, wpShopProduct.singleCreditDriverValueEur) &&
        Objects.equals(creditAmount, wpShopProduct.creditAmount) &&
        Objects.equals(validFromDate, wpShopProduct.validFromDate) &&
        Objects.equals(validExpireDate, wpShopProduct.validExpireDate) &&
        Objects.equals(minimumpersonlimit, wpShopProduct.minimumpersonlimit) &&
        Objects.equals(maximumpersonlimit, wpShopProduct.maximumpersonlimit) &&
        Objects.equals(pricelistareaid, wpShopProduct.pricelistareaid) &&
        Objects.equals(preorderonly, wpShopProduct.preorderonly) &&
        Objects.equals(preorderonlyminimumTime, wpShopProduct.preorderonlyminimumTime) &&
        Objects.equals(duedateIsEditable, wpShopProduct.duedateIsEditable) &&
        Objects.equals(departureIsEditable, wpShopProduct.departureIsEditable) &&
        Objects.equals(destinationIsEditable, wpShopProduct.destinationIsEditable) &&
        Objects.equals(customerCountIsEditable, wpShopProduct.customerCountIsEditable) &&
        Objects.equals(additionalInfoIsEditable, wpShopProduct.additionalInfoIsEditable) &&
        Objects.equals(isEditable, wpShopProduct.isEditable) &&
        Objects.equals(isManuallyCancelable, wpShopProduct.isManuallyCancelable) &&
        Objects.equals(isPredefinedDeparture, wpShopProduct.isPredefinedDeparture) &&
        Objects.equals(isPredefinedDestination, wpShopProduct.isPredefinedDestination) &&
        Objects.equals(predefinedDepartureAddress, wpShopProduct.predefinedDepartureAddress) &&
        Objects.equals(predefinedDepartureLatitude, wpShopProduct.predefinedDepartureLatitude) &&
        Objects.equals(predefinedDepartureLongitude, wpShopProduct.predefinedDepartureLongitude) &&
        Objects.equals(predefinedDestinationAddress, wpShopProduct.predefinedDestinationAddress) &&
        Objects.equals(predefinedDestinationLatitude, wpShopProduct.predefinedDestinationLatitude) &&
        Objects.equals(predefinedDestinationLongitude, wpShopProduct.predefinedDestinationLongitude) &&
        Objects.equals(areaRequirements, wpShopProduct.areaRequirements);
  }

  /**
   * Uses the same fields as equals, so equal products always hash equally, and a null field
   * contributes 0. An instance whose fields change while it sits in a HashSet or HashMap key can
   * no longer be found there.
   */
  @Override
  public int hashCode() {
    int hashCode;
    // 527 = 17 * 31, the seed already multiplied once
    hashCode = 527 + (id == null ? 0 : id.hashCode());
    // Each step multiplies the running value by 31 and adds the next field's hash. With id 1 and
    // wpProductId 2, the first two steps give 527 + 1 = 528, then 528 * 31 + 2 = 16370. Later
    // steps overflow int and wrap around silently, which is expected and harmless for a hash.
    hashCode = hashCode * 31 + (wpProductId == null ? 0 : wpProductId.hashCode());
    hashCode = hashCode * 31 + (productName == null ? 0 : productName.hashCode());
    hashCode = hashCode * 31 + (singleCreditValueEur == null ? 0 : singleCreditValueEur.hashCode());
    hashCode = hashCode * 31 + (singleCreditDriverValueEur == null ? 0 : singleCreditDriverValueEur.hashCode());
    hashCode = hashCode * 31 + (creditAmount == null ? 0 : creditAmount.hashCode());
    hashCode = hashCode * 31 + (validFromDate == null ? 0 : validFromDate.hashCode());
    hashCode = hashCode * 31 + (validExpireDate == null ? 0 : validExpireDate.hashCode());
    hashCode = hashCode * 31 + (minimumpersonlimit == null ? 0 : minimumpersonlimit.hashCode());
    hashCode = hashCode * 31 + (maximumpersonlimit == null ? 0 : maximumpersonlimit.hashCode());
    hashCode = hashCode * 31 + (pricelistareaid == null ? 0 : pricelistareaid.hashCode());
    hashCode = hashCode * 31 + (preorderonly == null ? 0 : preorderonly.hashCode());
    hashCode = hashCode * 31 + (preorderonlyminimumTime == null ? 0 : preorderonlyminimumTime.hashCode());
    hashCode = hashCode * 31 + (duedateIsEditable == null ? 0 : duedateIsEditable.hashCode());
    hashCode = hashCode * 31 + (departureIsEditable == null ? 0 : departureIsEditable.hashCode());
    hashCode = hashCode * 31 + (destinationIsEditable == null ? 0 : destinationIsEditable.hashCode());
    hashCode = hashCode * 31 + (customerCountIsEditable == null ? 0 : customerCountIsEditable.hashCode());
    hashCode = hashCode * 31 + (additionalInfoIsEditable == null ? 0 : additionalInfoIsEditable.hashCode());
    hashCode = hashCode * 31 + (isEditable == null ? 0 : isEditable.hashCode());
    hashCode = hashCode * 31 + (isManuallyCancelable == null ? 0 : isManuallyCancelable.hashCode());
    hashCode = hashCode * 31 + (isPredefinedDeparture == null ? 0 : isPredefinedDeparture.hashCode());
    hashCode = hashCode * 31 + (isPredefinedDestination == null ? 0 : isPredefinedDestination.hashCode());
    hashCode = hashCode * 31 + (predefinedDepartureAddress == null ? 0 : predefinedDepartureAddress.hashCode());
    hashCode = hashCode * 31 + (predefinedDepartureLatitude == null ? 0 : predefinedDepartureLatitude.hashCode());
    hashCode = hashCode * 31 + (predefinedDepartureLongitude == null ? 0 : predefinedDepartureLongitude.hashCode());
    hashCode = hashCode * 31 + (predefinedDestinationAddress == null ? 0 : predefinedDestinationAddress.hashCode());
    hashCode = hashCode * 31 + (predefinedDestinationLatitude == null ? 0 : predefinedDestinationLatitude.hashCode());
    hashCode = hashCode * 31 + (predefinedDestinationLongitude == null ? 0 : predefinedDestinationLongitude.hashCode());
    // The list's hash depends on the order of its elements and on each element's own hashCode, so
    // reordering the list changes the result even when it holds the same elements.
    hashCode = hashCode * 31 + (areaRequirements == null ? 0 : areaRequirements.hashCode());
    return hashCode;
  }

  /**
   * Builds a readable multi-line dump meant for logs and debugging, not for parsing. The output
   * does not use the JSON key names: preorderonlyminimumTime, for example, prints under its Java
   * name.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The header line uses the simple class name as a fixed literal, so a subclass would still
    // print "WpShopProduct" here.
    sb.append("class WpShopProduct {\n");
    
    // StringBuilder.append of a null field writes the text "null", so no field needs a null check.
    // Each value is printed through its own toString, so a Date shows in the JVM's default time
    // zone.
    sb.append("  id: ").append(id).append("\n");
    sb.append("  wpProductId: ").append(wpProductId).append("\n");
    sb.append("  productName: ").append(productName).append("\n");
    sb.append("  singleCreditValueEur: ").append(singleCreditValueEur).append("\n");
    sb.append("  singleCreditDriverValueEur: ").append(singleCreditDriverValueEur).append("\n");
    sb.append("  creditAmount: ").append(creditAmount).append("\n");
    sb.append("  validFromDate: ").append(validFromDate).append("\n");
    sb.append("  validExpireDate: ").append(validExpireDate).append("\n");
    sb.append("  minimumpersonlimit: ").append(minimumpersonlimit).append("\n");
    sb.append("  maximumpersonlimit: ").append(maximumpersonlimit).append("\n");
    sb.append("  pricelistareaid: ").append(pricelistareaid).append("\n");
    sb.append("  preorderonly: ").append(preorderonly).append("\n");
    sb.append("  preorderonlyminimumTime: ").append(preorderonlyminimumTime).append("\n");
    sb.append("  duedateIsEditable: ").append(duedateIsEditable).append("\n");
    sb.append("  departureIsEditable: ").append(departureIsEditable).append("\n");
    sb.append("  destinationIsEditable: ").append(destinationIsEditable).append("\n");
    sb.append("  customerCountIsEditable: ").append(customerCountIsEditable).append("\n");
    sb.append("  additionalInfoIsEditable: ").append(additionalInfoIsEditable).append("\n");
    sb.append("  isEditable: ").append(isEditable).append("\n");
    sb.append("  isManuallyCancelable: ").append(isManuallyCancelable).append("\n");
    sb.append("  isPredefinedDeparture: ").append(isPredefinedDeparture).append("\n");
    sb.append("  isPredefinedDestination: ").append(isPredefinedDestination).append("\n");
    sb.append("  predefinedDepartureAddress: ").append(predefinedDepartureAddress).append("\n");
    sb.append("  predefinedDepartureLatitude: ").append(predefinedDepartureLatitude).append("\n");
    sb.append("  predefinedDepartureLongitude: ").append(predefinedDepartureLongitude).append("\n");
    sb.append("  predefinedDestinationAddress: ").append(predefinedDestinationAddress).append("\n");
    sb.append("  predefinedDestinationLatitude: ").append(predefinedDestinationLatitude).append("\n");
    sb.append("  predefinedDestinationLongitude: ").append(predefinedDestinationLongitude).append("\n");
    // The list prints through its own toString, which in turn calls each element's toString, so a
    // large list makes a long output.
    sb.append("  areaRequirements: ").append(areaRequirements).append("\n");
    // Every line, including this closing brace, ends with a newline, so callers that concatenate
    // several dumps get them on separate lines.
    sb.append("}\n");
    return sb.toString();
  }
}
