/*
 * Runs a four-page first-login wizard that collects sex, height, age and weight into a working
 * copy of the user, then computes a daily drink target and saves the user. Each page method
 * inflates its layout into the shared content container and hooks its widget so that changes write
 * straight into currentUser. The static currentPage records which page is shown, and both the next
 * button and the back handling read it to choose the neighbouring page. The next press after the
 * weight page computes the target, saves the user, starts the scheduling service and opens the
 * main screen.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.User;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.common.db.PintoSQLiteService;
import com.garvetia.waterever.common.service.PintoJobScheduleService;
import com.garvetia.waterever.ui.ruler.AgeHscroolRuler;
import com.garvetia.waterever.ui.ruler.OnValueChangeListener1;
import com.garvetia.waterever.ui.ruler.VscroolRuler;
import com.garvetia.waterever.ui.ruler.WeightHscroolRuler;
import com.garvetia.waterever.utils.PSDP;
import com.garvetia.waterever.utils.StringUtil;

import java.util.Calendar;

/**
 * 第一次登陆后的信息编辑
 */
public class FirstLoginPersonalEditActivity extends BaseActivityGarvetia implements View.OnClickListener{
	
	private ImageView backImg;
	private LinearLayout mPageContentLayout;
	
	private TextView titleName, nextStepTv;
	
	/**
	 * Working copy that every page edits; it reaches the database and the application only on the
	 * final step.
	 */
	private User currentUser = null;
	
	/**
	 * Holds "SEX", "HEIGHT", "AGE" or "WEIGHT"; being static, it is shared by all instances and
	 * outlives one activity, so initData resets it by calling initSexPage.
	 */
	private static String currentPage = "SEX";

	@Override
	protected int initLayoutID() {
		return R.layout.first_login_personal_edit_activity;
	}

	@Override
	protected void initView() {
		
		backImg = (ImageView) findViewById(R.id.leftImageView_arrow);
		mPageContentLayout = (LinearLayout) findViewById(R.id.page_content);
		titleName = (TextView) findViewById(R.id.titleName_arrow);
		titleName.setVisibility(View.GONE);
		
		nextStepTv = (TextView) findViewById(R.id.next_step_textview);
		nextStepTv.setText(R.string.lbl_pinfo_next_step);
		
		// The first page has nothing to go back to, so the back arrow starts hidden.
		backImg.setVisibility(View.GONE);
		
	}

	@Override
	protected void initViewListener() {
		backImg.setOnClickListener(this);
		nextStepTv.setOnClickListener(this);
		
	}

	@Override
	protected void initProcess() {
		initData();
		
	}
	
	/**
	 * 进行数据初始化
	 */
	private void initData(){
		// A clone, or a new User, keeps the application's user unchanged until the wizard saves.
		currentUser = PintoApplication.getInstance().getCurrentUser()==null?
				new User():PintoApplication.getInstance().getCurrentUser().clone();
		
		initSexPage();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_step_textview:
		
			// Each press moves one page forward; on the weight page none of these strings match,
			// so the else branch finishes the wizard.
			if (currentPage.equals("SEX")) {
				initHeightPage();
			} else if(currentPage.equals("HEIGHT")){
				initAgePage();
			} else if(currentPage.equals("AGE")){
				initWeightPage();
				// The label switches so the user sees that the next press completes setup.
				nextStepTv.setText(R.string.done);
			}else {
				int currYear = Calendar.getInstance().get(Calendar.YEAR);
		
				// The stored age text is subtracted from the current calendar year, so it is used
				// as a year; Integer.parseInt throws NumberFormatException if the text is not a
				// whole number.
				int age =currYear - Integer.parseInt(currentUser.getAge());
				// Falls back to a frequency of 1 when StringUtil reports the stored value as
				// empty.
				int curExerciseFrequency = StringUtil.isNotEmpty(currentUser
						.getExerciseFrequency()) ? Integer
						.parseInt(currentUser.getExerciseFrequency()) : 1;
				PSDP psdp = new PSDP(currentUser.getSex(), age,
						Float.parseFloat(currentUser.getHeight()),
						Float.parseFloat(currentUser.getWeight()),
						curExerciseFrequency);
				// The target computed by PSDP from sex, age, height, weight and frequency is
				// stored as text.
				currentUser.setDrinkObject(String.valueOf(psdp
						.getStdDrinkAmount()));

				PintoSQLiteService dbService = PintoSQLiteService
						.getInstance(this);
				currentUser.setStatus("0");
				dbService.saveOrUpdateUser(currentUser);
				// The application receives its own clone rather than the working copy.
				PintoApplication.getInstance().setCurrentUser(
						currentUser.clone());

				// 启动sevice
				Intent srvintent = new Intent(this,
						PintoJobScheduleService.class);
				startService(srvintent);
				// AppContext.getCurrentMode returning false opens MainActivity; true opens
				// SimpleMainActivity.
				if(!AppContext.getCurrentMode(this))
					changeActivity(MainActivity.class);
				else
					changeActivity(SimpleMainActivity.class);
				// Finishing removes the wizard, so back from the main screen does not return here.
				finish();
			}
			break;
		case R.id.leftImageView_arrow:
			// Going back always leaves the weight page or an earlier one, so the label returns to
			// its next-step text.
			nextStepTv.setText(R.string.lbl_pinfo_next_step);
			if("AGE".equals(currentPage)){
				initHeightPage();
			}else if("HEIGHT".equals(currentPage)){
				initSexPage();
			}else if("WEIGHT".equals(currentPage)){
				initAgePage();
			}else {
				finish();
			}
		break;

		default:
			break;
		}
		
	}
	
	// 显示性别的内容
	private void initSexPage() {
		backImg.setVisibility(View.GONE);
		currentPage = "SEX";
		View welcomeView = getLayoutInflater().inflate(
				R.layout.activity_personal_sex, null);

		// Clearing first keeps only one page in the container, so the findViewById calls below
		// find this page's widgets.
		mPageContentLayout.removeAllViews();
		mPageContentLayout.addView(welcomeView);
		final RadioButton mmImg = (RadioButton) findViewById(R.id.pinfo_sex_mm_radiobtn);
		final RadioButton ggImg = (RadioButton) findViewById(R.id.pinfo_sex_gg_radiobtn);
		
		// Only the exact value "M" selects the male button; any other non-null value is stored as
		// "F".
		if (currentUser.getSex()!=null) {
			if(currentUser.getSex().equals("M")){
				ggImg.setChecked(true);
				currentUser.setSex("M");
			}else{
				mmImg.setChecked(true);
				currentUser.setSex("F");
			}
		}else {
			ggImg.setChecked(true);
			currentUser.setSex("M");
		}
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.sex_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The group's current checked id is read instead of the checkedId parameter, and
				// the sex is written to currentUser.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.pinfo_sex_gg_radiobtn:
					currentUser.setSex("M");
					ggImg.setChecked(true);
					break;

				case R.id.pinfo_sex_mm_radiobtn:
					currentUser.setSex("F");
					mmImg.setChecked(true);
					break;

				default:
					break;
				}
			}
		});
	}

	// 显示身高的内容
	private void initHeightPage() {
		currentPage = "HEIGHT";
		backImg.setVisibility(View.VISIBLE);
		View welcomeView = getLayoutInflater().inflate(
				R.layout.personal_height_activity, null);
		mPageContentLayout.removeAllViews();
		mPageContentLayout.addView(welcomeView);

		VscroolRuler heightVscroolRuler = (VscroolRuler) findViewById(R.id.height_vscroolRuler);
		final TextView mValueHeightTv =  (TextView) findViewById(R.id.height_value_tv);
		// Seeds the height from the layout's starting text so a value exists even if the ruler is
		// never moved; each visit re-inflates the layout and resets the height to that text.
		currentUser.setHeight(mValueHeightTv.getText().toString().trim());
		heightVscroolRuler
				.setValueChangeListener(new OnValueChangeListener1() {

					@Override
					public void onValueChange(int value) {
						mValueHeightTv.setText(value+"");
						currentUser.setHeight(value+"");
					}
				});

	}

	// 显示年龄的内容
	private void initAgePage() {
		Log.e("info", "currentUser "+currentUser.getSex());
		currentPage = "AGE";
		backImg.setVisibility(View.VISIBLE);
		View welcomeView = getLayoutInflater().inflate(
				R.layout.activity_personal_age, null);
		mPageContentLayout.removeAllViews();
		mPageContentLayout.addView(welcomeView);

		AgeHscroolRuler ageHscroolRuler = (AgeHscroolRuler) findViewById(R.id.age_hscroolRuler);
		final TextView ageValueTv =  (TextView) findViewById(R.id.age_value_tv);
		
		// The same seeding as for height: the age starts from the layout text and is reset on
		// every visit.
		currentUser.setAge(ageValueTv.getText().toString().trim());
		ageHscroolRuler.setValueChangeListener(new OnValueChangeListener1() {
			
			@Override
			public void onValueChange(int value) {
				ageValueTv.setText(value+"");
				currentUser.setAge(value+"");
				
			}
		});

	}

	// 显示体重的内容
	private void initWeightPage() {
		currentPage = "WEIGHT";
		backImg.setVisibility(View.VISIBLE);
		View welcomeView = getLayoutInflater().inflate(
				R.layout.activity_personal_weight_v2, null);
		mPageContentLayout.removeAllViews();
		mPageContentLayout.addView(welcomeView);

		WeightHscroolRuler weightHscroolRuler = (WeightHscroolRuler) findViewById(R.id.weight_hscroolRuler);
		final TextView weightValueTv =  (TextView) findViewById(R.id.weight_value_tv);
		// The weight is seeded from the layout text, so the final step has a weight to parse even
		// without scrolling.
		currentUser.setWeight(weightValueTv.getText().toString().trim());
		weightHscroolRuler
				.setValueChangeListener(new OnValueChangeListener1() {

					@Override
					public void onValueChange(int value) {
						weightValueTv.setText(value + "");
						currentUser.setWeight(value+"");
						
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same page-back order as the arrow; returning true consumes the key, and on the
		// sex page the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			nextStepTv.setText(R.string.lbl_pinfo_next_step);
			if ("AGE".equals(currentPage)) {
				initHeightPage();
			} else if ("HEIGHT".equals(currentPage)) {
				initSexPage();
			} else if ("WEIGHT".equals(currentPage)) {
				initAgePage();
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
