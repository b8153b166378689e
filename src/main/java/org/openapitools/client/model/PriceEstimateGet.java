/*
 * Holds the request body for a single price estimate: a price list id, the trip time, a person
 * count, start and end coordinates and a nested set of trip options. Gson maps each field to the
 * JSON key named in its SerializedName annotation, and the Swagger annotations only describe the
 * fields. The setters store values without checks, so any field can be null when the object is
 * sent. equals, hashCode and toString all read the same six fields in the same order, so objects
 * that are equal also hash alike.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * The JSON sent by client that the API will use to determine parameters for the request
 */
@ApiModel(description = "The JSON sent by client that the API will use to determine parameters for the request")

public class PriceEstimateGet implements Serializable {

    @SerializedName("priceListId")
    private Integer priceListId = null;

    @SerializedName("dateTime")
    private Date dateTime = null;

    /**
     * Starts at 1 rather than null, so a request built without calling setPersonCount still
     * carries one traveller.
     */
    @SerializedName("personCount")
    private Integer personCount = 1;

    @SerializedName("departure")
    private LatLng departure = null;

    @SerializedName("destination")
    private LatLng destination = null;

    /**
     * Stays null unless setOption is called, because the option defaults such as false flags and
     * zero counts live in PriceEstimateGetOption, not here.
     */
    @SerializedName("option")
    private PriceEstimateGetOption option = null;

    /**
     * Get priceListId
     *
     * @return priceListId
     **/
    @ApiModelProperty(value = "")
    public Integer getPriceListId() {
        return priceListId;
    }

    public void setPriceListId(Integer priceListId) {
        this.priceListId = priceListId;
    }

    /**
     * The time for the trip specified by client. Used to calculate surgepricing
     *
     * @return dateTime
     **/
    @ApiModelProperty(required = true, value = "The time for the trip specified by client. Used to calculate surgepricing")
    public Date getDateTime() {
        // The required = true above is documentation only, and nothing here rejects a null
        // dateTime. The returned Date is the stored instance, so changing it also changes this
        // object's equals and hashCode results.
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * How many travellers
     *
     * @return personCount
     **/
    @ApiModelProperty(value = "How many travellers")
    public Integer getPersonCount() {
        return personCount;
    }

    public void setPersonCount(Integer personCount) {
        this.personCount = personCount;
    }

    /**
     * Get departure
     *
     * @return departure
     **/
    @ApiModelProperty(required = true, value = "")
    public LatLng getDeparture() {
        // Returns the stored LatLng reference. Departure and destination are both marked required
        // but can still be null on this object.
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
     * Get option
     *
     * @return option
     **/
    @ApiModelProperty(value = "")
    public PriceEstimateGetOption getOption() {
        return option;
    }

    public void setOption(PriceEstimateGetOption option) {
        this.option = option;
    }


    /**
     * Two objects are equal only when their runtime classes match exactly, so a subclass instance
     * never equals a PriceEstimateGet, and all six fields must also match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PriceEstimateGet priceEstimateGet = (PriceEstimateGet) o;
        // Each field is compared null-safely: null equals only null, and otherwise the field's own
        // equals decides, so LatLng and PriceEstimateGetOption comparison rests on their equals
        // methods.
        return (this.priceListId == null ? priceEstimateGet.priceListId == null : this.priceListId.equals(priceEstimateGet.priceListId)) &&
                (this.dateTime == null ? priceEstimateGet.dateTime == null : this.dateTime.equals(priceEstimateGet.dateTime)) &&
                (this.personCount == null ? priceEstimateGet.personCount == null : this.personCount.equals(priceEstimateGet.personCount)) &&
                (this.departure == null ? priceEstimateGet.departure == null : this.departure.equals(priceEstimateGet.departure)) &&
                (this.destination == null ? priceEstimateGet.destination == null : this.destination.equals(priceEstimateGet.destination)) &&
                (this.option == null ? priceEstimateGet.option == null : this.option.equals(priceEstimateGet.option));
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 and adds each field's hash in turn, with null adding 0. With only
        // personCount = 1 set, the running value is 31*17+0 = 527, then 527*31+0 = 16337, then
        // 16337*31+1 = 506448, and so on.
        int result = 17;
        result = 31 * result + (priceListId == null ? 0 : this.priceListId.hashCode());
        result = 31 * result + (dateTime == null ? 0 : this.dateTime.hashCode());
        result = 31 * result + (personCount == null ? 0 : this.personCount.hashCode());
        result = 31 * result + (departure == null ? 0 : this.departure.hashCode());
        result = 31 * result + (destination == null ? 0 : this.destination.hashCode());
        result = 31 * result + (option == null ? 0 : this.option.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // Builds one "name: value" line per field. Null fields print as null, and a set option
        // prints its own multi-line text without extra indentation.
        StringBuilder sb = new StringBuilder();
        sb.append("class PriceEstimateGet {\n");

        sb.append("  priceListId: ").append(priceListId).append("\n");
        sb.append("  dateTime: ").append(dateTime).append("\n");
        sb.append("  personCount: ").append(personCount).append("\n");
        sb.append("  departure: ").append(departure).append("\n");
        sb.append("  destination: ").append(destination).append("\n");
        sb.append("  option: ").append(option).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
