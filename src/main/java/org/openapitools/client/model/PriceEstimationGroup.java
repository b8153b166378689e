/*
 * Holds grouped price estimates for one trip: a duration, a distance and a list of per-class
 * entries, each read from the JSON key given in SerializedName. All three fields start null and
 * accept any value through their setters, including null. equals, hashCode and toString treat the
 * fields in the same order, and the classes list hands element comparison and output to
 * PriceEstimationGroupClass.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Grouped price estimatiosn by class
 */
@ApiModel(description = "Grouped price estimatiosn by class")

public class PriceEstimationGroup implements Serializable {

    @SerializedName("duration")
    private Integer duration = null;

    /**
     * Stored as a Float, and nothing rounds or checks the value.
     */
    @SerializedName("distance")
    private Float distance = null;

    @SerializedName("classes")
    private List<PriceEstimationGroupClass> classes = null;

    /**
     * The duration of the trip in seconds
     *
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
     *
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
     * Get classes
     *
     * @return classes
     **/
    @ApiModelProperty(value = "")
    public List<PriceEstimationGroupClass> getClasses() {
        return classes;
    }

    public void setClasses(List<PriceEstimationGroupClass> classes) {
        this.classes = classes;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PriceEstimationGroup priceEstimationGroup = (PriceEstimationGroup) o;
        // Distance is compared through Float.equals, which matches exact bit patterns, so 0.0f and
        // -0.0f differ while two NaN values count as equal.
        return (this.duration == null ? priceEstimationGroup.duration == null : this.duration.equals(priceEstimationGroup.duration)) &&
                (this.distance == null ? priceEstimationGroup.distance == null : this.distance.equals(priceEstimationGroup.distance)) &&
                (this.classes == null ? priceEstimationGroup.classes == null : this.classes.equals(priceEstimationGroup.classes));
    }

    @Override
    public int hashCode() {
        // For duration 600 with distance and classes null: 31*17+600 = 1127, then 1127*31+0 =
        // 34937, then 34937*31+0 = 1083047.
        int result = 17;
        result = 31 * result + (duration == null ? 0 : this.duration.hashCode());
        result = 31 * result + (distance == null ? 0 : this.distance.hashCode());
        result = 31 * result + (classes == null ? 0 : this.classes.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // The classes list prints through List.toString, so each element's multi-line text appears
        // between brackets and commas.
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimationGroup {\n");
        sb.append("  duration: ").append(duration).append("\n");
        sb.append("  distance: ").append(distance).append("\n");
        sb.append("  classes: ").append(classes).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
