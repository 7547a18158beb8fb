/*
 * Implements the login screen, with two sign-in routes that both end in processLoginSuccess. The
 * account route validates the phone/email and password fields, calls PintoCloudService.doLogin and
 * stores the returned token on a local User. The WeChat, QQ, Weibo and Facebook routes go through
 * plugins that report back via actionResult onto mMainHandler; WeChat instead arrives through
 * onResume and two Volley requests. Each third-party route downloads the avatar on a worker
 * thread, posts message 33 and calls otherLogin. processLoginSuccess then merges the cloud profile
 * into the local User, remembers the account in preferences, syncs devices in getDeviceInfo and
 * opens the main screen.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.login.widget.LoginButton;
import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.SaveUserAccountEntity;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.Util;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.internet.InternetUtils;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.service.PintoJobScheduleService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.net.VolleyExceptionHelper;
import com.garvetia.waterever.net.algorithm.BASE64;
import com.garvetia.waterever.plugin.AppFacebookPlugin;
import com.garvetia.waterever.plugin.AppQQPlugin;
import com.garvetia.waterever.plugin.AppWechatPlugin;
import com.garvetia.waterever.plugin.AppWeiboPlugin;
import com.garvetia.waterever.plugin.PluginEvent;
import com.garvetia.waterever.utils.GsonUtils;
import com.garvetia.waterever.utils.ToastUtils;
import com.garvetia.waterever.variable.InterfaceConstant;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivityGarvetia implements PluginEvent,View.OnClickListener {

    private TextView forgetPwdTv;
    private TextView loginTv;
    private ImageView backImg;

    private EditText phoneOrEmailEt;
    private EditText passwordEt;
    private ImageView clearPhoneImg;
    private ImageView clearPwdImg;
    private ImageView mLoginActBg;
    private ImageView weChatLoginImg;
    private ImageView sinaLoginImg;
    private ImageView qqLoginImg;

    /**
     * Authorization code taken from a successful WeChat SendAuth response in onResume;
     * getWechatAccessTokenUrl reads it, so it must be set before getWechatAccessToken runs.
     */
    private String weixinCode;
    /**
     * Holds "weixin", "qq" or "weibo", set in onClick before a plugin is started.
     * RET_APP_NOT_EXIST uses it to pick its message, and onActivityResult uses it to decide
     * whether to forward to the Weibo plugin.
     */
    private String loginMode;
    /**
     * Main-thread handler that turns plugin results and avatar downloads into UI work. The worker
     * threads and actionResult post to it rather than touching views directly.
     */
    private Handler mMainHandler = null;

    private AppWechatPlugin weixinPlugin;
    private AppQQPlugin qqPlugin;
    private AppWeiboPlugin weiboPlugin;
    private AppFacebookPlugin facebookPlugin;

    LoginButton loginButton;

    /**
     * Third-party user being signed in. The handler's RET_SUCCESS case or getWechatUserInfo sets
     * it, and the later message 33 reads it back to call otherLogin.
     */
    User user;

    /**
     * Remembered-account list serialized into preferences. It is cleared before each add, so at
     * most one entry (the latest login) is ever written.
     */
    private List<SaveUserAccountEntity> mSaveUserList = new ArrayList<>();
    private PreferencesWrapper preferencesWrapper;

    @Override
    protected int initLayoutID() {
        return R.layout.login_activity;
    }

    /**
     * Builds the plugins and looks up the views. The plugins get this activity both as context and
     * as the PluginEvent listener, so their results come back through actionResult.
     */
    @Override
    protected void initView() {

        preferencesWrapper = new PreferencesWrapper(this);

        // Clears any WeChat response left in the shared static field, so the next onResume does
        // not act on a response from an earlier attempt.
        PintoApplication.weixin_resp = null;

        this.weiboPlugin = new AppWeiboPlugin(this, this);
        this.qqPlugin = new AppQQPlugin(this, this);
        this.weixinPlugin = new AppWechatPlugin(this, this);

        loginButton = (LoginButton)findViewById(R.id.login_button);
        // The Facebook plugin shares the inherited callbackManager; onActivityResult forwards
        // every result to that same manager.
        this.facebookPlugin = new AppFacebookPlugin(this, this,callbackManager,loginButton);

        mLoginActBg = (ImageView) findViewById(R.id.background_act);

        forgetPwdTv = (TextView) findViewById(R.id.forget_password_tv);
        loginTv = (TextView) findViewById(R.id.login_textview);
        passwordEt = (EditText) findViewById(R.id.password_et);
        phoneOrEmailEt = (EditText) findViewById(R.id.phone_or_email_et);

        clearPhoneImg = (ImageView) findViewById(R.id.phone_or_email_clear_img);
        clearPwdImg = (ImageView) findViewById(R.id.passaord_clear_img);

        weChatLoginImg = (ImageView) findViewById(R.id.wechat_login_img);
        sinaLoginImg = (ImageView) findViewById(R.id.sina_login_img);
        qqLoginImg = (ImageView) findViewById(R.id.qq_login_img);

        backImg = (ImageView) findViewById(R.id.finish_act_img);

        // Dispatches on msg.what. Plugin status codes come from actionResult, and 33 is the code
        // the avatar-download threads post once their bytes are ready.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PluginEvent.RET_SUCCESS:
                        Bundle bundle = msg.getData();
                        // Kept in the field because the follow-up message 33 only carries the
                        // avatar bytes, not the user.
                        user = (User) bundle.getSerializable("user");
                        // When offline the flow stops here and no download thread or cloud login
                        // is started.
                        if (!InternetUtils.isOnline(LoginActivity.this)){
                            ToastUtils.makeShortText("请检查网络");
                          break;
                        }
                        Log.w("lx", "mMainHandler RET_SUCCESS");
                        // download the avatar off the main thread, then continue with message 33
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] avatarBytes = Util.getHtmlByteArray(user.getAvatar());
                                Message msg = Message.obtain();
                                msg.what = 33;
                                msg.obj = avatarBytes;
                                mMainHandler.sendMessage(msg);
                            }
                        }).start();

                        break;
                    // Second half of a third-party login: the avatar bytes (possibly null if the
                    // download returned nothing) go with the stored user's openId, token and
                    // nickname to the cloud.
                    case 33:
                        byte[] avatarBytes = (byte[])msg.obj;
                        Log.w("lx", "otherLogin");
                        otherLogin(user.getOpenId(), user.getAccessToken(), user.getNickName(), avatarBytes);
                        break;
                    // Cancel and error both close the progress dialog opened in onClick or
                    // getWechatAccessToken before showing a toast.
                    case PluginEvent.RET_CANCEL:
                        dismissProgress();
                        ToastUtils.makeShortText("取消登录");
                        break;
                    case PluginEvent.RET_ERROR:
                        dismissProgress();
                        ToastUtils.makeShortText("登录失败");
                        break;
                    // Picks the not-installed text by loginMode. A mode other than the three
                    // listed leaves strText null.
                    case PluginEvent.RET_APP_NOT_EXIST:
                        String strText = null;
                        if (loginMode.equals("qq")) {
                            strText = "未安装QQ，请以其他方式登录";
                        } else if (loginMode.equals("weibo")) {
                            strText = "未安装新浪微博，请以其他方式登录";
                        } else if (loginMode.equals("weixin")) {
                            strText = "未安装微信，请以其他方式登录";
                        }
                        dismissProgress();
                        ToastUtils.makeShortText(strText);
                        break;
                }
            }
        };
    }

    /**
     * All clickable views share the onClick switch below; setListener then adds the text and focus
     * watchers for the clear icons.
     */
    @Override
    protected void initViewListener() {

        loginTv.setOnClickListener(this);
        backImg.setOnClickListener(this);

        clearPhoneImg.setOnClickListener(this);
        clearPwdImg.setOnClickListener(this);

        weChatLoginImg.setOnClickListener(this);
        qqLoginImg.setOnClickListener(this);
        sinaLoginImg.setOnClickListener(this);

        forgetPwdTv.setOnClickListener(this);
        setListener();
    }

    @Override
    protected void initProcess() {

    }

    /**
     * Keeps each clear icon in step with its field: visible only while the field has text, and
     * after a focus change only if it also has focus.
     */
    private void setListener() {
        phoneOrEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing one character turns length 0 into 1 and shows the icon;
                // deleting it back to 0 hides it again.
                if (s.length() > 0) {
                    clearPhoneImg.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearPwdImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneOrEmailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the icon even if text remains, so only the focused field
                // offers clearing.
                if (hasFocus && phoneOrEmailEt.getText().length() > 0) {
                    clearPhoneImg.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImg.setVisibility(View.GONE);
                }
            }
        });
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordEt.getText().length() > 0) {
                    clearPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearPwdImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * WeChat hands its result back by resuming this activity, so the SendAuth response is checked
     * here rather than in actionResult. A cancel or denied result is routed through actionResult
     * like the other plugins, so the handler closes the progress dialog.
     */
    @Override
    public void onResume()
    {

        super.onResume();
        // type 1: WeChat SendAuth response
        if (PintoApplication.weixin_resp != null && PintoApplication.weixin_resp.getType() == 1) {
            BaseResp resp = PintoApplication.weixin_resp;

            // Any other errCode falls through with no action and the progress dialog stays open.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    actionResult(PluginEvent.RET_CANCEL, null);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    actionResult(PluginEvent.RET_ERROR, null);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The one-time code is exchanged for an access token and openid by the request
                    // chain that starts in getWechatAccessToken.
                    weixinCode = ((SendAuth.Resp) PintoApplication.weixin_resp).code;
                    getWechatAccessToken();
                    break;
            }
        }
    }

    /**
     * Substitutes the encoded token and openid into the InterfaceConstant.WX_USER_INFO template.
     * String.replace swaps every literal occurrence of ACCESS_TOKEN and then of OPENID.
     */
    public static String getWechatUserInfoUrl(String access_token, String openid) {
        String url = InterfaceConstant.WX_USER_INFO;
        url = url.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        url = url.replace("OPENID", urlEnodeUTF8(openid));
        return url;
    }

    /**
     * URL编码
     */
    public static String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the APPID, SECRET and CODE markers of the WX_ACCESS_TOKEN template. CODE comes from
     * weixinCode, so this is only meaningful after onResume has stored a code.
     */
    private String getWechatAccessTokenUrl() {
        String url = InterfaceConstant.WX_ACCESS_TOKEN;
        url = url.replace("APPID", urlEnodeUTF8("YOUR_WECHAT_APP_ID"));
        url = url.replace("SECRET", urlEnodeUTF8("YOUR_WECHAT_APP_SECRET"));
        url = url.replace("CODE", urlEnodeUTF8(this.weixinCode));
        return url;

    }

    /**
     * First of two chained requests. A POST exchanges the code, and on success getWechatUserInfo
     * issues the second request. The progress dialog opened here is closed by the error listeners,
     * by a RET_ERROR posted through actionResult, or at the end of the login flow.
     */
    private void getWechatAccessToken() {
        showProgress();
        Response.Listener<JSONObject> sucessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when the key is missing (for example on an
                    // error reply without access_token), which becomes RET_ERROR.
                    String accessToken = response.getString("access_token");
                    String openId = response.getString("openid");
                    getWechatUserInfo( accessToken,  openId);

                } catch (JSONException e) {
                    e.printStackTrace();
                    actionResult(PluginEvent.RET_ERROR, null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyExceptionHelper handles user feedback for network or HTTP failures;
                // dismissing first keeps the dialog from outliving the request.
                dismissProgress();
                VolleyExceptionHelper.helper(error, null, null);
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getWechatAccessTokenUrl(), sucessListener, errorListener);

        PintoApplication.addToRequestQueue(request);
    }

    /**
     * Builds a User from the WeChat profile reply and joins the same avatar-download path the
     * plugins use in the handler. The follow-up message 33 therefore reaches otherLogin with this
     * user's openId and token.
     */
    private void getWechatUserInfo(final String accessToken, final String openId) {
        Response.Listener<JSONObject> sucessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    user = new User();
                    user.setNickName(response.getString("nickname"));
                    user.setPassword(null);
                    user.setAvatar(response.getString("headimgurl"));
                    // Only sex == 1 maps to "male"; 0, 2 or any other value maps to "female". A
                    // missing key throws and reports RET_ERROR.
                    user.setSex(response.getInt("sex") == 1 ? "male" : "female");
                    Log.i("ASDASDASD", response.toString());
                    user.setOpenId(openId);
                    user.setAccessToken(accessToken);
                    user.setRegisterType("weixin");
                    // Offline here only shows a toast; no download or cloud login is started.
                    if (!InternetUtils.isOnline(LoginActivity.this)){
                        ToastUtils.makeShortText("请检查网络");
                    }else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] avatarBytes = Util.getHtmlByteArray(user.getAvatar());
                                Message msg = Message.obtain();
                                msg.what = 33;
                                msg.obj = avatarBytes;
                                mMainHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionResult(PluginEvent.RET_ERROR, null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                VolleyExceptionHelper.helper(error, null, null);
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getWechatUserInfoUrl(accessToken, openId), sucessListener, errorListener);

        PintoApplication.addToRequestQueue(request);
    }

    /**
     * Checks run in order: empty identifier, then empty password, then connectivity, each with its
     * own dialog. Whitespace-only input such as "   " trims to empty and counts as missing, but
     * the untrimmed strings are what login receives.
     */
    @OnClick(R.id.login_textview)
    public void loginClick() {
        final String phone = phoneOrEmailEt.getText().toString();
        final String password = passwordEt.getText().toString();

        if ("".equals(phone.trim())) {
            AppContext.showOneButtonDialog(LoginActivity.this, R.string.msg_phone_email_null);
        } else if ("".equals(password.trim())) {
            AppContext.showOneButtonDialog(LoginActivity.this, R.string.msg_pwd_null);
        } else {
            if(!InternetUtils.isOnline(this)){

                AppContext.showOneButtonDialog(LoginActivity.this,R.string.nointernet);
            }else {

                login(phone, password);
            }
        }
    }

    /**
     * Calls doLogin and, on a reply with a non-empty Token, saves the user locally and hands over
     * to processLoginSuccess. Every failure path closes the progress dialog and shows a dialog
     * instead.
     */
    private void login(final String phone, final String password) {
        showProgress();
        PintoCloudService cloudService = PintoCloudService.getInstance();
        cloudService.doLogin(this, phone, password,new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (bSuccess && data != null) {
                    String token = data.optString("Token");
                    String userId = data.optString("UserId");

                    if (token != null && token.length() > 0) {
                        PintoSQLiteService dbService = PintoSQLiteService.getInstance(LoginActivity.this);
                        // Reuses the stored record for this UserId when one exists, so fields
                        // saved by earlier logins are kept and only the ones set below are
                        // overwritten.
                        User u = dbService.getUser(userId, null);
                        if (u == null) {
                            u = new User();
                            u.setId(userId);
                        }

                        u.setLoginName(phone);

                        // The entered identifier decides the register type: a string isMobileNO
                        // accepts is PHONE, anything else is treated as EMAIL. The same string is
                        // also stored as login name and phone.
                        if (AppContext.isMobileNO(phone)) {
                            u.setRegisterType(AppContext.PHONE);
                        } else {
                            u.setRegisterType(AppContext.EMAIL);
                        }

                        u.setPhone(phone);
                        u.setPassword(password);
                        u.setToken(token);
                        dbService.saveOrUpdateUser(u);

                        processLoginSuccess(u);
                    } else {
                        String resultMsg = getResources().getString(R.string.msg_login_fail);
                        dismissProgress();
                        AppContext.showOneButtonDialog(LoginActivity.this, resultMsg);
                    }
                } else {
                    String resultMsg;

                    // The server's message wins; the resource string is only the fallback when
                    // errMsg is null.
                    if (errMsg != null) {
                        resultMsg = errMsg;
                    } else {
                        resultMsg = getResources().getString(R.string.msg_login_fail);
                    }

                    dismissProgress();

                    AppContext.showOneButtonDialog(LoginActivity.this, resultMsg);
                }
            }
        });
    }

    /**
     * Plugin callback, possibly from a non-UI thread, that forwards the status and user through
     * mMainHandler so the handler's switch runs on the main thread. data must be a User or null,
     * or the cast throws ClassCastException.
     */
    @Override
    public void actionResult(int status, Object data)
    {

        Log.w("lx", "actionResult " + status);
        Message msg = mMainHandler.obtainMessage();
        msg.what = status;
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", (User) data);
        msg.setData(bundle);
        mMainHandler.sendMessage(msg);
    }

    /**
     * Central click dispatcher. Each third-party case first checks that the app is installed, then
     * shows progress, records loginMode and starts the plugin. A JSONException from the plugin
     * call closes the progress again.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.finish_act_img:
                this.finish();
                break;
            case R.id.phone_or_email_clear_img:
                phoneOrEmailEt.setText("");
                break;
            case R.id.passaord_clear_img:
                passwordEt.setText("");
                break;
            case R.id.login_textview:
                loginClick();
                break;
            case R.id.forget_password_tv:
                // The identifier and password fields are left as they are when switching to
                // password recovery.
                changeActivity(ForgetPwdActivity.class);
                break;
            case R.id.wechat_login_img:
                if (!weixinPlugin.installed()) {
                    ToastUtils.makeShortText("未安装微信，请以其他方式登录");
                    return;
                }
                try {
                    showProgress();
                    // loginMode must be set before the plugin runs, since its result may come back
                    // through RET_APP_NOT_EXIST. The WeChat outcome is picked up later in onResume
                    // from PintoApplication.weixin_resp.
                    this.loginMode = "weixin";
                    this.weixinPlugin.actionWithWeixin("loginWithWechat", null);
                } catch (JSONException e) {
                    dismissProgress();
                }
                break;
            case R.id.qq_login_img:
                if (!qqPlugin.installed()) {
                    ToastUtils.makeShortText("未安装QQ，请以其他方式登录");
                    return;
                }
                try {
                    showProgress();
                    this.loginMode = "qq";
                    this.qqPlugin.actionWithQQ("loginWithQQ", null);
                } catch (JSONException e) {
                    dismissProgress();
                    e.printStackTrace();
                }
                break;
            case R.id.sina_login_img:
                if (!weiboPlugin.installed()) {
                    // This case uses a plain Toast on the application context instead of
                    // ToastUtils; the text matches the RET_APP_NOT_EXIST message for weibo.
                    Toast.makeText(getApplicationContext(), "未安装新浪微博，请以其他方式登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    showProgress();
                    this.loginMode = "weibo";
                    this.weiboPlugin.actionWithWeibo("loginWithWeibo", null);
                } catch (JSONException e) {
                    dismissProgress();
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Downloads the account's device list, merges each entry into the local database keyed by BLE
     * MAC, then closes the progress dialog and opens the main screen. Success and failure both
     * navigate; getCurrentMode chooses SimpleMainActivity when true and MainActivity otherwise.
     */
    private void getDeviceInfo(final User u)
    {

        final PintoSQLiteService dbService = PintoSQLiteService.getInstance(LoginActivity.this);

        PintoCloudService cloudService = PintoCloudService.getInstance();
        cloudService.getDeviceInfo("","",u.getLoginName(),u.getId(), u.getToken(),new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if(bSuccess && data != null && data.length() != 0) {
                    JSONArray deviceList = data.optJSONArray("devices");

                    if (deviceList != null) {
                        int deviceNum = deviceList.length();
                        AppContext.logInfo("获取到PintoDevice deviceNum:" + deviceNum);
                        for (int i = 0; i < deviceNum; i++) {
                            JSONObject deviceItem = deviceList.optJSONObject(i);
                            if(deviceItem != null) {
                                String uId = deviceItem.optString("UserId");
                                // optString returns "" for a missing key, so in practice the
                                // length check is what makes a device without UserId fall back to
                                // the logged-in user's id.
                                if (uId == null || uId.length() < 1)
                                    uId = u.getId();

                                String pType = deviceItem.optString("ProductType", "");
                                String model = deviceItem.optString("Model", "");
                                String sid = deviceItem.optString("SID", "");
                                String bleMac = deviceItem.optString("BleMac", "");
                                String bleName = deviceItem.optString("BleName", "");
                                String name = deviceItem.optString("Name", "");
                                String ver = deviceItem.optString("RomVersion", "");
                                String scene = deviceItem.optString("Scene", "");
                                String info = deviceItem.optString("Info", "");
                                String bleDevType = deviceItem.optString("BleDeviceType", "");

                                String createTime = deviceItem.optString("CreateTime", "");

                                // Looks the device up by BleMac and creates a new record if none
                                // exists, so a second entry with the same MAC updates the first
                                // rather than adding a row.
                                PintoDevice pdev = dbService.getPintoDeviceByMac(bleMac);
                                if (pdev == null) {
                                    pdev = new PintoDevice();
                                }

                                // Server values only fill fields that are null or empty locally;
                                // non-empty local values win. For example, local name "Kitchen"
                                // with server "Bottle" stays "Kitchen", while an empty local name
                                // takes "Bottle".
                                if (pdev.getUserId() == null || pdev.getUserId().length() < 1)
                                    pdev.setUserId(uId);
                                if (pdev.getProductType() == null || pdev.getProductType().length() < 1)
                                    pdev.setProductType(pType);
                                if (pdev.getModel() == null || pdev.getModel().length() < 1)
                                    pdev.setModel(model);
                                if (pdev.getSid() == null || pdev.getSid().length() < 1)
                                    pdev.setSid(sid);
                                if (pdev.getBleMacAddr() == null || pdev.getBleMacAddr().length() < 1)
                                    pdev.setBleMacAddr(bleMac);
                                if (pdev.getBleName() == null || pdev.getBleName().length() < 1)
                                    pdev.setBleName(bleName);
                                if (pdev.getName() == null || pdev.getName().length() < 1)
                                    pdev.setName(name);
                                if (pdev.getRomVersion() == null || pdev.getRomVersion().length() < 1)
                                    pdev.setRomVersion(ver);
                                if (pdev.getScene() == null || pdev.getScene().length() < 1)
                                    pdev.setScene(scene);
                                if (pdev.getInfo() == null || pdev.getInfo().length() < 1)
                                    pdev.setInfo(info);
                                if (pdev.getBleDeviceType() == null || pdev.getBleDeviceType().length() < 1)
                                    pdev.setBleDeviceType(bleDevType);


                                // The creation date is set once, from a non-empty CreateTime, and
                                // only when the record has none. A string DATE_FORMAT cannot parse
                                // is logged and leaves the date null.
                                if(createTime.length() > 0 && pdev.getCreateDate() == null){
                                    try{
                                        pdev.setCreateDate(AppContext.DATE_FORMAT.parse(createTime));
                                    }catch (Exception e){e.printStackTrace(); }
                                }
                                // Every device returned by the server is marked with status "1"
                                // before saving, whether it was new or already stored.
                                pdev.setStatus("1");

                                dbService.saveOrUpdatePintoDevice(pdev);
                            }
                        }

                    }
                    dismissProgress();
                    if(!AppContext.getCurrentMode(LoginActivity.this))
                        changeActivity(MainActivity.class);
                    else
                        changeActivity(SimpleMainActivity.class);
                }
                else{
                    dismissProgress();
                    if(!AppContext.getCurrentMode(LoginActivity.this))
                        changeActivity(MainActivity.class);
                    else
                        changeActivity(SimpleMainActivity.class);
                }
            }
        });
    }

    /**
     * Common end of every login route. It sets the current user and starts PintoJobScheduleService
     * before the profile request, so both stay in place even if the request fails. A successful
     * profile reply is merged into u, saved, remembered in preferences, and then getDeviceInfo
     * syncs devices and navigates.
     */
    private void processLoginSuccess(final User u) {

        pintoApp.setCurrentUser(u);

        Intent srvintent = new Intent(this, PintoJobScheduleService.class);
        startService(srvintent);

        final PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
        final PintoCloudService cloudService = PintoCloudService.getInstance();
        cloudService.getUserInfo(u.getLoginName(), u.getToken(),new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                AppContext.logInfo("bSuccess: " + bSuccess);
                if (bSuccess && data != null && data.length() != 0) {

                    String phone = data.optString("Mobile");
                    // Android's optString returns the text "null" for a JSON null, which this
                    // check filters out. A missing key returns "", which passes and overwrites the
                    // field with an empty string. The same rule applies to each profile field
                    // below.
                    if (phone != null && !"null".equalsIgnoreCase(phone))
                        u.setPhone(phone);

                    String QQ = data.optString("QQ");
                    if (QQ != null && !"null".equalsIgnoreCase(QQ))
                        u.setQq(QQ);

                    String avatar = data.optString("Avatar");
                    // The avatar arrives as Base64. After decoding and writing it, the user's
                    // avatar field becomes a path under the app files dir, for example user id 42
                    // gives <filesDir>/user42.
                    if (avatar != null && !"null".equalsIgnoreCase(avatar) && avatar.length() > 0) {
                        byte[] avatar_byte = BASE64.decode(avatar);
                        AppContext.writeImage(LoginActivity.this, u.getId(), avatar_byte);
                        u.setAvatar(getFilesDir().getAbsolutePath() + "/" + "user"+u.getId());
                    }
                    String wechat = data.optString("WeiXin");
                    if (wechat != null && !"null".equalsIgnoreCase(wechat))
                        u.setWeixin(wechat);

                    String weiBo = data.optString("WeiBo");
                    if (weiBo != null && !"null".equalsIgnoreCase(weiBo))
                        u.setWeibo(weiBo);

                    String email = data.optString("Email");
                    if (email != null && !"null".equalsIgnoreCase(email))
                        u.setEmail(email);

                    String name = data.optString("Name");
                    if (name != null && !"null".equalsIgnoreCase(name))
                        u.setName(name);

                    String nickName = data.optString("NickName");
                    if (nickName != null && !"null".equalsIgnoreCase(nickName))
                        u.setNickName(nickName);

                    String company = data.optString("Company");
                    if (company != null && !"null".equalsIgnoreCase(company))
                        u.setCompany(company);

                    String position = data.optString("Position");
                    if (position != null && !"null".equalsIgnoreCase(position))
                        u.setPosition(position);

                    String sex = data.optString("Sex");
                    if (sex != null && !"null".equalsIgnoreCase(sex))
                        u.setSex(sex);

                    String height = data.optString("Height");
                    if (height != null && !"null".equalsIgnoreCase(height))
                        u.setHeight(height);

                    String weight = data.optString("Weight");
                    if (weight != null && !"null".equalsIgnoreCase(weight))
                        u.setWeight(weight);

                    String age = data.optString("Age");
                    if (age != null && !"null".equalsIgnoreCase(age))
                        u.setAge(age);

                    String exerciseFreq = data.optString("Exercisefreq");
                    if (exerciseFreq != null && !"null".equalsIgnoreCase(exerciseFreq))
                        u.setExerciseFrequency(exerciseFreq);

                    // A birthday that DATE_FORMAT cannot parse is logged and the previous value on
                    // u is kept.
                    String birthday = data.optString("Birthday");
                    if (birthday != null && !"null".equalsIgnoreCase(birthday)) {
                        try {
                            u.setBirthday(AppContext.DATE_FORMAT.parse(birthday));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String country = data.optString("Country");
                    if (country != null && !"null".equalsIgnoreCase(country))
                        u.setCountry(country);

                    String province = data.optString("Province");
                    if (province != null && !"null".equalsIgnoreCase(province))
                        u.setProvince(province);

                    String city = data.optString("City");
                    if (city != null && !"null".equalsIgnoreCase(city))
                        u.setCity(city);

                    String profile = data.optString("Profile");
                    if (profile != null && !"null".equalsIgnoreCase(profile))
                        u.setProfile(profile);

                    String level = data.optString("Level");
                    if (level != null && !"null".equalsIgnoreCase(level))
                        u.setLevel(level);

                    String title = data.optString("Title");
                    if (title != null && !"null".equalsIgnoreCase(title))
                        u.setTitle(title);

                    String titleDesc = data.optString("TitleDesc");
                    if (titleDesc != null && !"null".equalsIgnoreCase(titleDesc))
                        u.setTitleDesc(titleDesc);

                    String registerType = data.optString("RegisterType");
                    if (registerType != null && !"null".equalsIgnoreCase(registerType)) {}

                    String drinkObject = data.optString("DrinkObject");
                    // Only a JSON null or the text "null" falls back to "1000". A missing
                    // DrinkObject key yields "", which is stored as is.
                    if (drinkObject != null && !"null".equalsIgnoreCase(drinkObject))
                    {AppContext.logDebug("setDrinkObject: "+drinkObject);
                        u.setDrinkObject(drinkObject);}
                    else
                    {
                        u.setDrinkObject("1000");
                    }
                    AppContext.logInfo("drinkObject: "+drinkObject);
                    AppContext.logInfo("获取到User info");
                    // u is saved before being copied into the remembered-account entry, so the
                    // database and the preference carry the same merged values.
                    dbService.saveOrUpdateUser(u);

                    SaveUserAccountEntity entity = new SaveUserAccountEntity();
                    entity.setUserAccount(u.getLoginName());
                    entity.setUserPassword(u.getPassword());
                    entity.setUserAvatar(u.getAvatar());
                    entity.setUserIsCheck(true);
                    // Clearing first keeps a single remembered account: the one that just logged
                    // in, with the check flag set.
                    mSaveUserList.clear();
                    mSaveUserList.add(entity);
                    preferencesWrapper.setStringValueAndCommit("save_user_account_msg",GsonUtils.array2Json(mSaveUserList));

                    getDeviceInfo(u);
                } else {
                    dismissProgress();
                    AppContext.showOneButtonDialog(LoginActivity.this, errMsg != null ? errMsg : getResources().getString(R.string.msg_login_fail));
                }
            }
        });
    }

    /**
     * Cloud login for third-party accounts. ssid is the provider's openId and becomes the login
     * name; token, nickname and avatar bytes go to doOtherLogin. Success continues into
     * processLoginSuccess like the account route, while failure posts RET_ERROR so the handler
     * closes progress and shows a toast.
     */
    private void otherLogin(final String ssid, String token,final String name,final byte[] avatarBytes) {
        PintoCloudService cloudService = PintoCloudService.getInstance();
        cloudService.doOtherLogin(ssid, token, name, avatarBytes, new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (bSuccess && data != null) {
                    String token = data.optString("Token");
                    String userId = data.optString("UserId");

                    PintoSQLiteService dbService = PintoSQLiteService.getInstance(LoginActivity.this);
                    // As in login, an existing local record for this UserId is reused so fields
                    // saved by earlier logins are kept.
                    User u = dbService.getUser(userId, null);
                    if (u == null) {
                        u = new User();
                        u.setId(userId);
                    }

                    u.setLoginName(ssid);
                    u.setToken(token);
                    u.setNickName(name);
                    u.setRegisterType(AppContext.OTHER);

                    dbService.saveOrUpdateUser(u);

                    //保存第三方登录的信息
                    SaveUserAccountEntity entity = new SaveUserAccountEntity();
                    // The remembered entry is built before the new avatar is written below, so it
                    // carries whatever avatar value u held when loaded or created.
                    entity.setUserAccount(u.getShowName());
                    entity.setUserPassword(u.getPassword());
                    entity.setUserAvatar(u.getAvatar());
                    entity.setUserIsCheck(true);
                    mSaveUserList.clear();
                    mSaveUserList.add(entity);
                    preferencesWrapper.setStringValueAndCommit("save_user_account_msg",GsonUtils.array2Json(mSaveUserList));

                    // Avatar bytes are stored only when the download returned something. The
                    // avatar path then follows the same <filesDir>/user<id> pattern as
                    // processLoginSuccess.
                    if(avatarBytes!=null && avatarBytes.length>0){
                        AppContext.writeImage(LoginActivity.this,u.getId(), avatarBytes);
                        u.setAvatar(getFilesDir().getAbsolutePath() + "/" + "user"+u.getId());
                    }
                    processLoginSuccess(u);
                } else {
                    actionResult(PluginEvent.RET_ERROR, null);
                }
            }
        });
    }

    /**
     * Weibo results are forwarded only while a Weibo login is in progress. Every result also goes
     * to the shared Facebook callbackManager, and any exception it throws is swallowed before the
     * base class handles the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(this.loginMode != null && this.loginMode.equals("weibo"))
            weiboPlugin.onActivityResult(requestCode, resultCode, data);
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){}
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Weibo delivers some responses as a new intent to this activity, so each one is passed to the
     * Weibo plugin.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.v("LoginActivity", "onNewIntent handleWeiboResponse");
        weiboPlugin.onNewIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA window surface once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        // The Facebook plugin is released before the base class tears down the activity.
        facebookPlugin.onDestroy();
        super.onDestroy();
    }
}
