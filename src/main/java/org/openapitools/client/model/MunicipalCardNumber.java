package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A municipal (transport service) customer's card number and the billing company it goes to.
 */
@ApiModel(description = "")
public class MunicipalCardNumber implements Serializable {
    @SerializedName("cardNumber")
    private String cardNumber = null;

    @SerializedName("companyId")
    private Integer companyId = null;

    /**
     * Get cardNumber
     *
     * @return cardNumber
     **/
    @ApiModelProperty(value = "")
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Get companyId
     *
     * @return companyId
     **/
    @ApiModelProperty(value = "")
    public Integer getCompanyId() {
        return companyId;
    }

    @Override
    public String toString() {
        return "class MunicipalCardNumber {\n" +
                "  cardNumber: " + cardNumber + "\n" +
                "  companyId: " + companyId + "\n" +
                "}\n";
    }
}
