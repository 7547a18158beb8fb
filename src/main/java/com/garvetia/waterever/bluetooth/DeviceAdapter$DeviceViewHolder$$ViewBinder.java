/*
 * Finds the device name text and the device button in a row view by id and assigns them to the
 * holder's fields, failing with the field's name when a view is missing; unbind sets both fields
 * back to null.
 */
package com.garvetia.waterever.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvetia.waterever.R;

public class DeviceAdapter$DeviceViewHolder$$ViewBinder<T extends com.garvetia.waterever.bluetooth.DeviceAdapter.DeviceViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = (TextView) finder.castView(view, R.id.device_name, "field 'deviceName'");
    view = (View) finder.findRequiredView(source, R.id.device_button, "field 'deviceBtn'");
    target.deviceBtn = (Button) finder.castView(view, R.id.device_button, "field 'deviceBtn'");
  }

  @Override public void unbind(T target) {
    target.deviceName = null;
    target.deviceBtn = null;
  }
}
