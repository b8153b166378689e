/*
 * Pairs an info string with a list of DriverShiftReportItem rows, both read from and written to
 * JSON under info and items. equals and hashCode go into the list, and through it into each row's
 * own equals and hashCode.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftReportItemCollection implements Serializable {
    @SerializedName("info")
    private String info = null;

    /**
     * Null until set, so callers must check before iterating; the getter hands out the stored list
     * without copying.
     */
    @SerializedName("items")
    private List<DriverShiftReportItem> items = null;

    /**
     * Get info
     *
     * @return info
     **/
    @ApiModelProperty(value = "")
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Get items
     *
     * @return items
     **/
    @ApiModelProperty(value = "")
    public List<DriverShiftReportItem> getItems() {
        return items;
    }

    public void setItems(List<DriverShiftReportItem> items) {
        this.items = items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriverShiftReportItemCollection driverShiftReportItemCollection = (DriverShiftReportItemCollection) o;
        // Items match only when both are null or List.equals holds, which compares row by row in
        // order.
        return (this.info == null ? driverShiftReportItemCollection.info == null : this.info.equals(driverShiftReportItemCollection.info)) &&
                (this.items == null ? driverShiftReportItemCollection.items == null : this.items.equals(driverShiftReportItemCollection.items));
    }

    @Override
    public int hashCode() {
        // With both fields null the result is 31 * (31 * 17) = 16337; any change to a row's fields
        // changes this value too.
        int hash = 17;
        hash = 31 * hash + (info == null ? 0 : info.hashCode());
        hash = 31 * hash + (items == null ? 0 : items.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "class DriverShiftReportItemCollection {\n" +
                "  info: " + info + "\n" +
                "  items: " + items + "\n" +
                "}\n";
    }
}
