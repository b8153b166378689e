/*
 * Wraps one html string under the JSON key html, with equals and hashCode based on that string
 * alone.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "")
public class DriverShiftReportChecklist implements Serializable {
    /**
     * Stored exactly as received; nothing here parses, escapes or checks the markup.
     */
    @SerializedName("html")
    private String html = null;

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
        DriverShiftReportChecklist driverShiftReportChecklist = (DriverShiftReportChecklist) o;
        return (this.html == null ? driverShiftReportChecklist.html == null : this.html.equals(driverShiftReportChecklist.html));
    }

    @Override
    public int hashCode() {
        // A null html hashes to 31 * 17 = 527, and an empty string also adds 0 and gives 527,
        // though equals still tells them apart.
        int hash = 17;
        hash = 31 * hash + (html == null ? 0 : html.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        // The whole html text is inlined, so a large document makes this output just as large.
        return "class DriverShiftReportChecklist {\n" +
                "  html: " + html + "\n" +
                "}\n";
    }
}
