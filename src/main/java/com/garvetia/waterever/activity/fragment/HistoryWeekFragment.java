/*
 * Shows a week of drinking totals as a column chart and opens the detail screen for a chosen day.
 * Views are inflated once in onCreateView, and initProcess then fetches the week report for the
 * signed-in user, loads its "stats" entries into the chart and sets up the listeners. The chart's
 * value listener records the selected date in curDate. Clicking the value text sends that date, or
 * else the first report key, to TodayDrinkStaActivity.
 */
package com.garvetia.waterever.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.TodayDrinkStaActivity;
import com.garvetia.waterever.activity.base.BaseFragment;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.ruler.OnValueChangeListener;
import com.garvetia.waterever.ui.ruler.WeekColumnchart;
import com.garvetia.waterever.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryWeekFragment extends BaseFragment {

    private WeekColumnchart weekColumnchart;
    private TextView weekValueTv;
    private TextView mNotDrinkWaterRecordTv;
    private RelativeLayout mWeekColumnChartRl;
    /**
     * Date from the chart's last value change; empty until then, which sends the click handler to
     * its fallback branch.
     */
    private String curDate = "";
    /**
     * Week totals keyed exactly as the reply names them, in read order; null before the first
     * successful reply.
     */
    private LinkedHashMap<String, String> map;
    private LinkedHashMap<String, String> map1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and looks up views; later calls reuse the cached rootView
        // and the same field references.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(
                    R.layout.week_fragment, container, false);
            weekColumnchart = (WeekColumnchart) rootView.findViewById(R.id.week_columnchart);
            weekValueTv = (TextView) rootView.findViewById(R.id.week_value_tv);
            mNotDrinkWaterRecordTv = (TextView) rootView.findViewById(R.id.not_drink_water_record_tv);
            mWeekColumnChartRl = (RelativeLayout) rootView.findViewById(R.id.week_columnchart_rl);
        }
        return rootView;
    }

    @Override
    protected void initProcess() {
        initData();
        setListener();
        // Called here and again in the reply handler after setItemInfos1, so the chart ends at its
        // last column once it has items.
        weekColumnchart.scrollToEnd();
    }

    private void initData() {
        // Anonymous or missing users trigger no request, and both panels keep their layout
        // defaults.
        if (pintoApp.getCurrentUser() != null && !pintoApp.getCurrentUser().isAnonymous()) {
            PintoCloudService cloudService = PintoCloudService.getInstance();
            Calendar cal = Calendar.getInstance();
            // Fetches the week report for the current time with the user's login name, id and
            // token.
            cloudService.doFetchDrinkWeekNewReport(cal.getTime(), pintoApp.getCurrentUser().getLoginName(), pintoApp.getCurrentUser().getId(),
                    pintoApp.getCurrentUser().getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {

                        @Override
                        public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                            if (bSuccess && data != null) {
                                JSONObject statItems = data.optJSONObject("stats");
                                map = new LinkedHashMap<String, String>();
                                Iterator<String> iter = statItems.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    int value = statItems.optInt(key, 0);
                                    // Unlike the month view, keys are stored unchanged; values
                                    // that are not numbers become "0" through optInt's default.
                                    map.put(key, String.valueOf(value));
                                }

                                // On success the chart receives the map and is shown in place of
                                // the no-record text; a failed reply or null data shows the text
                                // instead.
                                weekColumnchart.setItemInfos1(map);
                                mNotDrinkWaterRecordTv.setVisibility(View.GONE);
                                mWeekColumnChartRl.setVisibility(View.VISIBLE);
                                weekColumnchart.scrollToEnd();
                            } else {
                                mWeekColumnChartRl.setVisibility(View.GONE);
                                mNotDrinkWaterRecordTv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    private void setListener() {
        weekColumnchart.setValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(String date, int value) {
                try {
                    curDate = date;
                    // The selected amount is shown with an "ml" suffix, such as "300ml" for 300.
                    weekValueTv.setText(value + "ml");
                } catch (Exception e) {

                }
            }
        });
        weekValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateStr;
                if (StringUtil.isNotEmpty(curDate)) {
                    // The chart's date is passed on as it is, without the prefix the month view
                    // adds.
                    dateStr =
                            curDate;
                } else {
                    LinkedHashMap<Integer, String> mapKey = new LinkedHashMap<Integer, String>();
                    // Reverse-numbering the keys and looking up size-1 returns the first key in
                    // insertion order; keys "x","y" map to {1:"x",0:"y"}, so "x" is used.
                    int i = map.size() - 1;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        mapKey.put(i, String.valueOf(entry.getKey()));
                        i--;
                    }
                    dateStr = mapKey.get(map.size() - 1);
                }
                // The date goes to TodayDrinkStaActivity under the "curDate" extra.
                Intent intent = new Intent(mContext, TodayDrinkStaActivity.class);
                intent.putExtra("curDate", dateStr);
                changeActivity(intent);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Resets the support Fragment's private mChildFragmentManager field to null by
            // reflection after detaching; a reflection failure becomes an unchecked
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
