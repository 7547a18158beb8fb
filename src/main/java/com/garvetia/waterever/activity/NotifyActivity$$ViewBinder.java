/*
 * Binds NotifyActivity's title TextView and the friend-message SwitchButton, and sends debounced
 * clicks on the left arrow image to closeActivityClick. NotifyActivity calls bind from onCreate
 * right after setContentView, so these ids must exist in notify_activity. unbind clears only the
 * two fields.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;
import com.garvetia.waterever.ui.SwitchButton;

// From Butterknife
public class NotifyActivity$$ViewBinder<T extends NotifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = (View) finder.findRequiredView(source, R.id.switch_friends_msg, "field 'friendMsgSwitch'");
    target.friendMsgSwitch = (SwitchButton) finder.castView(view, R.id.switch_friends_msg, "field 'friendMsgSwitch'");
    // The description string names the method in the error raised if the arrow view is missing.
    view = (View) finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'closeActivityClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeActivityClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleName = null;
    target.friendMsgSwitch = null;
  }
}
