package org.openapitools.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.openapitools.client.ApiException;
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
    public void municipalCardNumberAPEGet(String customerId, final Response.Listener<MunicipalCardNumber> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = null;

        // create path and map variables
        String path = "/municipalCardNumberAPE".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        queryParams.add(new Pair("customerId", customerId));
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((MunicipalCardNumber) ApiInvoker.deserialize(localVarResponse,  "", MunicipalCardNumber.class));
                        } catch (ApiException exception) {
                            errorListener.onErrorResponse(new VolleyError(exception));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });
        } catch (ApiException ex) {
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }

    /**
     * @param customerId customerId (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void municipalOrderAmountForAPEGet(String customerId, final Response.Listener<MunicipalOrderAmountTable> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = null;

        // create path and map variables
        String path = "/municipalOrderAmountForAPE".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        queryParams.add(new Pair("customerId", customerId));
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "GET", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((MunicipalOrderAmountTable) ApiInvoker.deserialize(localVarResponse,  "", MunicipalOrderAmountTable.class));
                        } catch (ApiException exception) {
                            errorListener.onErrorResponse(new VolleyError(exception));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });
        } catch (ApiException ex) {
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
}
