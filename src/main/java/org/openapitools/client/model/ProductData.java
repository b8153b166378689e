package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

/**
 * A data row of a product (Product.productData).
 * No member of it is read or set in the app, so it declares none; Gson skips the fields of a
 * reply that holds one.
 */
@ApiModel(description = "")
public class ProductData implements Serializable {
}
