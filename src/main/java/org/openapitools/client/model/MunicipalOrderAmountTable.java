package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A municipal customer's trips this month and next: ordered, driven and still allowed.
 */
@ApiModel(description = "")
public class MunicipalOrderAmountTable implements Serializable {
    @SerializedName("thisMonthOrdered")
    private Integer thisMonthOrdered = null;

    @SerializedName("nextMonthOrdered")
    private Integer nextMonthOrdered = null;

    @SerializedName("thisMonthDriven")
    private Integer thisMonthDriven = null;

    @SerializedName("thisMonthRemains")
    private Integer thisMonthRemains = null;

    @SerializedName("nextMonthRemains")
    private Integer nextMonthRemains = null;

    /**
     * Get thisMonthOrdered
     *
     * @return thisMonthOrdered
     **/
    @ApiModelProperty(value = "")
    public Integer getThisMonthOrdered() {
        return thisMonthOrdered;
    }

    /**
     * Get nextMonthOrdered
     *
     * @return nextMonthOrdered
     **/
    @ApiModelProperty(value = "")
    public Integer getNextMonthOrdered() {
        return nextMonthOrdered;
    }

    /**
     * Get thisMonthDriven
     *
     * @return thisMonthDriven
     **/
    @ApiModelProperty(value = "")
    public Integer getThisMonthDriven() {
        return thisMonthDriven;
    }

    /**
     * Get thisMonthRemains
     *
     * @return thisMonthRemains
     **/
    @ApiModelProperty(value = "")
    public Integer getThisMonthRemains() {
        return thisMonthRemains;
    }

    /**
     * Get nextMonthRemains
     *
     * @return nextMonthRemains
     **/
    @ApiModelProperty(value = "")
    public Integer getNextMonthRemains() {
        return nextMonthRemains;
    }
}
