/*
 * Lists the user's cups and marks which one is current. setData hands in the list, and each bound
 * row shows a name, the MAC address and a check mark. Tapping a row stores that device as
 * PintoApplication's current device, sends the local broadcast MainActivity listens for, and
 * redraws all rows so the check mark moves.
 */
package com.garvetia.waterever.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.waterever.Entity.PintoDevice;
import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;

import java.util.List;

/**
 * The user's cups on the device management screen. Tapping a row makes that cup the current one
 * and tells MainActivity, which then connects to it.
 */
public class EquimentManaAdapter extends RecyclerView.Adapter<EquimentManaAdapter.EquipmentViewHolder> {
	private Context mContext;
	/**
	 * Null until setData is called; getItemCount reports 0 rows until then.
	 */
	private List<PintoDevice> mList;

	public EquimentManaAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Replaces the list and redraws every row.
	 */
	public void setData(List<PintoDevice> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public EquipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_equipment, parent, false);
		return new EquipmentViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(EquipmentViewHolder holder, int position) {
		// Declared final so the click listener below can capture the device of this row.
		final PintoDevice device = mList.get(position);
		String name = device.getName();
		// A null or empty user-given name falls back to the name the cup advertises over
		// Bluetooth.
		if (name == null || "".equals(name)) {
			name = device.getBleName();
		}
		holder.nameTv.setText(name);
		holder.macTv.setText(device.getBleMacAddr());

		PintoDevice current = PintoApplication.getInstance().getCurrentDevice();
		// Rows are matched by id, so a device with a null id never shows as current, even if it is
		// the current device.
		if (current != null && device.getId() != null && device.getId().equals(current.getId())) {
			holder.checkImg.setVisibility(View.VISIBLE);
		} else {
			// Recycled holders keep their old visibility, so the mark must be reset here.
			// INVISIBLE hides it but keeps its space, so row text does not shift.
			holder.checkImg.setVisibility(View.INVISIBLE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new current device is stored before the broadcast goes out, so a receiver
				// that reads getCurrentDevice sees the tapped cup.
				PintoApplication.getInstance().setCurrentDevice(device);
				// MainActivity registers for this action with LocalBroadcastManager.
				LocalBroadcastManager.getInstance(mContext)
						.sendBroadcast(new Intent("garveTia.ACTION_CURRENT_DEVICE_CHANGE"));
				// Redraws every row, not just this one, because the previously checked row must
				// lose its mark.
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public class EquipmentViewHolder extends RecyclerView.ViewHolder {
		TextView nameTv;
		TextView macTv;
		ImageView checkImg;

		public EquipmentViewHolder(View v) {
			super(v);
			nameTv = (TextView) v.findViewById(R.id.equipment_name_tv);
			macTv = (TextView) v.findViewById(R.id.equipment_mac_tv);
			checkImg = (ImageView) v.findViewById(R.id.equipment_check_img);
		}
	}
}
