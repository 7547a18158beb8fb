/*
 * A screen with a single switch that shows and updates the message-notice setting kept by
 * AppContext. onCreate inflates the layout, binds the views, loads the stored state into the
 * switch, and only then attaches the change listener.
 */
package com.garvetia.waterever.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivity;
import com.garvetia.waterever.ui.SwitchButton;

public class NotifyActivity extends BaseActivity {

    @Bind(R.id.titleName_arrow)
    TextView titleName;
    @Bind(R.id.switch_friends_msg)
    SwitchButton friendMsgSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_activity);
        ButterKnife.bind(this);

        initData();
        // The listener is attached after initData so that loading the saved state does not trigger
        // a write back.
        setListener();
    }

    private void initData() {
        titleName.setText(R.string.notification_and_reminder);
        friendMsgSwitch.setChecked(AppContext.getMessageNoticeState(this));
    }

    @OnClick(R.id.leftImageView_arrow)
    public void closeActivityClick() {
        finish();
    }

    private void setListener() {
        friendMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once, and there is no save step when the screen is
                // left.
                AppContext.setMessageNoticeState(NotifyActivity.this, isChecked);
            }
        });
    }
}
