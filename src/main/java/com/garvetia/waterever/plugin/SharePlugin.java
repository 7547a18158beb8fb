/*
 * Builds a share popup over a host Activity, with one icon per target and a cancel button, and
 * routes a tap to the matching platform plugin. Calls must run in order: the constructor, then
 * init(), which inflates the popup, creates the main-thread handler, creates the plugins and the
 * waiting dialog, and binds the icon listeners; showPop() then displays it. Each share runs on a
 * new background thread that builds a JSON payload and hands it to a plugin. Results come back to
 * the main thread as Handler messages whose arg1 is a step code (4 for a plugin result, 5 and 6
 * after the chat and microblog calls) and whose arg2 is a result code. The popup, shadow view,
 * waiting dialog and exit flag are static, so every instance shares them and the latest init()
 * replaces them.
 */
package com.garvetia.waterever.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garvetia.waterever.R;
import com.garvetia.waterever.ui.WaitingDlg;
import com.garvetia.waterever.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin implements  PluginEvent {
	
	/**
	 * Static so the static closePop() and HandleImp can reach it without an instance; it is only
	 * valid once initPopWindow() has run.
	 */
	private static  PopupWindow sharePopWindow = null;
	private View positionView = null;
	
	/**
	 * Placed in the payload's description field by shareTo().
	 */
	private String mDescription = "";
	private ImageView shareWxTView = null;
	private ImageView shareWxFView = null;
	private ImageView shareSinaView = null;
	private ImageView shareQZoneView = null;
	private ImageView shareQQView = null;
	private View shareCancelView = null;
	private static ImageView shadowView = null;
	
	private Object shareObject = null;
	
	private IWXAPI wxApi = null;
	
	private AppWeiboPlugin weibo = null;
	private AppWechatPlugin  weixin = null;
	private AppQQPlugin qq = null;
	
	private Activity parentActivity = null;
	/**
	 * Set in initShareHandler(); posting through it moves results from the share thread and the
	 * plugin callbacks onto the main thread, where the popup and toasts are touched.
	 */
	private Handler mMainHandler = null;
	private static WaitingDlg waiting = null;
	
	/**
	 * While true, HandleImp drops every message it receives.
	 */
	private  static boolean bExited = false;
	
	
	/**
	 * The position view only supplies the window token for showAtLocation(); the popup is placed
	 * at the bottom centre of that view's window.
	 */
	public SharePlugin(Activity parent,View position , String description){
		this.parentActivity = parent;
		this.positionView = position;
		this.mDescription = description;
	}

	/**
	 * 设置分享的内容类型
	 */
	public  void setShareObject(Object obj){
		this.shareObject = obj;
	}
	
	/**
	 * Order matters: bindShareEvents() uses the image views created by initPopWindow() and the
	 * plugins created by initSharePlugin(), so it has to run last.
	 */
	public  void init(){
		
		initPopWindow();
		
		initShareHandler();
		
		initSharePlugin();
		
		bindShareEvents();
		
	}

	
	private  void initPopWindow() {
		LayoutInflater inflaInflater = LayoutInflater.from(parentActivity);
		View vPop = inflaInflater.inflate(R.layout.share_pop, null);
		// Full screen width, height wrapped to the layout's content.
		sharePopWindow = new PopupWindow(vPop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置透明背景
		sharePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sharePopWindow.setAnimationStyle(R.style.share_window_anim);
		
		shareWxTView = (ImageView)vPop.findViewById(R.id.share_friends_img);
		shareWxFView =  (ImageView)vPop.findViewById(R.id.share_wechat_img);
		shareSinaView = (ImageView)vPop.findViewById(R.id.share_weibo_img);
		shareQZoneView =  (ImageView)vPop.findViewById(R.id.share_qzone_img);
		shareQQView =  (ImageView)vPop.findViewById(R.id.share_qq_img);
		shareCancelView  = vPop.findViewById(R.id.share_cancel_tv);
		
		// The shadow view is looked up in the activity's own layout, not the popup, and may be
		// absent, hence the null checks wherever it is used.
		shadowView = (ImageView)parentActivity.findViewById(R.id.shadow_view);
		
		shareCancelView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharePlugin.closePop();
			}
		});
		
		// 添加pop窗口关闭事件
		sharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Runs on any dismissal, including outside taps and the back key, so the shadow is
			// hidden even when closePop() was not the cause.
			@Override
			public void onDismiss() {
				if (shadowView != null) {
					shadowView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Hides the shadow before dismissing; the dismiss listener hides it again, which has no
	 * further effect.
	 */
	public static  void closePop(){
		
		if (shadowView != null) {
			shadowView.setVisibility(View.INVISIBLE);
		}
		sharePopWindow.dismiss();
	}
	
	public  void showPop(){
		sharePopWindow.showAtLocation(positionView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Focus and outside-touch are set after showing, so update() is needed to apply them to
		// the visible window; with the transparent background set, an outside tap dismisses it.
		sharePopWindow.setFocusable(true);
		sharePopWindow.setOutsideTouchable(true);
		sharePopWindow.update();

		if (shadowView != null) {
			shadowView.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initShareHandler(){
		mMainHandler = new  HandleImp(parentActivity);
	}
	
	private void initSharePlugin(){
		
		weibo   = new  AppWeiboPlugin(parentActivity, this);
		
		qq = new AppQQPlugin(parentActivity, this);
		
		weixin = new AppWechatPlugin(parentActivity ,  this);
		// Creates the WeChat SDK handle and registers the app id with it; the handle is kept in
		// wxApi.
		wxApi = WXAPIFactory.createWXAPI(parentActivity, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		// Static so the static HandleImp can hide it when a result arrives.
		waiting = new WaitingDlg(parentActivity);
	}
	
	
	/**
	 * Called by the plugins that were given this as listener; data is ignored, and errCode is
	 * forwarded as step 4 so the UI reaction happens on the main thread.
	 */
	@Override
	public void actionResult(int errCode, Object data) {

		Message msg = mMainHandler.obtainMessage();
		msg.arg1 = 4;
		msg.arg2 = errCode;
		mMainHandler.sendMessage(msg);

	}

	public void dealResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Static with a weak reference so a queued message does not keep the activity alive; once the
	 * activity is gone, messages are ignored.
	 */
	static class HandleImp extends Handler{
		
		WeakReference<Activity> weakReference = null;
		
		public HandleImp(Activity activity) {
			this.weakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = weakReference.get();
			if (null != activity) {
				int step = msg.arg1;
				int result = msg.arg2;
				
				if (bExited == true){
					return;
				}
				
				// Step 4: success or cancel shows a toast and closes the popup; any other code
				// only shows the failure toast and leaves the popup open so another target can be
				// picked.
				if (step == 4) {
					waiting.showWaitingDlg(false);
					if (result == PluginEvent.RET_SUCCESS) {
						ToastUtils.makeShortText("分享成功");
						SharePlugin.closePop();
						
					} else if (result == PluginEvent.RET_CANCEL) {
						ToastUtils.makeShortText("取消分享");
						SharePlugin.closePop();
					}else{
						ToastUtils.makeShortText("分享失败");
					}
					
				}else if(step == 5){
					waiting.showWaitingDlg(false);
					SharePlugin.closePop();
				}
				else if (step == 6) {
					waiting.showWaitingDlg(false);
					SharePlugin.closePop();
				}
			}

		}


	}

	
	private void bindShareEvents() {
		
		shareWxTView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				 // Each icon checks that its client is installed before sharing; the two chat
				 // icons use weixin and the two QQ icons use qq.
				 if (!weixin.installed()) {
					 ToastUtils.makeShortText("未安装微信，请以其他方式分享");
					 return;
			     }
				 shareTo("shareToWechatCircle");
				 
			}
			
		});
		
		shareWxFView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    if (!weixin.installed()) {
					 ToastUtils.makeShortText("未安装微信，请以其他方式分享");
					 return;
				}
				shareTo("shareToWechatFriend");
				 
			}
			
		});
		
		shareSinaView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    if (!weibo.installed()) {
					 ToastUtils.makeShortText("未安装新浪微博，请以其他方式分享");
					 return;
			    }
				shareTo("shareToWeibo");
				 
			}
			
		});
		
		shareQZoneView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!qq.installed()) {
					 ToastUtils.makeShortText("未安装QQ，请以其他方式分享");
					 return;
			   }
				shareTo("shareToQQZone");
			}

		});
		
		shareQQView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    if (!qq.installed()) {
					 ToastUtils.makeShortText("未安装QQ，请以其他方式分享");
					 return;
			    }
				shareTo("shareToQQFriend");
				 
			}
			
		});
		
	}
	
	/**
	 * Each tap starts a fresh thread, so repeated taps run shares in parallel.
	 */
	private void shareTo( final String where){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String picUrl = "http://ww4.sinaimg.cn/square/005Lb5oCjw1ey39iw8pnvj3028028a9u.jpg";
				final String title = "waterever智能水杯,您的健康专家";
				final String description = mDescription;
				String pageUrl = "http://www.share-page.example/app.html";
				
				// A failed put is only printed, leaving the payload partly filled while the share
				// still proceeds.
				JSONObject para = new JSONObject();
				try {
					para.put("title", title);
					para.put("description", description);
					para.put("picUrl", picUrl);
					para.put("pageUrl", pageUrl);
					para.put("defaultText", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				try {
					
					// These are separate ifs, but each compares against a different literal, so
					// any given target enters at most one branch.
					if (where.equals("shareToWechatCircle") || where.equals("shareToWechatFriend")) {
						
						weixin.actionWithWeixin(where,  para);
						// Step 5 is posted as soon as actionWithWeixin returns, not when the
						// plugin reports; the plugin's own result may arrive later through
						// actionResult as step 4.
						Message msg = mMainHandler.obtainMessage();
						msg.arg1 = 5;
						msg.arg2 = 0;
						mMainHandler.sendMessage(msg);
					}
					
                   if(where.equals("shareToWeibo")){
						
                	   weibo.actionWithWeibo(where,  para);
                	   Message msg = mMainHandler.obtainMessage();
						msg.arg1 = 6;
						msg.arg2 = 0;
						mMainHandler.sendMessage(msg);
						
					} 
					
					// No step message is posted here; the popup closes only when the plugin
					// reports through actionResult.
					if (where.equals("shareToQQFriend") || where.equals("shareToQQZone")) {
						
						qq.actionWithQQ(where,  para);
					}
					
					// Opens pageUrl with ACTION_VIEW, handing it to whichever app handles that
					// URI.
					if(where.equals("openInBrowser")){
						
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// getString is the call in this block that throws JSONException, which the
						// catch below prints.
						Uri content_url = Uri.parse(para.getString("pageUrl"));
						intent.setData(content_url);
						parentActivity.startActivity(intent);
						
						Message msg = mMainHandler.obtainMessage();
						msg.arg1 = 6;
						mMainHandler.sendMessage(msg);
					}
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	
	
}
