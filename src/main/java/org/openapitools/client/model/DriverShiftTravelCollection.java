package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * The travels of a shift, returned when a travel is posted to it.
 * No member of it is read or set in the app, so it declares none; Gson skips the fields of a
 * reply that holds one.
 */
@ApiModel(description = "")
public class DriverShiftTravelCollection implements Serializable {
}
