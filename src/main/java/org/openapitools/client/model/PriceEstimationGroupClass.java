/*
 * Describes one vehicle class inside a grouped estimate: its name and id, vehicle details,
 * occupant limits, a price, and whether the class is enabled, with text for when it is not. Each
 * of the eight fields starts null, and Gson fills it from the key in its SerializedName. No setter
 * checks its input, so minimumOccupants can exceed maximumOccupants and disabledText can be set
 * while enabled is true. equals, hashCode and toString read all eight fields in declaration order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The callback class with priceestimations
 */
@ApiModel(description = "The callback class with priceestimations")

public class PriceEstimationGroupClass implements Serializable {

    /**
     * Both the name and the id are Strings compared with String.equals, so case and whitespace
     * matter for equality.
     */
    @SerializedName("className")
    private String className = null;

    @SerializedName("classId")
    private String classId = null;

    /**
     * The list reference is stored and returned as is, so edits made through getVehicleInformation
     * change this object.
     */
    @SerializedName("vehicleInformation")
    private List<VehicleInformation> vehicleInformation = null;

    /**
     * The two occupant limits are independent Integers, and nothing here ties them to each other
     * or to a request's person count.
     */
    @SerializedName("maximumOccupants")
    private Integer maximumOccupants = null;

    @SerializedName("minimumOccupants")
    private Integer minimumOccupants = null;

    /**
     * Equality on this Float uses Float.equals, which compares exact bits, so prices that differ
     * only by rounding are unequal.
     */
    @SerializedName("price")
    private Float price = null;

    /**
     * A Boolean rather than a boolean, so an unset value stays null and is distinct from false in
     * equals and toString.
     */
    @SerializedName("enabled")
    private Boolean enabled = null;

    @SerializedName("disabledText")
    private String disabledText = null;

    /**
     * vehicle class
     *
     * @return className
     **/
    @ApiModelProperty(value = "vehicle class")
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * vehicle class id
     *
     * @return classId
     **/
    @ApiModelProperty(value = "vehicle class id")
    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Get vehicleInformation
     *
     * @return vehicleInformation
     **/
    @ApiModelProperty(value = "")
    public List<VehicleInformation> getVehicleInformation() {
        return vehicleInformation;
    }

    public void setVehicleInformation(List<VehicleInformation> vehicleInformation) {
        this.vehicleInformation = vehicleInformation;
    }

    /**
     * Maximum occupants
     *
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
     *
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
     * Without added surgepricing ie. modified by 1.0
     *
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
     * is the calls enabled for the time
     *
     * @return enabled
     **/
    @ApiModelProperty(value = "is the calls enabled for the time")
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * if disabled when can it be enabled text
     *
     * @return disabledText
     **/
    @ApiModelProperty(value = "if disabled when can it be enabled text")
    public String getDisabledText() {
        return disabledText;
    }

    public void setDisabledText(String disabledText) {
        this.disabledText = disabledText;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PriceEstimationGroupClass priceEstimationGroupClass = (PriceEstimationGroupClass) o;
        // Checks for the exact same class first, then compares all eight fields null-safely. The
        // chained && stops at the first mismatch, so the vehicleInformation lists are compared
        // element by element only when the name and id already match.
        return (this.className == null ? priceEstimationGroupClass.className == null : this.className.equals(priceEstimationGroupClass.className)) &&
                (this.classId == null ? priceEstimationGroupClass.classId == null : this.classId.equals(priceEstimationGroupClass.classId)) &&
                (this.vehicleInformation == null ? priceEstimationGroupClass.vehicleInformation == null : this.vehicleInformation.equals(priceEstimationGroupClass.vehicleInformation)) &&
                (this.maximumOccupants == null ? priceEstimationGroupClass.maximumOccupants == null : this.maximumOccupants.equals(priceEstimationGroupClass.maximumOccupants)) &&
                (this.minimumOccupants == null ? priceEstimationGroupClass.minimumOccupants == null : this.minimumOccupants.equals(priceEstimationGroupClass.minimumOccupants)) &&
                (this.price == null ? priceEstimationGroupClass.price == null : this.price.equals(priceEstimationGroupClass.price)) &&
                (this.enabled == null ? priceEstimationGroupClass.enabled == null : this.enabled.equals(priceEstimationGroupClass.enabled)) &&
                (this.disabledText == null ? priceEstimationGroupClass.disabledText == null : this.disabledText.equals(priceEstimationGroupClass.disabledText));
    }

    @Override
    public int hashCode() {
        // Seed 17, multiplier 31, with null adding 0. If className is "A" (hash 65) and classId is
        // "B" (hash 66), the first steps give 31*17+65 = 592, then 592*31+66 = 18418, before the
        // remaining six fields are folded in.
        int result = 17;
        result = 31 * result + (className == null ? 0 : this.className.hashCode());
        result = 31 * result + (classId == null ? 0 : this.classId.hashCode());
        result = 31 * result + (vehicleInformation == null ? 0 : this.vehicleInformation.hashCode());
        result = 31 * result + (maximumOccupants == null ? 0 : this.maximumOccupants.hashCode());
        result = 31 * result + (minimumOccupants == null ? 0 : this.minimumOccupants.hashCode());
        result = 31 * result + (price == null ? 0 : this.price.hashCode());
        result = 31 * result + (enabled == null ? 0 : this.enabled.hashCode());
        result = 31 * result + (disabledText == null ? 0 : this.disabledText.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // A null price or enabled prints as null rather than as a default, and vehicleInformation
        // prints through List.toString.
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimationGroupClass {\n");

        sb.append("  className: ").append(className).append("\n");
        sb.append("  classId: ").append(classId).append("\n");
        sb.append("  vehicleInformation: ").append(vehicleInformation).append("\n");
        sb.append("  maximumOccupants: ").append(maximumOccupants).append("\n");
        sb.append("  minimumOccupants: ").append(minimumOccupants).append("\n");
        sb.append("  price: ").append(price).append("\n");
        sb.append("  enabled: ").append(enabled).append("\n");
        sb.append("  disabledText: ").append(disabledText).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
