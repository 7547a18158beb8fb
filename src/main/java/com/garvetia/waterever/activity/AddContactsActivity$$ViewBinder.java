/*
 * When ButterKnife.bind runs, wires the leftImageView_arrow view to
 * AddContactsActivity.closeActivityClick through a debounced click listener; unbind has nothing to
 * clear because no fields are assigned.
 */
package com.garvetia.waterever.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

public class AddContactsActivity$$ViewBinder<T extends com.garvetia.waterever.activity.AddContactsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'closeActivityClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.closeActivityClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
