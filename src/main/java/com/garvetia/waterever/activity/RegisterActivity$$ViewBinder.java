/*
 * Connects a RegisterActivity to its layout. bind looks up each view by resource id through the
 * Finder, casts it to the type of the matching activity field and stores it there. For eleven of
 * the views it also attaches a click listener that calls the activity's handler method. unbind
 * sets the same twenty fields back to null. The activity's handlers, watchers and focus listeners
 * all read these fields, so bind has to run first; the activity does this with
 * ButterKnife.bind(this) in initView.
 */
package com.garvetia.waterever.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;

/**
 * Binds to the type parameter T rather than RegisterActivity itself, so the same binder also
 * serves subclasses of the activity. All fields it writes are package-visible fields of the
 * activity.
 */
public class RegisterActivity$$ViewBinder<T extends com.garvetia.waterever.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches for views, and target receives them. Each step uses
   * findRequiredView, so a layout missing any one of these ids fails here with the quoted
   * description instead of leaving a null field for later code to trip on.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is needed only long enough to store
    // it and, where needed, attach its listener.
    View view;
    // The description string names both the field and the click method, so an error for this id
    // says which two members depend on it.
    view = finder.findRequiredView(source, R.id.close_img, "field 'closeImg' and method 'closeActivityClick'");
    target.closeImg = finder.castView(view, R.id.close_img, "field 'closeImg'");
    // The DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled. The handler ignores the clicked view and calls the activity method with no
    // arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeActivityClick(
        );
      }
    });
    // The two panels and the text inputs are only stored, with no listener. Their behaviour
    // (visibility, text watchers, focus listeners) is set up by the activity itself.
    view = finder.findRequiredView(source, R.id.phone_linearLayout, "field 'phoneLinearLayout'");
    target.phoneLinearLayout = finder.castView(view, R.id.phone_linearLayout, "field 'phoneLinearLayout'");
    view = finder.findRequiredView(source, R.id.phone_num_et, "field 'phoneNumberEt'");
    target.phoneNumberEt = finder.castView(view, R.id.phone_num_et, "field 'phoneNumberEt'");
    view = finder.findRequiredView(source, R.id.setting_pwd_et, "field 'settingPwdEt'");
    target.settingPwdEt = finder.castView(view, R.id.setting_pwd_et, "field 'settingPwdEt'");
    view = finder.findRequiredView(source, R.id.confirm_pwd_et, "field 'confirmPwdEt'");
    target.confirmPwdEt = finder.castView(view, R.id.confirm_pwd_et, "field 'confirmPwdEt'");
    view = finder.findRequiredView(source, R.id.input_smscode_et, "field 'inputSmscodeEt'");
    target.inputSmscodeEt = finder.castView(view, R.id.input_smscode_et, "field 'inputSmscodeEt'");
    // castView returns the field's own type, which for getSmscodeTv is the activity's TimeButton.
    // A view with this id that is not a TimeButton would therefore fail at this cast.
    view = finder.findRequiredView(source, R.id.get_smscode_tv, "field 'getSmscodeTv' and method 'getSmscodeClick'");
    target.getSmscodeTv = finder.castView(view, R.id.get_smscode_tv, "field 'getSmscodeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getSmscodeClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.phone_clear_img, "field 'clearPhoneImg' and method 'clearPhoneClick'");
    target.clearPhoneImg = finder.castView(view, R.id.phone_clear_img, "field 'clearPhoneImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearPhoneClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.setting_clear_img, "field 'clearSetPwdImg' and method 'clearSetpwdClick'");
    target.clearSetPwdImg = finder.castView(view, R.id.setting_clear_img, "field 'clearSetPwdImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearSetpwdClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_clear_img, "field 'clearConfirmPwdImg' and method 'clearConfirmPwdClick'");
    target.clearConfirmPwdImg = finder.castView(view, R.id.confirm_clear_img, "field 'clearConfirmPwdImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearConfirmPwdClick(
        );
      }
    });
    // The register label's click goes to registerClick, which picks the phone or email path from
    // the activity's registerType.
    view = finder.findRequiredView(source, R.id.register_textview, "field 'registerTv' and method 'registerClick'");
    target.registerTv = finder.castView(view, R.id.register_textview, "field 'registerTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.email_linearLayout, "field 'emailLinearLayout'");
    target.emailLinearLayout = finder.castView(view, R.id.email_linearLayout, "field 'emailLinearLayout'");
    view = finder.findRequiredView(source, R.id.email_account_et, "field 'emailAccountEt'");
    target.emailAccountEt = finder.castView(view, R.id.email_account_et, "field 'emailAccountEt'");
    view = finder.findRequiredView(source, R.id.email_setting_pwd_et, "field 'emailSetPwdEt'");
    target.emailSetPwdEt = finder.castView(view, R.id.email_setting_pwd_et, "field 'emailSetPwdEt'");
    view = finder.findRequiredView(source, R.id.email_confirm_pwd_et, "field 'emailConfirmPwdEt'");
    target.emailConfirmPwdEt = finder.castView(view, R.id.email_confirm_pwd_et, "field 'emailConfirmPwdEt'");
    view = finder.findRequiredView(source, R.id.email_clear_img, "field 'emailClearImg1' and method 'clearEmailAccountClick'");
    target.emailClearImg1 = finder.castView(view, R.id.email_clear_img, "field 'emailClearImg1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearEmailAccountClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.email_setting_clear_img, "field 'emailClearImg2' and method 'clearEmailSetPwdClick'");
    target.emailClearImg2 = finder.castView(view, R.id.email_setting_clear_img, "field 'emailClearImg2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearEmailSetPwdClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.email_confirm_clear_img, "field 'emailClearImg3' and method 'clearEmailConfirmPwdClick'");
    target.emailClearImg3 = finder.castView(view, R.id.email_confirm_clear_img, "field 'emailClearImg3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearEmailConfirmPwdClick(
        );
      }
    });
    // The two mode labels share one pattern: the field is kept so the activity can recolour both
    // labels, and the click switches the visible panel.
    view = finder.findRequiredView(source, R.id.phone_textview, "field 'phoneRegisterTv' and method 'phoneRegisterClick'");
    target.phoneRegisterTv = finder.castView(view, R.id.phone_textview, "field 'phoneRegisterTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.phoneRegisterClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.email_textview, "field 'emailRegisterTv' and method 'emailRegisterClick'");
    target.emailRegisterTv = finder.castView(view, R.id.email_textview, "field 'emailRegisterTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.emailRegisterClick(
        );
      }
    });
  }

  /**
   * Nulls every field set in bind, in the same order. The click listeners attached in bind stay on
   * the views; only the activity's references to the views are cleared.
   */
  @Override public void unbind(T target) {
    target.closeImg = null;
    target.phoneLinearLayout = null;
    target.phoneNumberEt = null;
    target.settingPwdEt = null;
    target.confirmPwdEt = null;
    target.inputSmscodeEt = null;
    target.getSmscodeTv = null;
    target.clearPhoneImg = null;
    target.clearSetPwdImg = null;
    target.clearConfirmPwdImg = null;
    target.registerTv = null;
    target.emailLinearLayout = null;
    target.emailAccountEt = null;
    target.emailSetPwdEt = null;
    target.emailConfirmPwdEt = null;
    target.emailClearImg1 = null;
    target.emailClearImg2 = null;
    target.emailClearImg3 = null;
    target.phoneRegisterTv = null;
    target.emailRegisterTv = null;
  }
}
