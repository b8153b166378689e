package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * Body of the vehicle authentication: the driver's user id and PIN, the car's registration
 * number and the client secret of the app.
 */
@ApiModel(description = "")
public class InlineObject5 implements Serializable {
    @SerializedName("username")
    private String username = null;

    @SerializedName("pin")
    private String pin = null;

    @SerializedName("regNumber")
    private String regNumber = null;

    @SerializedName("secret")
    private String secret = null;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
