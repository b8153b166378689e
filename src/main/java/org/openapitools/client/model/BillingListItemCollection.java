/*
 * Wraps a page of BillingListItem results: an info string and the list of items, mapped by Gson
 * under "info" and "items". equals and hashCode compare both fields null-safely, and toString
 * nests the list's text.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * BillingListItemCollection
 */
@ApiModel(description = "")
public class BillingListItemCollection implements Serializable {
  @SerializedName("info")
  private String info = null;

  @SerializedName("items")
  private List<BillingListItem> items = null;

  @ApiModelProperty(value = "")
  public String getInfo() {
    return info;
  }
  public void setInfo(String info) {
    this.info = info;
  }

  @ApiModelProperty(value = "")
  public List<BillingListItem> getItems() {
    return items;
  }
  /**
   * The list passed in is stored as is, with no copy, so the caller's later edits change this
   * object's equality and hash.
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
    BillingListItemCollection billingListItemCollection = (BillingListItemCollection) o;
    // List equality checks elements pairwise in order with BillingListItem.equals, so reordering
    // items makes two otherwise identical collections unequal.
    return (this.info == null ? billingListItemCollection.info == null : this.info.equals(billingListItemCollection.info)) &&
        (this.items == null ? billingListItemCollection.items == null : this.items.equals(billingListItemCollection.items));
  }

  @Override
  public int hashCode() {
    int hash = 17;
    final int multiplier = 31;
    // With both fields null this yields (17 * 31) * 31 = 16337, the same as any other two-field
    // model here with nulls.
    hash = hash * multiplier + (this.info == null ? 0 : this.info.hashCode());
    hash = hash * multiplier + (this.items == null ? 0 : this.items.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BillingListItemCollection {\n");
    
    sb.append("  info: ").append(info).append("\n");
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
