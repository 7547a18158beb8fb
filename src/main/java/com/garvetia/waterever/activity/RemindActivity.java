/*
 * Offers two reminder rows that both open DrinkRemindActivity, telling it which kind of reminder
 * through the remind_type extra, plus a back button that closes this screen. initView finds the
 * views and initViewListener makes this activity their shared click listener, so the views must be
 * found before the listeners are set.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;

/**
 * 提醒设置界面
 */
public class RemindActivity extends BaseActivityGarvetia implements View.OnClickListener {
    private ImageView mBackImg;
    private TextView mTitleName;
    private RelativeLayout mDrinkingRemindLl;
    private RelativeLayout mTakeMedicineRemindLl;

    @Override
    protected int initLayoutID() {
        return R.layout.activity_remind;
    }

    @Override
    protected void initView() {
        mBackImg = (ImageView) findViewById(R.id.leftImageView_white);
        mTitleName = (TextView) findViewById(R.id.titleName_white);
        mDrinkingRemindLl = (RelativeLayout) findViewById(R.id.drinking_ll);
        mTakeMedicineRemindLl = (RelativeLayout) findViewById(R.id.take_medicine_ll);

        mTitleName.setText(R.string.remind);
    }

    @Override
    protected void initViewListener() {
        mBackImg.setOnClickListener(this);
        mDrinkingRemindLl.setOnClickListener(this);
        mTakeMedicineRemindLl.setOnClickListener(this);
    }

    @Override
    protected void initProcess() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The two rows differ only in remind_type: 1 for the medicine row and 0 for the drinking
        // row.
        switch (v.getId()) {
            case R.id.take_medicine_ll:
                intent = new Intent(this, DrinkRemindActivity.class);
                intent.putExtra("remind_type", 1);
                changeActivity(intent);
                break;
            case R.id.drinking_ll:
                intent = new Intent(this, DrinkRemindActivity.class);
                intent.putExtra("remind_type", 0);
                changeActivity(intent);
                break;
            case R.id.leftImageView_white:
                // Back simply finishes this activity, returning to the screen that started it.
                finish();
                break;
            default:
                break;
        }
    }
}
