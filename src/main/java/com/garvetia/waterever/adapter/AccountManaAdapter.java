/*
 * Lists saved user accounts, each row showing an avatar, the account name and an image for the
 * row's checked state. The owner supplies the list through setData, and getView fills recycled
 * rows through a ViewHolder kept in each row's tag.
 */
package com.garvetia.waterever.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.waterever.Entity.SaveUserAccountEntity;
import com.garvetia.waterever.R;
import com.garvetia.waterever.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AccountManaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SaveUserAccountEntity> mList;
    private Context mContext;

    public AccountManaAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        return mList == null ? 0 : mList.size();
    }

    public void setData(List<SaveUserAccountEntity> list) {
        // Only the reference is kept; no change notification is sent here.
        this.mList = list;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the entity's hashCode, so they depend on how that class defines it.
        return mList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and their child views looked up once; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_mana, parent, false);
            holder = new ViewHolder();

            holder.mAvatarImg = (RoundedImageView) convertView.findViewById(R.id.avatar_rounded_img);
            holder.mUserNameTv = (TextView) convertView.findViewById(R.id.user_account_tv);
            holder.mUserRadioBtn = (ImageView) convertView.findViewById(R.id.user_radio_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SaveUserAccountEntity entity = mList.get(position);
        if (StringUtil.isNotEmpty(entity.getUserAvatar())) {
            // This BitmapDrawable constructor treats the avatar string as a file path. Without a
            // path, the image is cleared and the default photo is set as background, so a recycled
            // row never keeps another account's avatar.
            Drawable drawable = new BitmapDrawable(mContext.getResources(), entity.getUserAvatar());
            holder.mAvatarImg.setImageDrawable(drawable);
        } else {
            holder.mAvatarImg.setImageDrawable(null);
            holder.mAvatarImg.setBackgroundResource(R.mipmap.ig_profile_photo_default);
        }
        holder.mUserNameTv.setText(entity.getUserAccount());
        // Each branch sets a background, so a recycled row's checked image is always redrawn for
        // the current entity.
        if (entity.getUserIsCheck()) {
            holder.mUserRadioBtn.setBackgroundResource(R.mipmap.gou_icon);
        } else {
            holder.mUserRadioBtn.setBackgroundResource(R.mipmap.aaa);
        }
        return convertView;
    }

    class ViewHolder {
        public RoundedImageView mAvatarImg;
        public TextView mUserNameTv;
        public ImageView mUserRadioBtn;
    }

}
