/*
 * Registration screen with two modes, phone and email. Two tab labels switch modes: each shows one
 * input panel, hides the other and records the choice in registerType. A text watcher and a focus
 * listener on each input keep its clear icon shown only while the field has text, and on focus
 * changes only while it also has focus. Clicking an icon empties its field. The register button
 * checks the fields of the active mode and sends the request through PintoCloudService. If the
 * reply carries a token, the user is found or built, saved through PintoSQLiteService and made the
 * current user, and a dialog then leads on to FirstLoginPersonalEditActivity.
 */
package com.garvetia.waterever.activity;

import android.text.Editable;
import android.text.TextUtils;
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
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.OneButtonDialog;
import com.garvetia.waterever.ui.ProgressDialogUtils;
import com.garvetia.waterever.ui.TimeButton;
import com.garvetia.waterever.utils.StringUtil;
import com.garvetia.waterever.utils.ToastUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Screen setup comes through hooks overridden from BaseActivityGarvetia. setListener and every
 * click handler read the bound view fields, so they depend on ButterKnife.bind having run in
 * initView.
 */
public class RegisterActivity extends BaseActivityGarvetia {

    @Bind(R.id.close_img)
    ImageView closeImg;
    @Bind(R.id.phone_linearLayout)
    LinearLayout phoneLinearLayout;        //手机布局
    @Bind(R.id.phone_num_et)
    EditText phoneNumberEt;                //手机号码
    @Bind(R.id.setting_pwd_et)
    EditText settingPwdEt;                 //设置密码
    @Bind(R.id.confirm_pwd_et)
    EditText confirmPwdEt;                 //确认密码
    @Bind(R.id.input_smscode_et)
    EditText inputSmscodeEt;               //输入验证码
    @Bind(R.id.get_smscode_tv)
    TimeButton getSmscodeTv;              //获取验证码
    @Bind(R.id.phone_clear_img)
    ImageView clearPhoneImg;              //清除手机号
    @Bind(R.id.setting_clear_img)
    ImageView clearSetPwdImg;             //清除设置密码
    @Bind(R.id.confirm_clear_img)
    ImageView clearConfirmPwdImg;         //清除确认密码
    @Bind(R.id.register_textview)
    TextView registerTv;                  //注册按钮

    //邮箱的布局和注册
    @Bind(R.id.email_linearLayout)
    LinearLayout emailLinearLayout;       //邮箱的布局
    @Bind(R.id.email_account_et)
    EditText emailAccountEt;               //邮箱账号
    @Bind(R.id.email_setting_pwd_et)
    EditText emailSetPwdEt;                //邮箱设置密码
    @Bind(R.id.email_confirm_pwd_et)
    EditText emailConfirmPwdEt;            //邮箱确认密码
    @Bind(R.id.email_clear_img)
    ImageView emailClearImg1;              //邮箱清除账号
    @Bind(R.id.email_setting_clear_img)
    ImageView emailClearImg2;              //邮箱清除设置密码
    @Bind(R.id.email_confirm_clear_img)
    ImageView emailClearImg3;              //邮箱清除确认密码

    @Bind(R.id.phone_textview)
    TextView phoneRegisterTv;
    @Bind(R.id.email_textview)
    TextView emailRegisterTv;


    /**
     * Read only by registerClick. Any value other than 0 takes the email branch. It starts at 0
     * and changes only through phoneRegisterClick and emailRegisterClick.
     */
    private int registerType = 0;          //0--手机注册    1--邮箱注册

    /**
     * Supplies the layout resource to the base class; the ids bound below must exist in this
     * layout.
     */
    @Override
    protected int initLayoutID() {
        return R.layout.register_activity;
    }

    /**
     * Binding comes first because everything after it reads the bound fields. TimeButton's own
     * onDestroy and then onCreate are called right after binding, before getSmscodeClick first
     * configures the button.
     */
    @Override
    protected void initView() {
        ButterKnife.bind(this);
        getSmscodeTv.onDestroy();
        getSmscodeTv.onCreate();
    }

    @Override
    protected void initViewListener() {
        setListener();
    }

    @Override
    protected void initProcess() {
        initData();
    }

    private void initData() {
    }

    /**
     * Pairs a TextWatcher with a focus listener for each of the six inputs. The watcher updates
     * the clear icon whenever the text changes, whether or not the field has focus. The focus
     * listener re-evaluates it on focus changes. Example: typing "1" in the phone field shows
     * clearPhoneImg. Moving focus away hides it even though the text is still "1", and focusing
     * back shows it again because the length is 1.
     */
    private void setListener() {
        phoneNumberEt.addTextChangedListener(phoneNumberWatcher());
        settingPwdEt.addTextChangedListener(settingPwdWatcher());
        confirmPwdEt.addTextChangedListener(confirmPwdWatcher());
        emailAccountEt.addTextChangedListener(emailAccountWatcher());
        emailSetPwdEt.addTextChangedListener(emailSetPwdWatcher());
        emailConfirmPwdEt.addTextChangedListener(emailConfirmPwdWatcher());

        phoneNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The icon appears only when both hold. Gaining focus on an empty field, or losing
                // focus with any text, hides it.
                if (hasFocus && 0 < phoneNumberEt.getText().length()) {
                    clearPhoneImg.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImg.setVisibility(View.GONE);
                }
            }
        });

        settingPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && 0 < settingPwdEt.getText().length()) {
                    clearSetPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearSetPwdImg.setVisibility(View.GONE);
                }
            }
        });

        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && 0 < confirmPwdEt.getText().length()) {
                    clearConfirmPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmPwdImg.setVisibility(View.GONE);
                }
            }
        });

        emailAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && 0 < emailAccountEt.getText().length()) {
                    emailClearImg1.setVisibility(View.VISIBLE);
                } else {
                    emailClearImg1.setVisibility(View.GONE);
                }
            }
        });

        emailSetPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && 0 < emailSetPwdEt.getText().length()) {
                    emailClearImg2.setVisibility(View.VISIBLE);
                } else {
                    emailClearImg2.setVisibility(View.GONE);
                }
            }
        });

        emailConfirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && 0 < emailConfirmPwdEt.getText().length()) {
                    emailClearImg3.setVisibility(View.VISIBLE);
                } else {
                    emailClearImg3.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only onTextChanged acts. Its s is the whole text after the edit, so s.length() is the new
     * length. Deleting the last character gives 0 and hides emailClearImg1; any paste or keystroke
     * that leaves text shows it.
     */
    private TextWatcher emailAccountWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 < s.length()) {
                    emailClearImg1.setVisibility(View.VISIBLE);
                } else {
                    emailClearImg1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Same rule as the account watcher, driving emailClearImg2 from the email password field.
     */
    private TextWatcher emailSetPwdWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 < s.length()) {
                    emailClearImg2.setVisibility(View.VISIBLE);
                } else {
                    emailClearImg2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Same rule again, for the email confirm field and emailClearImg3.
     */
    private TextWatcher emailConfirmPwdWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 < s.length()) {
                    emailClearImg3.setVisibility(View.VISIBLE);
                } else {
                    emailClearImg3.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Drives clearPhoneImg. setText("") from clearPhoneClick also passes through here, which is
     * how the icon hides itself after being clicked.
     */
    private TextWatcher phoneNumberWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 < s.length()) {
                    clearPhoneImg.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Drives clearConfirmPwdImg from the phone-mode confirm field.
     */
    private TextWatcher confirmPwdWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 < s.length()) {
                    clearConfirmPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmPwdImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Drives clearSetPwdImg from the phone-mode password field.
     */
    private TextWatcher settingPwdWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 < s.length()) {
                    clearSetPwdImg.setVisibility(View.VISIBLE);
                } else {
                    clearSetPwdImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Closes the screen at once. Text already typed is not kept.
     */
    @OnClick(R.id.close_img)
    public void closeActivityClick() {
        finish();
    }

    /**
     * Emptying the text fires phoneNumberWatcher with length 0, which hides this same icon; no
     * explicit visibility change is needed here.
     */
    @OnClick(R.id.phone_clear_img)
    public void clearPhoneClick() {
        phoneNumberEt.setText("");
    }

    /**
     * As with the phone field, the watcher hides clearSetPwdImg once the text is empty.
     */
    @OnClick(R.id.setting_clear_img)
    public void clearSetpwdClick() {
        settingPwdEt.setText("");
    }

    @OnClick(R.id.confirm_clear_img)
    public void clearConfirmPwdClick() {
        confirmPwdEt.setText("");
    }

    /**
     * The three email clear handlers work like the phone ones; each relies on its field's watcher
     * to hide the icon.
     */
    @OnClick(R.id.email_clear_img)
    public void clearEmailAccountClick() {
        emailAccountEt.setText("");
    }

    @OnClick(R.id.email_setting_clear_img)
    public void clearEmailSetPwdClick() {
        emailSetPwdEt.setText("");
    }

    @OnClick(R.id.email_confirm_clear_img)
    public void clearEmailConfirmPwdClick() {
        emailConfirmPwdEt.setText("");
    }

    /**
     * Only checks that the trimmed phone number is non-empty; its format is left to the cloud
     * service. An empty or blank field shows a toast and sends nothing.
     */
    @OnClick(R.id.get_smscode_tv)
    public void getSmscodeClick() {
        String phone = phoneNumberEt.getText().toString().trim();
        if (!StringUtil.isNotEmpty(phone)) {
            ToastUtils.makeShortText(R.string.msg_phone_null);
        } else {
            // Sets the button's before and after labels from string resources, and its length, on
            // every click before the request goes out. The setters chain, each returning the
            // object used by the next call.
            getSmscodeTv.setTextAfter(getResources().getString(R.string.second)).setTextBefore(getResources().getString(R.string.get_smscode)).setLenght(180000L);
            PintoCloudService service = PintoCloudService.getInstance();
            // The request is asynchronous and the result arrives in onResult. The trimmed number
            // is what gets sent, so " 123 " goes out as "123".
            service.doFetchCaptcha(phone, "0", new GarveTiaCloudService.PintoServiceResultHandler() {
                @Override
                public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                    String resultMsg;
                    // On failure the server's errMsg is preferred and the generic resource is used
                    // only when it is null. An empty errMsg would be shown as is.
                    if (!bSuccess) {
                        if (errMsg != null) {
                            resultMsg = errMsg;
                        } else {
                            resultMsg = getResources().getString(R.string.msg_captcha_send_fail);
                        }
                    } else {
                        resultMsg = getResources().getString(R.string.msg_captcha_sent_tips);
                    }

                    // A dialog is shown for both outcomes, so the user always gets feedback from
                    // one click.
                    AppContext.showOneButtonDialog(RegisterActivity.this, resultMsg);
                }
            });
        }
    }

    /**
     * Each visibility change is guarded. A panel that is INVISIBLE rather than GONE or VISIBLE is
     * left as it is; for example, an INVISIBLE phone panel stays INVISIBLE. The active label takes
     * the highlight colour and the other turns white, so the colours always show the current
     * registerType.
     */
    @OnClick(R.id.phone_textview)
    public void phoneRegisterClick() {
        if (emailLinearLayout.getVisibility() == View.VISIBLE) {
            emailLinearLayout.setVisibility(View.GONE);
        }
        if (phoneLinearLayout.getVisibility() == View.GONE) {
            phoneLinearLayout.setVisibility(View.VISIBLE);
        }
        phoneRegisterTv.setTextColor(getResources().getColor(R.color.product_item_favorite_text));
        emailRegisterTv.setTextColor(getResources().getColor(R.color.white));
        registerType = 0;
    }

    /**
     * Mirror of phoneRegisterClick for the email panel; it sets registerType to 1.
     */
    @OnClick(R.id.email_textview)
    public void emailRegisterClick() {
        if (phoneLinearLayout.getVisibility() == View.VISIBLE) {
            phoneLinearLayout.setVisibility(View.GONE);
        }
        if (emailLinearLayout.getVisibility() == View.GONE) {
            emailLinearLayout.setVisibility(View.VISIBLE);
        }
        emailRegisterTv.setTextColor(getResources().getColor(R.color.product_item_favorite_text));
        phoneRegisterTv.setTextColor(getResources().getColor(R.color.white));
        registerType = 1;
    }

    /**
     * The checks run in order and stop at the first failure with a dialog, so at most one message
     * appears per click. Only the phone number is trimmed. Passwords are compared exactly: "abc "
     * against "abc" counts as a mismatch. The captcha is trimmed only for its emptiness test and
     * is passed on untrimmed.
     */
    @OnClick(R.id.register_textview)
    public void registerClick(){
        if(registerType==0){
            final String phone = phoneNumberEt.getText().toString().trim();
            final String password = settingPwdEt.getText().toString();
            String confirmPwd = confirmPwdEt.getText().toString();
            String captcha = inputSmscodeEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                AppContext.showOneButtonDialog(this,R.string.msg_phone_null);
            } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPwd)) {
                AppContext.showOneButtonDialog(this, R.string.msg_pwd_null);
            } else if (!confirmPwd.equals(password)) {
                AppContext.showOneButtonDialog(this, R.string.msg_confirm_password_dismatch);
            } else if ("".equals(captcha.trim())) {
                AppContext.showOneButtonDialog(this, R.string.lbl_register_captcha_input);
            } else {
                doPhoneRegister(phone, password, captcha);
            }
        }else {
            // The email is not trimmed, so a trailing space reaches AppContext.isEmail and then
            // the server unchanged.
            String email = emailAccountEt.getText().toString();
            String password = emailSetPwdEt.getText().toString();
            String confirmPwd = emailConfirmPwdEt.getText().toString();
            if (TextUtils.isEmpty(email)) {
                AppContext.showOneButtonDialog(this, R.string.msg_email_null);
            } else if (!AppContext.isEmail(email)) {
                AppContext.showOneButtonDialog(this, R.string.msg_email_error);
            } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPwd)) {
                AppContext.showOneButtonDialog(this, R.string.msg_pwd_null);
            } else if (!confirmPwd.equals(password)) {
                AppContext.showOneButtonDialog(this, R.string.msg_confirm_password_dismatch);
            } else {
                doEmailRegister(email, password);
            }
        }
    }

    /**
     * Builds the outgoing User with the phone number as login name, phone and display name. Both
     * timestamps are the current time, the level and register type are fixed strings, and the
     * title fields are empty. A progress dialog is shown before the call, and every branch of the
     * callback dismisses it before showing its own dialog.
     */
    private void doPhoneRegister(final String phone, final String password, String captcha) {
        User u = new User();
        u.setLoginName(phone);
        u.setPassword(password);
        u.setPhone(phone);
        u.setCreateTime(new Date());
        u.setLevel("LV0");
        u.setModifyTime(new Date());
        u.setName(phone);
        u.setRegisterType("mobile");
        u.setTitle("");
        u.setTitleDesc("");
        ProgressDialogUtils.showProgressDialog(this, getString(R.string.submiting));
        PintoCloudService service = PintoCloudService.getInstance();
        // The captcha travels as a separate argument to doRegister rather than on the User.
        service.doRegister(u, captcha, new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (!bSuccess) {
                    String resultMsg;
                    if (errMsg != null) {
                        resultMsg = errMsg;
                    } else {
                        resultMsg = getResources().getString(R.string.msg_register_fail);
                    }
                    ProgressDialogUtils.dismissProgressDialog();
                    AppContext.showOneButtonDialog(RegisterActivity.this, resultMsg);
                } else {
                    // optString returns an empty string for a missing key, so the length test is
                    // what treats a reply without a token as a failure.
                    String token = data.optString("Token");
                    if (token != null && token.length() > 0) {
                        // The user id is read under "UserId" first and under "UserID" only when
                        // that is empty. If neither key is present, userId ends up empty.
                        String userId = data.optString("UserId");
                        if (userId == null || userId.length() == 0) {
                            userId = data.optString("UserID");
                        }
                        PintoSQLiteService dbService = PintoSQLiteService.getInstance(RegisterActivity.this);
                        User u = null;
                        // With an id, the local record is looked up by id. Without one, it is
                        // looked up by the phone and password just entered.
                        if (userId != null && userId.length() > 0) {
                            u = dbService.getUser(userId, null);
                        } else {
                            u = dbService.getUser4Login(phone, password);
                        }

                        // If no local record exists, one is built from the entered values. Its id
                        // may be the empty string when the reply had no id.
                        if (u == null) {
                            u = new User();
                            u.setId(userId);
                            u.setLoginName(phone);
                            u.setPhone(phone);
                            u.setPassword(password);
                        }

                        // These fields are set on a found record as well as a new one, so an
                        // existing local user gets the new token and status on top of its stored
                        // data.
                        u.setRegisterType(AppContext.PHONE);
                        //Save tokens;
                        u.setStatus("1");
                        u.setToken(token);
                        dbService.saveOrUpdateUser(u);
                        // The current user is set before the success dialog, so the next screen
                        // can read it as soon as OK is tapped.
                        PintoApplication.getInstance().setCurrentUser(u);
                        ProgressDialogUtils.dismissProgressDialog();
                        // Navigation waits for the dialog's OK button. finish then removes this
                        // screen so back does not return to the form.
                        AppContext.showOneButtonDialog(RegisterActivity.this, R.string.msg_register_success,new OneButtonDialog.dialogButtonClick() {
                            @Override
                            public void buttonOkClick() {
                                changeActivity(FirstLoginPersonalEditActivity.class);
                                finish();
                            }
                        });
                    } else {
                        // A reported success with no token is handled like a failure: the progress
                        // dialog is closed and the generic failure message is shown.
                        ProgressDialogUtils.dismissProgressDialog();
                        AppContext.showOneButtonDialog(RegisterActivity.this,R.string.msg_register_fail);
                    }
                }
            }
        });
    }

    /**
     * Same reply handling as the phone path, with two differences: the lookup is by id only, and
     * on a found or new record the login name, email and password are always replaced by the
     * entered values.
     */
    private void doEmailRegister(final String email, final String pwd) {
        PintoCloudService service = PintoCloudService.getInstance();
        service.doEmailRegister(email, pwd, new GarveTiaCloudService.PintoServiceResultHandler() {
            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (!bSuccess) {
                    String resultMsg;
                    if (errMsg != null) {
                        resultMsg = errMsg;
                    } else {
                        resultMsg = getResources().getString(R.string.msg_register_fail);
                    }
                    AppContext.showOneButtonDialog(RegisterActivity.this, resultMsg);
                } else {
                    String token = data.optString("Token");
                    if (token != null && token.length() > 0) {
                        String userId = data.optString("UserId");
                        if (userId == null || userId.length() == 0) {
                            userId = data.optString("UserID");
                        }
                        PintoSQLiteService dbService = PintoSQLiteService.getInstance(RegisterActivity.this);
                        // userId can be empty here when the reply had neither id key; getUser is
                        // still called with it.
                        User u = dbService.getUser(userId, null);
                        if (u == null) {
                            u = new User();
                            u.setId(userId);
                        }

                        u.setLoginName(email);
                        u.setRegisterType(AppContext.EMAIL);
                        u.setEmail(email);
                        u.setPassword(pwd);
                        // Save tokens;
                        u.setToken(token);
                        dbService.saveOrUpdateUser(u);
                        PintoApplication.getInstance().setCurrentUser(u);
                        ProgressDialogUtils.dismissProgressDialog();
                        AppContext.showOneButtonDialog(RegisterActivity.this, R.string.msg_register_success, new OneButtonDialog.dialogButtonClick() {
                            @Override
                            public void buttonOkClick() {
                                changeActivity(FirstLoginPersonalEditActivity.class);
                                finish();
                            }
                        });
                    } else {
                        // A success without a token falls back to the generic failure message.
                        AppContext.showOneButtonDialog(RegisterActivity.this,R.string.msg_register_fail);
                    }
                }
            }
        });
    }

    /**
     * After the base teardown, the TimeButton gets its own onDestroy, the same call initView makes
     * before onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSmscodeTv.onDestroy();
    }
}
