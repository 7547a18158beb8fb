/*
 * Lets the user add another saved account. It loads the account list stored as JSON in preferences
 * and enables the done label only while both the account and password fields hold text. On done,
 * it closes at once if the account name is already stored, and otherwise logs in through the cloud
 * service. A successful login with a non-empty token adds the account to the list, writes the
 * whole list back under the same preference key and finishes with result 0.
 */
package com.garvetia.waterever.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.SaveUserAccountEntity;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.db.PreferencesWrapper;
import com.garvetia.waterever.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddAccountActivity extends BaseActivityGarvetia {

	private EditText userPwdEt,userAccountEt;
	private PreferencesWrapper preferencesWrapper;
	/**
	 * Accounts read from preference key save_user_account_msg; login appends to this list and
	 * rewrites the whole of it to the same key.
	 */
	private List<SaveUserAccountEntity> userAccountList=new ArrayList<SaveUserAccountEntity>();
	private TextView doneTv;
	/**
	 * Account names copied from userAccountList when done is clicked, used only for the
	 * already-saved check.
	 */
	private List<String> mList=new ArrayList<String>();
	@Override
	protected int initLayoutID() {
		return R.layout.add_account_activity;
	}

	@Override
	protected void initView() {
		preferencesWrapper=new PreferencesWrapper(AddAccountActivity.this);
		Gson gson = new Gson();
		List<SaveUserAccountEntity> userAccountLists = gson.fromJson(
				preferencesWrapper.getStringValue("save_user_account_msg", ""),
				new TypeToken<List<SaveUserAccountEntity>>() {
				}.getType());
		// When the stored value yields no list, the field's empty list stays in use, so the done
		// loop and the add in login still have a list to work on.
		if(userAccountLists!=null){
		userAccountList.clear();
		userAccountList=userAccountLists;
		}
		setTopTitle(R.string.add_account);
		setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The listener reads the two fields only at click time, by which point the findViewById
		// calls below have assigned them.
		setRightLabel(R.string.done, new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				String mUserName=userAccountEt.getText().toString();
				String mUserPwd=userPwdEt.getText().toString();
				
				for(int i=0;i<userAccountList.size();i++){
					mList.add(userAccountList.get(i).getUserAccount());
				}
				
				// An account name already in the saved list closes the screen without a login and
				// without touching preferences; only new names go to the server.
				if(mList.contains(mUserName)){
					finish();
				}else{
					login(mUserName, mUserPwd);	
				}
			}
		});
		// txt_right is the label that setRightLabel fills, fetched here so initProcess and the
		// text watchers can restyle and enable it.
		doneTv=(TextView)findViewById(R.id.txt_right);
		userPwdEt=(EditText)findViewById(R.id.user_pwd_et);
		userAccountEt=(EditText)findViewById(R.id.user_account_et);
		
		
	}

	@Override
	protected void initViewListener() {
		setListener();
	}

	@Override
	protected void initProcess() {
		// Done starts grey and disabled; the watchers in setListener enable it once both fields
		// are non-empty.
		doneTv.setText(R.string.done);
		doneTv.setTextColor(getResources().getColor(R.color.black_99));
		doneTv.setEnabled(false);
		doneTv.setVisibility(View.VISIBLE);
	}

	private void setListener(){
		// Each watcher checks its own new text together with the other field's current text, so
		// done is enabled only while both are non-empty; for example, clearing the password after
		// typing both turns done grey and disabled again.
		userAccountEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0&&userPwdEt.getText().length()>0){
					doneTv.setTextColor(getResources().getColor(R.color.black_1e1d1c));
					doneTv.setEnabled(true);
				}else{
					doneTv.setTextColor(getResources().getColor(R.color.black_99));
					doneTv.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		userPwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0&&userAccountEt.getText().length()>0){
					doneTv.setTextColor(getResources().getColor(R.color.black_1e1d1c));
					doneTv.setEnabled(true);
				}else{
					doneTv.setTextColor(getResources().getColor(R.color.black_99));
					doneTv.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * login to cloud account
	 * 
	 * @param phone
	 * @param password
	 */
	private void login(final String phone, final String password) {
		showProgress();
		PintoCloudService cloudService = PintoCloudService.getInstance();
		cloudService.doLogin(this, phone, password, new GarveTiaCloudService.PintoServiceResultHandler() {

			@Override
			public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
				String resultMsg = "";
				if (bSuccess && data != null) {
					String token=data.optString("Token");
					data.optString("UserId");
					// A success flag alone is not enough: an empty or missing Token is handled as
					// a failed login and shows the failure dialog.
					if(token!=null&&token.length()>0){
						SaveUserAccountEntity userEntity=new SaveUserAccountEntity();
						userEntity.setUserAccount(phone);
						userEntity.setUserPassword(password);
						userEntity.setUserIsCheck(false);
						userAccountList.add(userEntity);
						// The full list, the old entries plus this one with its check flag false,
						// is serialised and committed so the next load of this screen sees it.
						preferencesWrapper.setStringValueAndCommit("save_user_account_msg", GsonUtils.array2Json(userAccountList));
						// Result code 0 is returned to the calling screen before this one closes.
						setResult(0);
						finish();
					}else{
						dismissProgress();
						AppContext.showOneButtonDialog(AddAccountActivity.this, R.string.msg_login_fail);
					}
				} else {
					// The server's message is shown when present, otherwise the generic
					// login-failure text.
					if (errMsg != null)
						resultMsg = errMsg;
					else
						resultMsg = getResources().getString(R.string.msg_login_fail);
					dismissProgress();
					
					AppContext.showOneButtonDialog(AddAccountActivity.this, resultMsg);
				}

			}
		});
	}
	
}
