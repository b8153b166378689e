package org.openapitools.client.api;

import com.android.volley.Response;

import java.util.ArrayList;

import org.openapitools.client.ApiInvoker;
import org.openapitools.client.Pair;
import org.openapitools.client.model.VehicleAvailabilityPost;

/**
 * Client for the /vehicle endpoints: when the vehicle expects to be free again. The call
 * reports later through a Volley listener pair.
 */
public class VehicleApi {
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
     * @param vehicleAvailabilityPost vehicleAvailabilityPost (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void vehiclePostNextEstimatedAvailabilityPost(VehicleAvailabilityPost vehicleAvailabilityPost, Response.Listener<VehicleAvailabilityPost> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/vehicle/postNextEstimatedAvailability", "POST", new ArrayList<Pair>(), vehicleAvailabilityPost, new String[] {"api_key"}, VehicleAvailabilityPost.class, responseListener, errorListener);
    }
}
