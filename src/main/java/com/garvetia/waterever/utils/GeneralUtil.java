package com.garvetia.waterever.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GeneralUtil {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The four-digit year of the given time. */
	public static String getStrDateOfYear(long millis) {
		return new SimpleDateFormat("yyyy").format(new Date(millis));
	}

	/** The short weekday name of a "yyyy-MM-dd" or "yyyy/MM/dd" key; the key itself if it is no date. */
	public static String getWeekOfDate1(String dateKey) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateKey.replace('/', '-'));
			return new SimpleDateFormat("EEE").format(date);
		} catch (ParseException e) {
			return dateKey;
		}
	}

	/** Sizes the list to the height of all its rows. */
	public static void setPullLvHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
