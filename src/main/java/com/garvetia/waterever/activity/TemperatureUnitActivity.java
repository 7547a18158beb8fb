/*
 * Lets the user choose Celsius or Fahrenheit and stores the choice through AppContext. The base
 * onCreate calls initView, which binds the views, before initProcess, which sets the title and
 * checks the radio button for the stored unit. The choice is saved on leaving, by the left arrow
 * (finishAct) or by the hardware back key (onKeyDown).
 */
package com.garvetia.waterever.activity;

import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;

/**
 * Temperature unit setting view controller
 * @feature
 *   1. Selects the temperature measurement unit, Fahrenheit or Celsius
 */
public class TemperatureUnitActivity extends BaseActivityGarvetia {

    // Fahrenheit
    @Bind(R.id.fahrenheit_radioBtn)
    RadioButton fahrenheit_radioBtn;
    // Centigrade
    @Bind(R.id.centigrade_radioBtn)
    RadioButton centigradeRadioBtn;


    @Bind(R.id.titleName_arrow)
    TextView titleName;

    @Override
    protected int initLayoutID() {
        return R.layout.temperature_unit_activity;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initProcess() {
        // Set title name
        titleName.setText(R.string.temperature_unit);

        // Get temperature unit(Fahrenheit or Centigrade)
        String unit = AppContext.getTemperatureUnit(TemperatureUnitActivity.this);
        // Only the exact value "F" selects Fahrenheit; any other stored value shows Celsius as
        // checked.
        if (unit.equals("F")) {
            fahrenheit_radioBtn.setChecked(true);
        } else {
            centigradeRadioBtn.setChecked(true);
        }
    }

    @OnClick(R.id.leftImageView_arrow)
    public void finishAct() {
        finishActImp();
        finish();
    }

    /**
     * Save the selected temperature unit
     */
    private void finishActImp() {
        // Defaults to "C", so Celsius is saved unless the Fahrenheit button is checked.
        String val = "C";
        if (fahrenheit_radioBtn.isChecked()) {
            val = "F";
        }
        AppContext.updateTemperatureUnit(TemperatureUnitActivity.this, val);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saving happens before super.onKeyDown, whose default back handling then finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finishActImp();
        return super.onKeyDown(keyCode, event);
    }
}
