package com.garvetia.waterever.plugin;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in and sharing through the WeChat SDK. A request that WeChat takes is answered by
 * WeChat later, to the app's WeChat callback activity (the sign-in answer is read back from
 * PintoApplication.weixin_resp); only a request that cannot be sent is reported here.
 */
public class AppWechatPlugin {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private Activity activity;
    private PluginEvent pluginEvent;
    private IWXAPI api;

    public AppWechatPlugin(Activity activity, PluginEvent pluginEvent) {
        this.activity = activity;
        this.pluginEvent = pluginEvent;
        this.api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        this.api.registerApp(APP_ID);
    }

    public boolean installed() {
        return api.isWXAppInstalled();
    }

    /**
     * action: "loginWithWechat" (para unused), "shareToWechatCircle" or "shareToWechatFriend"
     * (para: title, description, pageUrl).
     */
    public void actionWithWeixin(String action, JSONObject para) throws JSONException {
        if (!installed()) {
            pluginEvent.actionResult(PluginEvent.RET_APP_NOT_EXIST, null);
            return;
        }

        boolean sent;
        if ("loginWithWechat".equals(action)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login" + System.currentTimeMillis();
            sent = api.sendReq(req);
        } else if ("shareToWechatCircle".equals(action) || "shareToWechatFriend".equals(action)) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = para.getString("pageUrl");
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = para.getString("title");
            message.description = para.getString("description");

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            req.scene = "shareToWechatCircle".equals(action)
                    ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            sent = api.sendReq(req);
        } else {
            sent = false;
        }

        if (!sent) {
            pluginEvent.actionResult(PluginEvent.RET_ERROR, null);
        }
    }
}
