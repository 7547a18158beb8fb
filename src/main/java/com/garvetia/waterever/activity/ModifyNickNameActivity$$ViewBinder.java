/*
 * Binds ModifyNickNameActivity's title TextView and nickname EditText from source, and wires the
 * left arrow image to call finishAct on a click. bind must run before the activity reads these
 * fields, and unbind clears them so the activity no longer holds the views.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

// From Butterknife
public class ModifyNickNameActivity$$ViewBinder<T extends ModifyNickNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and castView fails if the view is not the cast
    // type. The quoted string names the target member in that error.
    view = (View) finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = (View) finder.findRequiredView(source, R.id.name_modif_et, "field 'nicknameEt'");
    target.nicknameEt = (EditText) finder.castView(view, R.id.name_modif_et, "field 'nicknameEt'");
    view = (View) finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'finishAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishAct();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleName = null;
    target.nicknameEt = null;
  }
}
