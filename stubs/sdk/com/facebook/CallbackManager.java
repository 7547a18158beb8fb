// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/**
	 * The stand-in sign-in finishes in place (see login.widget.LoginButton) and starts no
	 * activity, so no result is ever this manager's: it returns false.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
