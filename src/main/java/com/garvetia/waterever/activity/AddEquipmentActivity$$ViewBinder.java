/*
 * Binds the add-equipment screen's views into the activity's fields and wires its click handlers.
 * bind looks up each required view by id and casts it into the target's field. It also attaches
 * listeners that call refreshDeviceClick on the right text view and closeActivityClick on the left
 * image view. unbind clears the four fields so the activity no longer holds the views.
 */
package com.garvetia.waterever.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

public class AddEquipmentActivity$$ViewBinder<T extends AddEquipmentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout, so
    // every view listed here must exist.
    view = finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.rightTextview_arrow, "field 'addTv' and method 'refreshDeviceClick'");
    target.addTv = finder.castView(view, R.id.rightTextview_arrow, "field 'addTv'");
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refreshDeviceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.device_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.device_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.device_state_tv, "field 'deviceStateTv'");
    target.deviceStateTv = finder.castView(view, R.id.device_state_tv, "field 'deviceStateTv'");
    // The back arrow gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'closeActivityClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeActivityClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleName = null;
    target.addTv = null;
    target.recyclerView = null;
    target.deviceStateTv = null;
  }
}
