/*
 * Holds one product record for exchange as JSON. Each private field carries a Gson @SerializedName
 * key equal to its field name, and Swagger @ApiModelProperty annotations on the getters describe
 * the properties for API documentation. Callers fill an instance through the setters, or Gson
 * reads and writes the fields directly, and getters return the stored values unchanged. No field
 * is validated or tied to another. equals, hashCode and toString each walk the same 28 fields in
 * declaration order, so a new field has to be added to all three to keep them consistent.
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
 * Serializable lets instances go through Java object serialization, which also writes the
 * productData list and its elements. Writing fails with NotSerializableException if any element is
 * not serializable.
 */
@ApiModel(description = "")
public class Product implements Serializable {
  

  

  /**
   * Every field is a boxed or reference type that starts as null, so a key missing from the JSON
   * stays null rather than becoming 0 or false. The wire key comes from the annotation value, so
   * renaming a Java field alone keeps the JSON key the same.
   */
  @SerializedName("id")
  private Integer id = null;

  /**
   * The required flag on getProductName is only documentation metadata. No code in this class
   * checks it, so productName can be null like any other field.
   */
  @SerializedName("productName")
  private String productName = null;

  @SerializedName("description")
  private String description = null;

  @SerializedName("managementNotes")
  private String managementNotes = null;

  @SerializedName("iconKey")
  private String iconKey = null;

  @SerializedName("minimumPreorderTimeWindow")
  private Integer minimumPreorderTimeWindow = null;

  /**
   * Boolean fields like this one have three states: true, false and null. Unboxing a null into a
   * primitive boolean throws NullPointerException, so callers must test for null first.
   */
  @SerializedName("useDuration")
  private Boolean useDuration = null;

  @SerializedName("duration")
  private Integer duration = null;

  @SerializedName("pickupOrDestinationInMasterArea")
  private Boolean pickupOrDestinationInMasterArea = null;

  /**
   * The use flag, the address text and its two coordinates are independent fields. Nothing here
   * keeps them in step, so a true flag with a null address, or an address with no coordinates, is
   * a valid state.
   */
  @SerializedName("usePickupAddress")
  private Boolean usePickupAddress = null;

  @SerializedName("usePublicCustomerDefaultAddress")
  private Boolean usePublicCustomerDefaultAddress = null;

  @SerializedName("pickupAddress")
  private String pickupAddress = null;

  /**
   * Float keeps about seven significant decimal digits. A JSON number with more digits is rounded
   * to the nearest float when parsed, so the value read back can differ slightly from the value
   * sent.
   */
  @SerializedName("pickupAddressLatitude")
  private Float pickupAddressLatitude = null;

  @SerializedName("pickupAddressLongitude")
  private Float pickupAddressLongitude = null;

  @SerializedName("useDestinationAddress")
  private Boolean useDestinationAddress = null;

  @SerializedName("destinationAddress")
  private String destinationAddress = null;

  @SerializedName("destinationAddressLatitude")
  private Float destinationAddressLatitude = null;

  @SerializedName("destinationAddressLongitude")
  private Float destinationAddressLongitude = null;

  /**
   * As with the address flags, nothing links this flag to availableStartTime or availableEndTime.
   * Both times may be set, or both may be null, whatever the flag holds.
   */
  @SerializedName("useAvailabilityTimeLimits")
  private Boolean useAvailabilityTimeLimits = null;

  /**
   * Times are kept as plain strings with no parsing or format check. Whatever text arrives is
   * stored and compared character by character in equals.
   */
  @SerializedName("availableStartTime")
  private String availableStartTime = null;

  @SerializedName("availableEndTime")
  private String availableEndTime = null;

  /**
   * java.util.Date is mutable, and getValidFrom and getExpire return the very instance held.
   * Calling setTime on a returned Date changes this product, its equals result and its hashCode.
   */
  @SerializedName("validFrom")
  private Date validFrom = null;

  @SerializedName("expire")
  private Date expire = null;

  @SerializedName("companyId")
  private Integer companyId = null;

  @SerializedName("active")
  private Boolean active = null;

  @SerializedName("enabled")
  private Boolean enabled = null;

  @SerializedName("disabledText")
  private String disabledText = null;

  /**
   * Defaults to null rather than an empty list, so code that loops over getProductData() must
   * handle null.
   */
  @SerializedName("productData")
  private List<ProductData> productData = null;

  /**
   * Each getter returns its field as is and each setter stores its argument as is, with no
   * copying, defaults or range checks. Swagger reads the annotation on the getter, not on the
   * field.
   */
  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * The required = true here differs from the other properties but changes no runtime behaviour in
   * this class.
   */
  @ApiModelProperty(required = true, value = "")
  public String getProductName() {
    return productName;
  }
  public void setProductName(String productName) {
    this.productName = productName;
  }

  @ApiModelProperty(value = "")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @ApiModelProperty(value = "")
  public String getManagementNotes() {
    return managementNotes;
  }
  public void setManagementNotes(String managementNotes) {
    this.managementNotes = managementNotes;
  }

  @ApiModelProperty(value = "")
  public String getIconKey() {
    return iconKey;
  }
  public void setIconKey(String iconKey) {
    this.iconKey = iconKey;
  }

  @ApiModelProperty(value = "")
  public Integer getMinimumPreorderTimeWindow() {
    return minimumPreorderTimeWindow;
  }
  public void setMinimumPreorderTimeWindow(Integer minimumPreorderTimeWindow) {
    this.minimumPreorderTimeWindow = minimumPreorderTimeWindow;
  }

  @ApiModelProperty(value = "")
  public Boolean getUseDuration() {
    return useDuration;
  }
  public void setUseDuration(Boolean useDuration) {
    this.useDuration = useDuration;
  }

  @ApiModelProperty(value = "")
  public Integer getDuration() {
    return duration;
  }
  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  @ApiModelProperty(value = "")
  public Boolean getPickupOrDestinationInMasterArea() {
    return pickupOrDestinationInMasterArea;
  }
  public void setPickupOrDestinationInMasterArea(Boolean pickupOrDestinationInMasterArea) {
    this.pickupOrDestinationInMasterArea = pickupOrDestinationInMasterArea;
  }

  @ApiModelProperty(value = "")
  public Boolean getUsePickupAddress() {
    return usePickupAddress;
  }
  public void setUsePickupAddress(Boolean usePickupAddress) {
    this.usePickupAddress = usePickupAddress;
  }

  @ApiModelProperty(value = "")
  public Boolean getUsePublicCustomerDefaultAddress() {
    return usePublicCustomerDefaultAddress;
  }
  public void setUsePublicCustomerDefaultAddress(Boolean usePublicCustomerDefaultAddress) {
    this.usePublicCustomerDefaultAddress = usePublicCustomerDefaultAddress;
  }

  @ApiModelProperty(value = "")
  public String getPickupAddress() {
    return pickupAddress;
  }
  public void setPickupAddress(String pickupAddress) {
    this.pickupAddress = pickupAddress;
  }

  @ApiModelProperty(value = "")
  public Float getPickupAddressLatitude() {
    return pickupAddressLatitude;
  }
  public void setPickupAddressLatitude(Float pickupAddressLatitude) {
    this.pickupAddressLatitude = pickupAddressLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getPickupAddressLongitude() {
    return pickupAddressLongitude;
  }
  public void setPickupAddressLongitude(Float pickupAddressLongitude) {
    this.pickupAddressLongitude = pickupAddressLongitude;
  }

  @ApiModelProperty(value = "")
  public Boolean getUseDestinationAddress() {
    return useDestinationAddress;
  }
  public void setUseDestinationAddress(Boolean useDestinationAddress) {
    this.useDestinationAddress = useDestinationAddress;
  }

  @ApiModelProperty(value = "")
  public String getDestinationAddress() {
    return destinationAddress;
  }
  public void setDestinationAddress(String destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

  @ApiModelProperty(value = "")
  public Float getDestinationAddressLatitude() {
    return destinationAddressLatitude;
  }
  public void setDestinationAddressLatitude(Float destinationAddressLatitude) {
    this.destinationAddressLatitude = destinationAddressLatitude;
  }

  @ApiModelProperty(value = "")
  public Float getDestinationAddressLongitude() {
    return destinationAddressLongitude;
  }
  public void setDestinationAddressLongitude(Float destinationAddressLongitude) {
    this.destinationAddressLongitude = destinationAddressLongitude;
  }

  @ApiModelProperty(value = "")
  public Boolean getUseAvailabilityTimeLimits() {
    return useAvailabilityTimeLimits;
  }
  public void setUseAvailabilityTimeLimits(Boolean useAvailabilityTimeLimits) {
    this.useAvailabilityTimeLimits = useAvailabilityTimeLimits;
  }

  @ApiModelProperty(value = "")
  public String getAvailableStartTime() {
    return availableStartTime;
  }
  public void setAvailableStartTime(String availableStartTime) {
    this.availableStartTime = availableStartTime;
  }

  @ApiModelProperty(value = "")
  public String getAvailableEndTime() {
    return availableEndTime;
  }
  public void setAvailableEndTime(String availableEndTime) {
    this.availableEndTime = availableEndTime;
  }

  @ApiModelProperty(value = "")
  public Date getValidFrom() {
    return validFrom;
  }
  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }

  @ApiModelProperty(value = "")
  public Date getExpire() {
    return expire;
  }
  public void setExpire(Date expire) {
    this.expire = expire;
  }

  @ApiModelProperty(value = "")
  public Integer getCompanyId() {
    return companyId;
  }
  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }

  @ApiModelProperty(value = "")
  public Boolean getActive() {
    return active;
  }
  public void setActive(Boolean active) {
    this.active = active;
  }

  /**
   * is the product enabled for the time
   **/
  @ApiModelProperty(value = "is the product enabled for the time")
  public Boolean getEnabled() {
    return enabled;
  }
  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * if disabled when can it be enabled text
   **/
  @ApiModelProperty(value = "if disabled when can it be enabled text")
  public String getDisabledText() {
    return disabledText;
  }
  public void setDisabledText(String disabledText) {
    this.disabledText = disabledText;
  }

  @ApiModelProperty(value = "")
  public List<ProductData> getProductData() {
    return productData;
  }
  /**
   * Keeps the caller's list object itself, so later additions or removals through that list show
   * up in this product and in its equals and hashCode.
   */
  public void setProductData(List<ProductData> productData) {
    this.productData = productData;
  }


  /**
   * Uses getClass rather than instanceof, so a subclass instance never equals a plain Product even
   * with identical field values. This keeps the relation symmetric.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    // Returns true at once for the same reference, skipping the 28 field comparisons.
    if (this == o) {
      return true;
    }
    // Null or any other runtime class gives false, which also guarantees the cast below cannot
    // fail.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Product product = (Product) o;
    // Objects.equals treats two nulls as equal and null against a value as unequal. Float fields
    // compare through Float.equals, so NaN equals NaN while 0.0f and -0.0f differ. Dates compare
    // by millisecond value, and the list compares element by element in order using each element's
    // equals. The && chain stops at the first field that differs.
    return 
        Objects.equals(id, product.id) && 
        Objects.equals(productName, product.productName) && 
        Objects.equals(description, product.description) && 
        Objects.equals(managementNotes, product.managementNotes) && 
        Objects.equals(iconKey, product.iconKey) && 
        Objects.equals(minimumPreorderTimeWindow, product.minimumPreorderTimeWindow) && 
        Objects.equals(useDuration, product.useDuration) && 
        Objects.equals(duration, product.duration) && 
        Objects.equals(pickupOrDestinationInMasterArea, product.pickupOrDestinationInMasterArea) && 
        Objects.equals(usePickupAddress, product.usePickupAddress) && 
        Objects.equals(usePublicCustomerDefaultAddress, product.usePublicCustomerDefaultAddress) && 
        Objects.equals(pickupAddress, product.pickupAddress) && 
        Objects.equals(pickupAddressLatitude, product.pickupAddressLatitude) && 
        Objects.equals(pickupAddressLongitude, product.pickupAddressLongitude) && 
        Objects.equals(useDestinationAddress, product.useDestinationAddress) && 
        Objects.equals(destinationAddress, product.destinationAddress) && 
        Objects.equals(destinationAddressLatitude, product.destinationAddressLatitude) && 
        Objects.equals(destinationAddressLongitude, product.destinationAddressLongitude) && 
        Objects.equals(useAvailabilityTimeLimits, product.useAvailabilityTimeLimits) && 
        Objects.equals(availableStartTime, product.availableStartTime) && 
        Objects.equals(availableEndTime, product.availableEndTime) && 
        Objects.equals(validFrom, product.validFrom) && 
        Objects.equals(expire, product.expire) && 
        Objects.equals(companyId, product.companyId) && 
        Objects.equals(active, product.active) && 
        Objects.equals(enabled, product.enabled) && 
        Objects.equals(disabledText, product.disabledText) && 
        Objects.equals(productData, product.productData);
  }

  /**
   * Mixes exactly the fields that equals compares, so two equal products always produce the same
   * hash. A null field adds 0 at its step.
   */
  @Override
  public int hashCode() {
    // Seed 17, then each step multiplies by 31 and adds the next field's hash. If id is 5, the
    // first step gives 31*17+5 = 532; if id is null, it gives 527. Overflow wraps silently, which
    // is harmless here.
    int result = 17;
    result = 31 * result + (id == null ? 0 : id.hashCode());
    result = 31 * result + (productName == null ? 0 : productName.hashCode());
    result = 31 * result + (description == null ? 0 : description.hashCode());
    result = 31 * result + (managementNotes == null ? 0 : managementNotes.hashCode());
    result = 31 * result + (iconKey == null ? 0 : iconKey.hashCode());
    result = 31 * result + (minimumPreorderTimeWindow == null ? 0 : minimumPreorderTimeWindow.hashCode());
    // Boolean.hashCode is 1231 for true and 1237 for false. True, false and null (0) therefore
    // each shift the running result differently.
    result = 31 * result + (useDuration == null ? 0 : useDuration.hashCode());
    result = 31 * result + (duration == null ? 0 : duration.hashCode());
    result = 31 * result + (pickupOrDestinationInMasterArea == null ? 0 : pickupOrDestinationInMasterArea.hashCode());
    result = 31 * result + (usePickupAddress == null ? 0 : usePickupAddress.hashCode());
    result = 31 * result + (usePublicCustomerDefaultAddress == null ? 0 : usePublicCustomerDefaultAddress.hashCode());
    result = 31 * result + (pickupAddress == null ? 0 : pickupAddress.hashCode());
    // Float.hashCode is the float's bit pattern from floatToIntBits, which matches the
    // Float.equals comparison used above.
    result = 31 * result + (pickupAddressLatitude == null ? 0 : pickupAddressLatitude.hashCode());
    result = 31 * result + (pickupAddressLongitude == null ? 0 : pickupAddressLongitude.hashCode());
    result = 31 * result + (useDestinationAddress == null ? 0 : useDestinationAddress.hashCode());
    result = 31 * result + (destinationAddress == null ? 0 : destinationAddress.hashCode());
    result = 31 * result + (destinationAddressLatitude == null ? 0 : destinationAddressLatitude.hashCode());
    result = 31 * result + (destinationAddressLongitude == null ? 0 : destinationAddressLongitude.hashCode());
    result = 31 * result + (useAvailabilityTimeLimits == null ? 0 : useAvailabilityTimeLimits.hashCode());
    result = 31 * result + (availableStartTime == null ? 0 : availableStartTime.hashCode());
    result = 31 * result + (availableEndTime == null ? 0 : availableEndTime.hashCode());
    // Date.hashCode derives from the millisecond value, so mutating a returned Date changes this
    // step's contribution.
    result = 31 * result + (validFrom == null ? 0 : validFrom.hashCode());
    result = 31 * result + (expire == null ? 0 : expire.hashCode());
    result = 31 * result + (companyId == null ? 0 : companyId.hashCode());
    result = 31 * result + (active == null ? 0 : active.hashCode());
    result = 31 * result + (enabled == null ? 0 : enabled.hashCode());
    result = 31 * result + (disabledText == null ? 0 : disabledText.hashCode());
    // List.hashCode depends on the elements and their order, so reordering productData changes the
    // product's hash. Mutating the list or a Date after using the product as a HashMap key or
    // HashSet member leaves it in the wrong bucket.
    result = 31 * result + (productData == null ? 0 : productData.hashCode());
    return result;
  }

  /**
   * Builds a multi-line dump: a "class Product {" line, one indented "name: value" line per field
   * in declaration order, then a closing brace line, each ending in a newline.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Product {\n");
    
    // StringBuilder.append(Object) writes the text "null" for a null field. A freshly constructed
    // product therefore prints every field as "name: null".
    sb.append("  id: ").append(id).append("\n");
    sb.append("  productName: ").append(productName).append("\n");
    sb.append("  description: ").append(description).append("\n");
    // Every field, including free-text notes, is printed in full, so anything that logs this
    // string logs all of it.
    sb.append("  managementNotes: ").append(managementNotes).append("\n");
    sb.append("  iconKey: ").append(iconKey).append("\n");
    sb.append("  minimumPreorderTimeWindow: ").append(minimumPreorderTimeWindow).append("\n");
    sb.append("  useDuration: ").append(useDuration).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  pickupOrDestinationInMasterArea: ").append(pickupOrDestinationInMasterArea).append("\n");
    sb.append("  usePickupAddress: ").append(usePickupAddress).append("\n");
    sb.append("  usePublicCustomerDefaultAddress: ").append(usePublicCustomerDefaultAddress).append("\n");
    sb.append("  pickupAddress: ").append(pickupAddress).append("\n");
    sb.append("  pickupAddressLatitude: ").append(pickupAddressLatitude).append("\n");
    sb.append("  pickupAddressLongitude: ").append(pickupAddressLongitude).append("\n");
    sb.append("  useDestinationAddress: ").append(useDestinationAddress).append("\n");
    sb.append("  destinationAddress: ").append(destinationAddress).append("\n");
    sb.append("  destinationAddressLatitude: ").append(destinationAddressLatitude).append("\n");
    sb.append("  destinationAddressLongitude: ").append(destinationAddressLongitude).append("\n");
    sb.append("  useAvailabilityTimeLimits: ").append(useAvailabilityTimeLimits).append("\n");
    sb.append("  availableStartTime: ").append(availableStartTime).append("\n");
    sb.append("  availableEndTime: ").append(availableEndTime).append("\n");
    // Dates print through Date.toString, which formats in the JVM's default time zone. The same
    // instant can print differently on machines with different zone settings.
    sb.append("  validFrom: ").append(validFrom).append("\n");
    sb.append("  expire: ").append(expire).append("\n");
    sb.append("  companyId: ").append(companyId).append("\n");
    sb.append("  active: ").append(active).append("\n");
    sb.append("  enabled: ").append(enabled).append("\n");
    sb.append("  disabledText: ").append(disabledText).append("\n");
    // The list prints through its own toString, which for standard List implementations is
    // brackets around comma-separated element strings. Multi-line element output is not
    // re-indented.
    sb.append("  productData: ").append(productData).append("\n");
    // The closing line also ends in a newline, so concatenated dumps start on fresh lines.
    sb.append("}\n");
    return sb.toString();
  }
}
