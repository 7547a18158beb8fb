/*
 * Runs the change-password screen. The user types the current password, a new one and its
 * confirmation. A tap on done validates them locally, then asks the cloud service to change the
 * password of the current user. Each of the four inputs has a clear icon: a text watcher and a
 * focus listener keep it visible or hidden, and tapping it empties the field. On success the new
 * password is written into the cached user and saved to the local database, then a dialog sends
 * the user to login after all tracked activities are closed. The SMS code row is hidden from the
 * start, but its countdown button is still set up and torn down with the activity.
 */
package com.garvetia.waterever.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.ActivityManager;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.OneButtonDialog;
import com.garvetia.waterever.ui.TimeButton;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivityGarvetia {

    private String type = "";
    @Bind(R.id.titleName_arrow)
    TextView titleName;
    @Bind(R.id.rightTextview_arrow)
    TextView doneTv;
    @Bind(R.id.old_pwd_et)
    EditText oldPwdEt;
    @Bind(R.id.new_pwd_et)
    EditText newPwdEt;
    @Bind(R.id.confirm_new_pwd_et)
    EditText confirmPwdEt;
    @Bind(R.id.sms_code_et)
    EditText smscodeEt;
    @Bind(R.id.old_pwd_clear_img)
    ImageView oldPwdClearImg;
    @Bind(R.id.new_pwd_clear_img)
    ImageView newPwdClearImg;
    @Bind(R.id.confirm_new_pwd_clear_img)
    ImageView confirmNewPwdClearImg;
    @Bind(R.id.get_smscode_clear_img)
    ImageView getSmsCodeClearImg;
    /**
     * Its onCreate and onDestroy calls are driven from initProcess and from this activity's
     * onDestroy.
     */
    @Bind(R.id.get_smscode_textview)
    TimeButton getSmscodeTv;
    @Bind(R.id.drink_rl)
    RelativeLayout getSmsCodeRl;
    @Bind(R.id.line_img)
    ImageView lineImg;

    @Override
    protected int initLayoutID() {
        return R.layout.change_pwd_activity;
    }

    @Override
    protected void initView() {
        // Must happen before setListener and initProcess run, because both dereference the bound
        // fields and would hit null otherwise.
        ButterKnife.bind(this);
    }

    @Override
    protected void initViewListener() {
        setListener();
    }

    @Override
    protected void initProcess() {

        // Tears the countdown button down and then recreates it, in that order. It pairs with the
        // onDestroy call made when the activity itself is destroyed.
        getSmscodeTv.onDestroy();
        getSmscodeTv.onCreate();

        // getCurrentUser() is dereferenced with no null check, so a signed-in user is a
        // precondition for opening this screen.
        type = pintoApp.getCurrentUser().getRegisterType();

        titleName.setText(R.string.change_pwd);
        doneTv.setText(R.string.done);
        doneTv.setVisibility(View.VISIBLE);

        // Hides the SMS code row and its divider. The done path sends only the old and new
        // passwords and never reads smscodeEt.
        getSmsCodeRl.setVisibility(View.GONE);
        lineImg.setVisibility(View.GONE);
    }

    private void setListener() {

        oldPwdEt.addTextChangedListener(oldPwdWatcher());
        newPwdEt.addTextChangedListener(settingPwdWatcher());
        confirmPwdEt.addTextChangedListener(confirmPwdWatcher());
        smscodeEt.addTextChangedListener(smsCodeWatcher());

        // Shows the clear icon only while this field has focus and holds text. Losing focus always
        // hides it, even when the field is not empty.
        oldPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(oldPwdEt.getText().length()>0){
                        oldPwdClearImg.setVisibility(View.VISIBLE);
                    }else{
                        oldPwdClearImg.setVisibility(View.GONE);
                    }
                } else {
                    oldPwdClearImg.setVisibility(View.GONE);
                }
            }
        });
        // Same focus rule as for the current password, applied to the new-password field and its
        // icon.
        newPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(newPwdEt.getText().length()>0){
                        newPwdClearImg.setVisibility(View.VISIBLE);
                    }else{
                        newPwdClearImg.setVisibility(View.GONE);
                    }
                } else {
                    newPwdClearImg.setVisibility(View.GONE);
                }
            }
        });
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(confirmPwdEt.getText().length()>0){
                        confirmNewPwdClearImg.setVisibility(View.VISIBLE);
                    }else{
                        confirmNewPwdClearImg.setVisibility(View.GONE);
                    }
                } else {
                    confirmNewPwdClearImg.setVisibility(View.GONE);
                }
            }
        });

        smscodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(smscodeEt.getText().length()>0){
                        getSmsCodeClearImg.setVisibility(View.VISIBLE);
                    }else{
                        getSmsCodeClearImg.setVisibility(View.GONE);
                    }
                } else {
                    getSmsCodeClearImg.setVisibility(View.GONE);
                }
            }
        });
    }

    private TextWatcher oldPwdWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") done by clearPhoneClick. For
                // example, "abc" cleared gives length 0, which hides the icon right after it is
                // tapped. This watcher does not check focus, so a text change made in code can
                // show the icon on an unfocused field.
                if(s.length()>0){
                    oldPwdClearImg.setVisibility(View.VISIBLE);
                }else{
                    oldPwdClearImg.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return watcher;
    }

    private TextWatcher confirmPwdWatcher(){
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    confirmNewPwdClearImg.setVisibility(View.VISIBLE);
                }else{
                    confirmNewPwdClearImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return watcher;
    }

    private TextWatcher settingPwdWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    newPwdClearImg.setVisibility(View.VISIBLE);
                }else{
                    newPwdClearImg.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return watcher;
    }

    private TextWatcher smsCodeWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    getSmsCodeClearImg.setVisibility(View.VISIBLE);
                }else{
                    getSmsCodeClearImg.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return watcher;
    }




    @OnClick(R.id.leftImageView_arrow)
    public void closeActivityClick() {
        finish();
    }

    @OnClick(R.id.old_pwd_clear_img)
    public void clearPhoneClick(){
        // Emptying the field fires oldPwdWatcher, which hides this clear icon again.
        oldPwdEt.setText("");
    }

    @OnClick(R.id.new_pwd_clear_img)
    public void clearSetpwdClick(){
        newPwdEt.setText("");
    }

    @OnClick(R.id.confirm_new_pwd_clear_img)
    public void clearConfirmPwdClick(){
        confirmPwdEt.setText("");
    }

    @OnClick(R.id.get_smscode_clear_img)
    public void clearGetSmsCode(){
        smscodeEt.setText("");
    }

    @OnClick(R.id.old_pwd_et)
    public void oldClick(){
    }

    @OnClick(R.id.get_smscode_textview)
    public void getSmscodeClick(){

        // The phone number comes from the current user, not from any input on this screen.
        String phone=pintoApp.getCurrentUser().getPhone();

        // Sets the countdown texts and a length of 3 * 60 * 1000 = 180000, which is three minutes
        // if counted in milliseconds. This happens before the request is sent and regardless of
        // its outcome.
        getSmscodeTv.setTextAfter(getResources().getString(R.string.second)).setTextBefore
                (getResources().getString(R.string.get_smscode)).setLenght(3 * 60 * 1000L);

        PintoCloudService cloudService = PintoCloudService.getInstance();
        cloudService.doFetchCaptcha(phone, "", new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {

                String resultMsg;
                // A server-supplied errMsg takes priority, and a null one falls back to the
                // generic send-failure text. Success and failure both end in the same one-button
                // dialog.
                if (!bSuccess) {
                    if (errMsg != null) {
                        resultMsg = errMsg;
                    } else {
                        resultMsg = getResources().getString(R.string.msg_captcha_send_fail);
                    }
                } else {
                    resultMsg = getResources().getString(R.string.msg_captcha_sent_tips);
                }

                AppContext.showOneButtonDialog(ChangePwdActivity.this, resultMsg);
            }
        });

    }

    @OnClick(R.id.rightTextview_arrow)
    public void doneClick(){

        // The current password is not checked locally, so even an empty value is passed on to
        // doChangePassword as typed.
        String oldPwd = oldPwdEt.getText().toString();
        // Declared final because the success callback reads it to update the cached user.
        final String newPwd = newPwdEt.getText().toString();
        String confirmPwd = confirmPwdEt.getText().toString();

        // The checks run in this order and stop at the first failure: empty new password, then
        // empty confirmation (same message), then mismatch. For example, new "abc1" with confirm
        // "abc2" fails the third check, and no request is sent. The comparison is exact and
        // case-sensitive.
        if(newPwd == null || newPwd.equals("")){
            AppContext.showOneButtonDialog(ChangePwdActivity.this, R.string.msg_pwd_null);
        }else if(confirmPwd == null || confirmPwd.equals("")){
            AppContext.showOneButtonDialog(ChangePwdActivity.this, R.string.msg_pwd_null);
        }else if(!confirmPwd.equals(newPwd)){
            AppContext.showOneButtonDialog(ChangePwdActivity.this, R.string.msg_confirm_password_dismatch);
       }
        else {

            PintoCloudService cloudService = PintoCloudService.getInstance();
            cloudService.doChangePassword(pintoApp.getCurrentUser(), oldPwd, newPwd, new GarveTiaCloudService.PintoServiceResultHandler() {
                @Override
                public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                    // As with the captcha request, errMsg wins over the fallback text. On failure
                    // the screen stays open with the typed fields intact.
                    if (!bSuccess) {

                        String resultMsg;

                        if (errMsg != null) {
                            resultMsg = errMsg;
                        } else {
                            resultMsg = getResources().getString(R.string.msg_passsword_reset_fail);
                        }

                        AppContext.showOneButtonDialog(ChangePwdActivity.this, resultMsg);
                    } else {
                        // The cached user gets the new password and is persisted before the
                        // success dialog appears. If there is no current user, only the dialog is
                        // shown.
                        PintoSQLiteService dbService = PintoSQLiteService.getInstance(ChangePwdActivity.this);
                        User u = pintoApp.getCurrentUser();
                        if (u != null) {
                            u.setPassword(newPwd);
                            dbService.saveOrUpdateUser(u);
                        }

                        initResetPwdSuccessPage();
                    }
                }
            });
        }
    }

    //修改密码成功，进入登录页面
    private void initResetPwdSuccessPage(){
        // The dialog is shown before its message and listener are set. An outside touch does not
        // dismiss it, so the OK button is the intended way forward.
        OneButtonDialog dialog=new OneButtonDialog(ChangePwdActivity.this,R.style.dialog);
        dialog.show();
        dialog.setDialogMsg("密码修改成功,请重新登录");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogOnClickListener(new OneButtonDialog.dialogButtonClick() {
            @Override
            public void buttonOkClick() {
                // All tracked activities are finished before the login screen is started, and this
                // one is then finished explicitly as well.
                ActivityManager.getInstance().finishAllActivity();
                changeActivity(LoginMainActivity.class);
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and is the closing counterpart of the onCreate call made in
        // initProcess.
        getSmscodeTv.onDestroy();
    }


}
