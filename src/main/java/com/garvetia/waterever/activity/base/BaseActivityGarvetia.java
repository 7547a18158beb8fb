/*
 * Common base for the app's screens. onCreate initializes the Facebook SDK and a callback manager,
 * sets the subclass layout, registers the activity with ActivityManager and finds the shared title
 * bar. It then calls the subclass hooks initView, initViewListener and initProcess, in that order.
 * The title-bar setters show either an icon or a label on each side and forward clicks to a
 * listener that may be null. One progress dialog is reused across showProgress calls while its
 * message stays the same, and onDestroy unregisters the activity.
 */
package com.garvetia.waterever.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.ui.ProgressDialog;

public abstract class BaseActivityGarvetia extends FragmentActivity implements
		IProgress {

	/**
	 * Reused progress dialog; mOldProgressMessage records the text it was built with.
	 */
	private Dialog mProgressDialog;
	private String mOldProgressMessage;
	protected PintoApplication pintoApp;

	/**
	 * Created in onCreate for subclasses to use with the Facebook SDK.
	 */
	protected CallbackManager callbackManager;

	// Title layout
	private TextView mTxtTitle,mTxtLeft,mTxtRight;
	private ImageView mBtnLeft,mBtnRight;
	private View mViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// The layout must be set before initHeadTitle and initView look up views in it.
		setContentView(initLayoutID());
		pintoApp = PintoApplication.getInstance();

		// Registered here and removed in onDestroy, so ActivityManager can finish all open screens
		// together.
		ActivityManager.getInstance().addActivity(this);
		initHeadTitle();
		initView();
		initViewListener();
		initProcess();
	}

	// init header name
	private void initHeadTitle() {
		mViewTitle = findViewById(R.id.layout_title);
		// Layouts without a title bar leave the header fields null, so the title setters need one
		// to be present.
		if (mViewTitle != null) {
			mBtnLeft = (ImageView) mViewTitle.findViewById(R.id.top_btn_left);
			mTxtLeft = (TextView) mViewTitle.findViewById(R.id.txt_left);
			mTxtTitle = (TextView) mViewTitle.findViewById(R.id.top_txt_title);
			mBtnRight = (ImageView) mViewTitle.findViewById(R.id.top_btn_right);
			mTxtRight = (TextView) mViewTitle.findViewById(R.id.txt_right);
			// The default left control is a back arrow that finishes the activity; a subclass may
			// call setLeftIcon again to replace it.
			setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	/********************************
	 *begin  设置TITLE上控件样式
	 *********************************/

	protected void setLeftLabel(final int resourceId, final View.OnClickListener clickListener) {
		// Each side shows either an icon or a label; showing one hides the other.
		mBtnLeft.setVisibility(View.GONE);
		mTxtLeft.setVisibility(View.VISIBLE);
		mTxtLeft.setText(getString(resourceId));
		// The wrapper accepts a null listener, in which case the control does nothing when
		// clicked.
		mTxtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	protected void setLeftIcon(final int resourceId, final View.OnClickListener clickListener) {
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtLeft.setVisibility(View.GONE);
		mBtnLeft.setImageResource(resourceId);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	protected void setRightLabel(final int resourceId, final View.OnClickListener clickListener) {
		mBtnRight.setVisibility(View.GONE);
		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setText(getString(resourceId));
		mTxtRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	protected void setRightIcon(final int resourceId, final View.OnClickListener clickListener) {
		mBtnRight.setVisibility(View.VISIBLE);
		mTxtRight.setVisibility(View.GONE);
		mBtnRight.setImageResource(resourceId);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	/********************************
	 *	end  设置TITLE上控件样式
	 *********************************/

	protected void setTopTitle(final int resourceId) {
		mTxtTitle.setText(getString(resourceId));
	}


	@Override
	public void showProgress() {
		// All shorter overloads delegate to the full one with a non-cancelable dialog; a resource
		// id is resolved through getString.
		showProgress("", false);
	}

	@Override
	public void showProgress(int tipsId) {
		showProgress(getString(tipsId), false);
	}

	@Override
	public void showProgress(String tips) {
		showProgress(tips, false);
	}

	@Override
	public void showProgress(String tips, boolean isCancel) {
		// A new dialog is built when none exists or the text has changed; otherwise the existing
		// one is reused, and isCancel is not applied again.
		if (mProgressDialog == null
				|| !mOldProgressMessage.equals(tips)
				|| !(mProgressDialog instanceof ProgressDialog)) {
			mProgressDialog = new ProgressDialog(BaseActivityGarvetia.this,
					tips);
			mProgressDialog.setCancelable(isCancel);
			mOldProgressMessage = tips;
		}
		// Show is skipped when the dialog is already visible, so repeated calls keep a single
		// dialog on screen.
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
		// Back dismisses the dialog; returning false still lets the dialog's default key handling
		// run.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
					dialog.dismiss();
				}
				return false;
			}
		});
	}



	@Override
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}


	public void changeActivity(Intent i) {
		// A request code of -1 makes startActivityForResult behave like a plain start, so no
		// result is delivered.
		changeActivityForResult(i, -1);
	}

	public void changeActivity(Class<?> cls) {
		changeActivityForResult(cls, -1);
	}

	public void changeActivityForResult(Class<?> cls, int requesCode) {
		Intent intent = new Intent(this, cls);
		changeActivityForResult(intent, requesCode);
	}

	public void changeActivityForResult(Intent intent, int requesCode) {
		startActivityForResult(intent, requesCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().removeActivity(this);
	}

	/**
	 * Subclass hooks, each called once from onCreate in the order declared here.
	 */
	protected abstract int initLayoutID();

	protected abstract void initView();

	protected abstract void initViewListener();

	protected abstract void initProcess();

}
