/*
 * Volley JsonObjectRequest with a shorter constructor for body-less requests.
 */
package com.garvetia.waterever.net;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class MyJsonObjectRequest extends JsonObjectRequest {

	public MyJsonObjectRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null body makes Volley's JsonObjectRequest send a GET.
		super(url, null, listener, errorListener);
	}

	public MyJsonObjectRequest(int method, String url, JSONObject body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
	}
}
