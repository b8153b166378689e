/*
 * Represents one point of a price list area: its own id, the id of the area it refers back to,
 * float coordinates and an order number, all nullable and filled by Gson from the matching JSON
 * keys. Nothing here ties priceListAreaId to the area that holds the point or checks that
 * orderNumber values are unique. equals and hashCode simply compare all five fields.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class PriceListAreaPoint   implements Serializable {

    @SerializedName("id")
    private Integer id = null;

    @SerializedName("priceListAreaId")
    private Integer priceListAreaId = null;

    @SerializedName("latitude")
    private Float latitude = null;

    @SerializedName("longitude")
    private Float longitude = null;

    /**
     * Equality includes orderNumber, so two points with the same coordinates but different order
     * numbers are unequal. A point's position in the owning area's list is judged separately from
     * this value.
     */
    @SerializedName("orderNumber")
    private Integer orderNumber = null;

    @ApiModelProperty(value = "")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    public Integer getPriceListAreaId() {
        return priceListAreaId;
    }

    public void setPriceListAreaId(Integer priceListAreaId) {
        this.priceListAreaId = priceListAreaId;
    }

    @ApiModelProperty(value = "")
    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    @ApiModelProperty(value = "")
    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    @ApiModelProperty(value = "")
    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PriceListAreaPoint priceListAreaPoint = (PriceListAreaPoint) obj;
        // id and priceListAreaId take part in equality, so the same coordinates read from two
        // different records never compare equal; Float.equals treats NaN as equal to itself.
        return (this.id == null ? priceListAreaPoint.id == null : this.id.equals(priceListAreaPoint.id)) && (this.priceListAreaId == null ? priceListAreaPoint.priceListAreaId == null : this.priceListAreaId.equals(priceListAreaPoint.priceListAreaId)) && (this.latitude == null ? priceListAreaPoint.latitude == null : this.latitude.equals(priceListAreaPoint.latitude)) && (this.longitude == null ? priceListAreaPoint.longitude == null : this.longitude.equals(priceListAreaPoint.longitude)) && (this.orderNumber == null ? priceListAreaPoint.orderNumber == null : this.orderNumber.equals(priceListAreaPoint.orderNumber));
    }

    @Override
    public int hashCode() {
        // With only latitude set, the chain runs 527, then 527 * 31 = 16337, then 16337 * 31 plus
        // the latitude's raw float bits. Two more multiplications by 31 follow, wrapping in int
        // arithmetic.
        int i = (17 * 31) + (this.id == null ? 0 : this.id.hashCode());
        int i2 = (i * 31) + (this.priceListAreaId == null ? 0 : this.priceListAreaId.hashCode());
        int i3 = (i2 * 31) + (this.latitude == null ? 0 : this.latitude.hashCode());
        int i4 = (i3 * 31) + (this.longitude == null ? 0 : this.longitude.hashCode());
        return (i4 * 31) + (this.orderNumber == null ? 0 : this.orderNumber.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceListAreaPoint {\n  id: ").append(this.id).append("\n  priceListAreaId: ").append(this.priceListAreaId).append("\n  latitude: ").append(this.latitude).append("\n  longitude: ").append(this.longitude).append("\n  orderNumber: ").append(this.orderNumber).append("\n}\n");
        return sb.toString();
    }
}
