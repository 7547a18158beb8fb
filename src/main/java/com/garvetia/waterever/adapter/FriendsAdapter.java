/*
 * Supplies a RecyclerView with rows for a list of Friend entries held by the adapter.
 * onCreateViewHolder inflates item_friends and wraps each row in a holder whose avatar, name and
 * button fields ButterKnife fills.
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

import com.garvetia.waterever.Entity.Friend;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.FriendsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendsViewHolder> {
    private FriendsActivity mContext;
    private List<Friend> mList;

    public FriendsAdapter(FriendsActivity context, List<Friend> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Swapping the list redraws every row through notifyDataSetChanged.
     */
    public void setData(List<Friend> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_friends, parent, false);
        FriendsViewHolder viewHolder = new FriendsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FriendsViewHolder holder, int position) {
        Friend friend = mList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be attached before data arrives.
        return (mList == null) ? 0 : mList.size();
    }

    public class FriendsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.friends_avatar_img)
        RoundedImageView avatarImg;

        @Bind(R.id.friends_username_tv)
        TextView userNameTv;

        @Bind(R.id.friends_button)
        Button invitationBtn;

        public FriendsViewHolder(View v) {
            super(v);
            // ButterKnife fills the three @Bind fields from the row view.
            ButterKnife.bind(this, v);
        }

    }

}
