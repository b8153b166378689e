/*
 * Holds just a list of PriceEstimate results under the items key, with equals, hashCode and
 * toString built on that one field.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * PriceEstimationCollectionAllOf
 */
@ApiModel(description = "")

public class PriceEstimationCollectionAllOf implements Serializable {

    @SerializedName("items")
    private List<PriceEstimate> items = null;

    /**
     * Get items
     *
     * @return items
     **/
    @ApiModelProperty(value = "")
    public List<PriceEstimate> getItems() {
        return items;
    }

    public void setItems(List<PriceEstimate> items) {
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
        PriceEstimationCollectionAllOf priceEstimationCollectionAllOf = (PriceEstimationCollectionAllOf) o;
        // Null items match only null items. Otherwise List.equals compares the lists element by
        // element, in order.
        return (this.items == null ? priceEstimationCollectionAllOf.items == null : this.items.equals(priceEstimationCollectionAllOf.items));
    }

    @Override
    public int hashCode() {
        // With items null the hash is 31*17+0 = 527.
        int result = 17;
        result = 31 * result + (items == null ? 0 : this.items.hashCode());
        return result;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimationCollectionAllOf {\n");
        // A null list prints as null. A non-null list prints through its own toString, which calls
        // each PriceEstimate's toString.
        sb.append("  items: ").append(items).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
