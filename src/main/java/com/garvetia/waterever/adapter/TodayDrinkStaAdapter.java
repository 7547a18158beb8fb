/*
 * Shows the day's drink report as a list, one row per entry in list order. Each row puts the
 * entry's key in the time text and its volume in the volume text. setData swaps in a new list and
 * redraws the whole list.
 */
package com.garvetia.waterever.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvetia.waterever.Entity.TodayDrinkStaEntity;
import com.garvetia.waterever.R;

import java.util.List;

/**
 * One row per slot of the day report: the slot key and the volume drunk in it.
 */
public class TodayDrinkStaAdapter extends RecyclerView.Adapter<TodayDrinkStaAdapter.StaViewHolder> {
	private Context mContext;
	/**
	 * May be null, either passed in by the constructor or through setData; getItemCount then
	 * reports no rows, so onBindViewHolder is never reached.
	 */
	private List<TodayDrinkStaEntity> mList;

	public TodayDrinkStaAdapter(Context context, List<TodayDrinkStaEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Replaces the list and redraws every row.
	 */
	public void setData(List<TodayDrinkStaEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public StaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_today_drink_sta, parent, false);
		return new StaViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(StaViewHolder holder, int position) {
		TodayDrinkStaEntity item = mList.get(position);
		// The key is shown as it is, with no formatting, so the entity decides how a slot reads.
		holder.timeTv.setText(item.getKey());
		holder.volumeTv.setText(item.getVolume());
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public class StaViewHolder extends RecyclerView.ViewHolder {
		TextView timeTv;
		TextView volumeTv;

		public StaViewHolder(View v) {
			super(v);
			timeTv = (TextView) v.findViewById(R.id.sta_time_tv);
			volumeTv = (TextView) v.findViewById(R.id.sta_volume_tv);
		}
	}
}
