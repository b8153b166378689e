/*
 * Holds one shift summary as a plain mutable value object that Gson fills from JSON and writes
 * back to it, using the @SerializedName keys instead of the Java field names. Three fields hold
 * nested income, working-hours and payment-specification objects, while the kilometre readings,
 * their total and the html text are stored flat. Nothing is computed or cross-checked here:
 * vehicleKilometersTotal is kept as received and is not derived from the from and to readings.
 * equals, hashCode and toString all walk the same seven fields in the same order, so any new field
 * must be added to all three.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftSummary implements Serializable {
  
  /**
   * Every field starts as null, and Gson leaves a field untouched when its JSON key is absent, so
   * callers must be ready for null from any getter.
   */
  @SerializedName("paymentSpecification")
  private DriverShiftSummaryPaymentSpecification paymentSpecification = null;

  @SerializedName("workingHours")
  private DriverShiftSummaryWorkingHours workingHours = null;

  @SerializedName("income")
  private DriverShiftSummaryIncome income = null;

  @SerializedName("vehicleKilometersFrom")
  private Float vehicleKilometersFrom = null;

  @SerializedName("vehicleKilometersTo")
  private Float vehicleKilometersTo = null;

  @SerializedName("vehicleKilometersTotal")
  private Float vehicleKilometersTotal = null;

  @SerializedName("html")
  private String html = null;

   /**
   * Get paymentSpecification
   * @return paymentSpecification
  **/
  @ApiModelProperty(value = "")
  public DriverShiftSummaryPaymentSpecification getPaymentSpecification() {
    return paymentSpecification;
  }

  /**
   * Setters store the given reference as it is, so a nested object passed in stays shared with the
   * caller, and later changes to it show up here.
   */
  public void setPaymentSpecification(DriverShiftSummaryPaymentSpecification paymentSpecification) {
    this.paymentSpecification = paymentSpecification;
  }

   /**
   * Get workingHours
   * @return workingHours
  **/
  @ApiModelProperty(value = "")
  public DriverShiftSummaryWorkingHours getWorkingHours() {
    return workingHours;
  }

  public void setWorkingHours(DriverShiftSummaryWorkingHours workingHours) {
    this.workingHours = workingHours;
  }

   /**
   * Get income
   * @return income
  **/
  @ApiModelProperty(value = "")
  public DriverShiftSummaryIncome getIncome() {
    return income;
  }

  public void setIncome(DriverShiftSummaryIncome income) {
    this.income = income;
  }

   /**
   * Get vehicleKilometersFrom
   * @return vehicleKilometersFrom
  **/
  @ApiModelProperty(value = "")
  public Float getVehicleKilometersFrom() {
    return vehicleKilometersFrom;
  }

  public void setVehicleKilometersFrom(Float vehicleKilometersFrom) {
    this.vehicleKilometersFrom = vehicleKilometersFrom;
  }

   /**
   * Get vehicleKilometersTo
   * @return vehicleKilometersTo
  **/
  @ApiModelProperty(value = "")
  public Float getVehicleKilometersTo() {
    return vehicleKilometersTo;
  }

  public void setVehicleKilometersTo(Float vehicleKilometersTo) {
    this.vehicleKilometersTo = vehicleKilometersTo;
  }

   /**
   * Get vehicleKilometersTotal
   * @return vehicleKilometersTotal
  **/
  @ApiModelProperty(value = "")
  public Float getVehicleKilometersTotal() {
    return vehicleKilometersTotal;
  }

  public void setVehicleKilometersTotal(Float vehicleKilometersTotal) {
    this.vehicleKilometersTotal = vehicleKilometersTotal;
  }

   /**
   * Get html
   * @return html
  **/
  @ApiModelProperty(value = "")
  public String getHtml() {
    return html;
  }

  public void setHtml(String html) {
    this.html = html;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means a subclass instance is never equal to
    // this one, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DriverShiftSummary driverShiftSummary = (DriverShiftSummary) o;
    // Each field is compared null-safely: two nulls match, but null against a value does not.
    // Nested objects use their own equals, and Float.equals treats NaN as equal to NaN but 0.0f
    // and -0.0f as different.
    return (this.paymentSpecification == null ? driverShiftSummary.paymentSpecification == null : this.paymentSpecification.equals(driverShiftSummary.paymentSpecification)) &&
        (this.workingHours == null ? driverShiftSummary.workingHours == null : this.workingHours.equals(driverShiftSummary.workingHours)) &&
        (this.income == null ? driverShiftSummary.income == null : this.income.equals(driverShiftSummary.income)) &&
        (this.vehicleKilometersFrom == null ? driverShiftSummary.vehicleKilometersFrom == null : this.vehicleKilometersFrom.equals(driverShiftSummary.vehicleKilometersFrom)) &&
        (this.vehicleKilometersTo == null ? driverShiftSummary.vehicleKilometersTo == null : this.vehicleKilometersTo.equals(driverShiftSummary.vehicleKilometersTo)) &&
        (this.vehicleKilometersTotal == null ? driverShiftSummary.vehicleKilometersTotal == null : this.vehicleKilometersTotal.equals(driverShiftSummary.vehicleKilometersTotal)) &&
        (this.html == null ? driverShiftSummary.html == null : this.html.equals(driverShiftSummary.html));
  }

  @Override
  public int hashCode() {
      // Seed 17 and multiplier 31 fold the fields in the same order as equals, with null counting
      // as 0, so equal objects get equal hashes. With all seven fields null the result is 17 times
      // 31 to the seventh power, which overflows and wraps silently under int arithmetic.
      int result = 17;
    result = 31 * result + (paymentSpecification == null ? 0 : this.paymentSpecification.hashCode());
    result = 31 * result + (workingHours == null ? 0 : this.workingHours.hashCode());
    result = 31 * result + (income == null ? 0 : this.income.hashCode());
    result = 31 * result + (vehicleKilometersFrom == null ? 0 : this.vehicleKilometersFrom.hashCode());
    result = 31 * result + (vehicleKilometersTo == null ? 0 : this.vehicleKilometersTo.hashCode());
    result = 31 * result + (vehicleKilometersTotal == null ? 0 : this.vehicleKilometersTotal.hashCode());
    result = 31 * result + (html == null ? 0 : this.html.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DriverShiftSummary {\n");
    
    // Null fields print as the text null. Nested objects print through their own toString, which
    // already ends with a newline, so the extra newline here leaves a blank line after each nested
    // block.
    sb.append("  paymentSpecification: ").append(paymentSpecification).append("\n");
    sb.append("  workingHours: ").append(workingHours).append("\n");
    sb.append("  income: ").append(income).append("\n");
    sb.append("  vehicleKilometersFrom: ").append(vehicleKilometersFrom).append("\n");
    sb.append("  vehicleKilometersTo: ").append(vehicleKilometersTo).append("\n");
    sb.append("  vehicleKilometersTotal: ").append(vehicleKilometersTotal).append("\n");
    sb.append("  html: ").append(html).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
