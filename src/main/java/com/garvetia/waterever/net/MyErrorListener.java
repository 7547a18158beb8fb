/*
 * Adapts Volley's error callback to a pair of views, handing every failed request with its error
 * and loading views to VolleyExceptionHelper.
 */
package com.garvetia.waterever.net;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MyErrorListener implements Response.ErrorListener {

    private View loadingView;
    private View errorView;

    public MyErrorListener(View errorView, View loadingView) {
        this.errorView = errorView;
        this.loadingView = loadingView;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Both views may be null when the creator supplied none.
        VolleyExceptionHelper.helper(volleyError, errorView, loadingView);
    }

}
