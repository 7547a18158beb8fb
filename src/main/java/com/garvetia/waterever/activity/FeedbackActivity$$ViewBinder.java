/*
 * Connects FeedbackActivity's annotated fields and click methods to the views of a given source.
 * bind looks up each id, casts the view into the target field and wires the submit button and the
 * left arrow to debounced listeners; unbind clears the stored fields again.
 */
package com.garvetia.waterever.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing; the quoted text names the field or method in
    // that error.
    view = finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.feedback_et, "field 'feedbackEt'");
    target.feedbackEt = finder.castView(view, R.id.feedback_et, "field 'feedbackEt'");
    view = finder.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'submitClick'");
    target.submitBtn = finder.castView(view, R.id.submit_btn, "field 'submitBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_success_tv, "field 'feedbackSucTv'");
    target.feedbackSucTv = finder.castView(view, R.id.feedback_success_tv, "field 'feedbackSucTv'");
    view = finder.findRequiredView(source, R.id.feedback_success_tv1, "field 'feedbackSucTv1'");
    target.feedbackSucTv1 = finder.castView(view, R.id.feedback_success_tv1, "field 'feedbackSucTv1'");
    // The left arrow is bound only for its click handler and stored in no field, which is why
    // unbind does not clear it.
    view = finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'closeActivityClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeActivityClick();
      }
    });
  }

  /**
   * Sets every bound field back to null; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.feedbackEt = null;
    target.submitBtn = null;
    target.feedbackSucTv = null;
    target.feedbackSucTv1 = null;
  }
}
