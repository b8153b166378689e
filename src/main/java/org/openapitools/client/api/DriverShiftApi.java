package org.openapitools.client.api;

import com.android.volley.Response;

import java.util.ArrayList;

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
    public void driverShiftPost(DriverShift driverShift, Response.Listener<DriverShift> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/driverShift", "POST", new ArrayList<Pair>(), driverShift, new String[] {"api_key"}, DriverShift.class, responseListener, errorListener);
    }

    /**
     * @param driverShift driverShift (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftFinishPost(DriverShift driverShift, Response.Listener<DriverShift> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/driverShift/finish", "POST", new ArrayList<Pair>(), driverShift, new String[] {"api_key"}, DriverShift.class, responseListener, errorListener);
    }

    /**
     * @param driverShiftBreak driverShiftBreak (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftBreakPost(DriverShiftBreak driverShiftBreak, Response.Listener<DriverShiftBreak> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/driverShift/break", "POST", new ArrayList<Pair>(), driverShiftBreak, new String[] {"api_key"}, DriverShiftBreak.class, responseListener, errorListener);
    }

    /**
     * @param id id (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftIdTravelPost(Integer id, Response.Listener<DriverShiftTravelCollection> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/driverShift/" + apiInvoker.escapeString(id.toString()) + "/travel", "POST", new ArrayList<Pair>(), null, new String[] {"api_key"}, DriverShiftTravelCollection.class, responseListener, errorListener);
    }

    /**
     * @param shiftId shiftId (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftChecklistGet(String shiftId, Response.Listener<Checklist> responseListener, Response.ErrorListener errorListener) {
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        queryParams.add(new Pair("shiftId", shiftId));
        apiInvoker.invokeJson(basePath, "/driverShift/checklist", "GET", queryParams, null, new String[] {"api_key"}, Checklist.class, responseListener, errorListener);
    }

    /**
     * @param id id (required)
     * @param checklist checklist (required)
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void driverShiftIdChecklistPost(Integer id, Checklist checklist, Response.Listener<Checklist> responseListener, Response.ErrorListener errorListener) {
        apiInvoker.invokeJson(basePath, "/driverShift/" + apiInvoker.escapeString(id.toString()) + "/checklist", "POST", new ArrayList<Pair>(), checklist, new String[] {"api_key"}, Checklist.class, responseListener, errorListener);
    }
}
