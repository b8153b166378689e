/*
 * Models a pricing area: an id and name, a center given as float latitude and longitude, an
 * initial fee, a priority level, an active flag, and the list of PriceListAreaPoint entries it
 * carries. It is a plain Gson bean with no validation, so coordinates, fee and priority hold
 * whatever the JSON carried, including null. equals, hashCode and toString each cover all eight
 * fields in declaration order and must be kept in step when fields change.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class PriceListArea   implements Serializable {

    @SerializedName("id")
    private Integer id = null;

    @SerializedName("name")
    private String name = null;

    /**
     * Stored as Float, so a coordinate keeps only about seven significant decimal digits, and
     * longer JSON decimals are rounded on parsing.
     */
    @SerializedName("centerLatitude")
    private Float centerLatitude = null;

    @SerializedName("centerLongitude")
    private Float centerLongitude = null;

    @SerializedName("initialFee")
    private Float initialFee = null;

    /**
     * No range or ordering rule for priorityLevel is enforced here; the value is only carried,
     * compared and printed.
     */
    @SerializedName("priorityLevel")
    private Integer priorityLevel = null;

    @SerializedName("active")
    private Boolean active = null;

    @SerializedName("areaPoints")
    private List<PriceListAreaPoint> areaPoints = null;

    @ApiModelProperty(required = true, value = "")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @ApiModelProperty(required = true, value = "")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    public Float getCenterLatitude() {
        return centerLatitude;
    }

    public void setCenterLatitude(Float centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    @ApiModelProperty(value = "")
    public Float getCenterLongitude() {
        return centerLongitude;
    }

    public void setCenterLongitude(Float centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    @ApiModelProperty(value = "")
    public Float getInitialFee() {
        return initialFee;
    }

    public void setInitialFee(Float initialFee) {
        this.initialFee = initialFee;
    }

    @ApiModelProperty(value = "")
    public Integer getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(Integer priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    @ApiModelProperty(value = "")
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @ApiModelProperty(value = "")
    public List<PriceListAreaPoint> getAreaPoints() {
        return areaPoints;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here and in equals and hashCode.
     */
    public void setAreaPoints(List<PriceListAreaPoint> areaPoints) {
        this.areaPoints = areaPoints;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PriceListArea priceListArea = (PriceListArea) obj;
        // Float fields compare via Float.equals, so NaN matches NaN and 0.0f does not match -0.0f.
        // areaPoints compares in list order, so the same points in another order are unequal even
        // if their orderNumber values agree.
        return (this.id == null ? priceListArea.id == null : this.id.equals(priceListArea.id)) && (this.name == null ? priceListArea.name == null : this.name.equals(priceListArea.name)) && (this.centerLatitude == null ? priceListArea.centerLatitude == null : this.centerLatitude.equals(priceListArea.centerLatitude)) && (this.centerLongitude == null ? priceListArea.centerLongitude == null : this.centerLongitude.equals(priceListArea.centerLongitude)) && (this.initialFee == null ? priceListArea.initialFee == null : this.initialFee.equals(priceListArea.initialFee)) && (this.priorityLevel == null ? priceListArea.priorityLevel == null : this.priorityLevel.equals(priceListArea.priorityLevel)) && (this.active == null ? priceListArea.active == null : this.active.equals(priceListArea.active)) && (this.areaPoints == null ? priceListArea.areaPoints == null : this.areaPoints.equals(priceListArea.areaPoints));
    }

    @Override
    public int hashCode() {
        // Folds the fields as hash = hash * 31 + fieldHash, starting from 17, with null as 0. With
        // only id 3 set, the first step gives 527 + 3 = 530, and each later null field just
        // multiplies by 31.
        int i = (17 * 31) + (this.id == null ? 0 : this.id.hashCode());
        int i2 = (i * 31) + (this.name == null ? 0 : this.name.hashCode());
        int i3 = (i2 * 31) + (this.centerLatitude == null ? 0 : this.centerLatitude.hashCode());
        int i4 = (i3 * 31) + (this.centerLongitude == null ? 0 : this.centerLongitude.hashCode());
        int i5 = (i4 * 31) + (this.initialFee == null ? 0 : this.initialFee.hashCode());
        int i6 = (i5 * 31) + (this.priorityLevel == null ? 0 : this.priorityLevel.hashCode());
        int i7 = (i6 * 31) + (this.active == null ? 0 : this.active.hashCode());
        return (i7 * 31) + (this.areaPoints == null ? 0 : this.areaPoints.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Nested points print through their own toString, so each point's multi-line block appears
        // inline within the areaPoints entry.
        sb.append("class PriceListArea {\n  id: ").append(this.id).append("\n  name: ").append(this.name).append("\n  centerLatitude: ").append(this.centerLatitude).append("\n  centerLongitude: ").append(this.centerLongitude).append("\n  initialFee: ").append(this.initialFee).append("\n  priorityLevel: ").append(this.priorityLevel).append("\n  active: ").append(this.active).append("\n  areaPoints: ").append(this.areaPoints).append("\n}\n");
        return sb.toString();
    }
}
