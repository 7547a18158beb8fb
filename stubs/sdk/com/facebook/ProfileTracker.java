// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * As in the SDK, a tracker tracks from its construction until stopTracking(). It is told on
 * the thread that sets the current profile (the main thread: see login.widget.LoginButton).
 */
public abstract class ProfileTracker {

	private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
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

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
		List<ProfileTracker> copy;
		synchronized (trackers) {
			copy = new ArrayList<ProfileTracker>(trackers);
		}
		for (ProfileTracker tracker : copy) {
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
