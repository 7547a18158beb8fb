/*
 * A loading dialog in the dialog_progress style that the user cannot cancel. It shows the tip
 * passed to the constructor, falling back to the server_loading string when that tip is null or
 * empty.
 */
package com.garvetia.waterever.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvetia.waterever.R;

public class ProgressDialog extends Dialog {
    private Context mContext;
    private TextView mLoadingTv;
    private String mLoadingTip;

    public ProgressDialog(Context context, String loadingTip) {
        super(context, R.style.dialog_progress);
        mContext = context;
        mLoadingTip = loadingTip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_dialog_progress);
        // The back key cannot close it, so the caller must call dismiss() when the work finishes.
        this.setCancelable(false);

        mLoadingTv = (TextView) findViewById(R.id.loadingTv);
        String loadingTip = mContext.getString(R.string.server_loading);
        // Null or "" keeps the default text; any other tip replaces it.
        if (!TextUtils.isEmpty(mLoadingTip)) {
            loadingTip = mLoadingTip;
        }
        mLoadingTv.setText(loadingTip);
    }

    @Override
    public void cancel() {
        super.cancel();
    }


    /**
     * Returns null until onCreate has run.
     */
    public TextView getmLoadingTv() {
        return mLoadingTv;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
