package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * A row of a price list (PriceList.priceListData).
 * No member of it is read or set in the app, so it declares none; Gson skips the fields of a
 * reply that holds one.
 */
@ApiModel(description = "")
public class PriceListData implements Serializable {
}
