// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
