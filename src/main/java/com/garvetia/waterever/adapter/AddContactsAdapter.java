/*
 * Feeds a RecyclerView with contacts, each row showing a name and a button that either adds a
 * registered contact as a friend or invites an unregistered one. The button's enabled state,
 * background and text follow the contact's registered and clicked flags. The work itself is handed
 * back to the owning AddContactsActivity through addFriend or inviteFriend.
 */
package com.garvetia.waterever.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garvetia.waterever.Entity.UserInContact;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.AddContactsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AddContactsAdapter extends RecyclerView.Adapter<AddContactsAdapter.ContactsViewHolder> {
    private AddContactsActivity mContext;
    private List<UserInContact> mList;

    public AddContactsAdapter(AddContactsActivity context, List<UserInContact> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List<UserInContact> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the activity's context, and the holder binds its fields through
        // ButterKnife.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_add_contacts, parent, false);
        ContactsViewHolder viewHolder = new ContactsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ContactsViewHolder holder, final int position) {
        // position and holder are captured at bind time and passed to the activity, so it can
        // update that row's button.
        final UserInContact body = mList.get(position);

        holder.userNameTv.setText(body.getUicName());

        // Registered contacts get an add button; isClick marks one already added, which disables
        // the button and switches it to the green background and the added text.
        if (body.isRegister()) {
            if (body.isClick()) {
                holder.invitationBtn.setEnabled(false);
                holder.invitationBtn.setBackgroundResource(R.drawable.rounded_green_bg);
                holder.invitationBtn.setText(mContext.getResources().getString(R.string.lbl_friend_added_btn));
            } else {
                holder.invitationBtn.setEnabled(true);
                holder.invitationBtn.setBackgroundResource(R.drawable.rounded_blue_bg);
                holder.invitationBtn.setText(mContext.getResources().getString(R.string.lbl_friend_add_btn));
            }
            // The listener is set in both states, but a disabled button delivers no clicks.
            holder.invitationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.addFriend(position, holder.invitationBtn, body.getUserId(),
                            "");
                }
            });
        } else {
            // Unregistered contacts get an invite button, which is disabled with the invited text
            // once isClick is set.
            if (body.isClick()) {
                holder.invitationBtn.setText(R.string.lbl_friend_invited_btn);
                holder.invitationBtn.setEnabled(false);
                holder.invitationBtn.setBackgroundResource(R.drawable.rounded_blue_bg);
            } else {
                holder.invitationBtn.setEnabled(true);
                holder.invitationBtn.setBackgroundResource(R.drawable.rounded_blue_bg);
                holder.invitationBtn.setText(R.string.lbl_friend_invite_btn);
                holder.invitationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Invites with the current user's id and display name and the first number
                        // in the contact's comma-separated phone field, so "A,B" sends "A".
                        mContext.inviteFriend(position, holder.invitationBtn,
                                PintoApplication.getInstance().getCurrentUser().getId(),
                                PintoApplication.getInstance().getCurrentUser().getShowName(), body.getPhone().split(",")[0], "");
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mList == null) ? 0 : mList.size();
    }

    public class ContactsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.contacts_avatar_img)
        RoundedImageView avatarImg;

        @Bind(R.id.contacts_username_tv)
        TextView userNameTv;

        @Bind(R.id.contacts_button)
        Button invitationBtn;

        public ContactsViewHolder(View v) {
            super(v);
            // Fills the @Bind fields from the item view through the matching ViewBinder.
            ButterKnife.bind(this, v);
        }

    }

}
