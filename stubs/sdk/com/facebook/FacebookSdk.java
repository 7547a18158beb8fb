// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	/**
	 * Nothing to set up: the stand-in sign-in (see login.widget.LoginButton) needs no service.
	 */
	public static synchronized void sdkInitialize(Context applicationContext) {
	}
}
