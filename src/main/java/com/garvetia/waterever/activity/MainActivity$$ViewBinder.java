/*
 * Wires the activity's synchronize view to a debounced click listener that calls
 * setSynchronizeFlClick on the bound activity. The view must exist in the layout when bind runs,
 * and unbind has nothing to release.
 */
package com.garvetia.waterever.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

public class MainActivity$$ViewBinder<T extends com.garvetia.waterever.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.synchronize_fl, "method 'setSynchronizeFlClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSynchronizeFlClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
