/*
 * Turns the feetableTag and pointOfInterest HTTP endpoints into typed Java calls. Each endpoint
 * comes in two forms: a blocking one that returns the decoded model or throws, and a callback one
 * that reports through Volley listeners. Each endpoint method builds its path, empty query, header
 * and form collections and a one-entry auth list, then passes them with basePath to the ApiInvoker
 * in apiInvoker, which performs the request. The reply text is decoded by ApiInvoker.deserialize
 * into the endpoint's model class. basePath lives on this object and is read when each method
 * runs, while headers added through addHeader live on the invoker.
 */
package org.openapitools.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.openapitools.client.ApiException;
import org.openapitools.client.ApiInvoker;
import org.openapitools.client.Pair;
import org.openapitools.client.model.FeetableTag;
import org.openapitools.client.model.FeetableTagsCollection;
import org.openapitools.client.model.PointOfInterest;

/**
 * Both fields are read by each endpoint method at the moment it runs, so set the base path and
 * headers before the calls they should affect.
 */
public class FeetableTagApi {
    /**
     * Passed with each relative endpoint path to invokeAPI, which combines them; replace it with
     * setBasePath to reach another server.
     */
    String basePath = "http://api.example";
    /**
     * Taken from ApiInvoker.getInstance() when this object is created; every request and every
     * addHeader call in this class goes through it.
     */
    ApiInvoker apiInvoker = ApiInvoker.getInstance();

    /**
     * The header is stored among the invoker's default headers rather than in any one request,
     * because each endpoint method starts its own headerParams map empty.
     */
    public void addHeader(String key, String value) {
        getInvoker().addDefaultHeader(key, value);
    }

    /**
     * addHeader reaches the invoker through this getter, but the endpoint methods read the
     * apiInvoker field directly, so overriding this getter changes where headers go and not which
     * invoker sends requests.
     */
    public ApiInvoker getInvoker() {
        return apiInvoker;
    }

    /**
     * No slash or format check is made on the new value; requests already handed to the invoker
     * keep the old root, since it was passed to them as a string.
     */
    public void setBasePath(String basePath) { 
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return FeetableTagsCollection
     */
    public FeetableTagsCollection feetableTagGet() throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // create path and map variables
        String path = "/feetableTag".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        // The content type literal below does not start with the multipart prefix, so this stays
        // null, and null is the body this GET hands to invokeAPI.
        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }
        String responseString = null;
        // The single name tells the invoker which authentication setting to apply; every endpoint
        // in this class passes the same one.
        String[] authNames = new String[] {"api_key" };

        try {
            // Blocks until the invoker yields the raw reply text; each caught exception type below
            // comes from this call or from the decode step.
            responseString = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, httpEntity, headerParams, formParams, "application/json", authNames);
            // A null reply is returned as null rather than raised, so callers of this method need
            // to check the result before using it.
            if(responseString != null) {
                // deserialize declares ApiException, so a reply that cannot be decoded into the
                // collection reaches the caller as an ApiException through the catch below.
                return (FeetableTagsCollection) ApiInvoker.deserialize(responseString,  "", FeetableTagsCollection.class);
            }
            else {
                return null;
            }
        } catch (ApiException ex) {
            // Rethrown untouched so its status code and message reach the caller as they are.
            throw ex;
        }
        catch (InterruptedException ex) {
            throw ex;
        }
        catch (ExecutionException ex) {
            // A blocking Volley request reports HTTP failures as an ExecutionException whose cause
            // is a VolleyError, so the cause is inspected to recover the server's status.
            if(ex.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)ex.getCause();
                // Only an error that carries a network response has a status code; a 404 reply,
                // for example, becomes ApiException(404, message), while an error with no response
                // falls through.
                if (volleyError.networkResponse != null) {
                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                }
            }
            // Causes that are not VolleyErrors, or that carry no response, leave as the original
            // ExecutionException, so callers need to catch both that and ApiException.
            throw ex;
        }
        catch (TimeoutException ex) {
            // Timeouts are not retried here; whether to try again is left to the caller.
            throw ex;
        }
    }
    
    /**
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void feetableTagGet(final Response.Listener<FeetableTagsCollection> responseListener, final Response.ErrorListener errorListener) {
        // create path and map variables
        String path = "/feetableTag".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        try {
            // Returns without waiting for the reply; the outcome arrives later on one of the two
            // anonymous listeners, which adapt the invoker's String reply to the caller's typed
            // listeners.
            apiInvoker.invokeAPI(basePath, path, "GET", queryParams, httpEntity, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            // Decoding happens inside the callback, so a reply that cannot be
                            // decoded is reported through errorListener, wrapped in a VolleyError,
                            // instead of reaching responseListener.
                            responseListener.onResponse((FeetableTagsCollection) ApiInvoker.deserialize(localVarResponse,  "", FeetableTagsCollection.class));
                        } catch (ApiException exception) {
                            errorListener.onErrorResponse(new VolleyError(exception));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley's error is forwarded as is, keeping any network response so the
                        // caller can still read the HTTP status.
                        errorListener.onErrorResponse(error);
                    }
                });
        } catch (ApiException ex) {
            // If invokeAPI itself throws, the ApiException is wrapped so the caller still learns
            // of it only through errorListener; this overload declares no checked exceptions.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
    /**
     * @param id id (required)
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return FeetableTag
     */
    public FeetableTag feetableTagIdGet(Integer id) throws TimeoutException,ExecutionException,InterruptedException,ApiException {
        // verify the required parameter 'id' is set
        if (id == null) {
            // Rejects a null id with status 400 before any path is built or request sent, since
            // id.toString() in the path step would otherwise fail.
            throw new ApiException(400, "Missing the required parameter 'id' when calling feetableTagIdGet");
        }

        // create path and map variables
        String path = "/feetableTag/{id}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "id" + "\\}", apiInvoker.escapeString(id.toString()));

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();

            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        String responseString = null;
        try {
            // The path used here has {id} replaced by the id text run through escapeString, so id
            // 42 requests /feetableTag/42 under basePath.
            responseString = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, httpEntity, headerParams, formParams, "application/json", authNames);
            if(responseString != null) {
                return (FeetableTag) ApiInvoker.deserialize(responseString,  "", FeetableTag.class);
            }
            else {
                // As with the list call, an empty reply from the invoker gives a null tag rather
                // than an error.
                return null;
            }
        } catch (ApiException ex) {
            throw ex;
        }
        catch (InterruptedException ex) {
            throw ex;
        }
        catch (ExecutionException ex) {
            // Same unwrapping as the list call: a VolleyError cause with a network response
            // becomes an ApiException carrying that response's status code.
            if(ex.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)ex.getCause();
                if (volleyError.networkResponse != null) {
                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                }
            }
            throw ex;
        }
        catch (TimeoutException ex) {
            throw ex;
        }
    }
    
    /**
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void feetableTagIdGet(Integer id, final Response.Listener<FeetableTag> responseListener, final Response.ErrorListener errorListener) {
        // verify the required parameter 'id' is set
        if (id == null) {
            // The ApiException is kept as the VolleyError's cause, so a caller can read the same
            // 400 status that the blocking overload throws.
            VolleyError error = new VolleyError("Missing the required parameter 'id' when calling feetableTagIdGet", new ApiException(400, "Missing the required parameter 'id' when calling feetableTagIdGet"));
            errorListener.onErrorResponse(error);
            // Returning here keeps escapeString(id.toString()) below from running on a null id; no
            // request is made and responseListener is not called.
            return;
        }

        // create path and map variables
        String path = "/feetableTag/{id}".replaceAll("\\{format\\}","json").replaceAll("\\{" + "id" + "\\}", apiInvoker.escapeString(id.toString()));

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        try {
            apiInvoker.invokeAPI(basePath, path, "GET", queryParams, httpEntity, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            // Inside the callback only the decode step can raise ApiException;
                            // routing it to errorListener means a malformed reply is reported as
                            // an error, not as a tag.
                            responseListener.onResponse((FeetableTag) ApiInvoker.deserialize(localVarResponse,  "", FeetableTag.class));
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
            // Covers a failure raised by invokeAPI before any reply exists, giving the caller the
            // same VolleyError shape as a failed request.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
    /**
     * @param feetableTag feetableTag (required)
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return FeetableTag
     */
    public FeetableTag feetableTagPost(FeetableTag feetableTag) throws TimeoutException,ExecutionException,InterruptedException,ApiException {
        // The model object is the request body as is; it is handed to invokeAPI below without
        // conversion, together with the JSON content type.
        Object postBody = feetableTag;

        // verify the required parameter 'feetableTag' is set
        if (feetableTag == null) {
            // Checked before any request so a missing tag fails locally with status 400 instead of
            // reaching the invoker.
            throw new ApiException(400, "Missing the required parameter 'feetableTag' when calling feetableTagPost");
        }

        // create path and map variables
        String path = "/feetableTag".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        String responseString = null;
        try {
            // The body sent here is postBody, not httpEntity; the reply text is then decoded as a
            // FeetableTag and returned.
            responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames);
            if(responseString != null) {
                return (FeetableTag) ApiInvoker.deserialize(responseString,  "", FeetableTag.class);
            }
            else {
                // A null reply produces a null result, the same rule as the other blocking calls.
                return null;
            }
        } catch (ApiException ex) {
            throw ex;
        }
        catch (InterruptedException ex) {
            throw ex;
        }
        catch (ExecutionException ex) {
            // Status recovery matches the other blocking calls, so a rejected POST surfaces as
            // ApiException with the server's code.
            if(ex.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)ex.getCause();
                if (volleyError.networkResponse != null) {
                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                }
            }
            throw ex;
        }
        catch (TimeoutException ex) {
            throw ex;
        }
    }
    
    /**
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void feetableTagPost(FeetableTag feetableTag, final Response.Listener<FeetableTag> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = feetableTag;

        // verify the required parameter 'feetableTag' is set
        if (feetableTag == null) {
            // A null tag is reported through errorListener with a 400 ApiException as cause, and
            // the method returns before building any request.
            VolleyError error = new VolleyError("Missing the required parameter 'feetableTag' when calling feetableTagPost", new ApiException(400, "Missing the required parameter 'feetableTag' when calling feetableTagPost"));
            errorListener.onErrorResponse(error);
            return;
        }

        // create path and map variables
        String path = "/feetableTag".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        try {
            // POST with the model as body; the inner listener decodes the reply to a FeetableTag
            // before handing it to responseListener.
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((FeetableTag) ApiInvoker.deserialize(localVarResponse,  "", FeetableTag.class));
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
            // A failure thrown by invokeAPI is wrapped so the caller hears of it through
            // errorListener like any other error.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
    /**
     * @param feetableTag feetableTag (required)
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return FeetableTag
     */
    public FeetableTag feetableTagPut(FeetableTag feetableTag) throws TimeoutException,ExecutionException,InterruptedException,ApiException {
        // PUT uses the same path as the POST and sends the whole model as the body; no id is
        // placed in the path.
        Object postBody = feetableTag;

        // verify the required parameter 'feetableTag' is set
        if (feetableTag == null) {
            // The null check runs before any request, so a missing tag fails with 400 without
            // contacting the server.
            throw new ApiException(400, "Missing the required parameter 'feetableTag' when calling feetableTagPut");
        }

        // create path and map variables
        String path = "/feetableTag".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        String responseString = null;
        try {
            // Same call shape as the POST apart from the method string; the decoded reply is
            // returned, or null if the invoker gave no text.
            responseString = apiInvoker.invokeAPI(basePath, path, "PUT", queryParams, postBody, headerParams, formParams, "application/json", authNames);
            if(responseString != null) {
                return (FeetableTag) ApiInvoker.deserialize(responseString,  "", FeetableTag.class);
            }
            else {
                return null;
            }
        } catch (ApiException ex) {
            throw ex;
        }
        catch (InterruptedException ex) {
            throw ex;
        }
        catch (ExecutionException ex) {
            // A VolleyError cause with a network response is rethrown as ApiException with that
            // status; other causes leave as the original ExecutionException.
            if(ex.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)ex.getCause();
                if (volleyError.networkResponse != null) {
                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                }
            }
            throw ex;
        }
        catch (TimeoutException ex) {
            throw ex;
        }
    }
    
    /**
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void feetableTagPut(FeetableTag feetableTag, final Response.Listener<FeetableTag> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = feetableTag;

        // verify the required parameter 'feetableTag' is set
        if (feetableTag == null) {
            // The missing-model error is delivered through errorListener, with the 400
            // ApiException as cause, before any request is built.
            VolleyError error = new VolleyError("Missing the required parameter 'feetableTag' when calling feetableTagPut", new ApiException(400, "Missing the required parameter 'feetableTag' when calling feetableTagPut"));
            errorListener.onErrorResponse(error);
            return;
        }

        // create path and map variables
        String path = "/feetableTag".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        try {
            // Sends the model with PUT; decoding the reply and routing failures follow the same
            // steps as the POST callback form.
            apiInvoker.invokeAPI(basePath, path, "PUT", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((FeetableTag) ApiInvoker.deserialize(localVarResponse,  "", FeetableTag.class));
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
     * @param pointOfInterest pointOfInterest (required)
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return PointOfInterest
     */
    public PointOfInterest pointOfInterestPost(PointOfInterest pointOfInterest) throws TimeoutException,ExecutionException,InterruptedException,ApiException {
        // Though it sits in this class, this call targets the /pointOfInterest path and decodes
        // the reply as a PointOfInterest.
        Object postBody = pointOfInterest;

        // verify the required parameter 'pointOfInterest' is set
        if (pointOfInterest == null) {
            // A null model fails with status 400 before any request, like the tag calls.
            throw new ApiException(400, "Missing the required parameter 'pointOfInterest' when calling pointOfInterestPost");
        }

        // create path and map variables
        String path = "/pointOfInterest".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        String responseString = null;
        try {
            // The PointOfInterest object itself is the POST body, sent with the JSON content type.
            responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames);
            if(responseString != null) {
                return (PointOfInterest) ApiInvoker.deserialize(responseString,  "", PointOfInterest.class);
            }
            else {
                return null;
            }
        } catch (ApiException ex) {
            throw ex;
        }
        catch (InterruptedException ex) {
            throw ex;
        }
        catch (ExecutionException ex) {
            // HTTP failures are unwrapped to ApiException with the response status, as in the tag
            // calls.
            if(ex.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError)ex.getCause();
                if (volleyError.networkResponse != null) {
                        throw new ApiException(volleyError.networkResponse.statusCode, volleyError.getMessage());
                }
            }
            throw ex;
        }
        catch (TimeoutException ex) {
            throw ex;
        }
    }
    
    /**
     * @param responseListener a callback function to be invoked when the request is successful
     * @param errorListener a callback function to be invoked when an error occurs
     */
    public void pointOfInterestPost(PointOfInterest pointOfInterest, final Response.Listener<PointOfInterest> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = pointOfInterest;

        // verify the required parameter 'pointOfInterest' is set
        if (pointOfInterest == null) {
            // The 400 ApiException is attached as cause so the caller can read the status from
            // errorListener.
            VolleyError error = new VolleyError("Missing the required parameter 'pointOfInterest' when calling pointOfInterestPost", new ApiException(400, "Missing the required parameter 'pointOfInterest' when calling pointOfInterestPost"));
            errorListener.onErrorResponse(error);
            return;
        }

        // create path and map variables
        String path = "/pointOfInterest".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        try {
            // The inner listener decodes the reply as a PointOfInterest; a decode failure goes to
            // errorListener instead.
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((PointOfInterest) ApiInvoker.deserialize(localVarResponse,  "", PointOfInterest.class));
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
            // Wraps a failure thrown by invokeAPI so this overload reports everything through its
            // listeners.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
}
