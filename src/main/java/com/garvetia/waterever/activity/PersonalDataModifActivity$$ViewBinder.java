/*
 * Wires PersonalDataModifActivity to its inflated layout for ButterKnife. bind looks up each
 * required view by id in source and casts it into the matching field of target. It then gives
 * seven views a click listener that calls one of the target's handler methods.
 * ButterKnife.bind(this) in the activity's initView finds this class by its name and runs bind, so
 * every field annotated there needs a matching assignment here. unbind sets the seven view fields
 * back to null but leaves the listeners on the views.
 */
package com.garvetia.waterever.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.waterever.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonalDataModifActivity$$ViewBinder<T extends com.garvetia.waterever.activity.PersonalDataModifActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that includes the quoted description when the layout
    // has no view with this id, so every id used here has to exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.titleName_arrow, "field 'titleName'");
    // castView casts the found view to the field's declared type; a view of another class makes
    // binding fail, again naming the field in the error.
    target.titleName = finder.castView(view, R.id.titleName_arrow, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.nickname_tv, "field 'nicknameTv'");
    target.nicknameTv = finder.castView(view, R.id.nickname_tv, "field 'nicknameTv'");
    view = finder.findRequiredView(source, R.id.modify_sex_tv, "field 'sexTv'");
    target.sexTv = finder.castView(view, R.id.modify_sex_tv, "field 'sexTv'");
    view = finder.findRequiredView(source, R.id.age_text, "field 'ageTv'");
    target.ageTv = finder.castView(view, R.id.age_text, "field 'ageTv'");
    view = finder.findRequiredView(source, R.id.height_of_person_tv, "field 'heightPersonTv'");
    target.heightPersonTv = finder.castView(view, R.id.height_of_person_tv, "field 'heightPersonTv'");
    view = finder.findRequiredView(source, R.id.drink_tv, "field 'drinkTv'");
    target.drinkTv = finder.castView(view, R.id.drink_tv, "field 'drinkTv'");
    view = finder.findRequiredView(source, R.id.avatar_rounded_img, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar_rounded_img, "field 'avatarView'");
    // Views bound only for clicks are not stored in any field; the same local variable is reused
    // for each lookup.
    view = finder.findRequiredView(source, R.id.leftImageView_arrow, "method 'finishAct'");
    // The debouncing listener drops a click that arrives while an earlier bound click is still
    // being handled, so a fast double tap does not call the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.finishAct();
        }
      });
    view = finder.findRequiredView(source, R.id.modify_nickname_rl, "method 'modifNickNameClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modifNickNameClick();
        }
      });
    view = finder.findRequiredView(source, R.id.modify_sex_rl, "method 'modifSexClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modifSexClick();
        }
      });
    view = finder.findRequiredView(source, R.id.head_sculpture_rl, "method 'headSculptureRlClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.headSculptureRlClick();
        }
      });
    view = finder.findRequiredView(source, R.id.age_rl, "method 'ageRlClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ageRlClick();
        }
      });
    view = finder.findRequiredView(source, R.id.height_person_rl, "method 'heightPersonRlClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.heightPersonRlClick();
        }
      });
    view = finder.findRequiredView(source, R.id.drink_rl, "method 'drinkRlClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.drinkRlClick();
        }
      });
  }

  /**
   * Only the view fields are cleared; the anonymous listeners keep their captured target for as
   * long as the views hold them.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.nicknameTv = null;
    target.sexTv = null;
    target.ageTv = null;
    target.heightPersonTv = null;
    target.drinkTv = null;
    target.avatarView = null;
  }
}
