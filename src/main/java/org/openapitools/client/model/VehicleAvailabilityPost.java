/*
 * Carries the body of the next-availability post, with each field bound by its annotation to a
 * JSON key; the two setters fill it, and the reply is parsed back into the same type.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * When a vehicle expects to be free again.
 */
@ApiModel(description = "")
public class VehicleAvailabilityPost implements Serializable {
    @SerializedName("estimatedTime")
    private java.util.Date estimatedTime = null;

    @SerializedName("vehicleId")
    private Integer vehicleId = null;

    public void setEstimatedTime(java.util.Date estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }
}
