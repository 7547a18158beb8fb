package com.garvetia.waterever;

import static org.junit.Assert.*;
import static com.garvetia.waterever.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.PopupWindow;

import com.facebook.AccessToken;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.activity.LoginActivity;
import com.garvetia.waterever.activity.MainActivity;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Third-party sign-in (Facebook, WeChat, QQ, Weibo) and the share pop-up of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

	private PintoApplication app;

	@Before
	public void setUp() throws Exception {
		Host.fresh();
		Host.cloud();
		app = (PintoApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void facebookSignInSavesTheUserAndOpensTheMainScreen() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		login.findViewById(R.id.login_button).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextName(login));

		User u = app.getCurrentUser();
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(), u.getLoginName());
		assertFalse(u.getToken().isEmpty());
		User saved = PintoSQLiteService.getInstance(app).getUser(u.getId(), null);
		assertEquals("Facebook user", saved.getNickName());
		assertEquals(AppContext.OTHER, saved.getRegisterType());
		assertTrue(new PreferencesWrapper(app).getStringValue("save_user_account_msg", "").contains(u.getLoginName()));
		c.destroy();
	}

	@Test
	public void facebookSignInTheCloudRefusesSaysSoAndStays() {
		String taken = newPhone();
		signUp(taken, "pw1");
		// a Facebook id the cloud already has as another account's login name
		app.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE).edit().putString("user_id", taken).commit();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		c.get().findViewById(R.id.login_button).performClick();
		idleUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(c.get()));
		c.destroy();
	}

	@Test
	public void signInReachesOnlyTheLoginScreenShownAndAsksForTheNetworkWhenOffline() {
		Robolectric.buildActivity(LoginActivity.class).setup().destroy(); // an earlier login screen, closed
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		c.get().findViewById(R.id.login_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(next(c.get()));
		c.destroy();
	}

	@Test
	public void wechatQqAndWeiboSignInSayTheirAppIsMissing() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		int[] buttons = {R.id.wechat_login_img, R.id.qq_login_img, R.id.sina_login_img};
		String[] apps = {"微信", "QQ", "新浪微博"};
		for (int i = 0; i < buttons.length; i++) {
			c.get().findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("未安装" + apps[i] + "，请以其他方式登录", ShadowToast.getTextOfLatestToast());
		}
		assertNull(next(c.get()));
		c.destroy();
	}

	@Test
	public void wechatAnswersCancelledAndDeniedAreToldWhenTheLoginScreenComesBack() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
		String[] told = {"取消登录", "登录失败"};
		for (int i = 0; i < codes.length; i++) {
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = codes[i];
			c.pause();
			PintoApplication.weixin_resp = resp; // as the WeChat answer screen leaves it
			c.resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
		}
		PintoApplication.weixin_resp = null;
		c.destroy();
	}

	/** The home screen of a signed-in user, its share button pressed. */
	private PopupWindow openSharePopup() {
		EntryFlowTest.savedLogin(app);
		open(MainActivity.class, null).findViewById(R.id.rightImageView).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	@Test
	public void shareFromTheHomeScreenSaysEachTargetAppIsMissing() {
		PopupWindow pop = openSharePopup();
		int[] targets = {R.id.share_friends_img, R.id.share_wechat_img, R.id.share_weibo_img,
				R.id.share_qzone_img, R.id.share_qq_img};
		String[] apps = {"微信", "微信", "新浪微博", "QQ", "QQ"};
		for (int i = 0; i < targets.length; i++) {
			pop.getContentView().findViewById(targets[i]).performClick();
			assertEquals("未安装" + apps[i] + "，请以其他方式分享", ShadowToast.getTextOfLatestToast());
			assertTrue(pop.isShowing());
		}
		pop.getContentView().findViewById(R.id.share_cancel_tv).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void shareThatFailsKeepsThePopupOpenUnlessWeiboClosesIt() {
		for (String pkg : new String[] {"com.tencent.mobileqq", "com.sina.weibo"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		PopupWindow pop = openSharePopup();
		pop.getContentView().findViewById(R.id.share_qq_img).performClick();
		idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.share_weibo_img).performClick();
		idleUntil(() -> !pop.isShowing());
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
