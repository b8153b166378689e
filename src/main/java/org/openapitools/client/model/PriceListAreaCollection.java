/*
 * Pairs an info string with a list of PriceListArea items as a Gson bean, and compares, hashes and
 * prints both fields with null checks.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel(description = "")
public class PriceListAreaCollection   implements Serializable {

    @SerializedName("info")
    private String info = null;

    @SerializedName("items")
    private List<PriceListArea> items = null;

    @ApiModelProperty(value = "")
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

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
        PriceListAreaCollection priceListAreaCollection = (PriceListAreaCollection) obj;
        // Two collections are equal only when info matches and the item lists hold equal areas in
        // the same order. That check in turn compares every field of every area and of each area's
        // points.
        return (this.info == null ? priceListAreaCollection.info == null : this.info.equals(priceListAreaCollection.info)) && (this.items == null ? priceListAreaCollection.items == null : this.items.equals(priceListAreaCollection.items));
    }

    @Override
    public int hashCode() {
        int i = (17 * 31) + (this.info == null ? 0 : this.info.hashCode());
        // With both fields null the hash is 527 * 31 = 16337. With info null and an empty list it
        // is 16337 + 1 = 16338, since an empty List hashes to 1.
        return (i * 31) + (this.items == null ? 0 : this.items.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceListAreaCollection {\n  info: ").append(this.info).append("\n  items: ").append(this.items).append("\n}\n");
        return sb.toString();
    }
}
