/*
 * Holds the income figures of a shift as five nullable Float values that Gson maps to and from the
 * JSON keys named in @SerializedName. Nothing is calculated or validated here: per-hour,
 * per-kilometre and percentage values are stored exactly as set, and nothing checks how gross
 * relates to net. DriverShiftSummary reaches this object through its income field and uses the
 * equals, hashCode and toString defined here when it compares, hashes or prints itself.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftSummaryIncome implements Serializable {
  
  /**
   * Using boxed Float instead of float lets a missing value stay null rather than reading as 0.
   * Getters can therefore return null, and unboxing that null into a float throws
   * NullPointerException.
   */
  @SerializedName("totalIncomeGross")
  private Float totalIncomeGross = null;

  @SerializedName("totalIncomeNet")
  private Float totalIncomeNet = null;

  @SerializedName("incomePerHour")
  private Float incomePerHour = null;

  @SerializedName("incomePerKilometer")
  private Float incomePerKilometer = null;

  @SerializedName("efficiencyPercentage")
  private Float efficiencyPercentage = null;

   /**
   * Get totalIncomeGross
   * @return totalIncomeGross
  **/
  @ApiModelProperty(value = "")
  public Float getTotalIncomeGross() {
    return totalIncomeGross;
  }

  public void setTotalIncomeGross(Float totalIncomeGross) {
    this.totalIncomeGross = totalIncomeGross;
  }

   /**
   * Get totalIncomeNet
   * @return totalIncomeNet
  **/
  @ApiModelProperty(value = "")
  public Float getTotalIncomeNet() {
    return totalIncomeNet;
  }

  public void setTotalIncomeNet(Float totalIncomeNet) {
    this.totalIncomeNet = totalIncomeNet;
  }

   /**
   * Get incomePerHour
   * @return incomePerHour
  **/
  @ApiModelProperty(value = "")
  public Float getIncomePerHour() {
    return incomePerHour;
  }

  public void setIncomePerHour(Float incomePerHour) {
    this.incomePerHour = incomePerHour;
  }

   /**
   * Get incomePerKilometer
   * @return incomePerKilometer
  **/
  @ApiModelProperty(value = "")
  public Float getIncomePerKilometer() {
    return incomePerKilometer;
  }

  public void setIncomePerKilometer(Float incomePerKilometer) {
    this.incomePerKilometer = incomePerKilometer;
  }

   /**
   * Get efficiencyPercentage
   * @return efficiencyPercentage
  **/
  @ApiModelProperty(value = "")
  public Float getEfficiencyPercentage() {
    return efficiencyPercentage;
  }

  public void setEfficiencyPercentage(Float efficiencyPercentage) {
    this.efficiencyPercentage = efficiencyPercentage;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftSummaryIncome driverShiftSummaryIncome = (DriverShiftSummaryIncome) o;
    // Fields are matched null-safely in declaration order. Float.equals compares bit patterns, so
    // NaN matches NaN, 0.0f does not match -0.0f, and values that differ only in their last bit
    // are unequal.
    return (this.totalIncomeGross == null ? driverShiftSummaryIncome.totalIncomeGross == null : this.totalIncomeGross.equals(driverShiftSummaryIncome.totalIncomeGross)) &&
        (this.totalIncomeNet == null ? driverShiftSummaryIncome.totalIncomeNet == null : this.totalIncomeNet.equals(driverShiftSummaryIncome.totalIncomeNet)) &&
        (this.incomePerHour == null ? driverShiftSummaryIncome.incomePerHour == null : this.incomePerHour.equals(driverShiftSummaryIncome.incomePerHour)) &&
        (this.incomePerKilometer == null ? driverShiftSummaryIncome.incomePerKilometer == null : this.incomePerKilometer.equals(driverShiftSummaryIncome.incomePerKilometer)) &&
        (this.efficiencyPercentage == null ? driverShiftSummaryIncome.efficiencyPercentage == null : this.efficiencyPercentage.equals(driverShiftSummaryIncome.efficiencyPercentage));
  }

  @Override
  public int hashCode() {
      // Uses the same 17 and 31 scheme as the other models, with null contributing 0. With every
      // field null the result is 17 times 31 to the fifth power, which is 486695567. Setting only
      // efficiencyPercentage to 0.0f gives the same hash, because Float.hashCode of 0.0f is also
      // 0, yet equals still tells the two objects apart.
      int result = 17;
    result = 31 * result + (totalIncomeGross == null ? 0 : this.totalIncomeGross.hashCode());
    result = 31 * result + (totalIncomeNet == null ? 0 : this.totalIncomeNet.hashCode());
    result = 31 * result + (incomePerHour == null ? 0 : this.incomePerHour.hashCode());
    result = 31 * result + (incomePerKilometer == null ? 0 : this.incomePerKilometer.hashCode());
    result = 31 * result + (efficiencyPercentage == null ? 0 : this.efficiencyPercentage.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftSummaryIncome {\n");
    
    // A null figure prints as null, so this output distinguishes an unset value from 0.0.
    sb.append("  totalIncomeGross: ").append(totalIncomeGross).append("\n");
    sb.append("  totalIncomeNet: ").append(totalIncomeNet).append("\n");
    sb.append("  incomePerHour: ").append(incomePerHour).append("\n");
    sb.append("  incomePerKilometer: ").append(incomePerKilometer).append("\n");
    sb.append("  efficiencyPercentage: ").append(efficiencyPercentage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
