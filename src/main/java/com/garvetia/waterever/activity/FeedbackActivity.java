/*
 * Lets the user type feedback and submit it to the cloud service with device and account details.
 * initView binds the views, initViewListener enables Submit only while there is text, and initData
 * sets the title and starts with Submit disabled. A successful submission hides the input and
 * shows the two success texts; a failure shows a toast and leaves the input in place.
 */
package com.garvetia.waterever.activity;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.FeedBack;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.utils.ToastUtils;

import java.util.Date;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivityGarvetia {

    @Bind(R.id.titleName_arrow)
    TextView titleName;
    @Bind(R.id.feedback_et)
    EditText feedbackEt;
    @Bind(R.id.submit_btn)
    Button submitBtn;
    @Bind(R.id.feedback_success_tv)
    TextView feedbackSucTv;
    @Bind(R.id.feedback_success_tv1)
    TextView feedbackSucTv1;
    @Override
    protected int initLayoutID() {
        return R.layout.feedback_activity;
    }

    @Override
    protected void initView() {
        // Must run before initViewListener and initData, which both use the bound fields.
        ButterKnife.bind(this);
    }

    @Override
    protected void initViewListener() {
        feedbackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows the length on each edit, so clearing the text disables it
                // again.
                if (s.length() > 0) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initProcess() {
        initData();
    }



    private void initData(){
        titleName.setText(R.string.feedback);
        submitBtn.setEnabled(false);
    }
    
    @OnClick(R.id.leftImageView_arrow)
    public void closeActivityClick(){

        finish();
    }
    
    /**
     * 意见反馈提交
     */
    @OnClick(R.id.submit_btn)
    public void submitClick(){
        // toString() never yields null, so only the length test matters here; this path is reached
        // only when the button is enabled.
        String content = feedbackEt.getText().toString();
        if (content != null && content.length() >= 1) {
            FeedBack fb = new FeedBack();
            fb.setContent(content);
            // Fixed markers sent with every submission: type "Q", product "waterever", status "0".
            fb.setType("Q");
            // The user id, login name and register type all come from pintoApp's current user; the
            // same login name, id and token are passed again with the request.
            fb.setUserId(pintoApp.getCurrentUser().getId());
            fb.setUserName(pintoApp.getCurrentUser().getLoginName());
            fb.setRegisterType(pintoApp.getCurrentUser().getRegisterType());

            /* 客户端类型：厂商|型号|产品 */
            String clientType = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.PRODUCT;
            fb.setClientType(clientType);

            fb.setOsType(Build.VERSION.RELEASE);
            fb.setAppVersion(AppContext.getAppVersionName(this.getApplicationContext()));
            fb.setCreateTime(new Date());
            fb.setProductType("waterever");
            fb.setStatus("0");
            PintoCloudService cloudService = PintoCloudService.getInstance();
            cloudService.doSubmitFeedback(fb,pintoApp.getCurrentUser().getLoginName(),pintoApp.getCurrentUser().getId(),pintoApp.getCurrentUser().getToken(),
                    new GarveTiaCloudService.PintoServiceResultHandler() {
                @Override
                public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                    // Only the success flag is checked; errCode, errMsg and data are not read.
                    if (bSuccess == false) {
                        ToastUtils.makeShortText(R.string.lbl_feedback_submit_fail);
                    } else {

                            feedbackEt.setVisibility(View.GONE);
                            submitBtn.setVisibility(View.GONE);
                            feedbackSucTv.setVisibility(View.VISIBLE);
                            feedbackSucTv1.setVisibility(View.VISIBLE);


                    }
                }
            });
        } else {

            // Empty content gets a dialog here instead of a request.
            AppContext.showOneButtonDialog(this,R.string.lbl_feedback_message_empty);

        }
    }
}
