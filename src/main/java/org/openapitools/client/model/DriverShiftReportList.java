/*
 * Pairs a DriverShiftReportItemCollection with an html string under the JSON keys shiftCollection
 * and html. Comparing or hashing it walks the whole nested structure, from the collection into its
 * list and each row, with nothing cached, so the cost grows with the number of rows.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftReportList implements Serializable {
    /**
     * Null until set; the getter returns the same nested object, so changes made through it show
     * up here.
     */
    @SerializedName("shiftCollection")
    private DriverShiftReportItemCollection shiftCollection = null;

    /**
     * Nothing here ties this text to the rows in shiftCollection; setting one leaves the other as
     * it was.
     */
    @SerializedName("html")
    private String html = null;

    /**
     * Get shiftCollection
     *
     * @return shiftCollection
     **/
    @ApiModelProperty(value = "")
    public DriverShiftReportItemCollection getShiftCollection() {
        return shiftCollection;
    }

    public void setShiftCollection(DriverShiftReportItemCollection shiftCollection) {
        this.shiftCollection = shiftCollection;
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
        DriverShiftReportList driverShiftReportList = (DriverShiftReportList) o;
        return (this.shiftCollection == null ? driverShiftReportList.shiftCollection == null : this.shiftCollection.equals(driverShiftReportList.shiftCollection)) &&
                (this.html == null ? driverShiftReportList.html == null : this.html.equals(driverShiftReportList.html));
    }

    @Override
    public int hashCode() {
        // For example, with both fields null the result is 31 * 527 = 16337.
        int hash = 17;
        hash = 31 * hash + (shiftCollection == null ? 0 : shiftCollection.hashCode());
        hash = 31 * hash + (html == null ? 0 : html.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "class DriverShiftReportList {\n" +
                "  shiftCollection: " + shiftCollection + "\n" +
                "  html: " + html + "\n" +
                "}\n";
    }
}
