package fi.dallatra.ape.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

import fi.dallatra.ape.AppGlobals;
import fi.dallatra.ape.BuildConfig;

/**
 * GETs of the intranet's androidAPE pages. Each reply is a JSON array, handed to the callback on
 * the main thread; a network, HTTP or parse failure goes to onError.
 */
public class VolleyRequests {

    public interface VolleyCallback {
        void onSuccess(JSONArray result);
        void onError(VolleyError error);
    }

    private static RequestQueue queue;

    /** The car's settings, with its company's settings beside them (car_* and company_* keys), for Conf.carId. */
    public static void getCarConf(VolleyCallback callback, Context context) {
        get(BuildConfig.URL_PREFIX + "getCarConf.php?carId=" + AppGlobals.Conf.optInt("carId", 0), callback, context);
    }

    /** The newest app version the intranet offers. */
    public static void getVersionNumber(VolleyCallback callback, Context context) {
        get(BuildConfig.URL_GET_VERSION, callback, context);
    }

    private static synchronized void get(String url, final VolleyCallback callback, Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(new JsonArrayRequest(Request.Method.GET, url, null, callback::onSuccess, callback::onError));
    }
}
