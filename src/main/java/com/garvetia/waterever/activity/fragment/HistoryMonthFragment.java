/*
 * Shows a month of daily drinking totals as a column chart and opens a day's detail screen from
 * it. onCreateView inflates and caches the views once, and initProcess then requests the month
 * report for the signed-in user, fills the chart from the reply's "stats" object and wires the
 * listeners. The chart's value listener stores the selected date in curDate. A click on the value
 * text uses curDate, or else the map built from the report, to choose the day to open.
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
import com.garvetia.waterever.ui.ruler.MonthColumnchart1;
import com.garvetia.waterever.ui.ruler.OnValueChangeListener;
import com.garvetia.waterever.utils.GeneralUtil;
import com.garvetia.waterever.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryMonthFragment extends BaseFragment {
    private MonthColumnchart1 monthColumnchart;
    private TextView monthValueTv;
    private TextView mNotDrinkWaterRecordTv;
    private RelativeLayout mMonthColumnChartRl;
    /**
     * Date last reported by the chart's value listener; while it is still empty, the click handler
     * falls back to the first key of map.
     */
    private String curDate = "";
    /**
     * Report totals keyed by reformatted date, in the order the reply's keys were read; null until
     * a successful reply arrives.
     */
    private LinkedHashMap<String, String> map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls return the cached view, so
        // the fields below keep pointing at the views already on screen.
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(
                    R.layout.month_fragment, container, false);
            monthColumnchart = (MonthColumnchart1) rootView.findViewById(R.id.month_columnchart);
            monthValueTv = (TextView) rootView.findViewById(R.id.month_value_tv);
            mNotDrinkWaterRecordTv = (TextView) rootView.findViewById(R.id.not_drink_water_record_tv);
            mMonthColumnChartRl = (RelativeLayout) rootView.findViewById(R.id.month_column_chart_rl);
        }
        return rootView;
    }

    @Override
    protected void initProcess() {
        // scrollToEnd runs here and again after the chart receives data in the reply handler, so
        // the chart is left at its last column once items exist.
        buildMonthChart();
        setListener();
        monthColumnchart.scrollToEnd();
    }

    private void buildMonthChart() {
        // No request is made without a signed-in, non-anonymous user; the chart and the no-record
        // text then keep their layout's default visibility.
        if(pintoApp.getCurrentUser() != null && !pintoApp.getCurrentUser().isAnonymous()){
        PintoCloudService cloudService = PintoCloudService.getInstance();
        Calendar cal = Calendar.getInstance();
        // Requests the month report for the current time, passing the user's login name, id and
        // token; the handler below receives the result.
        cloudService.doFetchDrinkMonthNewReport(cal.getTime(), pintoApp.getCurrentUser().getLoginName(), pintoApp.getCurrentUser().getId(),
                pintoApp.getCurrentUser().getToken(), new GarveTiaCloudService.PintoServiceResultHandler() {

            @Override
            public void onResult(boolean bSuccess, int errCode, String errMsg, JSONObject data) {
                if (bSuccess && data != null) {
                    JSONObject statItems = data.optJSONObject("stats");

                    map = new LinkedHashMap<String, String>();
                    Iterator<String> iter = statItems.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Non-numeric values become 0 through optInt's default; each value is
                        // stored back as a string because the chart takes a string map.
                        int value = statItems.optInt(key, 0);
                        // "yyyy-MM-dd" -> "MM/dd"
                        String formatKey = key.substring(5, 7) + "/" + key.substring(8, key.length());
                        map.put(formatKey, String.valueOf(value));
                    }
                    // A successful reply shows the chart and hides the no-record text; a failed
                    // reply or null data does the reverse.
                    monthColumnchart.setItemInfos1(map);
                    mNotDrinkWaterRecordTv.setVisibility(View.GONE);
                    mMonthColumnChartRl.setVisibility(View.VISIBLE);
                    monthColumnchart.scrollToEnd();
                } else {
                    mMonthColumnChartRl.setVisibility(View.GONE);
                    mNotDrinkWaterRecordTv.setVisibility(View.VISIBLE);
                }
            }
        });
        }
    }

    private void setListener() {

        monthColumnchart.setValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(String date, int value) {
                try {
                    curDate = date;
                    // The label shows the raw amount with an "ml" suffix, so a value of 250 gives
                    // "250ml".
                    monthValueTv.setText(value + "ml");
                } catch (Exception e) {

                }
            }
        });

        monthValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateStr;
                if (StringUtil.isNotEmpty(curDate)) {
                    // The chart's date is prefixed with what GeneralUtil.getStrDateOfYear returns
                    // for the current time, followed by a slash.
                    dateStr = GeneralUtil.getStrDateOfYear(new Date().getTime()) + "/"
                            + curDate;
                } else {
                    LinkedHashMap<Integer, String> mapKey = new LinkedHashMap<Integer, String>();

                    // mapKey numbers the keys in reverse insertion order, so the first key read
                    // gets index size-1, and looking up size-1 yields the first key. For keys
                    // "a","b","c" this builds {2:"a",1:"b",0:"c"}, and get(2) returns "a".
                    int i = map.size() - 1;
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        mapKey.put(i, String.valueOf(entry.getKey()));
                        i--;
                    }
                    dateStr = GeneralUtil.getStrDateOfYear(new Date().getTime()) + "/"
                            + mapKey.get(map.size() - 1);
                }
                // The chosen date reaches TodayDrinkStaActivity as the "curDate" extra.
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
            // After the normal detach, clears the support Fragment's private mChildFragmentManager
            // field by reflection. A missing or inaccessible field is rethrown as an unchecked
            // RuntimeException, which makes the detach fail.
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
