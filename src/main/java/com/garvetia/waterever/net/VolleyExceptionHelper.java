package com.garvetia.waterever.net;

import android.view.View;

import com.android.volley.VolleyError;
import com.garvetia.waterever.AppContext;

public class VolleyExceptionHelper {

	/** Logs the failure, hides the loading view and shows the error view (either may be null). */
	public static void helper(VolleyError error, View errorView, View loadingView) {
		AppContext.logError("volley: " + error);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		}
	}
}
