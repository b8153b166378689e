package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Reply of the vehicle authentication: the signed token sent as the api_key header.
 */
@ApiModel(description = "")
public class InlineResponse200 implements Serializable {
    @SerializedName("jwt")
    private String jwt = null;

    /**
     * Get jwt
     *
     * @return jwt
     **/
    @ApiModelProperty(value = "")
    public String getJwt() {
        return jwt;
    }
}
