/*
 * Carries only the "items" list of BillingListItem values for Gson. equals and hashCode depend
 * solely on that list, and toString wraps the list's own text in a labelled block.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * BillingListItemCollectionAllOf
 */
@ApiModel(description = "")
public class BillingListItemCollectionAllOf implements Serializable {
  @SerializedName("items")
  private List<BillingListItem> items = null;

  @ApiModelProperty(value = "")
  public List<BillingListItem> getItems() {
    return items;
  }
  /**
   * Holds the caller's list reference directly, so outside mutation of it is visible through
   * getItems and in equals and hashCode.
   */
  public void setItems(List<BillingListItem> items) {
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
    BillingListItemCollectionAllOf billingListItemCollectionAllOf = (BillingListItemCollectionAllOf) o;
    // null matches only null here, so an empty list and a missing list are treated as different.
    return (this.items == null ? billingListItemCollectionAllOf.items == null : this.items.equals(billingListItemCollectionAllOf.items));
  }

  @Override
  public int hashCode() {
    // A null list hashes to 17 * 31 = 527; a non-null list adds its own element-based hash to
    // that.
    int hash = 17;
    final int multiplier = 31;
    hash = hash * multiplier + (this.items == null ? 0 : this.items.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillingListItemCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
