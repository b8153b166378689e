package org.openapitools.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.openapitools.client.ApiException;
import org.openapitools.client.ApiInvoker;
import org.openapitools.client.Pair;
import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.DriverShift;
import org.openapitools.client.model.DriverShiftBreak;
import org.openapitools.client.model.DriverShiftTravelCollection;

/**
 * Client for the /driverShift endpoints: open and finish a shift, its breaks, travels and
 * checklist. Each call reports later through a Volley listener pair.
 */
public class DriverShiftApi {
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
     * @param driverShift driverShift (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftPost(DriverShift driverShift, final Response.Listener<DriverShift> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = driverShift;

        // create path and map variables
        String path = "/driverShift".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((DriverShift) ApiInvoker.deserialize(localVarResponse,  "", DriverShift.class));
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
     * @param driverShift driverShift (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftFinishPost(DriverShift driverShift, final Response.Listener<DriverShift> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = driverShift;

        // create path and map variables
        String path = "/driverShift/finish".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((DriverShift) ApiInvoker.deserialize(localVarResponse,  "", DriverShift.class));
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
     * @param driverShiftBreak driverShiftBreak (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftBreakPost(DriverShiftBreak driverShiftBreak, final Response.Listener<DriverShiftBreak> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = driverShiftBreak;

        // create path and map variables
        String path = "/driverShift/break".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((DriverShiftBreak) ApiInvoker.deserialize(localVarResponse,  "", DriverShiftBreak.class));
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
     * @param id id (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftIdTravelPost(Integer id, final Response.Listener<DriverShiftTravelCollection> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = null;

        // create path and map variables
        String path = "/driverShift/{id}/travel".replaceAll("\\{format\\}","json").replaceAll("\\{" + "id" + "\\}", apiInvoker.escapeString(id.toString()));

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((DriverShiftTravelCollection) ApiInvoker.deserialize(localVarResponse,  "", DriverShiftTravelCollection.class));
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
     * @param shiftId shiftId (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftChecklistGet(String shiftId, final Response.Listener<Checklist> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = null;

        // create path and map variables
        String path = "/driverShift/checklist".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        queryParams.add(new Pair("shiftId", shiftId));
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
                            responseListener.onResponse((Checklist) ApiInvoker.deserialize(localVarResponse,  "", Checklist.class));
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
     * @param id id (required)
     * @param checklist checklist (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftIdChecklistPost(Integer id, Checklist checklist, final Response.Listener<Checklist> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = checklist;

        // create path and map variables
        String path = "/driverShift/{id}/checklist".replaceAll("\\{format\\}","json").replaceAll("\\{" + "id" + "\\}", apiInvoker.escapeString(id.toString()));

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((Checklist) ApiInvoker.deserialize(localVarResponse,  "", Checklist.class));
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
