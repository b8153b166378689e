/*
 * Holds the request body for a grouped price estimate: the trip time, start and end coordinates
 * and a person count, each mapped by Gson to its SerializedName key. Unlike PriceEstimateGet it
 * has no price list, no options and no default person count. The Swagger annotations mark all four
 * fields required, but the class itself enforces none of that. equals, hashCode and toString cover
 * the four fields in declaration order.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * The JSON sent by client that the API will use to determine
 */
@ApiModel(description = "The JSON sent by client that the API will use to determine")

public class PriceEstimationGroupGet implements Serializable {

    /**
     * How Gson writes this Date depends on the date settings of the Gson instance in use, not on
     * this class.
     */
    @SerializedName("dateTime")
    private Date dateTime = null;

    @SerializedName("departure")
    private LatLng departure = null;

    @SerializedName("destination")
    private LatLng destination = null;

    /**
     * Starts null, unlike personCount in PriceEstimateGet, which starts at 1. A caller that never
     * calls setPersons leaves the count null.
     */
    @SerializedName("persons")
    private Integer persons = null;

    /**
     * The time for the trip specified by client.Used to calculate preOrder status.
     *
     * @return dateTime
     **/
    @ApiModelProperty(required = true, value = "The time for the trip specified by client.Used to calculate preOrder status.")
    public Date getDateTime() {
        // Returns the stored Date itself, so mutating it changes this object's equality and hash.
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Get departure
     *
     * @return departure
     **/
    @ApiModelProperty(required = true, value = "")
    public LatLng getDeparture() {
        return departure;
    }

    public void setDeparture(LatLng departure) {
        this.departure = departure;
    }

    /**
     * Get destination
     *
     * @return destination
     **/
    @ApiModelProperty(required = true, value = "")
    public LatLng getDestination() {
        return destination;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    /**
     * Person count.
     *
     * @return persons
     **/
    @ApiModelProperty(required = true, value = "Person count.")
    public Integer getPersons() {
        return persons;
    }

    public void setPersons(Integer persons) {
        this.persons = persons;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PriceEstimationGroupGet priceEstimationGroupGet = (PriceEstimationGroupGet) o;
        // Requires the exact same class, then compares dateTime, departure, destination and
        // persons null-safely. Date.equals matches on the millisecond value.
        return (this.dateTime == null ? priceEstimationGroupGet.dateTime == null : this.dateTime.equals(priceEstimationGroupGet.dateTime)) &&
                (this.departure == null ? priceEstimationGroupGet.departure == null : this.departure.equals(priceEstimationGroupGet.departure)) &&
                (this.destination == null ? priceEstimationGroupGet.destination == null : this.destination.equals(priceEstimationGroupGet.destination)) &&
                (this.persons == null ? priceEstimationGroupGet.persons == null : this.persons.equals(priceEstimationGroupGet.persons));
    }

    @Override
    public int hashCode() {
        // With only persons = 2 set, the running value goes 527, then 16337, then 506447, then
        // 506447*31+2 = 15699859.
        int result = 17;
        result = 31 * result + (dateTime == null ? 0 : this.dateTime.hashCode());
        result = 31 * result + (departure == null ? 0 : this.departure.hashCode());
        result = 31 * result + (destination == null ? 0 : this.destination.hashCode());
        result = 31 * result + (persons == null ? 0 : this.persons.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // The Date prints through Date.toString, which uses the JVM's default time zone, so the
        // same request can read differently on different machines.
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimationGroupGet {\n");
        sb.append("  dateTime: ").append(dateTime).append("\n");
        sb.append("  departure: ").append(departure).append("\n");
        sb.append("  destination: ").append(destination).append("\n");
        sb.append("  persons: ").append(persons).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
