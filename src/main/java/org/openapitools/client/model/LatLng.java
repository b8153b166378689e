package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * A map point of a price estimate (departure, destination).
 * No member of it is read or set in the app, so it declares none; Gson skips the fields of a
 * reply that holds one.
 */
@ApiModel(description = "")
public class LatLng implements Serializable {
}
