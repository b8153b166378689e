/*
 * Wraps a page of BillableOrder results: a free-form info string plus the item list. Both are
 * mapped by Gson under the keys "info" and "items", and both take part in equals, hashCode and
 * toString.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * BillableOrdersCollection
 */
@ApiModel(description = "")
public class BillableOrdersCollection implements Serializable {
  @SerializedName("info")
  private String info = null;

  @SerializedName("items")
  private List<BillableOrder> items = null;

  @ApiModelProperty(value = "")
  public String getInfo() {
    return info;
  }
  public void setInfo(String info) {
    this.info = info;
  }

  @ApiModelProperty(value = "")
  public List<BillableOrder> getItems() {
    return items;
  }
  /**
   * Stores the caller's list itself, so later changes to that list show up here and shift equals
   * and hashCode.
   */
  public void setItems(List<BillableOrder> items) {
    this.items = items;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BillableOrdersCollection billableOrdersCollection = (BillableOrdersCollection) o;
    // List equality is element-by-element in order using BillableOrder.equals, so the same orders
    // in a different order make two collections unequal.
    return (this.info == null ? billableOrdersCollection.info == null : this.info.equals(billableOrdersCollection.info)) &&
        (this.items == null ? billableOrdersCollection.items == null : this.items.equals(billableOrdersCollection.items));
  }

  @Override
  public int hashCode() {
    // With both fields null the result is (17 * 31 + 0) * 31 + 0 = 16337.
    int hash = 17;
    final int multiplier = 31;
    hash = hash * multiplier + (this.info == null ? 0 : this.info.hashCode());
    hash = hash * multiplier + (this.items == null ? 0 : this.items.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillableOrdersCollection {\n");
    
    sb.append("  info: ").append(info).append("\n");
    // The list's own toString supplies this line, so each nested BillableOrder's multi-line block
    // appears inline here.
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
