/*
 * Connects TemperatureUnitActivity to its layout. bind runs when the activity calls
 * ButterKnife.bind(this). It finds the title text view and the two unit radio buttons by id, casts
 * them into the activity's fields, and sends clicks on the left arrow image to finishAct through a
 * debouncing listener. unbind clears the three view fields.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

/** Binds the views and the back click of TemperatureUnitActivity */
public class TemperatureUnitActivity$$ViewBinder<T extends com.garvetia.waterever.activity.TemperatureUnitActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.centigrade_radioBtn, "field 'centigradeRadioBtn'");
    target.centigradeRadioBtn = finder.castView(view, R.id.centigrade_radioBtn, "field 'centigradeRadioBtn'");
    view = finder.findRequiredView(source, R.id.fahrenheit_radioBtn, "field 'fahrenheit_radioBtn'");
    target.fahrenheit_radioBtn = finder.castView(view, R.id.fahrenheit_radioBtn, "field 'fahrenheit_radioBtn'");
    // findRequiredView fails at bind time if the arrow is missing from the layout, so the
    // save-and-close handler is always attached when binding succeeds.
    view = finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'finishAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.finishAct();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleName = null;
    target.centigradeRadioBtn = null;
    target.fahrenheit_radioBtn = null;
  }
}
