package com.garvetia.waterever.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo sign-in ("loginWithWeibo") and sharing ("shareToWeibo").
 */
public class AppWeiboPlugin {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private Activity activity;
    private PluginEvent pluginEvent;

    public AppWeiboPlugin(Activity activity, PluginEvent pluginEvent) {
        this.activity = activity;
        this.pluginEvent = pluginEvent;
    }

    public boolean installed() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void actionWithWeibo(String action, JSONObject para) throws JSONException {
        if (!installed()) {
            pluginEvent.actionResult(PluginEvent.RET_APP_NOT_EXIST, null);
            return;
        }
        // The Weibo SDK is not part of this build, so there is nothing to hand the request to
        // even when the Weibo app is present: every action fails.
        pluginEvent.actionResult(PluginEvent.RET_ERROR, null);
    }

    /**
     * The Weibo app answers a sign-in here. No request is ever sent (see actionWithWeibo), so
     * there is no answer to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The Weibo app answers a share here. No request is ever sent (see actionWithWeibo), so there
     * is no answer to read.
     */
    public void onNewIntent(Intent intent) {
    }
}
