/*
 * Assigns FriendsViewHolder's avatar, name and button fields from the views with the friends item
 * ids, and nulls them on unbind. findRequiredView fails when an id is missing, and the quoted
 * field text identifies the holder field in that error.
 */
package com.garvetia.waterever.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garvetia.waterever.R;
import com.makeramen.roundedimageview.RoundedImageView;

// Generated code from Butter Knife. Do not modify!
public class FriendsAdapter$FriendsViewHolder$$ViewBinder<T extends FriendsAdapter.FriendsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.friends_avatar_img, "field 'avatarImg'");
    target.avatarImg = finder.castView(view, R.id.friends_avatar_img, "field 'avatarImg'");
    view = (View) finder.findRequiredView(source, R.id.friends_username_tv, "field 'userNameTv'");
    target.userNameTv = finder.castView(view, R.id.friends_username_tv, "field 'userNameTv'");
    view = (View) finder.findRequiredView(source, R.id.friends_button, "field 'invitationBtn'");
    target.invitationBtn = finder.castView(view, R.id.friends_button, "field 'invitationBtn'");
  }

  /**
   * Clearing the fields releases the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.avatarImg = null;
    target.userNameTv = null;
    target.invitationBtn = null;
  }
}
