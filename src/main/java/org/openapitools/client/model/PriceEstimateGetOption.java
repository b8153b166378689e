/*
 * Carries the trip flags and counts nested inside a PriceEstimateGet request: the preorder,
 * exclusive and airport booleans plus the cargo, stretchers and aid counts. Every field starts at
 * false or 0 rather than null, so an options object made with the no-argument constructor
 * describes a plain trip until setters change it. Gson maps each field by its SerializedName key,
 * and equals, hashCode and toString walk the six fields in the same order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Various other options
 */
@ApiModel(description = "Various other options")

public class PriceEstimateGetOption implements Serializable {

    /**
     * Defaults to false. The setter still accepts null, and equals, hashCode and toString all
     * handle a null here.
     */
    @SerializedName("preorder")
    private Boolean preorder = false;

    /**
     * This count defaults to 0, as do stretchers and aid. No setter checks that a value is
     * non-negative.
     */
    @SerializedName("cargo")
    private Integer cargo = 0;

    @SerializedName("exclusive")
    private Boolean exclusive = false;

    @SerializedName("airport")
    private Boolean airport = false;

    @SerializedName("stretchers")
    private Integer stretchers = 0;

    @SerializedName("aid")
    private Integer aid = 0;

    /**
     * If the trip is a preorder(<30min future)
     *
     * @return preorder
     **/
    @ApiModelProperty(value = "If the trip is a preorder(<30min future)")
    public Boolean getPreorder() {
        return preorder;
    }

    public void setPreorder(Boolean preorder) {
        this.preorder = preorder;
    }

    /**
     * Cargo other than persons
     *
     * @return cargo
     **/
    @ApiModelProperty(value = "Cargo other than persons")
    public Integer getCargo() {
        return cargo;
    }

    public void setCargo(Integer cargo) {
        this.cargo = cargo;
    }

    /**
     * Exclusive trip. Specified by provider
     *
     * @return exclusive
     **/
    @ApiModelProperty(value = "Exclusive trip. Specified by provider")
    public Boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * Trip includes airport taxi
     *
     * @return airport
     **/
    @ApiModelProperty(value = "Trip includes airport taxi")
    public Boolean getAirport() {
        return airport;
    }

    public void setAirport(Boolean airport) {
        this.airport = airport;
    }

    /**
     * Medical transport
     *
     * @return stretchers
     **/
    @ApiModelProperty(value = "Medical transport")
    public Integer getStretchers() {
        return stretchers;
    }

    public void setStretchers(Integer stretchers) {
        this.stretchers = stretchers;
    }

    /**
     * Extra help needed by customer/s during trip
     *
     * @return aid
     **/
    @ApiModelProperty(value = "Extra help needed by customer/s during trip")
    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }


    /**
     * Matches only objects of exactly this class, then compares the six fields null-safely in
     * declaration order, stopping at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PriceEstimateGetOption option = (PriceEstimateGetOption) o;
        return (this.preorder == null ? option.preorder == null : this.preorder.equals(option.preorder)) &&
                (this.cargo == null ? option.cargo == null : this.cargo.equals(option.cargo)) &&
                (this.exclusive == null ? option.exclusive == null : this.exclusive.equals(option.exclusive)) &&
                (this.airport == null ? option.airport == null : this.airport.equals(option.airport)) &&
                (this.stretchers == null ? option.stretchers == null : this.stretchers.equals(option.stretchers)) &&
                (this.aid == null ? option.aid == null : this.aid.equals(option.aid));
    }

    @Override
    public int hashCode() {
        // Folds the six fields with seed 17 and multiplier 31, with null adding 0. With the
        // defaults, false hashes to 1237 and 0 hashes to 0, so the first step gives 31*17+1237 =
        // 1764 and the second gives 31*1764+0 = 54684. Later steps exceed the int range and wrap
        // silently, which Java arithmetic permits.
        int result = 17;
        result = 31 * result + (preorder == null ? 0 : this.preorder.hashCode());
        result = 31 * result + (cargo == null ? 0 : this.cargo.hashCode());
        result = 31 * result + (exclusive == null ? 0 : this.exclusive.hashCode());
        result = 31 * result + (airport == null ? 0 : this.airport.hashCode());
        result = 31 * result + (stretchers == null ? 0 : this.stretchers.hashCode());
        result = 31 * result + (aid == null ? 0 : this.aid.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // Lists each field on its own indented line. This is the text that appears inside
        // PriceEstimateGet.toString when an option is set.
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimateGetOption {\n");
        sb.append("  preorder: ").append(preorder).append("\n");
        sb.append("  cargo: ").append(cargo).append("\n");
        sb.append("  exclusive: ").append(exclusive).append("\n");
        sb.append("  airport: ").append(airport).append("\n");
        sb.append("  stretchers: ").append(stretchers).append("\n");
        sb.append("  aid: ").append(aid).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
