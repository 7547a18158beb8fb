/*
 * Wraps one indeterminate progress dialog that is built on first use and is shown or hidden
 * through a single boolean call.
 */
package com.garvetia.waterever.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitingDlg {
	ProgressDialog myProgressDialog = null;
	Context context = null;
	
	public WaitingDlg(Context con) {
		context = con;
	}
	
	/**
	 * true builds the dialog once and then reuses it; false dismisses it only if it has been
	 * built, so hiding before any show does nothing.
	 */
	public void showWaitingDlg(boolean flag) {
		if (flag) {
			if (myProgressDialog == null) {
				myProgressDialog = new ProgressDialog(context,
						ProgressDialog.THEME_HOLO_LIGHT);
				myProgressDialog
						.setProgressStyle(android.R.attr.progressBarStyleSmall);
				myProgressDialog.setMessage("请稍等...");
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCancelable(true);
			}
			
			myProgressDialog.show();
		} else {
			if (myProgressDialog != null)
				myProgressDialog.dismiss();
		}
	}
	
}
