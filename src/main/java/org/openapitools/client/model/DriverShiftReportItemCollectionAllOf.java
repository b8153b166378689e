/*
 * Holds only a list of DriverShiftReportItem rows under the JSON key items, with no info field,
 * and bases equals, hashCode and toString on that list.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftReportItemCollectionAllOf implements Serializable {
    /**
     * A null list and an empty list are different states here: they differ in equals, and in
     * hashCode they give 527 and 528.
     */
    @SerializedName("items")
    private List<DriverShiftReportItem> items = null;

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
        DriverShiftReportItemCollectionAllOf driverShiftReportItemCollectionAllOf = (DriverShiftReportItemCollectionAllOf) o;
        return (this.items == null ? driverShiftReportItemCollectionAllOf.items == null : this.items.equals(driverShiftReportItemCollectionAllOf.items));
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + (items == null ? 0 : items.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, which for standard lists prints each row's
        // multi-line block in turn.
        return "class DriverShiftReportItemCollectionAllOf {\n" +
                "  items: " + items + "\n" +
                "}\n";
    }
}
