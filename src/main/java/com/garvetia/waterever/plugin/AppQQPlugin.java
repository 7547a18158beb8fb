package com.garvetia.waterever.plugin;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in ("loginWithQQ") and sharing ("shareToQQFriend", "shareToQQZone").
 */
public class AppQQPlugin {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Activity activity;
    private PluginEvent pluginEvent;

    public AppQQPlugin(Activity activity, PluginEvent pluginEvent) {
        this.activity = activity;
        this.pluginEvent = pluginEvent;
    }

    public boolean installed() {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void actionWithQQ(String action, JSONObject para) throws JSONException {
        if (!installed()) {
            pluginEvent.actionResult(PluginEvent.RET_APP_NOT_EXIST, null);
            return;
        }
        // The QQ SDK is not part of this build, so there is nothing to hand the request to even
        // when the QQ app is present: every action fails.
        pluginEvent.actionResult(PluginEvent.RET_ERROR, null);
    }
}
