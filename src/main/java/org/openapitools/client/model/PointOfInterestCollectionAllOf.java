/*
 * Holds the list of points of interest that Gson reads from and writes to the JSON key "items".
 * equals, hashCode and toString all depend on that one field. The setter stores the caller's list
 * reference and the getter hands the same reference back, so edits to that list change this
 * object.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "")
public class PointOfInterestCollectionAllOf implements Serializable {
  @SerializedName("items")
  private List<PointOfInterest> items = null;

  /**
   * Get items
   * @return items
  **/
  @ApiModelProperty(value = "")
  public List<PointOfInterest> getItems() {
    return items;
  }

  public void setItems(List<PointOfInterest> items) {
    this.items = items;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass is compared rather than using instanceof, so an instance of a subclass is never
    // equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PointOfInterestCollectionAllOf pointOfInterestCollectionAllOf = (PointOfInterestCollectionAllOf) o;
    return Objects.equals(this.items, pointOfInterestCollectionAllOf.items);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // With items null, Objects.hashCode gives 0, so the result is 31 * 17 + 0 = 527; a non-null
    // list adds its element-based hash instead.
    result = 31 * result + Objects.hashCode(items);
    return result;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PointOfInterestCollectionAllOf {\n");
    
    sb.append("  items: ").append(items).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
