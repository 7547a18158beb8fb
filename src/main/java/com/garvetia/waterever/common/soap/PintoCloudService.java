/*
 * Wraps the app's cloud REST API. Each public request method packs its arguments into a
 * JSONObject, usually turning null fields into empty strings, and passes it to sendMessage.
 * sendMessage sends that object as the form field "Data" next to "LoginName", with the locale and
 * token in the query string. It reduces each reply to a success flag, error code, message and
 * optional "data" object for the caller's PintoServiceResultHandler. One lazily created instance
 * holds the HTTP client and two reminder lists that getEightDrinkRemind fills and doPSDPRemind and
 * doDataSyncTask read. doDataSyncTask runs a fixed chain: reminders if not yet loaded, then user
 * profile upload, then unsynced device upload.
 */
package com.garvetia.waterever.common.soap;

import android.content.Context;
import android.os.Build;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.DrinkTrail;
import com.garvetia.waterever.Entity.FeedBack;
import com.garvetia.waterever.Entity.GarveTiaMessage;
import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.R;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.internet.InternetUtils;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.net.algorithm.BASE64;
import com.garvetia.waterever.utils.ExternalStorageUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the single shared object through getInstance, because the constructor is private;
 * every request goes through sendMessage and so through the same client and BASE_URL.
 */
public class PintoCloudService implements GarveTiaCloudService {

	public static final String DEVICES_INFO_UPDATED = "garveTia_DEVICES_INFO_UPDATED";
	public static final String FRIENDS_INFO_UPDATED = "garveTia_FRIENDS_INFO_UPDATED";
	public static final String USER_INFO_UPDATED = "garveTia_USER_INFO_UPDATED";
	public static final String USER_FEEDBACK_UPDATED = "garveTia_USER_FEEDBACK_UPDATED";
	public static final String NEW_GARVETIA_MESSAGE = "garveTia_NEW_MESSAGE";

	/**
	 * Created on the first getInstance call and kept for the process, so the reminder lists below
	 * outlive any one caller.
	 */
	private static PintoCloudService instance = null;

	// The system property "waterever.cloud" points the client at another server.
	private final String BASE_URL = System.getProperty("waterever.cloud", "https://203.0.113.10:5006/api/v1/");
	/**
	 * One asynchronous client shared by every request; its responses arrive on the library's
	 * callback rather than as return values.
	 */
	private AsyncHttpClient pintoClient;

	/**
	 * Picks which client call sendMessage makes; the same relative path can mean different
	 * operations under different methods, as with "social/friends" and "cup/devices".
	 */
	public static enum httpMethod {
		GET, POST, PUT, DELETE
	}

	private PintoCloudService() {
		// The two ports are the library's defaults for plain HTTP and HTTPS.
		pintoClient = new AsyncHttpClient(false, 80, 443);
		// sendMessage encodes the query values itself; the library's own pass would decode them again.
		pintoClient.setURLEncodingEnabled(false);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a client; later calls return
	 * the stored instance.
	 */
	public synchronized static PintoCloudService getInstance() {
		if (instance == null) {
			instance = new PintoCloudService();
		}
		return instance;
	}

	/**
	 * Plain concatenation with no separator added, so BASE_URL must end in "/"; for example
	 * "account/login" becomes the base followed directly by "account/login". A value given through
	 * the system property needs the same trailing slash.
	 */
	private String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	/**
	 * Builds the absolute URL, attaches login name and the JSON text as form parameters, and
	 * dispatches by method. The result reaches resultHandler only through the callbacks below,
	 * some time after this method has returned.
	 */
	private void sendMessage(final httpMethod httpMethod,
			final String relativeUrl, String loginName, String token,
			JSONObject jsonData, final PintoServiceResultHandler resultHandler) {
		RequestParams params = new RequestParams();

		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset, which on Android is UTF-8.
				String responseText = new String(responseBody);

				AppContext.logDebug("url:" + relativeUrl);
				AppContext.logDebug(relativeUrl + ", response: " + responseText);

				try {
					JSONObject json = new JSONObject(responseText);

					// A reply without a boolean "success" makes getBoolean throw, which lands in
					// the catch below and reports a plain failure.
					boolean bSuccess = json.getBoolean("success");
					String errMsg = null;
					int errCode = 0;
					if (! bSuccess) {
						// On failure the reply must carry an "error" object with "code" and "msg".
						// For example {"success":false,"error":{"code":401,"msg":"x"}} reaches the
						// handler as (false, 401, "x", null). A missing "error" object throws and
						// is reported as (false, 0, null, null) instead.
						JSONObject errJsonObj = json.getJSONObject("error");
						errCode = errJsonObj.getInt("code");
						errMsg = errJsonObj.getString("msg");
						AppContext.logInfo("errCode: " + errCode + ", errMsg: " + errMsg);
					}

					// optJSONObject yields null when "data" is absent or not an object, so
					// handlers must check data for null even when bSuccess is true.
					JSONObject data = json.optJSONObject("data");
					resultHandler.onResult(bSuccess, errCode, errMsg, data);

				} catch (JSONException e) {
					e.printStackTrace();

					// Unparseable replies are reported the same way as network failures: false
					// with code 0 and no message or data.
					resultHandler.onResult(false, 0, null, null);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (null != responseBody) {
					String response = new String(responseBody);
					AppContext.logInfo("onFailure with statusCode ("
							+ statusCode + "), response: " + response);
				} else {
					AppContext.logInfo("onFailure with statusCode ("
							+ statusCode + ")");

				}

				// Any non-2xx status or transport error gives the handler the same (false, 0,
				// null, null) shape, so callers cannot tell HTTP errors from server-side
				// "success": false replies.
				resultHandler.onResult(false, 0, null, null);
			}
		};

		// Locale.toString gives values such as "en_US"; it is sent raw to the server as the "lang"
		// query value after encoding.
		String lang = Locale.getDefault().toString();
		String url = getAbsoluteUrl(relativeUrl);

		try {
			// Encoded, so a script mark ("zh_CN_#Hans") or an e-mail in the token slot stays in the query.
			url += "?lang=" + URLEncoder.encode(lang, "UTF-8") + "&token=" + URLEncoder.encode(String.valueOf(token), "UTF-8");

			// A null jsonData throws here; the catch below only prints it, so no request is sent
			// and resultHandler is never called.
			String dataText = jsonData.toString();

			// Both values travel as form parameters; the login name is sent again here even when
			// the JSON body also contains it.
			params.put("LoginName", loginName);
			params.put("Data", dataText);

			switch (httpMethod) {
			case POST:
				pintoClient.post(url, params, responseHandler);
				break;
			case GET:
				pintoClient.get(url, params, responseHandler);
				break;
			case PUT:
				pintoClient.put(url, params, responseHandler);
				break;
			case DELETE:
				// The library's delete overload used here takes a context and a header array
				// first; both are passed as null so only URL and params matter.
				pintoClient.delete(null, url, null, params, responseHandler);
				break;
			default:
				AppContext.logInfo("unknown http method!");
			}

		} catch (Exception e) {
			// Any exception while building or dispatching is swallowed here, and in that case the
			// caller's handler is never invoked.
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 * */
	public void doFetchCaptcha(String phone, String userId,
			PintoServiceResultHandler resultHandler) {
		// No token exists before login, so the phone number fills both the login-name and token
		// slots of the request.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("Mobile", phone);
			jsonData.put("UserId", userId);
			sendMessage(httpMethod.POST, "account/fetchcaptcha", phone, phone,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录换取token
	 * */
	public void doLogin(Context ctx, String loginName, String password,
			PintoServiceResultHandler resultHandler) {
		// Passing true asks for an IPv4 address from the helper.
		String ip = InternetUtils.getIPAddress(true);
		// Joined with "|" into one field, for example "M|D|P" from manufacturer M, model D and
		// product P.
		String clientType = Build.MANUFACTURER + "|" + Build.MODEL + "|"
				+ Build.PRODUCT;
		String osType = Build.VERSION.RELEASE;
		String appVersion = AppContext.getAppVersionName(ctx);
		// Location and the three coordinates are always sent as empty strings; the keys exist but
		// carry no data.
		String location = "";
		String latitude = "";
		String longitude = "";
		String altitude = "";
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("LoginName", loginName);
			jsonData.put("Password", password);
			jsonData.put("LoginIP", ip);
			jsonData.put("Location", location);
			jsonData.put("ClientType", clientType);
			jsonData.put("OsType", osType);
			jsonData.put("AppVersion", appVersion);
			jsonData.put("Latitude", latitude);
			jsonData.put("Longitude", longitude);
			jsonData.put("Altitude", altitude);
			// The user id is unknown before login, so an empty value is sent.
			jsonData.put("UserId", "");
			// The login name stands in for the token because the token is what this call obtains.
			sendMessage(httpMethod.POST, "account/login", loginName, loginName,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册
	 * */
	public void doRegister(User user, String captcha,
			PintoServiceResultHandler resultHandler) {

		// Copies every User field into the signup body; each null field becomes "" so the server
		// always receives the full key set.
		JSONObject jsonData = new JSONObject();
		try {
			String loginName;
			String phone;
			String password;
			String qq;
			String weixin;
			String weibo;
			String email;
			String name;
			String nickName;
			String company;
			String position;
			String sex;
			String height;
			String weight;
			String age;
			String exerciseFrequency;
			java.util.Date birthday;
			String country;
			String province;
			String city;
			String profile;
			String avatar;
			String level;
			String title;
			String titleDesc;
			String registerType;

			loginName = user.getLoginName();
			phone = user.getPhone();
			password = user.getPassword();
			qq = user.getQq();
			weixin = user.getWeixin();
			weibo = user.getWeibo();
			email = user.getEmail();
			name = user.getName();
			nickName = user.getNickName();
			company = user.getCompany();
			position = user.getPosition();
			sex = user.getSex();
			height = user.getHeight();
			weight = user.getWeight();
			age = user.getAge();
			exerciseFrequency = user.getExerciseFrequency();
			birthday = user.getBirthday();
			country = user.getCountry();
			province = user.getProvince();
			city = user.getCity();
			profile = user.getProfile();
			avatar = user.getAvatar();
			level = user.getLevel();
			title = user.getTitle();
			titleDesc = user.getTitleDesc();
			registerType = user.getRegisterType();

			if (loginName == null)
				loginName = "";
			jsonData.put("LoginName", loginName);
			if (phone == null)
				phone = "";
			jsonData.put("Mobile", phone);
			if (password == null)
				password = "";
			jsonData.put("Password", password);
			// The captcha is not defaulted. With org.json, putting a null value removes the key,
			// so a null captcha leaves "Verpwd" out of the body.
			jsonData.put("Verpwd", captcha);
			if (qq == null)
				qq = "";
			jsonData.put("QQ", qq);
			if (weixin == null)
				weixin = "";
			jsonData.put("WeiXin", weixin);
			if (weibo == null)
				weibo = "";
			jsonData.put("WeiBo", weibo);
			if (email == null)
				email = "";
			jsonData.put("Email", email);
			if (name == null)
				name = "";
			jsonData.put("Name", name);
			if (nickName == null)
				nickName = "";
			jsonData.put("NickName", nickName);
			if (company == null)
				company = "";
			jsonData.put("Company", company);
			if (position == null)
				position = "";
			jsonData.put("Position", position);
			if (sex == null)
				sex = "";
			jsonData.put("Sex", sex);
			if (height == null)
				height = "";
			jsonData.put("Height", height);
			if (weight == null)
				weight = "";
			jsonData.put("Weight", weight);
			if (age == null)
				age = "";
			jsonData.put("Age", age);
			if (exerciseFrequency == null)
				exerciseFrequency = "";
			jsonData.put("Exercisefreq", exerciseFrequency);
			// Birthday is sent as a day-precision string through AppContext.DATE_FORMAT_DAY, or ""
			// when unset.
			if (birthday != null)
				jsonData.put("Birthday", AppContext.DATE_FORMAT_DAY.format(birthday));
			else
				jsonData.put("Birthday", "");
			if (country == null)
				country = "";
			jsonData.put("Country", country);
			if (province == null)
				province = "";
			jsonData.put("Province", province);
			if (city == null)
				city = "";
			jsonData.put("City", city);
			if (profile == null)
				profile = "";
			jsonData.put("Profile", profile);
			if (avatar == null) {
				avatar = "";
			} else {
				// The avatar field holds a file path. The file's contents are read and sent as
				// Base64 text rather than the path itself.
				avatar = ExternalStorageUtil.getFileAsBase64String(avatar);
			}
			jsonData.put("Avatar", avatar);
			if (level == null)
				level = "";
			jsonData.put("Level", level);
			if (title == null)
				title = "";
			jsonData.put("Title", title);
			if (titleDesc == null)
				titleDesc = "";
			jsonData.put("TitleDesc", titleDesc);
			if (registerType == null)
				registerType = "";
			jsonData.put("RegisterType", registerType);

			// As in doLogin, the login name fills the token slot because signup happens before any
			// token exists.
			sendMessage(httpMethod.POST, "account/signup", loginName, loginName,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 找回密码
	 * */
	public void doForgotPassword(String phone, String newPwd, String captcha,
			PintoServiceResultHandler resultHandler) {
		// This overload includes the captcha as "Verpwd"; the phone number is used as login name,
		// mobile, request login name and token.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("LoginName", phone);
			jsonData.put("Mobile", phone);
			jsonData.put("Password", newPwd);
			jsonData.put("Verpwd", captcha);
			sendMessage(httpMethod.POST, "account/forgot", phone, phone,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 找回密码
	 * */
	public void doForgotPassword(String phone, String newPwd,
			PintoServiceResultHandler resultHandler) {
		// Same request as the overload above but with no "Verpwd" key, so the server receives only
		// login name, mobile and new password.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("LoginName", phone);
			jsonData.put("Mobile", phone);
			jsonData.put("Password", newPwd);
			sendMessage(httpMethod.POST, "account/forgot", phone, phone,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码
	 * */
	public void doChangePassword(User user, String oldPwd, String newPwd,
			PintoServiceResultHandler resultHandler) {
		// Uses PUT with the user's stored token; only the two passwords go in the body, and the
		// login name travels as a form parameter.
		JSONObject jsonData = new JSONObject();
		try {

			jsonData.put("OldPassword", oldPwd);
			jsonData.put("Password", newPwd);
			sendMessage(httpMethod.PUT, "account/password", user.getLoginName(),
					user.getToken(), jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 * */
	public void getUserInfo(String loginName, String token,
			PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			// The token is sent twice, in the query string by sendMessage and inside the Data body
			// here.
			jsonData.put("Token", token);
			sendMessage(httpMethod.GET, "account/profile", loginName, token,
					jsonData, resultHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新用户信息
	 * */
	public void updateUserInfo(User user, String token,
			PintoServiceResultHandler resultHandler) {
		// Builds the same field set as doRegister minus password and captcha, plus "DrinkObject",
		// and sends it as a PUT to the profile path that getUserInfo reads with GET.
		JSONObject jsonData = new JSONObject();
		try {
			String loginName;
			String phone;
			String qq;
			String weixin;
			String weibo;
			String email;
			String name;
			String nickName;
			String company;
			String position;
			String sex;
			String height;
			String weight;
			String age;
			String exerciseFrequency;
			java.util.Date birthday;
			String country;
			String province;
			String city;
			String profile;
			String avatar;
			String level;
			String title;
			String titleDesc;
			String registerType;
			String drinkObject;

			loginName = user.getLoginName();
			phone = user.getPhone();
			qq = user.getQq();
			weixin = user.getWeixin();
			weibo = user.getWeibo();
			email = user.getEmail();
			name = user.getName();
			nickName = user.getNickName();
			company = user.getCompany();
			position = user.getPosition();
			sex = user.getSex();
			height = user.getHeight();
			weight = user.getWeight();
			age = user.getAge();
			exerciseFrequency = user.getExerciseFrequency();
			birthday = user.getBirthday();
			country = user.getCountry();
			province = user.getProvince();
			city = user.getCity();
			profile = user.getProfile();
			avatar = user.getAvatar();
			level = user.getLevel();
			title = user.getTitle();
			titleDesc = user.getTitleDesc();
			registerType = user.getRegisterType();
			drinkObject = user.getDrinkObject();

			if (loginName == null)
				loginName = "";
			jsonData.put("LoginName", loginName);
			if (phone == null)
				phone = "";
			jsonData.put("Mobile", phone);
			if (qq == null)
				qq = "";
			jsonData.put("QQ", qq);
			if (weixin == null)
				weixin = "";
			jsonData.put("WeiXin", weixin);
			if (weibo == null)
				weibo = "";
			jsonData.put("WeiBo", weibo);
			if (email == null)
				email = "";
			jsonData.put("Email", email);
			if (name == null)
				name = "";
			jsonData.put("Name", name);
			if (nickName == null)
				nickName = "";
			jsonData.put("NickName", nickName);
			if (company == null)
				company = "";
			jsonData.put("Company", company);
			if (position == null)
				position = "";
			jsonData.put("Position", position);
			if (sex == null)
				sex = "";
			jsonData.put("Sex", sex);
			if (height == null)
				height = "";
			jsonData.put("Height", height);
			if (weight == null)
				weight = "";
			jsonData.put("Weight", weight);
			if (age == null)
				age = "";
			jsonData.put("Age", age);
			if (exerciseFrequency == null)
				exerciseFrequency = "";
			jsonData.put("Exercisefreq", exerciseFrequency);
			if (birthday != null)
				jsonData.put("Birthday", AppContext.DATE_FORMAT_DAY.format(birthday));
			else
				jsonData.put("Birthday", "");
			if (country == null)
				country = "";
			jsonData.put("Country", country);
			if (province == null)
				province = "";
			jsonData.put("Province", province);
			if (city == null)
				city = "";
			jsonData.put("City", city);
			if (profile == null)
				profile = "";
			jsonData.put("Profile", profile);
			if (level == null)
				level = "";
			jsonData.put("Level", level);
			if (title == null)
				title = "";
			jsonData.put("Title", title);
			if (titleDesc == null)
				titleDesc = "";
			jsonData.put("TitleDesc", titleDesc);
			if (registerType == null)
				registerType = "";
			jsonData.put("RegisterType", registerType);
			// Only the profile update sends this field; signup does not.
			if (drinkObject == null)
				drinkObject = "";
			jsonData.put("DrinkObject", drinkObject);

			// Avatar is converted last, from a file path into Base64 file contents, with "" when
			// no path is set.
			if (avatar == null) {
				avatar = "";
			} else {
				avatar = ExternalStorageUtil.getFileAsBase64String(avatar);
			}
			jsonData.put("Avatar", avatar);

			// The token comes from the parameter, not from user, so the caller decides which
			// session authorizes the update.
			sendMessage(httpMethod.PUT, "account/profile", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 邮箱注册
	 * */
	public void doEmailRegister(String email, String pwd,
			PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			// These keys are lower-case, unlike most bodies here; the email fills both the
			// login-name and token slots.
			jsonData.put("email", email);
			jsonData.put("pwd", pwd);
			sendMessage(httpMethod.POST, "account/emailsignup", email, email,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第三方登录
	 * */
	public void doOtherLogin(String ssid, String token, String name,
			byte[] image, PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("ssid", ssid);
			jsonData.put("token", token);
			jsonData.put("name", name);
			// The image bytes travel as Base64 text; a null image becomes "".
			jsonData.put("image", byteToString(image));
			sendMessage(httpMethod.POST, "account/3rdparty", ssid, ssid,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns "" for null input and also when encoding throws, so the caller cannot tell a missing
	 * image from a failed encode.
	 */
	private String byteToString(byte[] image) {
		String s = "";
		if (image != null) {
			try {
				s = new String(BASE64.encode(image));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;

	}

	/**
	 * 发送用户反馈信息
	 * */
	public void doSubmitFeedback(FeedBack fb, String loginName, String userId,
			String token, PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			// 声明接口参数
			String type;
			String replyToId;
			String productType;
			String productModel;
			String productSid;
			String content;
			Date createTime;

			type = fb.getType();
			replyToId = fb.getReplyToId();
			productType = fb.getProductType();
			productModel = fb.getProductModel();
			productSid = fb.getProductSid();
			content = fb.getContent();
			createTime = fb.getCreateTime();

			// userId is put as given; a null here drops the key, unlike the defaulted fields
			// below.
			jsonData.put("UserId", userId);
			if (type == null)
				type = "";
			jsonData.put("Type", type);
			if (replyToId == null)
				replyToId = "";
			jsonData.put("ReplyToId", replyToId);
			if (productType == null)
				productType = "";
			jsonData.put("ProductType", productType);
			if (productModel == null)
				productModel = "";
			jsonData.put("ProductModel", productModel);
			if (productSid == null)
				productSid = "";
			jsonData.put("ProductSid", productSid);
			if (content == null)
				content = "";
			jsonData.put("Content", content);
			// A feedback item without a creation time is stamped with the current time, formatted
			// with AppContext.DATE_FORMAT.
			if (createTime == null)
				createTime = new Date();
			jsonData.put("CreateTime", AppContext.DATE_FORMAT.format(createTime)
					.toString());

			sendMessage(httpMethod.POST, "account/feedback", loginName, token,
					jsonData, resultHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新设备信息
	 * */
	public void updateDeviceInfo(PintoDevice[] devices, String loginName,
			String token, PintoServiceResultHandler resultHandler) {
		// Devices must be non-null, since the enhanced for loop throws on a null array; an empty
		// array still sends a request with an empty "devices" list.
		JSONArray jsonDevices = new JSONArray();
		for (PintoDevice d : devices) {
			JSONObject deviceItem = new JSONObject();
			// 声明接口参数
			String userId;
			String productType;
			String model;
			String sid;
			String bleMac;
			String bleName;
			String name;
			String romVersion;
			String scene;
			String info;
			String bleDeviceType;

			userId = d.getUserId();
			productType = d.getProductType();
			model = d.getModel();
			sid = d.getSid();
			bleMac = d.getBleMacAddr();
			bleName = d.getBleName();
			name = d.getName();
			romVersion = d.getRomVersion();
			scene = d.getScene();
			info = d.getInfo();
			bleDeviceType = d.getBleDeviceType();
			try {
				if (userId == null)
					userId = "";
				deviceItem.put("UserId", userId);
				if (productType == null)
					productType = "";
				deviceItem.put("ProductType", productType);
				if (model == null)
					model = "";
				deviceItem.put("Model", model);
				if (sid == null)
					sid = "";
				deviceItem.put("SID", sid);
				if (bleMac == null)
					bleMac = "";
				deviceItem.put("BleMac", bleMac);
				if (bleName == null)
					bleName = "";
				deviceItem.put("BleName", bleName);
				if (name == null)
					name = "";
				deviceItem.put("Name", name);
				if (romVersion == null)
					romVersion = "";
				deviceItem.put("RomVersion", romVersion);
				if (scene == null)
					scene = "";
				deviceItem.put("Scene", scene);
				if (info == null)
					info = "";
				deviceItem.put("Info", info);
				if (bleDeviceType == null)
					bleDeviceType = "";
				deviceItem.put("BleDeviceType", bleDeviceType);

				// The item is appended only if every put above succeeded; a device whose put
				// throws is left out of the upload.
				jsonDevices.put(deviceItem);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The array is wrapped under "devices" and POSTed; getDeviceInfo and doDeleteDeviceInfo
		// use the same path with GET and DELETE.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("devices", jsonDevices);

			sendMessage(httpMethod.POST, "cup/devices", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备信息
	 * **/
	public void getDeviceInfo(String productType, String bleMac,
			String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("UserId", userId);
			// Null product type or MAC becomes "", so the key is always present.
			jsonData.put("ProductType", productType == null ? "" : productType);
			jsonData.put("BleMac", bleMac == null ? "" : bleMac);
			sendMessage(httpMethod.GET, "cup/devices", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除设备信息
	 * */
	public void doDeleteDeviceInfo(String productType, String bleMac,
			String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {

			jsonData.put("UserId", userId);
			jsonData.put("ProductType", productType == null ? "" : productType);
			jsonData.put("BleMac", bleMac == null ? "" : bleMac);
			// The body matches getDeviceInfo; only the HTTP method turns the query into a delete.
			sendMessage(httpMethod.DELETE, "cup/devices", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新喝水记录
	 * */
	public void uploadDrinkTrail(DrinkTrail[] trails, String loginName,
			String userId, String token, PintoServiceResultHandler resultHandler) {
		// Each trail becomes one JSON object under "drinks". Trails must be non-null, and every
		// item carries the same userId.
		JSONArray jsonDrinks = new JSONArray();
		for (DrinkTrail t : trails) {
			JSONObject drinkItem = new JSONObject();
			// 声明body参数
			Date drinkTime;
			String cupId;
			double volume;
			double temperature;
			double phValue;
			double heat;
			String quality;
			Date createTime;

			drinkTime = t.getDrinkTime();
			cupId = t.getCupId();
			volume = t.getVolume();
			temperature = t.getTemperature();
			phValue = t.getPhValue();
			heat = t.getHeat();
			quality = t.getQuality();
			createTime = t.getCreateTime();
			try {

				drinkItem.put("UserId", userId);
				drinkItem.put("DrinkTime",
						drinkTime == null ? "" : AppContext.DATE_FORMAT.format(drinkTime));
				if (cupId == null)
					cupId = "";
				// The cup id is sent under the key "PrcMac".
				drinkItem.put("PrcMac", cupId);
				// JSONObject.put rejects NaN and infinite doubles with a JSONException, which
				// stops filling this item at that field.
				drinkItem.put("Volume", volume);
				drinkItem.put("Temperature", temperature);
				drinkItem.put("PhValue", phValue);
				drinkItem.put("Heat", heat);
				if (quality == null)
					quality = "";
				drinkItem.put("Quality", quality);
				drinkItem.put("CreateTime", createTime == null ? ""
						: AppContext.DATE_FORMAT.format(createTime));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Appended outside the try, so an item whose puts failed partway is still uploaded
			// with the fields filled so far.
			jsonDrinks.put(drinkItem);
		}

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("drinks", jsonDrinks);

			sendMessage(httpMethod.POST, "cup/drinks", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取八次提醒喝水的时间和内容
	 * */
	public void doGetEightRemindDrink(String loginName, String userId,
			String token, PintoServiceResultHandler resultHandler) {
		// The reply to this request is read by getEightDrinkRemind below, which fills
		// listString_time and listString.
		JSONObject jsonData = new JSONObject();
		try {

			jsonData.put("UserId", userId);
			sendMessage(httpMethod.GET, "cup/reminds", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取喝水72点报表
	 * */
	public void doFetchDrink72PointDayReport(String startDate, String loginName,
			String userId, String token, PintoServiceResultHandler resultHandler) {
		// The start date arrives as "yyyy-MM-dd" text, is parsed, then re-formatted with
		// AppContext.DATE_FORMAT. A null or unparseable value leaves StartDate as "".
		String strStartDate = "";
		JSONObject jsonData = new JSONObject();

		if (startDate != null) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			java.util.Date dStartDate = null;
			try {
				// A new SimpleDateFormat is made per call, so no formatter state is shared across
				// threads here.
				dStartDate = format.parse(startDate);
				strStartDate = AppContext.DATE_FORMAT.format(dStartDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}

		try {
			jsonData.put("UserId", userId);
			jsonData.put("StartDate", strStartDate);
			// "D" selects the daily report; the week and month methods below hit the same path
			// with "W" and "M".
			jsonData.put("StatType", "D");

			sendMessage(httpMethod.GET, "cup/history", loginName, token,
					jsonData, resultHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取喝水按周统计报表
	 * */
	public void doFetchDrinkWeekNewReport(java.util.Date startDate,
			String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("UserId", userId);

			// Unlike the day report, this takes a Date directly and formats it, or sends "" for
			// null.
			jsonData.put("StartDate",
					startDate == null ? "" : AppContext.DATE_FORMAT.format(startDate));
			jsonData.put("StatType", "W");
			sendMessage(httpMethod.GET, "cup/history", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取喝水按月统计报表
	 * */
	public void doFetchDrinkMonthNewReport(java.util.Date startDate,
			String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("UserId", userId);

			jsonData.put("StartDate",
					startDate == null ? "" : AppContext.DATE_FORMAT.format(startDate));
			// Identical to the weekly request except for StatType "M".
			jsonData.put("StatType", "M");
			sendMessage(httpMethod.GET, "cup/history", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取可能的好友
	 * */
	public void doFetchPotentialFriends(String[] phones, String loginName,
			String token, PintoServiceResultHandler resultHandler) {
		// 声明接口参数
		JSONArray jsonPhones=new JSONArray();
		// Numbers are copied in order into a JSON array; a null phones array throws here before
		// any request is built.
		for(String phone:phones){
			jsonPhones.put(phone);
		}
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("Mobiles",jsonPhones);
			sendMessage(httpMethod.GET, "social/contacts", loginName, token, jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送好友请求
	 * */
	public void doSendFriendRequest(String friendId, String content,
			String myName, String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		// 声明接口参数
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("UserId",userId);
			jsonData.put("FriendId",friendId);
			jsonData.put("Content",content);
			jsonData.put("Name",myName);
			// POST on "social/friends" sends a request, while getFriendList uses GET on the same
			// path to read the list.
			sendMessage(httpMethod.POST,"social/friends" , loginName, token, jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友请求列表
	 * */
	public void getFriendRequest(String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {

	}

	/**
	 * 回复好友请求
	 * */
	public void doReplyFriendRequest(String friendId, String flag,
			String label, String group, String loginName, String userId,
			String token, PintoServiceResultHandler resultHandler) {

	}

	/**
	 * 获取好友列表
	 * */
	public void getFriendList(String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		// 声明接口参数
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("UserId",userId);
			// The list is requested by user id alone; the reply is passed to the handler without
			// processing.
			sendMessage(httpMethod.GET,"social/friends" , loginName, token, jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除好友
	 * */
	public void doDeleteFriend(String friendId, String loginName,
			String userId, String token, PintoServiceResultHandler resultHandler) {

	}

	/**
	 * 查询发送给自己的好友消息列表
	 * */
	public void getFriendMessage(String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		// 声明接口参数
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("UserId",userId);
			sendMessage(httpMethod.GET,"social/messages" , loginName, token, jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送好友消息列表
	 * */
	public void doSendFriendMessage(String friendId, String type,
			String content, Date schedule, String loginName, String userId,
			String token, PintoServiceResultHandler resultHandler) {
		// 声明接口参数
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("UserId",userId);
			jsonData.put("FriendId",friendId);
			jsonData.put("Type",type);
			jsonData.put("Content",content);

			// A null schedule sends an empty "SendTime"; otherwise the date is formatted with
			// AppContext.DATE_FORMAT.
			if(schedule==null){
				jsonData.put("SendTime","");
			}else{
				jsonData.put("SendTime",AppContext.DATE_FORMAT.format(schedule));
			}
			sendMessage(httpMethod.POST,"social/messages" , loginName, token, jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 固件升级返回升级日志
	 * */
	public void doLogFirmwareUpdate(String loginName, String token,
			String cupid, String oldversion, String userid, String newversion,
			String starttime, String endtime, String updatestatus,
			PintoServiceResultHandler resultHandler) {
	}

	/**
	 * 检查app是否为最新版本
	 * */
	public void doCheckAppUpdate(PintoServiceResultHandler resultHandler) {

	}

	/**
	 * 检查产品ROM版本
	 * */
	public void doCheckROMUpdate(String productType, final String loginName,
			final String userId, final String token,
			PintoServiceResultHandler resultHandler) {

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("UserId",userId);
			// The product type goes under "Product" here, not "ProductType" as in the device
			// calls.
			jsonData.put("Product", productType);

			sendMessage(httpMethod.GET, "cup/firmware/version", loginName,
					token, jsonData, resultHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取完整固件文件下载路径
	 * */
	public void doFetchROMFile(String productType, String version,
			String loginName, String userId, String token,
			PintoServiceResultHandler resultHandler) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("UserId",userId);
			jsonData.put("Product", productType);
			jsonData.put("Version", version);
			sendMessage(httpMethod.GET, "cup/firmware/rom", loginName, token,
					jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据电池电量获取天数
	 * */
	public void getDayByEnergy(int energyPercent, String loginName,
			String userId, String token, PintoServiceResultHandler resultHandler) {
		// 声明接口参数
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("UserId",userId);
			// The battery percentage is sent as a JSON number, not as text.
			jsonData.put("Energy",energyPercent);

			sendMessage(httpMethod.GET, "cup/battery", loginName, token, jsonData, resultHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parallel lists: index i of listString_time and index i of listString describe the same
	 * reminder. getEightDrinkRemind replaces both together, and they live on the shared instance.
	 */
	public List<String> listString_time;//时间
	public List<String> listString;//内容

	/**
	 * Builds a local reminder message with fixed sender "0", the generic drink-reminder text and
	 * the current time, then saves it in the local database; nothing is sent to the server.
	 */
	public void doPSDPRemind(User u, Context ctx) {
		PintoSQLiteService dbService = PintoSQLiteService.getInstance(ctx);
		GarveTiaMessage msg = new GarveTiaMessage();
		msg.setSenderId("0");
		msg.setSenderName(ctx.getString(R.string.msg_psdp_remind_title));
		msg.setSenderAvatar("");
		msg.setContent(ctx.getString(R.string.timeto_drink_content));
		// new Date() is called twice, so receive and send times can differ by a millisecond.
		msg.setReceiveTime(new Date().getTime());
		msg.setSendTime(new Date().getTime());
		msg.setStatus("0"); // 未读
		msg.setType("2"); // 提醒
		msg.setUserId(u.getId());

		// saveOrUpdateMessage stores the message for the user's id as set above.
		dbService.saveOrUpdateMessage(msg);
	}

	/**
	 * Same as the two-argument version, but the text comes from the downloaded reminder list at
	 * index i.
	 */
	public void doPSDPRemind(User u, Context ctx,int i) {
		PintoSQLiteService dbService = PintoSQLiteService.getInstance(ctx);
		GarveTiaMessage msg = new GarveTiaMessage();
		msg.setSenderId("0");
		msg.setSenderName(ctx.getString(R.string.msg_psdp_remind_title));
		msg.setSenderAvatar("");
		String contenetString=ctx.getString(R.string.timeto_drink_content);
		// listString must already be filled by getEightDrinkRemind and i must be below its size;
		// otherwise this line throws.
		contenetString=listString.get(i);
		msg.setContent(contenetString);
		msg.setReceiveTime(new Date().getTime());
		msg.setSendTime(new Date().getTime());
		msg.setStatus("0"); // 未读
		msg.setType("2"); // 提醒
		msg.setUserId(u.getId());

		dbService.saveOrUpdateMessage(msg);
	}


	/*******
	 * app主动请求数据同步
	 * ******/
	public void doDataSyncTask(User u, Context ctx) {
		// Runs the sync chain once. The reminder fetch is asynchronous, so the uploads below start
		// without waiting for its reply.
		PintoSQLiteService dbService = PintoSQLiteService.getInstance(ctx);
		// && binds tighter than ||, so reminders are fetched when both lists are null or both are
		// empty; once a successful reply has filled them, later syncs skip the fetch.
		if(listString_time==null&&listString==null||listString_time.size()==0&&listString.size()==0){
			getEightDrinkRemind(u, ctx, dbService);//今日提醒喝水的时间和内容-8次
		}
		// This call starts the chain that goes on to the message step, then the user upload and
		// the device upload.
		doJobFetchNewFriends(u, ctx, dbService);

	}

	public void doJobFetchNewFriends(final User u, final Context ctx,
			final PintoSQLiteService dbService) {
		// Passes straight on to the next step with the same user, context and database service.
		doJobFetchNewMessage(u, ctx, dbService);
	}

	/**
	 * 获取8次提醒喝水
	 * **/
	public void getEightDrinkRemind(final User u, final Context ctx,
			final PintoSQLiteService dbService) {
		// Uses the user's login name, id and token, and keeps the reply in the shared lists
		// instead of passing it back.
		doGetEightRemindDrink(u.getLoginName(),
				u.getId(),
				u.getToken(),
				new PintoServiceResultHandler() {

					@Override
					public void onResult(boolean bSuccess, int errCode,
							String errMsg, JSONObject data) {
						if (bSuccess && data != null) {
							JSONObject remindItems = data.optJSONObject("reminds");
							// The lists are replaced only when the reply carries a "reminds"
							// object; a failed or empty reply leaves earlier lists untouched.
							if (remindItems != null){
								listString_time=new ArrayList<String>();
								listString=new ArrayList<String>();
								// Reads keys "1" through "8" as strings, since the reminders
								// arrive as an object keyed by position rather than as an array.
								for (int i = 1; i < 9; i++) {
									JSONObject remind = remindItems.optJSONObject(String.valueOf(i));
									// Missing keys are skipped and both lists grow together, so
									// they stay aligned but may hold fewer than eight entries. For
									// example, with only keys "1", "2" and "5", both lists have
									// size 3 and index 2 holds reminder "5". A missing time or
									// content becomes "".
									if(remind != null){
										String time = remind.optString("time", "");
										String content = remind.optString("content", "");
										listString_time.add(time);
										listString.add(content);
									}

								}
								AppContext.logInfo(listString_time.toString());
								AppContext.logInfo(listString.toString());
							}
						}
					}
				});
	}

	private void doJobFetchNewMessage(final User u, final Context ctx,
			final PintoSQLiteService dbService) {
		// Passes straight on to the profile upload step.
		doJobUploadUserInfo(u, ctx, dbService);

	}

	/**
	 * 上传用户信息
	 * */
	private synchronized void doJobUploadUserInfo(final User u, final Context ctx,
			final PintoSQLiteService dbService) {
		// Reloads the user from the database so the upload sends the stored profile rather than
		// the caller's object; the record must exist, or the status check throws.
		final User newU = dbService.getUser(u.getId(), null);
		// Status null or "0" means the stored profile has not reached the server; any other value
		// skips the upload.
		if (newU.getStatus() == null || newU.getStatus().equals("0")) {
			AppContext.logInfo("开始上传用户信息..."+ newU.getStatus());
			// The token is taken from u, the caller's object, not from the reloaded record.
			updateUserInfo(newU, u.getToken(),
					new PintoServiceResultHandler() {

						@Override
						public void onResult(boolean bSuccess, int errCode,
								String errMsg, JSONObject data) {
							if (bSuccess) {
								AppContext.logDebug("上传用户信息成功");
								// Only a successful reply marks the record "1" and saves it, so a
								// failed upload is tried again on the next sync.
								newU.setStatus("1");
								dbService.saveOrUpdateUser(newU);
							}
						}
					});
		}
		// The device step runs whether or not the profile upload was needed, and without waiting
		// for its reply.
		doUploadUserDevices(u, ctx, dbService);
	}

	private void doUploadUserDevices(final User u, final Context ctx,
			final PintoSQLiteService dbService) {
		// 上传用户的未更新设备
		List<PintoDevice> devices = dbService.listUserUnSynPintoDevices(u
				.getId());
		// Only devices still flagged as unsynced are sent; with none, no request is made.
		if(devices!=null&&devices.size()>0){
			// toArray fills the pre-sized array, giving updateDeviceInfo the PintoDevice[] it
			// expects.
			PintoDevice[] devArr=new PintoDevice[devices.size()];
			devArr=devices.toArray(devArr);

			AppContext.logDebug("开始上传设备信息...");
			updateDeviceInfo(devArr, u.getLoginName(),
					u.getToken(), new PintoServiceResultHandler() {

						@Override
						public void onResult(boolean bSuccess, int errCode,
								String errMsg, JSONObject data) {
							if (bSuccess) {
								AppContext.logInfo("上传设备信息成功");
								// On success every unsynced device of this user is marked synced
								// in one call, keyed by user id rather than by the uploaded list.
								dbService.markDevicesSyned(u.getId());
							}
						}
					});
		}
		// Cleared as soon as the requests are queued, before their replies arrive, and also when
		// no device needed uploading.
		AppContext.IS_SYN_RUNNING=false;

	}

}
