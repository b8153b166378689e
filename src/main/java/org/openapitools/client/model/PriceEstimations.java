/*
 * Holds a trip's price, duration and distance as a Gson-mapped bean. Each field is bound to the
 * JSON key named in its @SerializedName, so renaming a Java field leaves the wire format
 * unchanged, while changing a key breaks it. All three values are nullable boxed types that start
 * as null. equals, hashCode and toString each read all three fields, so any field added later must
 * be added to all three to keep equal objects hashing alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "Price and duration of trip")
public class PriceEstimations   implements Serializable {

    @SerializedName("price")
    private Float price = null;

    @SerializedName("duration")
    private Integer duration = null;

    @SerializedName("distance")
    private Float distance = null;

    @ApiModelProperty(value = "Without added surgepricing ie. modified by 1.0")
    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    @ApiModelProperty(value = "The duration of the trip in seconds")
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @ApiModelProperty(value = "How long the travel is, in meters")
    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PriceEstimations priceEstimations = (PriceEstimations) obj;
        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ; a
        // null field matches only null.
        return (this.price == null ? priceEstimations.price == null : this.price.equals(priceEstimations.price)) && (this.duration == null ? priceEstimations.duration == null : this.duration.equals(priceEstimations.duration)) && (this.distance == null ? priceEstimations.distance == null : this.distance.equals(priceEstimations.distance));
    }

    @Override
    public int hashCode() {
        // With every field null the result is 527 * 31 * 31 = 506447; int overflow wraps silently,
        // which does no harm to a hash.
        int i = (17 * 31) + (this.price == null ? 0 : this.price.hashCode());
        int i2 = (i * 31) + (this.duration == null ? 0 : this.duration.hashCode());
        return (i2 * 31) + (this.distance == null ? 0 : this.distance.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimations {\n  price: ").append(this.price).append("\n  duration: ").append(this.duration).append("\n  distance: ").append(this.distance).append("\n}\n");
        return sb.toString();
    }
}
