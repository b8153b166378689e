package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * The vehicle checklist of a driver shift, posted to /driverShift/{id}/checklist; it names
 * the shift it belongs to.
 */
@ApiModel(description = "")
public class Checklist implements Serializable {
    @SerializedName("driverShiftId")
    private Integer driverShiftId = null;

    public void setDriverShiftId(Integer driverShiftId) {
        this.driverShiftId = driverShiftId;
    }
}
