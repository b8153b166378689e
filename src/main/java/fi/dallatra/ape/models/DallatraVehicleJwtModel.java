package fi.dallatra.ape.models;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;

import fi.dallatra.ape.AppGlobals;

/**
 * The vehicle token that MainActivity.getNewJwt keeps in the "comm" preferences under "jwt", and
 * the claims the shift calls put in their bodies: userId and driverId (the driver), tmcId (the car).
 * MainActivity.checkJWTTokens asks for a new token when this is null or the token's exp is near.
 */
public class DallatraVehicleJwtModel {
    private final JWT jwt;

    private DallatraVehicleJwtModel(JWT jwt) {
        this.jwt = jwt;
    }

    /**
     * Null when no token is stored (before the first vehicle authentication, after logout) or the
     * stored one cannot be decoded; callers then skip the call or fetch a new token.
     */
    public static DallatraVehicleJwtModel getJwtTokenVariables() {
        String token = AppGlobals.commPrefs == null ? null : AppGlobals.commPrefs.getString("jwt", null);
        if (token == null) {
            return null;
        }
        try {
            return new DallatraVehicleJwtModel(new JWT(token));
        } catch (DecodeException e) {
            return null;
        }
    }

    public JWT getJwt() {
        return jwt;
    }

    public Integer getUserId() {
        return jwt.getClaim("userId").asInt();
    }

    public Integer getDriverId() {
        return jwt.getClaim("driverId").asInt();
    }

    public Integer getTmcId() {
        return jwt.getClaim("tmcId").asInt();
    }
}
