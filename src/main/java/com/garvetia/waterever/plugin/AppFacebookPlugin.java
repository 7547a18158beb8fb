/*
 * Turns a Facebook login into a User for the app. The login button only asks for the email read
 * permission; its own callback is left empty, and results come through two trackers instead. When
 * the access token changes, a fresh User gets the token and user id. When the profile changes, the
 * same User gets name, 100 by 100 avatar URI and register type, and is reported to PluginEvent as
 * a success. onDestroy must be called to stop both trackers.
 */
package com.garvetia.waterever.plugin;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garvetia.waterever.Entity.User;

public class AppFacebookPlugin {

    private Activity activity;
    private PluginEvent pluginEvent;
    /**
     * Shared between the two trackers: created by the token tracker and completed by the profile
     * tracker.
     */
    User user;

    ProfileTracker profileTracker = new ProfileTracker() {
        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            // A null profile, as on logout, reports nothing.
            if (currentProfile != null) {
                // Relies on the token tracker having already created user; if the profile arrives
                // first, user is still null here.
                user.setNickName(currentProfile.getName());
                user.setAvatar(currentProfile.getProfilePictureUri(100, 100).toString());
                Log.d("lx", "facebook:" + currentProfile.getId() + currentProfile.getName());
                Log.d("lx", "facebook:" + currentProfile.getLinkUri().toString());
                Log.d("lx", "facebook:" + currentProfile.getProfilePictureUri(100, 100).toString());
                user.setRegisterType("facebook");
                pluginEvent.actionResult(PluginEvent.RET_SUCCESS, user);
            }
        }
    };

    AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            // A null token, as after logout, leaves the previous user in place.
            if (currentAccessToken != null) {
                // Each new token starts a new User, discarding fields from any earlier login.
                user = new User();
                String token = currentAccessToken.getToken();
                String uid = currentAccessToken.getUserId();
                Log.d("lx", "facebook:uid " + uid);
                user.setAccessToken(token);
                user.setOpenId(uid);
            }
        }
    };


    CallbackManager callbackManager;

    public AppFacebookPlugin(Activity activity, PluginEvent pluginEvent, CallbackManager callbackManager, LoginButton loginButton) {

        this.activity = activity;
        this.pluginEvent = pluginEvent;
        this.callbackManager = callbackManager;

        loginButton.setReadPermissions("email");

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

    }

    /**
     * Call from the host's own teardown so the trackers stop receiving Facebook SDK events.
     */
    public void onDestroy() {
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
    }

}
