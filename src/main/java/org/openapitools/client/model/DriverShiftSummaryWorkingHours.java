/*
 * Holds the working-time breakdown of a shift: three durations kept as String and two percentages
 * kept as Float, mapped by Gson to the JSON keys named in @SerializedName. The durations are never
 * parsed, so their format is whatever the JSON carried. Nothing checks that profitableTime and
 * breaksTime fit inside totalTime, or that the percentages agree with them. DriverShiftSummary
 * holds one of these in its workingHours field and calls this class's equals, hashCode and
 * toString from its own.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftSummaryWorkingHours implements Serializable {
  
  /**
   * Because durations are plain strings, two that mean the same length of time but are written
   * differently compare unequal and hash differently.
   */
  @SerializedName("totalTime")
  private String totalTime = null;

  @SerializedName("profitableTime")
  private String profitableTime = null;

  @SerializedName("profitablePercentage")
  private Float profitablePercentage = null;

  @SerializedName("breaksTime")
  private String breaksTime = null;

  @SerializedName("breaksPercentage")
  private Float breaksPercentage = null;

   /**
   * Get totalTime
   * @return totalTime
  **/
  @ApiModelProperty(value = "")
  public String getTotalTime() {
    return totalTime;
  }

  public void setTotalTime(String totalTime) {
    this.totalTime = totalTime;
  }

   /**
   * Get profitableTime
   * @return profitableTime
  **/
  @ApiModelProperty(value = "")
  public String getProfitableTime() {
    return profitableTime;
  }

  public void setProfitableTime(String profitableTime) {
    this.profitableTime = profitableTime;
  }

   /**
   * Get profitablePercentage
   * @return profitablePercentage
  **/
  @ApiModelProperty(value = "")
  public Float getProfitablePercentage() {
    return profitablePercentage;
  }

  public void setProfitablePercentage(Float profitablePercentage) {
    this.profitablePercentage = profitablePercentage;
  }

   /**
   * Get breaksTime
   * @return breaksTime
  **/
  @ApiModelProperty(value = "")
  public String getBreaksTime() {
    return breaksTime;
  }

  public void setBreaksTime(String breaksTime) {
    this.breaksTime = breaksTime;
  }

   /**
   * Get breaksPercentage
   * @return breaksPercentage
  **/
  @ApiModelProperty(value = "")
  public Float getBreaksPercentage() {
    return breaksPercentage;
  }

  public void setBreaksPercentage(Float breaksPercentage) {
    this.breaksPercentage = breaksPercentage;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requiring an exact class match keeps equals symmetric, since a subclass instance never
    // compares equal to an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftSummaryWorkingHours driverShiftSummaryWorkingHours = (DriverShiftSummaryWorkingHours) o;
    // String fields compare by text and Float fields by bit pattern, each null-safely, so a single
    // field that is null on one side and set on the other makes the whole result false.
    return (this.totalTime == null ? driverShiftSummaryWorkingHours.totalTime == null : this.totalTime.equals(driverShiftSummaryWorkingHours.totalTime)) &&
        (this.profitableTime == null ? driverShiftSummaryWorkingHours.profitableTime == null : this.profitableTime.equals(driverShiftSummaryWorkingHours.profitableTime)) &&
        (this.profitablePercentage == null ? driverShiftSummaryWorkingHours.profitablePercentage == null : this.profitablePercentage.equals(driverShiftSummaryWorkingHours.profitablePercentage)) &&
        (this.breaksTime == null ? driverShiftSummaryWorkingHours.breaksTime == null : this.breaksTime.equals(driverShiftSummaryWorkingHours.breaksTime)) &&
        (this.breaksPercentage == null ? driverShiftSummaryWorkingHours.breaksPercentage == null : this.breaksPercentage.equals(driverShiftSummaryWorkingHours.breaksPercentage));
  }

  @Override
  public int hashCode() {
      // Fields are folded in with 31 as the multiplier, in the same order as equals, and a null
      // field adds 0. With all five fields null the result is 17 times 31 to the fifth power,
      // which is 486695567, the same as an all-null income object.
      int result = 17;
    result = 31 * result + (totalTime == null ? 0 : this.totalTime.hashCode());
    result = 31 * result + (profitableTime == null ? 0 : this.profitableTime.hashCode());
    result = 31 * result + (profitablePercentage == null ? 0 : this.profitablePercentage.hashCode());
    result = 31 * result + (breaksTime == null ? 0 : this.breaksTime.hashCode());
    result = 31 * result + (breaksPercentage == null ? 0 : this.breaksPercentage.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftSummaryWorkingHours {\n");
    
    // Durations are printed as their raw strings without quotes, so an unset field and one holding
    // the text null look the same in this output.
    sb.append("  totalTime: ").append(totalTime).append("\n");
    sb.append("  profitableTime: ").append(profitableTime).append("\n");
    sb.append("  profitablePercentage: ").append(profitablePercentage).append("\n");
    sb.append("  breaksTime: ").append(breaksTime).append("\n");
    sb.append("  breaksPercentage: ").append(breaksPercentage).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
