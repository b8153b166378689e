package org.openapitools.client.api;

import com.android.volley.Response;

import java.util.ArrayList;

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
    public void vehicleAuthenticationAlternatePost(InlineObject5 inlineObject5, Response.Listener<InlineResponse200> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/vehicle/authentication/alternate", "POST", new ArrayList<Pair>(), inlineObject5, new String[] {}, InlineResponse200.class, responseListener, errorListener);
    }
}
