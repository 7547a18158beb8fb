/*
 * Wires ForgetPwdActivity's views and click handlers to the activity. bind looks up each view by
 * id in the source, stores the typed view in the matching target field, and attaches click
 * listeners that call back into the activity. unbind clears those same fields. The activity's
 * listener setup reads these fields, so bind has to have run before it. The text passed with each
 * lookup only names the field or method in the error raised when a required view is missing.
 */
package com.garvetia.waterever.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

public class ForgetPwdActivity$$ViewBinder<T extends ForgetPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the inflated layout, so every id here
    // must exist in the screen's layout. castView then casts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.forget_smscode_et, "field 'forgetSmscode'");
    target.forgetSmscode = finder.castView(view, R.id.forget_smscode_et, "field 'forgetSmscode'");
    view = finder.findRequiredView(source, R.id.forget_account_et, "field 'forgetAccount'");
    target.forgetAccount = finder.castView(view, R.id.forget_account_et, "field 'forgetAccount'");
    view = finder.findRequiredView(source, R.id.forget_password_et, "field 'newPwdEt'");
    target.newPwdEt = finder.castView(view, R.id.forget_password_et, "field 'newPwdEt'");
    view = finder.findRequiredView(source, R.id.forget_password_agin_et, "field 'newPwdEtAgin'");
    target.newPwdEtAgin = finder.castView(view, R.id.forget_password_agin_et, "field 'newPwdEtAgin'");
    // Each clear icon is stored in a field and also made clickable. The same view object receives
    // both the field and the listener.
    view = finder.findRequiredView(source, R.id.password_clear_img, "field 'clearNewPwdImg' and method 'clearNewPwdClick'");
    target.clearNewPwdImg = finder.castView(view, R.id.password_clear_img, "field 'clearNewPwdImg'");
    // DebouncingOnClickListener drops any further click that arrives before the main thread runs
    // its re-enable step. The guard is shared across all such listeners, so a fast double tap
    // calls clearNewPwdClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearNewPwdClick();
      }
    });
    view = finder.findRequiredView(source, R.id.password_agin_clear_img, "field 'clearNewPwdAginImg' and method 'clearNewPwd2Click'");
    target.clearNewPwdAginImg = finder.castView(view, R.id.password_agin_clear_img, "field 'clearNewPwdAginImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearNewPwd2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.phone_or_email_clear_img, "field 'clearPhoneImg' and method 'clearPhoneClick'");
    target.clearPhoneImg = finder.castView(view, R.id.phone_or_email_clear_img, "field 'clearPhoneImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearPhoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.smscode_clear_img, "field 'clearSmscodeImg' and method 'clearSmscodeClick'");
    target.clearSmscodeImg = finder.castView(view, R.id.smscode_clear_img, "field 'clearSmscodeImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearSmscodeClick();
      }
    });
    // The next and done buttons drive the activity's two-step flow. Both are kept as fields
    // because the activity toggles their visibility.
    view = finder.findRequiredView(source, R.id.next_done_tv, "field 'nextTv' and method 'nextDoneClick'");
    target.nextTv = finder.castView(view, R.id.next_done_tv, "field 'nextTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextDoneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.forget_done_tv, "field 'doneTv' and method 'doneClick'");
    target.doneTv = finder.castView(view, R.id.forget_done_tv, "field 'doneTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doneClick();
      }
    });
    // The two input groups are kept only so the activity can show one and hide the other.
    view = finder.findRequiredView(source, R.id.linearLayout01, "field 'linearLayout1'");
    target.linearLayout1 = finder.castView(view, R.id.linearLayout01, "field 'linearLayout1'");
    view = finder.findRequiredView(source, R.id.linearLayout02, "field 'linearLayout2'");
    target.linearLayout2 = finder.castView(view, R.id.linearLayout02, "field 'linearLayout2'");
    // The get-code text and the close icon get a listener but no field, so unbind has nothing of
    // theirs to clear.
    view = finder.findRequiredView(source, R.id.forget_getsmscode_tv, "method 'getSmscodeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getSmscodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.finish_act_img, "method 'finishAct'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishAct();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners stay attached to their views and keep a
   * reference to the target until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.forgetSmscode = null;
    target.forgetAccount = null;
    target.newPwdEt = null;
    target.newPwdEtAgin = null;
    target.clearNewPwdImg = null;
    target.clearNewPwdAginImg = null;
    target.clearPhoneImg = null;
    target.clearSmscodeImg = null;
    target.nextTv = null;
    target.doneTv = null;
    target.linearLayout1 = null;
    target.linearLayout2 = null;
  }
}
