/*
 * Wraps just a nullable list of PriceListArea items for Gson under the JSON key items, with value
 * equality and hashing over that list.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class PriceListAreaCollectionAllOf   implements Serializable {

    @SerializedName("items")
    private List<PriceListArea> items = null;

    @ApiModelProperty(value = "")
    public List<PriceListArea> getItems() {
        return items;
    }

    public void setItems(List<PriceListArea> items) {
        this.items = items;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // The cast is repeated inline rather than held in a local, and it cannot fail because the
        // getClass check above has already matched the exact class.
        return (this.items == null ? ((PriceListAreaCollectionAllOf) obj).items == null : this.items.equals(((PriceListAreaCollectionAllOf) obj).items));
    }

    @Override
    public int hashCode() {
        // A null list hashes to 527, and an empty list to 528, since an empty List hashes to 1.
        return (17 * 31) + (this.items == null ? 0 : this.items.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceListAreaCollectionAllOf {\n  items: ").append(this.items).append("\n}\n");
        return sb.toString();
    }
}
