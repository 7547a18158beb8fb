/*
 * Builds Volley JSON requests for one stored URL, each with a 15 second timeout and an error
 * listener tied to the caller's views. Callers pick a constructor for method, URL and optional
 * views, then call getRequest for a bodyless call or getRequestWithBody for a body that DES3
 * encodes before sending.
 */
package com.garvetia.waterever.net;

import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garvetia.waterever.net.algorithm.DES3;

import java.util.Map;

import org.json.JSONObject;

public class MyGsonRequest {
    /**
     * 1000 * 15 = 15000 milliseconds, used as the initial socket timeout.
     */
    public static final int TIME_OUT = 1000 * 15;

    /**
     * Stays GET unless a method-taking constructor sets it; getRequest never passes it on.
     */
    private int method = Request.Method.GET;
    private String url;
    private View loadingView;
    private View errorView;

    public MyGsonRequest(String url, View errorView) {
        this.url = url;
        this.errorView = errorView;
    }

    public MyGsonRequest(String url, View loadingView, View errorView) {
        this.url = url;
        this.loadingView = loadingView;
        this.errorView = errorView;
    }

    public MyGsonRequest(int method, String url, View loadingView, View errorView) {
        this.method = method;
        this.url = url;
        this.loadingView = loadingView;
        this.errorView = errorView;
    }

    public MyGsonRequest(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public JsonObjectRequest getRequest(Response.Listener<JSONObject> listener) {
        MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(url, listener,
                new MyErrorListener(errorView, loadingView));
        // Volley's retry policy takes initial timeout, retry count and backoff multiplier, so
        // later attempts wait longer than 15 s.
        myJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return myJsonObjectRequest;
    }

    /**
     * The url argument only picks the key; the request itself goes to the url given at
     * construction.
     */
    public JsonObjectRequest getRequestWithBody(Response.Listener<JSONObject> listener, Map<String, String> body, String url) {
        JSONObject bodyJson = new JSONObject(body);
        String keySecret;
        // Both branches assign the same key value.
        if (url.equals("http://service.example:8080/api/services/UserManagergetUserVerpwd")) {
            keySecret = "LoginName";
        } else {
            keySecret = "LoginName";
        }
        // Stays null if encoding or JSON parsing throws, so the request is then built with a null
        // body.
        JSONObject object = null;
        try {
            // The encoder's output must itself be JSON object text, since it is parsed straight
            // back into a JSONObject.
            String presendRequest = DES3.encode(String.valueOf(bodyJson), keySecret);
            object = new JSONObject(presendRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyJsonObjectRequest myJsonObjectRequest = new MyJsonObjectRequest(method, this.url, object,
                listener, new MyErrorListener(errorView, loadingView));
        myJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return myJsonObjectRequest;
    }
}
