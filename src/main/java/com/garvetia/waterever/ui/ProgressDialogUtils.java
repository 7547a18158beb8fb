package com.garvetia.waterever.ui;

import android.content.Context;

/**
 * Shows and dismisses one app-wide ProgressDialog. Dismissing when none is shown does nothing.
 */
public class ProgressDialogUtils {
    private static ProgressDialog sDialog;

    /**
     * Shows a new dialog with the given tip, dismissing any one still shown.
     */
    public static void showProgressDialog(Context context, String loadingTip) {
        dismissProgressDialog();
        sDialog = new ProgressDialog(context, loadingTip);
        sDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
