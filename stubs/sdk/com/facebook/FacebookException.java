// Stand-in for the Facebook Android SDK 4.x (not served in a form that fits this build).
// Only the members this app calls; no Facebook service is reached.
package com.facebook;

public class FacebookException extends RuntimeException {
}
