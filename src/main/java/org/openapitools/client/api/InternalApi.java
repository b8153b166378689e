package org.openapitools.client.api;

import com.android.volley.Response;

import java.util.ArrayList;

import org.openapitools.client.ApiInvoker;
import org.openapitools.client.Pair;
import org.openapitools.client.model.MunicipalCardNumber;
import org.openapitools.client.model.MunicipalOrderAmountTable;

/**
 * Client for the internal municipal-transport endpoints: a customer's card number and monthly
 * trip quota. Each call reports later through a Volley listener pair.
 */
public class InternalApi {
    String basePath = "http://api.example";
    ApiInvoker apiInvoker = ApiInvoker.getInstance();

    /**
     * Stored on the shared invoker, so it goes on every later request of every API class.
     */
    public void addHeader(String key, String value) {
        getInvoker().addDefaultHeader(key, value);
    }

    public ApiInvoker getInvoker() {
        return apiInvoker;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * @param customerId customerId (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void municipalCardNumberAPEGet(String customerId, Response.Listener<MunicipalCardNumber> responseListener, Response.ErrorListener errorListener) {
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        queryParams.add(new Pair("customerId", customerId));
        apiInvoker.invokeJson(basePath, "/municipalCardNumberAPE", "GET", queryParams, null, new String[] {"api_key"}, MunicipalCardNumber.class, responseListener, errorListener);
    }

    /**
     * @param customerId customerId (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void municipalOrderAmountForAPEGet(String customerId, Response.Listener<MunicipalOrderAmountTable> responseListener, Response.ErrorListener errorListener) {
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        queryParams.add(new Pair("customerId", customerId));
        apiInvoker.invokeJson(basePath, "/municipalOrderAmountForAPE", "GET", queryParams, null, new String[] {"api_key"}, MunicipalOrderAmountTable.class, responseListener, errorListener);
    }
}
