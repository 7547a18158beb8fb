/*
 * Wires up the change-password screen. bind looks up each view by resource id in the source and
 * stores it in the matching field of the target activity. For clickable views it also installs a
 * debounced listener that calls the activity's handler method. unbind later drops the stored field
 * references. Until bind runs, every bound field of the target is null, so it must come before any
 * code that uses them.
 */
package com.garvetia.waterever.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

/**
 * Typed on the target so one binder serves ChangePwdActivity or any subclass. The fields it writes
 * have no access modifier on the activity, which is why this class must sit in the same package.
 */
public class ChangePwdActivity$$ViewBinder<T extends com.garvetia.waterever.activity.ChangePwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted description, when the id is absent. A layout
    // missing any of these ids fails during binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    // castView converts to the field's declared type. A layout view of an incompatible class makes
    // this throw rather than assign.
    target.titleName = finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.rightTextview_arrow, "field 'doneTv' and method 'doneClick'");
    target.doneTv = finder.castView(view, R.id.rightTextview_arrow, "field 'doneTv'");
    // The listener goes on the view just found, so it must be set before view is reassigned by the
    // next lookup. The debouncing listener swallows a rapid repeat tap, so a double tap does not
    // call doneClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doneClick();
        }
      });
    view = finder.findRequiredView(source, R.id.old_pwd_et, "field 'oldPwdEt' and method 'oldClick'");
    target.oldPwdEt = finder.castView(view, R.id.old_pwd_et, "field 'oldPwdEt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.oldClick();
        }
      });
    view = finder.findRequiredView(source, R.id.new_pwd_et, "field 'newPwdEt'");
    target.newPwdEt = finder.castView(view, R.id.new_pwd_et, "field 'newPwdEt'");
    view = finder.findRequiredView(source, R.id.confirm_new_pwd_et, "field 'confirmPwdEt'");
    target.confirmPwdEt = finder.castView(view, R.id.confirm_new_pwd_et, "field 'confirmPwdEt'");
    view = finder.findRequiredView(source, R.id.sms_code_et, "field 'smscodeEt'");
    target.smscodeEt = finder.castView(view, R.id.sms_code_et, "field 'smscodeEt'");
    view = finder.findRequiredView(source, R.id.old_pwd_clear_img, "field 'oldPwdClearImg' and method 'clearPhoneClick'");
    target.oldPwdClearImg = finder.castView(view, R.id.old_pwd_clear_img, "field 'oldPwdClearImg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearPhoneClick();
        }
      });
    view = finder.findRequiredView(source, R.id.new_pwd_clear_img, "field 'newPwdClearImg' and method 'clearSetpwdClick'");
    target.newPwdClearImg = finder.castView(view, R.id.new_pwd_clear_img, "field 'newPwdClearImg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearSetpwdClick();
        }
      });
    view = finder.findRequiredView(source, R.id.confirm_new_pwd_clear_img, "field 'confirmNewPwdClearImg' and method 'clearConfirmPwdClick'");
    target.confirmNewPwdClearImg = finder.castView(view, R.id.confirm_new_pwd_clear_img, "field 'confirmNewPwdClearImg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearConfirmPwdClick();
        }
      });
    view = finder.findRequiredView(source, R.id.get_smscode_clear_img, "field 'getSmsCodeClearImg' and method 'clearGetSmsCode'");
    target.getSmsCodeClearImg = finder.castView(view, R.id.get_smscode_clear_img, "field 'getSmsCodeClearImg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clearGetSmsCode();
        }
      });
    view = finder.findRequiredView(source, R.id.get_smscode_textview, "field 'getSmscodeTv' and method 'getSmscodeClick'");
    // The target field is a TimeButton, so the view with this id in the layout must be one, or
    // castView throws.
    target.getSmscodeTv = finder.castView(view, R.id.get_smscode_textview, "field 'getSmscodeTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.getSmscodeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drink_rl, "field 'getSmsCodeRl'");
    target.getSmsCodeRl = finder.castView(view, R.id.drink_rl, "field 'getSmsCodeRl'");
    view = finder.findRequiredView(source, R.id.line_img, "field 'lineImg'");
    target.lineImg = finder.castView(view, R.id.line_img, "field 'lineImg'");
    // The back arrow gets only a click handler and no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'closeActivityClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeActivityClick();
        }
      });
  }

  /**
   * Nulls all 13 bound fields so the activity stops holding its views. The click listeners set in
   * bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.doneTv = null;
    target.oldPwdEt = null;
    target.newPwdEt = null;
    target.confirmPwdEt = null;
    target.smscodeEt = null;
    target.oldPwdClearImg = null;
    target.newPwdClearImg = null;
    target.confirmNewPwdClearImg = null;
    target.getSmsCodeClearImg = null;
    target.getSmscodeTv = null;
    target.getSmsCodeRl = null;
    target.lineImg = null;
  }
}
