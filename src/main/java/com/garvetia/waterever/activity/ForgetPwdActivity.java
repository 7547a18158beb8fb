/*
 * Two-step password reset screen for a phone account. Tapping get-code validates the typed number,
 * keeps it in phone and asks the cloud service to send a captcha. Tapping next keeps the trimmed
 * captcha and swaps the account/code group for the password group. Tapping done checks that both
 * new passwords match and sends phone, password and captcha to the cloud service. On success the
 * matching local user row gets the new password, the job scheduling service is stopped and the
 * screen returns to login. Each input's clear icon is driven by a paired text watcher and focus
 * listener.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.service.PintoJobScheduleService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 忘记密码页
 */
public class ForgetPwdActivity extends BaseActivityGarvetia {
    /**
     * These fields are filled by the generated binder when initView calls ButterKnife.bind, and
     * they are set to null by its unbind. None of them may be read before binding has happened.
     */
    @Bind(R.id.password_agin_clear_img)
    ImageView clearNewPwdAginImg;
    @Bind(R.id.password_clear_img)
    ImageView clearNewPwdImg;
    @Bind(R.id.phone_or_email_clear_img)
    ImageView clearPhoneImg;
    @Bind(R.id.smscode_clear_img)
    ImageView clearSmscodeImg;
    @Bind(R.id.forget_done_tv)
    TextView doneTv;
    @Bind(R.id.forget_account_et)
    EditText forgetAccount;
    @Bind(R.id.forget_smscode_et)
    EditText forgetSmscode;
    @Bind(R.id.linearLayout01)
    LinearLayout linearLayout1;
    @Bind(R.id.linearLayout02)
    LinearLayout linearLayout2;
    @Bind(R.id.forget_password_et)
    EditText newPwdEt;
    @Bind(R.id.forget_password_agin_et)
    EditText newPwdEtAgin;
    @Bind(R.id.next_done_tv)
    TextView nextTv;
    //用户验证码
    String captcha="";
    //手机号
    String phone="";

    @Override
    protected int initLayoutID() {
        return R.layout.forget_pwd_activity;
    }

    @Override
    protected void initView() {
        // This must run before the body of initViewListener, which dereferences every bound field.
        ButterKnife.bind(this);//添加ButterKnife注入这个类的framework:
    }

    @Override
    protected void initViewListener() {
        //通知手机号文字发生改变
        forgetAccount.addTextChangedListener(forgetAccountgetWatcher());
        //通知验证码发生改变
        forgetSmscode.addTextChangedListener(SmscodegetWatcher());
        //通知新密码发生改变
        newPwdEt.addTextChangedListener(newPwdGetWatcher());
        //通知确认密码发生改变
        newPwdEtAgin.addTextChangedListener(confirmNewPwdGetWatcher());
        //监听用户名光标离开事件
        forgetAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This is the focus half of the icon rule: the icon shows only while the field has
                // focus and holds text. Leaving the field hides the icon even if text remains, and
                // the text watcher shows it again on the next edit whatever the focus.
                if (hasFocus && forgetAccount.getText().length() > 0) {
                    clearPhoneImg.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImg.setVisibility(View.GONE);
                }
            }
        });

        //监听验证码光标离开事件
        forgetSmscode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the account field: focus plus non-empty text shows the icon,
                // anything else hides it.
                if (hasFocus && forgetSmscode.getText().length() > 0) {
                    clearSmscodeImg.setVisibility(View.VISIBLE);
                } else {
                    clearSmscodeImg.setVisibility(View.GONE);
                }
            }
        });
        //监听新密码光标离开事件
        newPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The same focus rule applied to the new-password field and its icon.
                if (hasFocus && newPwdEt.getText().length() > 0) {
                    clearNewPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearNewPwdImg.setVisibility(View.GONE);
                }
            }
        });
        //监听再次输入密码光标离开事件
        newPwdEtAgin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The same focus rule applied to the confirm field and its icon.
                if (hasFocus && newPwdEtAgin.getText().length() > 0) {
                    clearNewPwdAginImg.setVisibility(View.VISIBLE);
                } else {
                    clearNewPwdAginImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * There is no start-up work here; the flow waits for taps.
     */
    @Override
    protected void initProcess() {
    }

    @NonNull
    private TextWatcher confirmNewPwdGetWatcher() {
        // This is the text half of the icon rule: non-empty text shows the icon. Clearing the
        // field through its icon sets the text to empty, which hides the icon again.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    //清空按钮可见
                    clearNewPwdAginImg.setVisibility(View.VISIBLE);
                } else {
                    //清空按钮不可见
                    clearNewPwdAginImg.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
    @NonNull
    private TextWatcher newPwdGetWatcher() {
        // The same text rule applied to the new-password field.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    //清空按钮可见
                    clearNewPwdImg.setVisibility(View.VISIBLE);
                } else {
                    //清空按钮不可见
                    clearNewPwdImg.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
    /**
     * 验证码框事件
     * */
    @NonNull
    private TextWatcher SmscodegetWatcher() {
        // The same text rule applied to the captcha field.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    //清空按钮可见

                    clearSmscodeImg.setVisibility(View.VISIBLE);
                } else {
                    //清空按钮不可见
                    clearSmscodeImg.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @NonNull
    private TextWatcher forgetAccountgetWatcher() {
        // The same text rule applied to the account field.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {//清空按钮可见
                    clearPhoneImg.setVisibility(View.VISIBLE);
                } else {//清空按钮不可见
                    clearPhoneImg.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 重置密码下一步
     */
    @OnClick(R.id.next_done_tv)
    public void nextDoneClick(){
        // The captcha is trimmed, so a code typed as " 1234 " is stored as "1234". Only emptiness
        // is checked here; the value is simply held until doneClick sends it.
        captcha=forgetSmscode.getText().toString().trim();
        if (captcha==null||"".equals(captcha)){
            AppContext.showOneButtonDialog(this,R.string.data_fail);
        }else{
            // Hides the account/code group and the next button, then shows the password group and
            // the done button. Nothing in this class switches back, so the close icon is the only
            // way out of this step.
            nextOrDoneVisibility(View.GONE,View.VISIBLE);
        }
    }

    /**
     * 界面控制
     * @param nextVisibility linearLayout1 与 nextTv 的可见性
     * @param doneVisibility linearLayout2 与 doneTv 的可见性
     */
    private void nextOrDoneVisibility(int nextVisibility,int doneVisibility){
        // The two groups take the given values independently. Passing View.GONE for both would
        // hide both groups.
        linearLayout1.setVisibility(nextVisibility);
        nextTv.setVisibility(nextVisibility);
        linearLayout2.setVisibility(doneVisibility);
        doneTv.setVisibility(doneVisibility);
    }

    /**
     * 重置密码提交
     */
    @OnClick(R.id.forget_done_tv)
    public void doneClick(){
        // Both passwords are trimmed before the comparison. For example, "abc1 " and "abc1" count
        // as a match, and "abc1" is what gets sent.
        String newPwd = newPwdEt.getText().toString().trim();
        String confirmPwd = newPwdEtAgin.getText().toString().trim();
        // An empty new field or an empty confirm field shows the same prompt. The mismatch check
        // runs only once both fields hold text.
        if (newPwd==null||"".equals(newPwd)) {
            AppContext.showOneButtonDialog(this, R.string.lbl_password_new1);
        }else  if (confirmPwd==null||"".equals(confirmPwd)) {
            AppContext.showOneButtonDialog(this, R.string.lbl_password_new1);
        }else if (!newPwd.equals(confirmPwd)) {//密码不一致
            AppContext.showOneButtonDialog(this, R.string.msg_confirm_password_dismatch);
        }else{
            //参数获取
            PintoCloudService cloudService = PintoCloudService.getInstance();
                // phone is whatever the account field held at the last get-code tap, and is empty
                // if that button was never tapped. captcha is what the code field held when next
                // was tapped.
                cloudService.doForgotPassword(phone, newPwd, captcha, new GarveTiaCloudService.PintoServiceResultHandler() {
                    @Override
                    public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                        // A server message is preferred over the generic reset-failure text. The
                        // user stays on the password step and can try again.
                        if (!bSuccess) {
                            String resultMsg;
                            if (errMsg != null) {
                                resultMsg = errMsg;
                            } else {
                                resultMsg = getResources().getString(R.string.msg_passsword_reset_fail);
                            }
                            AppContext.showOneButtonDialog(ForgetPwdActivity.this,resultMsg);
                        } else {
                            // Keeps the stored local user in step with the new password. If no row
                            // exists for this phone, nothing is saved locally and the screen still
                            // moves on.
                            PintoSQLiteService db  = PintoSQLiteService.getInstance(ForgetPwdActivity.this);
                            User u = db.getUserByPhone(phone, null);
                            if ( u != null) {
                                u.setPassword(newPwd);
                                db.saveOrUpdateUser(u);
                            }
                            initResetPwdSuccessPage();
                        }
                    }
                });
        }
    }

    @OnClick(R.id.forget_getsmscode_tv)
    public void getSmscodeClick(){
        // Unlike the captcha and the passwords, the phone is not trimmed, so a trailing space
        // reaches isMobileNO and the cloud call exactly as typed. phone is overwritten on every
        // tap, even when validation then fails.
        phone=forgetAccount.getText().toString();
        if (phone==null||"".equals(phone)){
            AppContext.showOneButtonDialog(this,R.string.msg_phone_null);
        } else if (!AppContext.isMobileNO(phone)) {
            AppContext.showOneButtonDialog(this,R.string.msg_phone_error);
        }else{
            //发送验证码
            PintoCloudService cloudService = PintoCloudService.getInstance();
            // The result only produces a dialog and no screen state changes. Next can therefore be
            // pressed whether or not a code was sent.
            cloudService.doFetchCaptcha(phone, "",new GarveTiaCloudService.PintoServiceResultHandler() {
                @Override
                public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                    String resultMsg;
                    if (bSuccess==false){
                        if (errMsg!=null){
                            resultMsg=errMsg;
                        }else {
                            resultMsg=getResources().getString(R.string.msg_captcha_send_fail);
                        }
                    }else {
                        resultMsg=getResources().getString(R.string.msg_captcha_sent_tips);
                    }
                    AppContext.showOneButtonDialog(ForgetPwdActivity.this,resultMsg);
                }
            });
        }
    }

    /**
     * 重置密码成功页面
     * 重置密码
     */
    private void initResetPwdSuccessPage(){
        // Stops the job scheduling service before leaving, then shows a confirmation toast and
        // opens login. finish removes this screen so that Back does not return to it.
        this.stopService(new Intent(this, PintoJobScheduleService.class));
        ToastUtils.makeShortText(R.string.lbl_password_reset_success);
        changeActivity(LoginActivity.class); // 回到登录页
        finish();
    }

    @OnClick(R.id.phone_or_email_clear_img)
    public void clearPhoneClick(){
        // setText fires the account watcher with empty text, which hides this icon.
        forgetAccount.setText("");
    }
    @OnClick(R.id.smscode_clear_img)
    public void clearSmscodeClick(){
        // Clearing the field likewise hides the captcha icon through its watcher.
        forgetSmscode.setText("");
    }
    @OnClick(R.id.password_clear_img)
    public void clearNewPwdClick(){
        newPwdEt.setText("");
    }
    @OnClick(R.id.password_agin_clear_img)
    public void clearNewPwd2Click(){
        newPwdEtAgin.setText("");
    }

    /**
     * 关闭当前页面
     */
    @OnClick(R.id.finish_act_img)
    public void finishAct() {
        // Leaves the screen without sending anything; the typed phone and captcha are dropped with
        // the activity.
        finish();
    }
}
