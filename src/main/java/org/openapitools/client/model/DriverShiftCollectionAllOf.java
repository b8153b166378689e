/*
 * Carries only the items list of DriverShift entries, with no info field, and compares, hashes and
 * prints itself on that one list.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class DriverShiftCollectionAllOf implements Serializable {
    /**
     * Null until set; the list reference is kept and returned as is, not copied.
     */
    @SerializedName("items")
    private List<DriverShift> items = null;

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
        DriverShiftCollectionAllOf driverShiftCollectionAllOf = (DriverShiftCollectionAllOf) o;
        return (this.items == null ? driverShiftCollectionAllOf.items == null : this.items.equals(driverShiftCollectionAllOf.items));
    }

    @Override
    public int hashCode() {
        // With items null the result is 31 * 17 + 0 = 527; an empty list instead adds List's hash
        // of 1, giving 528, and equals also tells the two apart.
        int hash = 17;
        hash = 31 * hash + (items == null ? 0 : items.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "class DriverShiftCollectionAllOf {\n" +
                "  items: " + items + "\n" +
                "}\n";
    }
}
