/*
 * Carries one trip price estimate between the client and a JSON API. Gson maps each field to the
 * key in its SerializedName annotation, so the Java field names can change but those strings must
 * keep matching the wire format. Every field is a nullable wrapper or object that stays null until
 * a setter or Gson fills it, and nothing here validates values or checks them against each other.
 * equals, hashCode and toString each walk the same twenty-five fields in declaration order, so a
 * new field must be added to all three by hand.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "")
public class PriceEstimate implements Serializable {
  /**
   * Boxed Integer rather than int, so an absent JSON key stays null instead of becoming 0; the
   * same holds for every other numeric and Boolean field in this class.
   */
  @SerializedName("priceListId")
  private Integer priceListId = null;

  /**
   * Gson turns this Date into text and back using the date format of whichever Gson instance
   * serializes this class.
   */
  @SerializedName("dateTime")
  private Date dateTime = null;

  @SerializedName("personCount")
  private Integer personCount = null;

  @SerializedName("vehicleTypeId")
  private Integer vehicleTypeId = null;

  @SerializedName("vehicleType")
  private String vehicleType = null;

  @SerializedName("vehicleTypeIconKey")
  private String vehicleTypeIconKey = null;

  @SerializedName("maximumOccupants")
  private Integer maximumOccupants = null;

  @SerializedName("minimumOccupants")
  private Integer minimumOccupants = null;

  @SerializedName("maximumLuggages")
  private Integer maximumLuggages = null;

  /**
   * Gson builds this list from a JSON array and leaves it null when the key is missing, which is
   * different from an empty list in equals and toString.
   */
  @SerializedName("vehicleInformation")
  private List<VehicleInformation> vehicleInformation = null;

  @SerializedName("vehicleClassAdditionalInfo")
  private String vehicleClassAdditionalInfo = null;

  @SerializedName("preOrder")
  private Boolean preOrder = null;

  @SerializedName("duration")
  private Integer duration = null;

  /**
   * Float holds about seven significant digits, so large values lose precision; for example
   * 16777217 is stored as 16777216.
   */
  @SerializedName("distance")
  private Float distance = null;

  @SerializedName("cutoffKm")
  private Integer cutoffKm = null;

  @SerializedName("cutoffKmPrice")
  private Float cutoffKmPrice = null;

  @SerializedName("minimumFee")
  private Float minimumFee = null;

  @SerializedName("timeGap")
  private Integer timeGap = null;

  /**
   * Float keeps the nearest binary value, so an amount such as 0.1 is not exact, and equals
   * compares those exact bits.
   */
  @SerializedName("price")
  private Float price = null;

  @SerializedName("enabled")
  private Boolean enabled = null;

  @SerializedName("disabledText")
  private String disabledText = null;

  /**
   * Gets or Sets lang
   */
  public enum LangEnum {
    /**
     * Gson matches the JSON string against the constant names, so only "fi" and "en" give a value
     * and any other string leaves lang null; renaming a constant changes the wire value.
     */
    fi,
    
    en
  }
  @SerializedName("lang")
  private LangEnum lang = null;

  /**
   * The required flag on the getter's Swagger annotation only affects generated API docs; the
   * setter and Gson both accept null here, so callers check before use.
   */
  @SerializedName("departure")
  private LatLng departure = null;

  @SerializedName("destination")
  private LatLng destination = null;

  /**
   * A single nested object rather than a list, null when the JSON has no extra key.
   */
  @SerializedName("extra")
  private PriceEstimateExtra extra = null;

  /**
   * Get priceListId
   * @return priceListId
  **/
  @ApiModelProperty(value = "")
  public Integer getPriceListId() {
    return priceListId;
  }

  /**
   * Setters assign without any checks: null, zero or negative numbers are all stored exactly as
   * given.
   */
  public void setPriceListId(Integer priceListId) {
    this.priceListId = priceListId;
  }

  /**
   * The time for the trip specified by client. Used to calculate surgepricing
   * @return dateTime
  **/
  @ApiModelProperty(value = "The time for the trip specified by client. Used to calculate surgepricing")
  public Date getDateTime() {
    return dateTime;
  }

  /**
   * Stores the caller's Date object itself, so later changes to that Date also change this
   * estimate and its hashCode.
   */
  public void setDateTime(Date dateTime) {
    this.dateTime = dateTime;
  }

  /**
   * How many travellers
   * @return personCount
  **/
  @ApiModelProperty(value = "How many travellers")
  public Integer getPersonCount() {
    return personCount;
  }

  public void setPersonCount(Integer personCount) {
    this.personCount = personCount;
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
   * Get vehicleType
   * @return vehicleType
  **/
  @ApiModelProperty(value = "")
  public String getVehicleType() {
    return vehicleType;
  }

  public void setVehicleType(String vehicleType) {
    this.vehicleType = vehicleType;
  }

  /**
   * Get vehicleTypeIconKey
   * @return vehicleTypeIconKey
  **/
  @ApiModelProperty(value = "")
  public String getVehicleTypeIconKey() {
    return vehicleTypeIconKey;
  }

  public void setVehicleTypeIconKey(String vehicleTypeIconKey) {
    this.vehicleTypeIconKey = vehicleTypeIconKey;
  }

  /**
   * Maximum occupants
   * @return maximumOccupants
  **/
  @ApiModelProperty(value = "Maximum occupants")
  public Integer getMaximumOccupants() {
    return maximumOccupants;
  }

  public void setMaximumOccupants(Integer maximumOccupants) {
    this.maximumOccupants = maximumOccupants;
  }

  /**
   * Minimum occupants
   * @return minimumOccupants
  **/
  @ApiModelProperty(value = "Maximum occupants")
  public Integer getMinimumOccupants() {
    return minimumOccupants;
  }

  public void setMinimumOccupants(Integer minimumOccupants) {
    this.minimumOccupants = minimumOccupants;
  }

  /**
   * Maximum luggages
   * @return maximumLuggages
  **/
  @ApiModelProperty(value = "Maximum luggages")
  public Integer getMaximumLuggages() {
    return maximumLuggages;
  }

  public void setMaximumLuggages(Integer maximumLuggages) {
    this.maximumLuggages = maximumLuggages;
  }

  /**
   * Get vehicleInformation
   * @return vehicleInformation
  **/
  @ApiModelProperty(value = "")
  public List<VehicleInformation> getVehicleInformation() {
    return vehicleInformation;
  }

  /**
   * Keeps the caller's list reference, so adding to or removing from that list later changes this
   * object's equals and hashCode results.
   */
  public void setVehicleInformation(List<VehicleInformation> vehicleInformation) {
    this.vehicleInformation = vehicleInformation;
  }

  /**
   * Get vehicleClassAdditionalInfo
   * @return vehicleClassAdditionalInfo
  **/
  @ApiModelProperty(value = "")
  public String getVehicleClassAdditionalInfo() {
    return vehicleClassAdditionalInfo;
  }

  public void setVehicleClassAdditionalInfo(String vehicleClassAdditionalInfo) {
    this.vehicleClassAdditionalInfo = vehicleClassAdditionalInfo;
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
    this.preOrder = preOrder;
  }

  /**
   * The duration of the trip in seconds
   * @return duration
  **/
  @ApiModelProperty(value = "The duration of the trip in seconds")
  public Integer getDuration() {
    return duration;
  }

  public void setDuration(Integer duration) {
    this.duration = duration;
  }

  /**
   * How long the travel is, in meters
   * @return distance
  **/
  @ApiModelProperty(value = "How long the travel is, in meters")
  public Float getDistance() {
    return distance;
  }

  public void setDistance(Float distance) {
    this.distance = distance;
  }

  /**
   * Get cutoffKm
   * @return cutoffKm
  **/
  @ApiModelProperty(value = "")
  public Integer getCutoffKm() {
    return cutoffKm;
  }

  public void setCutoffKm(Integer cutoffKm) {
    this.cutoffKm = cutoffKm;
  }

  /**
   * Get cutoffKmPrice
   * @return cutoffKmPrice
  **/
  @ApiModelProperty(value = "")
  public Float getCutoffKmPrice() {
    return cutoffKmPrice;
  }

  public void setCutoffKmPrice(Float cutoffKmPrice) {
    this.cutoffKmPrice = cutoffKmPrice;
  }

  /**
   * Get minimumFee
   * @return minimumFee
  **/
  @ApiModelProperty(value = "")
  public Float getMinimumFee() {
    return minimumFee;
  }

  public void setMinimumFee(Float minimumFee) {
    this.minimumFee = minimumFee;
  }

  /**
   * Get timeGap
   * @return timeGap
  **/
  @ApiModelProperty(value = "")
  public Integer getTimeGap() {
    return timeGap;
  }

  public void setTimeGap(Integer timeGap) {
    this.timeGap = timeGap;
  }

  /**
   * Without added surgepricing ie. modified by 1.0
   * @return price
  **/
  @ApiModelProperty(value = "Without added surgepricing ie. modified by 1.0")
  public Float getPrice() {
    return price;
  }

  public void setPrice(Float price) {
    this.price = price;
  }

  /**
   * Get enabled
   * @return enabled
  **/
  @ApiModelProperty(value = "")
  public Boolean getEnabled() {
    return enabled;
  }

  /**
   * enabled and disabledText are independent fields; setting one never changes the other.
   */
  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Get disabledText
   * @return disabledText
  **/
  @ApiModelProperty(value = "")
  public String getDisabledText() {
    return disabledText;
  }

  public void setDisabledText(String disabledText) {
    this.disabledText = disabledText;
  }

  /**
   * Get lang
   * @return lang
  **/
  @ApiModelProperty(value = "")
  public LangEnum getLang() {
    return lang;
  }

  /**
   * Passing null clears the language, and toString then prints lang: null.
   */
  public void setLang(LangEnum lang) {
    this.lang = lang;
  }

  /**
   * Get departure
   * @return departure
  **/
  @ApiModelProperty(required = true, value = "")
  public LatLng getDeparture() {
    return departure;
  }

  /**
   * Accepts null even though the property is marked required; see the field comment above.
   */
  public void setDeparture(LatLng departure) {
    this.departure = departure;
  }

  /**
   * Get destination
   * @return destination
  **/
  @ApiModelProperty(required = true, value = "")
  public LatLng getDestination() {
    return destination;
  }

  public void setDestination(LatLng destination) {
    this.destination = destination;
  }

  /**
   * Get extra
   * @return extra
  **/
  @ApiModelProperty(value = "")
  public PriceEstimateExtra getExtra() {
    return extra;
  }

  public void setExtra(PriceEstimateExtra extra) {
    this.extra = extra;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // The identity check returns early, so an object compared with itself skips the field-by-field
    // walk.
    if (this == o) {
      return true;
    }
    // getClass is compared rather than using instanceof, so a subclass instance never equals a
    // PriceEstimate, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PriceEstimate priceEstimate = (PriceEstimate) o;
    // Objects.equals treats two nulls as equal. Date compares by millisecond, lists compare
    // element by element in order, and Float uses Float.equals, so NaN equals NaN but 0.0f differs
    // from -0.0f. The && chain stops at the first field that differs.
    return Objects.equals(this.priceListId, priceEstimate.priceListId) &&
        Objects.equals(this.dateTime, priceEstimate.dateTime) &&
        Objects.equals(this.personCount, priceEstimate.personCount) &&
        Objects.equals(this.vehicleTypeId, priceEstimate.vehicleTypeId) &&
        Objects.equals(this.vehicleType, priceEstimate.vehicleType) &&
        Objects.equals(this.vehicleTypeIconKey, priceEstimate.vehicleTypeIconKey) &&
        Objects.equals(this.maximumOccupants, priceEstimate.maximumOccupants) &&
        Objects.equals(this.minimumOccupants, priceEstimate.minimumOccupants) &&
        Objects.equals(this.maximumLuggages, priceEstimate.maximumLuggages) &&
        Objects.equals(this.vehicleInformation, priceEstimate.vehicleInformation) &&
        Objects.equals(this.vehicleClassAdditionalInfo, priceEstimate.vehicleClassAdditionalInfo) &&
        Objects.equals(this.preOrder, priceEstimate.preOrder) &&
        Objects.equals(this.duration, priceEstimate.duration) &&
        Objects.equals(this.distance, priceEstimate.distance) &&
        Objects.equals(this.cutoffKm, priceEstimate.cutoffKm) &&
        Objects.equals(this.cutoffKmPrice, priceEstimate.cutoffKmPrice) &&
        Objects.equals(this.minimumFee, priceEstimate.minimumFee) &&
        Objects.equals(this.timeGap, priceEstimate.timeGap) &&
        Objects.equals(this.price, priceEstimate.price) &&
        Objects.equals(this.enabled, priceEstimate.enabled) &&
        Objects.equals(this.disabledText, priceEstimate.disabledText) &&
        Objects.equals(this.lang, priceEstimate.lang) &&
        Objects.equals(this.departure, priceEstimate.departure) &&
        Objects.equals(this.destination, priceEstimate.destination) &&
        Objects.equals(this.extra, priceEstimate.extra);
  }

  @Override
  public int hashCode() {
    // Starts at 17 and folds in each field as 31 * result + fieldHash, letting int overflow wrap
    // around. For example, a priceListId of 5 gives 31 * 17 + 5 = 532 after the first step. A null
    // field adds 0. It uses the same fields as equals, so equal objects always hash alike.
    int result = 17;
    result = 31 * result + Objects.hashCode(priceListId);
    result = 31 * result + Objects.hashCode(dateTime);
    result = 31 * result + Objects.hashCode(personCount);
    result = 31 * result + Objects.hashCode(vehicleTypeId);
    result = 31 * result + Objects.hashCode(vehicleType);
    result = 31 * result + Objects.hashCode(vehicleTypeIconKey);
    result = 31 * result + Objects.hashCode(maximumOccupants);
    result = 31 * result + Objects.hashCode(minimumOccupants);
    result = 31 * result + Objects.hashCode(maximumLuggages);
    // The list's hash depends on its elements, so changing a stored list after this object is put
    // in a HashSet or used as a HashMap key leaves it in the wrong bucket.
    result = 31 * result + Objects.hashCode(vehicleInformation);
    result = 31 * result + Objects.hashCode(vehicleClassAdditionalInfo);
    result = 31 * result + Objects.hashCode(preOrder);
    result = 31 * result + Objects.hashCode(duration);
    // Float.hashCode uses the float's bit pattern, matching Float.equals, so 0.0f and -0.0f hash
    // differently here.
    result = 31 * result + Objects.hashCode(distance);
    result = 31 * result + Objects.hashCode(cutoffKm);
    result = 31 * result + Objects.hashCode(cutoffKmPrice);
    result = 31 * result + Objects.hashCode(minimumFee);
    result = 31 * result + Objects.hashCode(timeGap);
    result = 31 * result + Objects.hashCode(price);
    result = 31 * result + Objects.hashCode(enabled);
    result = 31 * result + Objects.hashCode(disabledText);
    // An enum constant's hashCode is identity-based, so this result can differ between JVM runs
    // even for equal objects and should not be stored or sent elsewhere.
    result = 31 * result + Objects.hashCode(lang);
    result = 31 * result + Objects.hashCode(departure);
    result = 31 * result + Objects.hashCode(destination);
    // The nested extra object adds its own hash, built from its description and amount.
    result = 31 * result + Objects.hashCode(extra);
    return result;
  }


  @Override
  public String toString() {
    // Builds a multi-line debug string with one indented name: value line per field, in
    // declaration order.
    StringBuilder sb = new StringBuilder();
    sb.append("class PriceEstimate {\n");
    
    // StringBuilder.append(Object) prints a null field as the text null, so missing values stay
    // visible in the output.
    sb.append("  priceListId: ").append(priceListId).append("\n");
    sb.append("  dateTime: ").append(dateTime).append("\n");
    sb.append("  personCount: ").append(personCount).append("\n");
    sb.append("  vehicleTypeId: ").append(vehicleTypeId).append("\n");
    sb.append("  vehicleType: ").append(vehicleType).append("\n");
    sb.append("  vehicleTypeIconKey: ").append(vehicleTypeIconKey).append("\n");
    sb.append("  maximumOccupants: ").append(maximumOccupants).append("\n");
    sb.append("  minimumOccupants: ").append(minimumOccupants).append("\n");
    sb.append("  maximumLuggages: ").append(maximumLuggages).append("\n");
    // A list prints through its own toString, which calls each element's toString in turn.
    sb.append("  vehicleInformation: ").append(vehicleInformation).append("\n");
    sb.append("  vehicleClassAdditionalInfo: ").append(vehicleClassAdditionalInfo).append("\n");
    sb.append("  preOrder: ").append(preOrder).append("\n");
    sb.append("  duration: ").append(duration).append("\n");
    sb.append("  distance: ").append(distance).append("\n");
    sb.append("  cutoffKm: ").append(cutoffKm).append("\n");
    sb.append("  cutoffKmPrice: ").append(cutoffKmPrice).append("\n");
    sb.append("  minimumFee: ").append(minimumFee).append("\n");
    sb.append("  timeGap: ").append(timeGap).append("\n");
    sb.append("  price: ").append(price).append("\n");
    sb.append("  enabled: ").append(enabled).append("\n");
    sb.append("  disabledText: ").append(disabledText).append("\n");
    // The enum prints its constant name, fi or en.
    sb.append("  lang: ").append(lang).append("\n");
    sb.append("  departure: ").append(departure).append("\n");
    sb.append("  destination: ").append(destination).append("\n");
    // The nested extra prints its own multi-line block, so its lines appear inside this one
    // without further indentation.
    sb.append("  extra: ").append(extra).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
