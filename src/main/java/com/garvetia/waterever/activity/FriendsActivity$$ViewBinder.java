/*
 * Binds the views and clicks of FriendsActivity. It finds the title text and the right-hand image
 * by id and stores them in the activity's fields. It also attaches debounced click listeners that
 * call addFriendsClick and finishAct.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

public class FriendsActivity$$ViewBinder<T extends FriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.titleName_white, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.titleName_white, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.rightImageView_white, "field 'addFriendsImg' and method 'addFriendsClick'");
    target.addFriendsImg = finder.castView(view, R.id.rightImageView_white, "field 'addFriendsImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addFriendsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.leftImageView_white, "method 'finishAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.finishAct();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.addFriendsImg = null;
  }
}
