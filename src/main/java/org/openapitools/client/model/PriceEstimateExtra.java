/*
 * Holds an optional description and an integer amount that Gson maps to the JSON keys description
 * and amount. It serves as the extra field inside a price estimate. equals, hashCode and toString
 * all use both fields, so they stay consistent with each other.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

@ApiModel(description = "")
public class PriceEstimateExtra implements Serializable {
  @SerializedName("description")
  private String description = null;

  /**
   * Boxed Integer, so a missing amount stays null rather than becoming 0.
   */
  @SerializedName("amount")
  private Integer amount = null;

  /**
   * Get description
   * @return description
  **/
  @ApiModelProperty(value = "")
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Get amount
   * @return amount
  **/
  @ApiModelProperty(value = "")
  public Integer getAmount() {
    return amount;
  }

  public void setAmount(Integer amount) {
    this.amount = amount;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass is compared rather than using instanceof, so an instance of a subclass never equals
    // this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PriceEstimateExtra priceEstimateExtra = (PriceEstimateExtra) o;
    // Objects.equals treats two null descriptions, or two null amounts, as equal.
    return Objects.equals(this.description, priceEstimateExtra.description) &&
        Objects.equals(this.amount, priceEstimateExtra.amount);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // With both fields null the result is 31 * 17 + 0 = 527, then 31 * 527 + 0 = 16337.
    result = 31 * result + Objects.hashCode(description);
    result = 31 * result + Objects.hashCode(amount);
    return result;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PriceEstimateExtra {\n");
    
    // A null field prints as the text null.
    sb.append("  description: ").append(description).append("\n");
    sb.append("  amount: ").append(amount).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
