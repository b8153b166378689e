/*
 * Pairs a DriverShiftTravelCollection with an html string under the JSON keys travelCollection and
 * html. Accessors assign and return references with no checks, and equals, hashCode and toString
 * combine both fields, handing the collection to that class's own methods.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftReportTravels implements Serializable {
    /**
     * Null until set; since the reference is shared, edits made to the returned object change this
     * one's equality and hash.
     */
    @SerializedName("travelCollection")
    private DriverShiftTravelCollection travelCollection = null;

    /**
     * Independent of travelCollection; neither setter updates the other field.
     */
    @SerializedName("html")
    private String html = null;

    /**
     * Get travelCollection
     *
     * @return travelCollection
     **/
    @ApiModelProperty(value = "")
    public DriverShiftTravelCollection getTravelCollection() {
        return travelCollection;
    }

    public void setTravelCollection(DriverShiftTravelCollection travelCollection) {
        this.travelCollection = travelCollection;
    }

    /**
     * Get html
     *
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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriverShiftReportTravels driverShiftReportTravels = (DriverShiftReportTravels) o;
        // Fields match when both are null or equals holds; the exact-class check before it keeps
        // subclasses unequal.
        return (this.travelCollection == null ? driverShiftReportTravels.travelCollection == null : this.travelCollection.equals(driverShiftReportTravels.travelCollection)) &&
                (this.html == null ? driverShiftReportTravels.html == null : this.html.equals(driverShiftReportTravels.html));
    }

    @Override
    public int hashCode() {
        // With both fields null this yields 16337; a null html and an empty string both add 0
        // here, so only equals separates them.
        int hash = 17;
        hash = 31 * hash + (travelCollection == null ? 0 : travelCollection.hashCode());
        hash = 31 * hash + (html == null ? 0 : html.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // The nested collection is printed through its own toString, inserted as is between the
        // two field labels.
        return "class DriverShiftReportTravels {\n" +
                "  travelCollection: " + travelCollection + "\n" +
                "  html: " + html + "\n" +
                "}\n";
    }
}
