package org.openapitools.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.openapitools.client.ApiException;
import org.openapitools.client.ApiInvoker;
import org.openapitools.client.Pair;
import org.openapitools.client.model.InlineObject5;
import org.openapitools.client.model.InlineResponse200;

/**
 * Client for /vehicle/authentication: a driver in a car gets the token that the other APIs
 * take as the api_key header. The call reports later through a Volley listener pair.
 */
public class AuthenticationApi {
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
     * @param inlineObject5 inlineObject5 (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void vehicleAuthenticationAlternatePost(InlineObject5 inlineObject5, final Response.Listener<InlineResponse200> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = inlineObject5;

        // create path and map variables
        String path = "/vehicle/authentication/alternate".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {};

        try {
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((InlineResponse200) ApiInvoker.deserialize(localVarResponse,  "", InlineResponse200.class));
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
