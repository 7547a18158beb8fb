// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * As in the SDK, a tracker tracks from its construction until stopTracking(). It is told on
 * the thread that sets the current token (the main thread: see login.widget.LoginButton).
 */
public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		synchronized (trackers) {
			trackers.add(this);
		}
	}

	/**
	 * From now on this tracker is not told any more.
	 */
	public void stopTracking() {
		synchronized (trackers) {
			trackers.remove(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		List<AccessTokenTracker> copy;
		synchronized (trackers) {
			copy = new ArrayList<AccessTokenTracker>(trackers);
		}
		for (AccessTokenTracker tracker : copy) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
