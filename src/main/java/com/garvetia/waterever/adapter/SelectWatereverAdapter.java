/*
 * Shows list rows that each hold an icon and a label, read from a row map under the two keys in
 * the index array; every getView call inflates a new row layout to show them.
 */
package com.garvetia.waterever.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.waterever.R;

import java.util.List;
import java.util.Map;

public class SelectWatereverAdapter extends BaseAdapter {

	/**
	 * Row data; getCount and getItem read it directly, so it must not be null.
	 */
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;
	/**
	 * Element 0 is the key for an Integer drawable id and element 1 the key for a String label, so
	 * the array needs at least two entries and both values must be present.
	 */
	private String[] mIndex;
	private Context context;

	public SelectWatereverAdapter(Context context, String[] index,
			List<Map<String, Object>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		mList = list;
		mIndex = index;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> row = mList.get(position);
		View view = mInflater.inflate(R.layout.select_waterever_item, parent,
				false);

		ViewHolder holder = new ViewHolder();

		holder.modelIcon = (ImageView) view
				.findViewById(R.id.waterever_model_icon);
		holder.modelIcon.setImageResource((Integer) row.get(mIndex[0]));

		holder.modelTextView = (TextView) view.findViewById(R.id.waterever_model);
		holder.modelTextView.setText((String) row.get(mIndex[1]));

		// Only the row at position 1 hides its separator; other rows are inflated fresh, so they
		// keep the layout's default visibility.
		if(position==1)
		{
			holder.seperator=(ImageView)view.findViewById(R.id.seperator);
			holder.seperator.setVisibility(View.GONE);
		}
		return view;
	}

	private class ViewHolder {
		ImageView modelIcon;
		TextView modelTextView;
		ImageView seperator;
	}

}
