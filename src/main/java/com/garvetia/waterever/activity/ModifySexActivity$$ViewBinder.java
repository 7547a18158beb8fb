/*
 * Binds ModifySexActivity's title TextView and its male and female RadioButtons, and routes
 * debounced clicks on the left arrow image to finishAct. unbind nulls the three view fields but
 * leaves the click listener on the view.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

// From Butterknife
public class ModifySexActivity$$ViewBinder<T extends ModifySexActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = (View) finder.findRequiredView(source, R.id.male_radioBtn, "field 'maleRadioBtn'");
    target.maleRadioBtn = (RadioButton) finder.castView(view, R.id.male_radioBtn, "field 'maleRadioBtn'");
    view = (View) finder.findRequiredView(source, R.id.female_radioBtn, "field 'femaleRadioBtn'");
    target.femaleRadioBtn = (RadioButton) finder.castView(view, R.id.female_radioBtn, "field 'femaleRadioBtn'");
    view = (View) finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'finishAct'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a double tap calls finishAct once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishAct();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleName = null;
    target.maleRadioBtn = null;
    target.femaleRadioBtn = null;
  }
}
