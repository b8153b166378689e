package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * A fee-table tag of FeetableTagApi.
 * No member of it is read or set in the app, so it declares none; Gson skips the fields of a
 * reply that holds one.
 */
@ApiModel(description = "")
public class FeetableTag implements Serializable {
}
