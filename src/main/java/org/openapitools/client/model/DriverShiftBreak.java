package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A break of a driver shift. Posted without breakId to start it; the reply, with breakId,
 * is posted back with endDatetime to end it.
 */
@ApiModel(description = "")
public class DriverShiftBreak implements Serializable {
    @SerializedName("breakId")
    private Integer breakId = null;

    @SerializedName("driverShiftId")
    private Integer driverShiftId = null;

    @SerializedName("startDatetime")
    private java.util.Date startDatetime = null;

    @SerializedName("endDatetime")
    private java.util.Date endDatetime = null;

    @SerializedName("isAcceptingOrders")
    private Boolean isAcceptingOrders = null;

    /**
     * Get breakId
     *
     * @return breakId
     **/
    @ApiModelProperty(value = "")
    public Integer getBreakId() {
        return breakId;
    }

    public void setDriverShiftId(Integer driverShiftId) {
        this.driverShiftId = driverShiftId;
    }

    public void setStartDatetime(java.util.Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public void setEndDatetime(java.util.Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    public void setIsAcceptingOrders(Boolean isAcceptingOrders) {
        this.isAcceptingOrders = isAcceptingOrders;
    }
}
