/*
 * Wraps the icon endpoints: a list fetch decoded into an IconCollection and an upload of one Icon,
 * each in a blocking form and a Volley listener form. Requests go through the ApiInvoker in
 * apiInvoker together with basePath and a one-entry auth list, and replies are decoded with
 * ApiInvoker.deserialize. Unlike a plain JSON body, the upload serializes the Icon to JSON and
 * places it inside a multipart entity, which the invoker receives as the body along with the
 * multipart content type.
 */
package org.openapitools.client.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.openapitools.client.ApiException;
import org.openapitools.client.ApiInvoker;
import org.openapitools.client.Pair;
import org.openapitools.client.model.Icon;
import org.openapitools.client.model.IconCollection;

/**
 * Each endpoint method reads basePath and apiInvoker when it runs, so set the base path and
 * headers before the calls they should affect.
 */
public class IconApi {
    /**
     * Combined by invokeAPI with each relative path such as /icon; setBasePath replaces it for
     * later requests.
     */
    String basePath = "http://api.example";
    /**
     * Source of every request in this class and the store for headers added through addHeader.
     */
    ApiInvoker apiInvoker = ApiInvoker.getInstance();

    /**
     * Headers go to the invoker's defaults because each endpoint method's own headerParams map
     * starts empty.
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

    public String getBasePath() {
        return basePath;
    }

    /**
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return IconCollection
     */
    public IconCollection iconGet() throws TimeoutException, ExecutionException, InterruptedException, ApiException {
        // create path and map variables
        String path = "/icon".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        // The content type literal does not start with the multipart prefix, so this block is
        // skipped and the GET hands invokeAPI a null body.
        if ("application/json".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            
            httpEntity = localVarBuilder.build();
        }
        String responseString = null;
        String[] authNames = new String[] {"api_key" };

        try {
            // Blocks for the reply text; a null reply is returned as null rather than raised.
            responseString = apiInvoker.invokeAPI(basePath, path, "GET", queryParams, httpEntity, headerParams, formParams, "application/json", authNames);
            if(responseString != null) {
                return (IconCollection) ApiInvoker.deserialize(responseString,  "", IconCollection.class);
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
            // A VolleyError cause with a network response is rethrown as ApiException with its
            // status code, so a 500 reply becomes ApiException(500, message); other causes leave
            // as the original ExecutionException.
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
    public void iconGet(final Response.Listener<IconCollection> responseListener, final Response.ErrorListener errorListener) {
        // create path and map variables
        String path = "/icon".replaceAll("\\{format\\}","json");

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
            // Returns at once; the inner listeners adapt the String reply to the typed callbacks,
            // and a reply that fails to decode goes to errorListener.
            apiInvoker.invokeAPI(basePath, path, "GET", queryParams, httpEntity, headerParams, formParams, "application/json", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            responseListener.onResponse((IconCollection) ApiInvoker.deserialize(localVarResponse,  "", IconCollection.class));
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
            // A failure thrown by invokeAPI is wrapped so this overload reports only through its
            // listeners.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
    /**
     * @param icon icon (required)
     * @throws TimeoutException
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws ApiException if fails to make API call
     * @return Icon
     */
    public Icon iconPost(Icon icon) throws TimeoutException,ExecutionException,InterruptedException,ApiException {
        // Kept only as the fallback in the body choice below, which uses it when httpEntity is
        // null.
        Object postBody = icon;

        // verify the required parameter 'icon' is set
        if (icon == null) {
            // Must come before the multipart step, which would otherwise pass a null icon to
            // serialize.
            throw new ApiException(400, "Missing the required parameter 'icon' when calling iconPost");
        }

        // create path and map variables
        String path = "/icon".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        // Both literals are the same multipart type, so this condition holds, the entity is built
        // on every call, and the body choice below picks it over postBody.
        if ("multipart/form-data".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            // the icon is the form's one part, as JSON
            localVarBuilder.addTextBody("icon", ApiInvoker.serialize(icon), ContentType.APPLICATION_JSON);
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        String responseString = null;
        try {
            // a multipart request sends the built entity in place of the object body
            responseString = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, httpEntity != null ? httpEntity : postBody, headerParams, formParams, "multipart/form-data", authNames);
            // Decodes the reply into an Icon; a null reply yields a null result.
            if(responseString != null) {
                return (Icon) ApiInvoker.deserialize(responseString,  "", Icon.class);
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
            // HTTP failures are unwrapped to ApiException with the response status, as in the list
            // call.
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
    public void iconPost(Icon icon, final Response.Listener<Icon> responseListener, final Response.ErrorListener errorListener) {
        Object postBody = icon;

        // verify the required parameter 'icon' is set
        if (icon == null) {
            // Reported through errorListener before anything is serialized, with the 400
            // ApiException as cause.
            VolleyError error = new VolleyError("Missing the required parameter 'icon' when calling iconPost", new ApiException(400, "Missing the required parameter 'icon' when calling iconPost"));
            errorListener.onErrorResponse(error);
            return;
        }

        // create path and map variables
        String path = "/icon".replaceAll("\\{format\\}","json");

        // query params
        ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // header params
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // form params
        HashMap<String, String> formParams = new HashMap<String, String>();

        HttpEntity httpEntity = null;

        // Same condition as the blocking form, so the multipart entity is built each call and the
        // invoker receives it as the body.
        if ("multipart/form-data".startsWith("multipart/form-data")) {
            MultipartEntityBuilder localVarBuilder = MultipartEntityBuilder.create();
            // the icon is the form's one part, as JSON
            localVarBuilder.addTextBody("icon", ApiInvoker.serialize(icon), ContentType.APPLICATION_JSON);
            httpEntity = localVarBuilder.build();
        }

        String[] authNames = new String[] {"api_key" };

        try {
            // a multipart request sends the built entity in place of the object body
            apiInvoker.invokeAPI(basePath, path, "POST", queryParams, httpEntity != null ? httpEntity : postBody, headerParams, formParams, "multipart/form-data", authNames, new Response.Listener<String>() { 
                    @Override
                    public void onResponse(String localVarResponse) {
                        try {
                            // The reply is decoded as an Icon inside the callback; a decode
                            // failure reaches errorListener wrapped in a VolleyError.
                            responseListener.onResponse((Icon) ApiInvoker.deserialize(localVarResponse,  "", Icon.class));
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
            // Covers a failure thrown by invokeAPI itself, delivered through errorListener like a
            // request error.
            errorListener.onErrorResponse(new VolleyError(ex));
        }
    }
}
