/*
 * Volley request that decodes the response body as UTF-8 and parses it into a JSONObject, then
 * passes it to the success listener. An unsupported encoding or text that is not a JSON object
 * becomes a ParseError, which Volley sends to the error listener. Form parameters come from a map
 * given to setParams before the request is queued. Volley reads them through getParams when it
 * builds a POST or PUT body.
 */
package com.pp4.www.worldshare.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonObjectRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    /**
     * Null unless setParams was called; Volley then builds no form body.
     */
    Map<String, String> map;

    public MyJsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Defaults to GET, where Volley sends no form body from getParams.
     */
    public MyJsonObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<JSONObject> response;
        try {
            // Always decodes as UTF-8, ignoring any charset in the Content-Type header.
            String jsonString = new String(networkResponse.data, "UTF-8");
            // parseCacheHeaders lets Volley cache the entry according to the HTTP headers. A body
            // such as a JSON array throws JSONException and lands in the catch below.
            response = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            response = Response.error(new ParseError(e));
        } catch (JSONException je) {
            response = Response.error(new ParseError(je));
        }
        return response;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        // Volley calls this on the main thread by default; the listener must be non-null.
        mListener.onResponse(jsonObject);
    }

    @Override
    protected Map<String, String> getPostParams() throws AuthFailureError {
        // Volley's default getPostParams delegates to getParams, so this also returns the map.
        return super.getPostParams();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return map;
    }

    /**
     * Keeps the caller's map by reference, so later changes to it before the body is built still
     * take effect.
     */
    public void setParams(Map<String, String> params) {
        this.map = params;
    }
}
