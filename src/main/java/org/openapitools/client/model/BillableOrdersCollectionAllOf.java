/*
 * Carries only the "items" list of BillableOrder values for Gson. Equality and hashing depend on
 * that list alone, and toString prints it inside a labelled block.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * BillableOrdersCollectionAllOf
 */
@ApiModel(description = "")
public class BillableOrdersCollectionAllOf implements Serializable {
  @SerializedName("items")
  private List<BillableOrder> items = null;

  @ApiModelProperty(value = "")
  public List<BillableOrder> getItems() {
    return items;
  }
  /**
   * Keeps a reference to the caller's list rather than a copy, so mutating that list afterwards
   * changes this object's state.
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
    BillableOrdersCollectionAllOf billableOrdersCollectionAllOf = (BillableOrdersCollectionAllOf) o;
    // A null list equals only another null list; an empty list is not equal to null.
    return (this.items == null ? billableOrdersCollectionAllOf.items == null : this.items.equals(billableOrdersCollectionAllOf.items));
  }

  @Override
  public int hashCode() {
    // A null list gives 17 * 31 + 0 = 527; otherwise the result is 527 plus the list's
    // element-based hash.
    int hash = 17;
    final int multiplier = 31;
    hash = hash * multiplier + (this.items == null ? 0 : this.items.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillableOrdersCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
