/*
 * Holds one driver shift as the body and reply of the /driverShift posts, with each field bound by
 * its annotation to a JSON key. Callers fill it through setters before a post. id has only a
 * getter, so in the shown code it gets a value only when Gson builds the object from a reply.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A driver shift. The app posts it without id to open the shift; the reply carries the id
 * that breaks, travels and the finish post refer to.
 */
@ApiModel(description = "")
public class DriverShift implements Serializable {
    @SerializedName("id")
    private Integer id = null;

    @SerializedName("driverId")
    private Integer driverId = null;

    @SerializedName("carId")
    private Integer carId = null;

    /**
     * Boxed Float, so an unset reading stays null instead of 0 and can be told apart from a real
     * zero.
     */
    @SerializedName("startKilometers")
    private Float startKilometers = null;

    @SerializedName("endKilometers")
    private Float endKilometers = null;

    @SerializedName("startDatetime")
    private java.util.Date startDatetime = null;

    @SerializedName("endDatetime")
    private java.util.Date endDatetime = null;

    @SerializedName("salaryType")
    private Integer salaryType = null;

    /**
     * Get id
     *
     * @return id
     **/
    @ApiModelProperty(value = "")
    public Integer getId() {
        // Null for any shift the app built itself, because no setter assigns id; a null id passed
        // on to driverShiftIdTravelPost throws on id.toString().
        return id;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public void setCarId(Integer carId) {
        this.carId = carId;
    }

    public void setStartKilometers(Float startKilometers) {
        this.startKilometers = startKilometers;
    }

    public void setEndKilometers(Float endKilometers) {
        this.endKilometers = endKilometers;
    }

    public void setStartDatetime(java.util.Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public void setEndDatetime(java.util.Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    public void setSalaryType(Integer salaryType) {
        this.salaryType = salaryType;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as the text null.
        return "class DriverShift {\n" +
                "  id: " + id + "\n" +
                "  driverId: " + driverId + "\n" +
                "  carId: " + carId + "\n" +
                "  startKilometers: " + startKilometers + "\n" +
                "  endKilometers: " + endKilometers + "\n" +
                "  startDatetime: " + startDatetime + "\n" +
                "  endDatetime: " + endDatetime + "\n" +
                "  salaryType: " + salaryType + "\n" +
                "}\n";
    }
}
