/*
 * Keeps one lazily created instance with its own non-caching Volley queue, through which API
 * classes send requests either blocking, with callbacks, or as JSON read into a class by Gson.
 * createRequest builds every request: it appends the percent-encoded query parameters, maps the
 * method name, copies the default headers and lays the call's headers over them, and encodes the
 * body as a multipart entity's bytes or as Gson JSON. Default headers are copied when each request
 * is built, so addDefaultHeader must be called before the requests it should cover.
 */
package org.openapitools.client;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;

/**
 * The one Volley request queue that every API class sends through. Default headers set here (the
 * app's "api_key" JWT) go on every later request. Bodies (but a multipart form) and replies are
 * JSON, dates ISO-8601.
 */
public class ApiInvoker {
    /**
     * Created on first getInstance; the synchronized accessor keeps concurrent first callers from
     * making two queues.
     */
    private static ApiInvoker INSTANCE;
    /**
     * XXX writes the zone as an ISO-8601 offset such as "+03:00", or "Z" for UTC.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    private final Map<String, String> defaultHeaderMap = new HashMap<String, String>();
    private final RequestQueue mRequestQueue;
    /** Seconds; also the Volley socket timeout. Requests are not retried, so a POST is sent once. */
    private final int connectionTimeout = 30;

    public static synchronized ApiInvoker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApiInvoker();
        }
        return INSTANCE;
    }

    private ApiInvoker() {
        // NoCache means replies are never stored or reused; start launches the dispatcher threads,
        // without which queued requests would never be sent.
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public void addDefaultHeader(String key, String value) {
        defaultHeaderMap.put(key, value);
    }

    public String escapeString(String str) {
        try {
            // URLEncoder writes a space as "+", which is turned into "%20"; a literal "+" was
            // already encoded as "%2B" and is untouched, so "a b&c" becomes "a%20b%26c".
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * containerType is not read; cls alone decides the result type, and a Gson parse failure
     * becomes an ApiException with code 500.
     */
    public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            throw new ApiException(500, e.getMessage());
        }
    }

    public static String serialize(Object obj) {
        return GSON.toJson(obj);
    }

    /** Blocks until the reply comes (or connectionTimeout passes); HTTP errors arrive as an ExecutionException. */
    public String invokeAPI(String host, String path, String method, List<Pair> queryParams, Object body, Map<String, String> headerParams, Map<String, String> formParams, String contentType, String[] authNames) throws ApiException, InterruptedException, ExecutionException, TimeoutException {
        // The future serves as both success and error listener; because Volley delivers replies on
        // the main thread, this overload must be called off the main thread or the wait runs to
        // its timeout.
        RequestFuture<String> future = RequestFuture.newFuture();
        mRequestQueue.add(createRequest(host, path, method, queryParams, body, headerParams, contentType, future, future));
        // Waits at most 30 seconds and then throws TimeoutException; an HTTP or network error
        // arrives wrapped in an ExecutionException.
        return future.get(connectionTimeout, TimeUnit.SECONDS);
    }

    /** Queues the request; the listener or the error listener is called later on the main thread. */
    public void invokeAPI(String host, String path, String method, List<Pair> queryParams, Object body, Map<String, String> headerParams, Map<String, String> formParams, String contentType, String[] authNames, Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws ApiException {
        mRequestQueue.add(createRequest(host, path, method, queryParams, body, headerParams, contentType, responseListener, errorListener));
    }

    /** Queues a JSON request; the reply, read as cls, goes to responseListener, and any failure to errorListener. */
    public <T> void invokeJson(String host, String path, String method, List<Pair> queryParams, Object body, String[] authNames, final Class<T> cls, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener) {
        try {
            // Every JSON call goes with no extra headers and a body type of "application/json;
            // charset=utf-8".
            invokeAPI(host, path, method, queryParams, body, new HashMap<String, String>(), new HashMap<String, String>(), "application/json", authNames, new Response.Listener<String>() {
                @Override
                public void onResponse(String localVarResponse) {
                    try {
                        // deserialize returns Object, so cls.cast gives the listener its typed
                        // value.
                        responseListener.onResponse(cls.cast(deserialize(localVarResponse, "", cls)));
                    } catch (ApiException exception) {
                        // A reply that does not parse is reported through errorListener as a
                        // VolleyError, so callers handle parse and network failures in one place.
                        errorListener.onErrorResponse(new VolleyError(exception));
                    }
                }
            }, errorListener);
        } catch (ApiException ex) {
            // Reached only when createRequest rejects the method; errorListener is then called at
            // once on the caller's thread and nothing is queued.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }

    private Request<String> createRequest(String host, String path, String method, List<Pair> queryParams, Object body, Map<String, String> headerParams, final String contentType, Response.Listener<String> responseListener, Response.ErrorListener errorListener) throws ApiException {
        // Host and path are joined as given; only query names and values are escaped, e.g. (q, "a
        // b") and (n, "1") give "?q=a%20b&n=1".
        StringBuilder url = new StringBuilder(host).append(path);
        String separator = "?";
        for (Pair param : queryParams) {
            url.append(separator).append(escapeString(param.getName())).append("=").append(escapeString(param.getValue()));
            separator = "&";
        }
        int volleyMethod;
        // The name must be upper case; any other value, such as "get" or "PATCH", fails with code
        // 400 before anything is sent.
        switch (method) {
            case "GET": volleyMethod = Request.Method.GET; break;
            case "POST": volleyMethod = Request.Method.POST; break;
            case "PUT": volleyMethod = Request.Method.PUT; break;
            case "DELETE": volleyMethod = Request.Method.DELETE; break;
            default: throw new ApiException(400, "unknown method " + method);
        }
        // The call's headers replace defaults with the same key, and the copy keeps later
        // addDefaultHeader calls from changing this request.
        final Map<String, String> headers = new HashMap<String, String>(defaultHeaderMap);
        headers.putAll(headerParams);
        final byte[] content;
        final String bodyContentType;
        if (body instanceof HttpEntity) {
            // a multipart form goes as its own bytes, under its content type with the boundary
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ((HttpEntity) body).writeTo(out);
            } catch (IOException e) {
                // A failure while writing the form is reported as code 500 and no request is
                // built.
                throw new ApiException(500, e.getMessage());
            }
            content = out.toByteArray();
            bodyContentType = ((HttpEntity) body).getContentType().getValue();
        } else {
            // A null body leaves getBody returning null, so no body is written, though the content
            // type is still set.
            content = body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            bodyContentType = contentType + "; charset=utf-8";
        }
        // The anonymous subclass returns the headers, type and bytes captured above instead of
        // StringRequest's form-parameter defaults.
        Request<String> request = new StringRequest(volleyMethod, url.toString(), responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return bodyContentType;
            }

            @Override
            public byte[] getBody() {
                return content;
            }
        };
        // The socket timeout is 30,000 ms with zero retries, so each request is sent once,
        // matching the 30-second wait in the blocking invokeAPI.
        request.setRetryPolicy(new DefaultRetryPolicy(connectionTimeout * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }
}
