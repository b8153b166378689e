/*
 * Holds one break record as nine nullable fields whose JSON keys are fixed by the @SerializedName
 * annotations, so Gson reads and writes it by reflection rather than through the accessors. The
 * getters and setters only read and assign a field, with no checks and no link between fields, so
 * any combination of values can be stored. equals, hashCode and toString each walk the same nine
 * fields in declaration order, which keeps equal objects on equal hashes. Instances share no state
 * and are not synchronized.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftBreakReadable implements Serializable {
    /**
     * Starts at -1 rather than null; when Gson builds the object through the implicit no-argument
     * constructor, a JSON body without breakId leaves -1 here.
     */
    @SerializedName("breakId")
    private Integer breakId = -1;

    @SerializedName("driverShiftId")
    private Integer driverShiftId = null;

    /**
     * How the JSON text becomes a Date is decided by the Gson instance doing the parsing, not by
     * this class.
     */
    @SerializedName("startDatetime")
    private java.util.Date startDatetime = null;

    @SerializedName("endDatetime")
    private java.util.Date endDatetime = null;

    /**
     * Kept as received text; nothing here derives it from the start and end dates, so changing
     * either date leaves it unchanged.
     */
    @SerializedName("duration")
    private String duration = null;

    @SerializedName("driver")
    private String driver = null;

    @SerializedName("tmcId")
    private Integer tmcId = null;

    @SerializedName("registerNumber")
    private String registerNumber = null;

    /**
     * Defaults to false, but being a Boolean it can still hold null after a setter call, which
     * equals and hashCode both handle.
     */
    @SerializedName("isAcceptingOrders")
    private Boolean isAcceptingOrders = false;

    /**
     * Get breakId
     *
     * @return breakId
     **/
    @ApiModelProperty(value = "")
    public Integer getBreakId() {
        return breakId;
    }

    public void setBreakId(Integer breakId) {
        this.breakId = breakId;
    }

    /**
     * Get driverShiftId
     *
     * @return driverShiftId
     **/
    @ApiModelProperty(value = "")
    public Integer getDriverShiftId() {
        return driverShiftId;
    }

    public void setDriverShiftId(Integer driverShiftId) {
        this.driverShiftId = driverShiftId;
    }

    /**
     * Get startDatetime
     *
     * @return startDatetime
     **/
    @ApiModelProperty(value = "")
    public java.util.Date getStartDatetime() {
        return startDatetime;
    }

    /**
     * The caller's Date reference is stored, not a copy, so mutating that Date afterwards changes
     * this object's equals and hashCode results.
     */
    public void setStartDatetime(java.util.Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    /**
     * Get endDatetime
     *
     * @return endDatetime
     **/
    @ApiModelProperty(value = "")
    public java.util.Date getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(java.util.Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    /**
     * Get duration
     *
     * @return duration
     **/
    @ApiModelProperty(value = "")
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Get driver
     *
     * @return driver
     **/
    @ApiModelProperty(value = "")
    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * Get tmcId
     *
     * @return tmcId
     **/
    @ApiModelProperty(value = "")
    public Integer getTmcId() {
        return tmcId;
    }

    public void setTmcId(Integer tmcId) {
        this.tmcId = tmcId;
    }

    /**
     * Get registerNumber
     *
     * @return registerNumber
     **/
    @ApiModelProperty(value = "")
    public String getRegisterNumber() {
        return registerNumber;
    }

    public void setRegisterNumber(String registerNumber) {
        this.registerNumber = registerNumber;
    }

    /**
     * Get isAcceptingOrders
     *
     * @return isAcceptingOrders
     **/
    @ApiModelProperty(value = "")
    public Boolean getIsAcceptingOrders() {
        return isAcceptingOrders;
    }

    public void setIsAcceptingOrders(Boolean isAcceptingOrders) {
        this.isAcceptingOrders = isAcceptingOrders;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance is never equal to this one
     * even with matching fields; two null fields count as a match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriverShiftBreakReadable driverShiftBreakReadable = (DriverShiftBreakReadable) o;
        // The && chain stops at the first differing field, checked in declaration order.
        return (this.breakId == null ? driverShiftBreakReadable.breakId == null : this.breakId.equals(driverShiftBreakReadable.breakId)) &&
                (this.driverShiftId == null ? driverShiftBreakReadable.driverShiftId == null : this.driverShiftId.equals(driverShiftBreakReadable.driverShiftId)) &&
                (this.startDatetime == null ? driverShiftBreakReadable.startDatetime == null : this.startDatetime.equals(driverShiftBreakReadable.startDatetime)) &&
                (this.endDatetime == null ? driverShiftBreakReadable.endDatetime == null : this.endDatetime.equals(driverShiftBreakReadable.endDatetime)) &&
                (this.duration == null ? driverShiftBreakReadable.duration == null : this.duration.equals(driverShiftBreakReadable.duration)) &&
                (this.driver == null ? driverShiftBreakReadable.driver == null : this.driver.equals(driverShiftBreakReadable.driver)) &&
                (this.tmcId == null ? driverShiftBreakReadable.tmcId == null : this.tmcId.equals(driverShiftBreakReadable.tmcId)) &&
                (this.registerNumber == null ? driverShiftBreakReadable.registerNumber == null : this.registerNumber.equals(driverShiftBreakReadable.registerNumber)) &&
                (this.isAcceptingOrders == null ? driverShiftBreakReadable.isAcceptingOrders == null : this.isAcceptingOrders.equals(driverShiftBreakReadable.isAcceptingOrders));
    }

    @Override
    public int hashCode() {
        // Seeds with 17 and folds each field in as hash = 31 * hash + fieldHash, with 0 for null;
        // for example a breakId of -1 gives 31 * 17 - 1 = 526 after the first step, and a false
        // isAcceptingOrders adds Boolean's 1237 at the last step, with int overflow wrapping
        // silently.
        int hash = 17;
        hash = 31 * hash + (breakId == null ? 0 : breakId.hashCode());
        hash = 31 * hash + (driverShiftId == null ? 0 : driverShiftId.hashCode());
        hash = 31 * hash + (startDatetime == null ? 0 : startDatetime.hashCode());
        hash = 31 * hash + (endDatetime == null ? 0 : endDatetime.hashCode());
        hash = 31 * hash + (duration == null ? 0 : duration.hashCode());
        hash = 31 * hash + (driver == null ? 0 : driver.hashCode());
        hash = 31 * hash + (tmcId == null ? 0 : tmcId.hashCode());
        hash = 31 * hash + (registerNumber == null ? 0 : registerNumber.hashCode());
        hash = 31 * hash + (isAcceptingOrders == null ? 0 : isAcceptingOrders.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the dates use Date.toString, which formats in
        // the JVM's default time zone rather than in the JSON form.
        return "class DriverShiftBreakReadable {\n" +
                "  breakId: " + breakId + "\n" +
                "  driverShiftId: " + driverShiftId + "\n" +
                "  startDatetime: " + startDatetime + "\n" +
                "  endDatetime: " + endDatetime + "\n" +
                "  duration: " + duration + "\n" +
                "  driver: " + driver + "\n" +
                "  tmcId: " + tmcId + "\n" +
                "  registerNumber: " + registerNumber + "\n" +
                "  isAcceptingOrders: " + isAcceptingOrders + "\n" +
                "}\n";
    }
}
