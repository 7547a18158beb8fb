/*
 * Lets the user edit the current user's nickname and save it locally. Setup copies the
 * application's current user into currentUser with clone() and shows its display name. The save
 * text view checks the input and, only when it has changed, writes the user through the SQLite
 * service, puts a clone back as the application's current user and sets a result for
 * PersonalDataModifActivity before closing. The back arrow closes without saving. initView must
 * run before initViewListener and initProcess, because both use the views it binds or looks up.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.utils.StringUtil;
import com.garvetia.waterever.utils.ToastUtils;

public class ModifyNickNameActivity extends BaseActivityGarvetia {
    public static final String MODIFY_NICKNAME_RESULT = "modify_nickname_result";

    @Bind(R.id.titleName_arrow)
    TextView titleName;
    @Bind(R.id.name_modif_et)
    EditText nicknameEt;

    private TextView mSaveTv;
    private User currentUser = null;
    /**
     * Holds the name shown when the screen opened, and the save handler compares the input against
     * it so unchanged input is not saved.
     */
    private String curShowName = "";


    @Override
    protected int initLayoutID() {
        return R.layout.name_modif_activity;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        mSaveTv = (TextView) findViewById(R.id.rightTextview_arrow);

    }

    @Override
    protected void initViewListener() {
        mSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a toast and keeps the screen open.
                if(!StringUtil.isNotEmpty(nicknameEt.getText().toString())){
                    ToastUtils.makeShortText("输入内容不能为空，请重新输入");
                }
                else {
                    // For example, a shown name "Ann" with input "Ann" causes no save and no
                    // setResult, so the caller receives the default canceled result.
                    if(!curShowName.equals(nicknameEt.getText().toString())) {
                        currentUser.setNickName(nicknameEt.getText().toString());
                        currentUser.setStatus("0");
                        PintoSQLiteService dbService = PintoSQLiteService.getInstance(ModifyNickNameActivity.this);
                        dbService.saveOrUpdateUser(currentUser);

                        pintoApp.setCurrentUser(currentUser.clone());
                        Intent intent = new Intent(ModifyNickNameActivity.this, PersonalDataModifActivity.class);
                        setResult(PersonalDataModifActivity.MODIFY_NICKNAME_CODE, intent);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void initProcess() {
        currentUser = pintoApp.getCurrentUser() == null ? new User() :
                PintoApplication.getInstance().getCurrentUser().clone();

        curShowName = currentUser.getShowName();
        nicknameEt.setText(curShowName);
        // Places the cursor after the last character, so for "Ann" it sits at index 3.
        nicknameEt.setSelection(curShowName.length());

        initData();
    }

    private void initData(){
        titleName.setText(R.string.nick_name);
        mSaveTv.setText(R.string.preservation);
        mSaveTv.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.leftImageView_arrow)
    public void finishAct() {
        finish();
    }



    private void savePersonalData(){
        PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
        dbService.saveOrUpdateUser(currentUser);
    }
}
