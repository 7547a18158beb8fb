/*
 * Shows the current user's sex as a male or female radio choice and saves any change when the
 * screen is left. initProcess takes a clone of the application's current user and records its sex
 * in originalSex. Leaving by the back arrow or the back key runs finishActImp, which compares the
 * checked button with originalSex. Only when they differ does it save through the SQLite service
 * and refresh the application's user. It always sets MODIFY_SEX_CODE as the result.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;

public class ModifySexActivity extends BaseActivityGarvetia{
    public static final String MODIFY_SEX_RESULT = "modify_sex_result";

	@Bind(R.id.titleName_arrow) TextView titleName;
	@Bind(R.id.male_radioBtn) RadioButton maleRadioBtn;
	@Bind(R.id.female_radioBtn) RadioButton femaleRadioBtn;
	
    private RadioGroup radioGroup;
    private String originalSex;
    
    private User currentUser = null;
	
	@Override
    protected int initLayoutID() {
        return R.layout.sex_modif_activity;
    }

    @Override
    protected void initView() {
    	ButterKnife.bind(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup01);
    }

    @Override
    protected void initViewListener() {
    	
    	
    }

    @Override
    protected void initProcess() {
        titleName.setText(R.string.sex);

		currentUser = PintoApplication.getInstance().getCurrentUser() == null ? new User() : 
			PintoApplication.getInstance().getCurrentUser().clone();
		
		// The comparison is case-sensitive, so any value other than "M" selects female and records
		// "F".
		if(currentUser.getSex().equals("M")) {
			originalSex = "M";
			maleRadioBtn.setChecked(true);
		}
		else {
			originalSex = "F";
			femaleRadioBtn.setChecked(true);
		}
    }
    
    
    @OnClick(R.id.leftImageView_arrow)
    public void finishAct() {
    	// The setResult inside finishActImp has to happen before finish() for the caller to
    	// receive it.
    	finishActImp();
        finish();
    }
    
    private void finishActImp() {
        String sexResult = "";
        if(maleRadioBtn.isChecked()) sexResult = "M";
        else if(femaleRadioBtn.isChecked()) sexResult = "F";
        
        // If neither button is checked, sexResult stays empty and differs from originalSex, so an
        // empty sex is saved.
        if(!originalSex.equalsIgnoreCase(sexResult)) {
        	currentUser.setSex(sexResult);
        	savePersonalData();
        }
        
        Intent intent = new Intent(ModifySexActivity.this,PersonalDataModifActivity.class);
        setResult(PersonalDataModifActivity.MODIFY_SEX_CODE,intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishActImp();
        }
        // The call to super keeps the default back handling, which closes the activity after the
        // result has been set.
        return super.onKeyDown(keyCode, event);
    }
    
    private void savePersonalData() {
    	PintoSQLiteService dbService = PintoSQLiteService.getInstance(this);
    	currentUser.setStatus("0");
		dbService.saveOrUpdateUser(currentUser);
		
		//修改后更新内存对象
		PintoApplication.getInstance().setCurrentUser(currentUser.clone());
    }
}
