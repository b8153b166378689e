/*
 * Wraps a list of PriceEstimate results together with a free-text info string, each mapped by Gson
 * to the key in its SerializedName. The list is stored and returned as the same reference, so a
 * caller that adds to the result of getItems changes this object. equals, hashCode and toString
 * each cover both fields.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")

public class PriceEstimationCollection implements Serializable {

    @SerializedName("info")
    private String info = null;

    /**
     * Null until set, so a missing list and an empty list are different states. equals treats null
     * as equal only to null, while an empty list equals any other empty List.
     */
    @SerializedName("items")
    private List<PriceEstimate> items = null;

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
        PriceEstimationCollection priceEstimationCollection = (PriceEstimationCollection) o;
        return (this.info == null ? priceEstimationCollection.info == null : this.info.equals(priceEstimationCollection.info)) &&
                (this.items == null ? priceEstimationCollection.items == null : this.items.equals(priceEstimationCollection.items));
    }

    @Override
    public int hashCode() {
        // With both fields null the hash is 31*(31*17+0)+0 = 16337. A non-null list contributes
        // List.hashCode, which depends on every element's hashCode.
        int result = 17;
        result = 31 * result + (info == null ? 0 : this.info.hashCode());
        result = 31 * result + (items == null ? 0 : this.items.hashCode());
        return result;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimationCollection {\n");
        sb.append("  info: ").append(info).append("\n");
        sb.append("  items: ").append(items).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
