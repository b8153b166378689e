/*
 * Describes one shift row: numeric ids for the row, car and driver, start and end dates, and a
 * nested DriverShiftSummaryIncome object. Gson fills the fields by their @SerializedName keys, and
 * the accessors only read or assign with no checks, so the end date may precede the start or be
 * null. equals, hashCode and toString walk all six fields in declaration order, handing the income
 * field to that class's own methods.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftReportItem implements Serializable {
    @SerializedName("id")
    private Integer id = null;

    @SerializedName("carId")
    private Integer carId = null;

    @SerializedName("driverId")
    private Integer driverId = null;

    @SerializedName("startDatetime")
    private java.util.Date startDatetime = null;

    @SerializedName("endDatetime")
    private java.util.Date endDatetime = null;

    /**
     * Holds a reference to the nested object, so equality and hashing of this row depend on
     * whatever equals and hashCode that class provides.
     */
    @SerializedName("income")
    private DriverShiftSummaryIncome income = null;

    /**
     * Get id
     *
     * @return id
     **/
    @ApiModelProperty(value = "")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Get carId
     *
     * @return carId
     **/
    @ApiModelProperty(value = "")
    public Integer getCarId() {
        return carId;
    }

    public void setCarId(Integer carId) {
        this.carId = carId;
    }

    /**
     * Get driverId
     *
     * @return driverId
     **/
    @ApiModelProperty(value = "")
    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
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
     * The Date passed in is stored without copying, so later changes to it through the caller also
     * change this row's hash.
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
     * Get income
     *
     * @return income
     **/
    @ApiModelProperty(value = "")
    public DriverShiftSummaryIncome getIncome() {
        return income;
    }

    public void setIncome(DriverShiftSummaryIncome income) {
        this.income = income;
    }

    /**
     * An exact class match is required, so subclasses never compare equal; a field matches when
     * both sides are null or its equals returns true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriverShiftReportItem driverShiftReportItem = (DriverShiftReportItem) o;
        return (this.id == null ? driverShiftReportItem.id == null : this.id.equals(driverShiftReportItem.id)) &&
                (this.carId == null ? driverShiftReportItem.carId == null : this.carId.equals(driverShiftReportItem.carId)) &&
                (this.driverId == null ? driverShiftReportItem.driverId == null : this.driverId.equals(driverShiftReportItem.driverId)) &&
                (this.startDatetime == null ? driverShiftReportItem.startDatetime == null : this.startDatetime.equals(driverShiftReportItem.startDatetime)) &&
                (this.endDatetime == null ? driverShiftReportItem.endDatetime == null : this.endDatetime.equals(driverShiftReportItem.endDatetime)) &&
                (this.income == null ? driverShiftReportItem.income == null : this.income.equals(driverShiftReportItem.income));
    }

    @Override
    public int hashCode() {
        // Each step is hash = 31 * hash + fieldHash with 0 for null; with all six fields null the
        // chain runs 17, 527, 16337, 506447, 15699857, 486695567 and then wraps to -2092306607,
        // since int multiplication overflows silently.
        int hash = 17;
        hash = 31 * hash + (id == null ? 0 : id.hashCode());
        hash = 31 * hash + (carId == null ? 0 : carId.hashCode());
        hash = 31 * hash + (driverId == null ? 0 : driverId.hashCode());
        hash = 31 * hash + (startDatetime == null ? 0 : startDatetime.hashCode());
        hash = 31 * hash + (endDatetime == null ? 0 : endDatetime.hashCode());
        hash = 31 * hash + (income == null ? 0 : income.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // Null fields print as null, and the income line inserts that object's own toString output
        // without extra indentation.
        return "class DriverShiftReportItem {\n" +
                "  id: " + id + "\n" +
                "  carId: " + carId + "\n" +
                "  driverId: " + driverId + "\n" +
                "  startDatetime: " + startDatetime + "\n" +
                "  endDatetime: " + endDatetime + "\n" +
                "  income: " + income + "\n" +
                "}\n";
    }
}
