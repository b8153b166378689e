/*
 * Pairs an info string with a list of DriverShift entries under the JSON keys info and items;
 * equals and hashCode combine both fields, treating null as a value of its own.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftCollection implements Serializable {
    @SerializedName("info")
    private String info = null;

    /**
     * Null, not an empty list, when unset; the getter returns the stored list itself, so a caller
     * adding to it changes this object.
     */
    @SerializedName("items")
    private List<DriverShift> items = null;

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
    public List<DriverShift> getItems() {
        return items;
    }

    public void setItems(List<DriverShift> items) {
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
        DriverShiftCollection driverShiftCollection = (DriverShiftCollection) o;
        // List.equals compares element by element in order, so the same shifts in a different
        // order make two collections unequal.
        return (this.info == null ? driverShiftCollection.info == null : this.info.equals(driverShiftCollection.info)) &&
                (this.items == null ? driverShiftCollection.items == null : this.items.equals(driverShiftCollection.items));
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + (info == null ? 0 : info.hashCode());
        hash = 31 * hash + (items == null ? 0 : items.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "class DriverShiftCollection {\n" +
                "  info: " + info + "\n" +
                "  items: " + items + "\n" +
                "}\n";
    }
}
