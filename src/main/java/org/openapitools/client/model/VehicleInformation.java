package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * Vehicle details of a price estimate (PriceEstimate.vehicleInformation).
 * No member of it is read or set in the app, so it declares none; Gson skips the fields of a
 * reply that holds one.
 */
@ApiModel(description = "")
public class VehicleInformation implements Serializable {
}
