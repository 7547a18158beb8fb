/*
 * Shows one day's drink statistics in a list, fetched from the cloud service for the logged-in
 * user. initView sets up the header, reads the "curDate" extra and attaches an adapter over mList.
 * initProcess then normalizes the date and calls getData. getData returns early when there is no
 * user or the user is anonymous. When offline it offers a network-settings dialog. Otherwise it
 * shows progress and requests the report; the callback either forces a re-login on an expired
 * token or fills mList from the reply and passes it to the adapter.
 */
package com.garvetia.waterever.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.Entity.TodayDrinkStaEntity;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.ActivityManager;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.adapter.TodayDrinkStaAdapter;
import com.garvetia.waterever.common.internet.InternetUtils;
import com.garvetia.waterever.common.service.GarveTiaCloudService;
import com.garvetia.waterever.common.soap.PintoCloudService;
import com.garvetia.waterever.ui.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The status of a day drink information
 */
public class TodayDrinkStaActivity extends BaseActivityGarvetia {

    private RecyclerView mRecyclerView;

    private TodayDrinkStaAdapter mAdapter;

    /**
     * Backing list given to mAdapter; the fetch callback clears and refills this same instance.
     */
    private List<TodayDrinkStaEntity> mList;

    /**
     * Day to report on, taken from the "curDate" extra or from the current time; initProcess reads
     * it, so initView must set it first.
     */
    private String curDate = "";

    /**
     * Placeholder text, hidden only after a reply reports a positive "Total".
     */
    private TextView isEmptyTv;

    /**
     * Held so the offline dialog is created and shown only the first time getData finds the device
     * offline.
     */
    private TwoButtonDialog networkDialog;


    @Override
    protected int initLayoutID() {
        return R.layout.today_drink_sta_activity;
    }

    @Override
    protected void initView() {
        // The header views are available here because the base onCreate runs initHeadTitle before
        // initView.
        setTopTitle(R.string.details);

        // Replaces the listener installed by the base class; both finish the activity.
        setLeftIcon(R.drawable.back_arrow_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        curDate = getIntent().getStringExtra("curDate");
        // A missing or empty extra falls back to the current time in epoch milliseconds, as a
        // string.
        if (TextUtils.isEmpty(curDate) || curDate == null)
            curDate = String.valueOf(new Date().getTime());
        isEmptyTv = (TextView) findViewById(R.id.is_empty_tv);

        mRecyclerView = (RecyclerView) findViewById(R.id.sta_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets this list at construction, and setData later receives the same list
        // after it is refilled.
        mList = new ArrayList<TodayDrinkStaEntity>();
        mAdapter = new TodayDrinkStaAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initProcess() {
        String date;
        // Slashes become dashes, so a value written as "a/b/c" is sent as "a-b-c"; a millisecond
        // value passes through unchanged.
        if (curDate.contains("/")) {
            date = curDate.replaceAll("/", "-");
        } else
            date = curDate;

        getData(date);
    }


    private void getData(String date) {
        Log.e("info","date= " + date);
        // Without a logged-in, non-anonymous user there are no credentials for the request, so
        // nothing is fetched and the placeholder stays.
        if(pintoApp.getCurrentUser() ==null || pintoApp.getCurrentUser().isAnonymous() ){
            return;
        }

        if(!InternetUtils.isOnline(getApplicationContext())){
            if (networkDialog == null) {
                networkDialog = new TwoButtonDialog(TodayDrinkStaActivity.this,
                        R.style.dialog);
                networkDialog.show();
                networkDialog.setDialogMsg(R.string.msg_open_network_tips);
                networkDialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
                    @Override
                    public void buttonOkClick() {
                        Intent intent;
                        // Above GINGERBREAD_MR1 the public wireless-settings action is used; older
                        // systems get an explicit component for the settings app's wireless
                        // screen, opened with ACTION_VIEW.
                        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            intent = new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName component = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(component);
                            intent.setAction(Intent.ACTION_VIEW);
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void buttonCancelClick() {

                    }
                });
            }

        }else{
            // Progress is shown before the request and dismissed first thing in the callback,
            // whatever the outcome.
            showProgress();
            PintoCloudService cloudService = PintoCloudService
                    .getInstance();
            cloudService
                    .doFetchDrink72PointDayReport(
                            date,
                            pintoApp.getCurrentUser().getLoginName(),
                            pintoApp.getCurrentUser().getId(),
                            pintoApp.getCurrentUser().getToken(),
                            new GarveTiaCloudService.PintoServiceResultHandler() {

                                @Override
                                public void onResult(boolean bSuccess,
                                                     int errCode, String errMsg,
                                                     JSONObject data) {
                                    dismissProgress();
                                    // 1012: the login token is no longer valid
                                    if (!bSuccess
                                            && errCode == 1012) {

                                        final TwoButtonDialog dialog = new TwoButtonDialog(
                                                TodayDrinkStaActivity.this, R.style.dialog);
                                        dialog.show();
                                        dialog.setDialogMsg(R.string.loginerror);
                                        dialog.setDialogOnClickListener(new TwoButtonDialog.dialogButtonClick() {
                                            @Override
                                            public void buttonOkClick() {
                                                // Logs out through AppContext, finishes every
                                                // activity tracked by ActivityManager, opens
                                                // LoginMainActivity and then finishes this one.
                                                AppContext.logout(
                                                        TodayDrinkStaActivity.this,
                                                        pintoApp);
                                                ActivityManager.getInstance()
                                                        .finishAllActivity();
                                                changeActivity(LoginMainActivity.class);
                                                finish();
                                            }

                                            @Override
                                            public void buttonCancelClick() {

                                            }
                                        });
                                    } else if (bSuccess && data != null) {
                                        // Each element of "stats" is read as an object. Only its
                                        // first key is used, and its value is taken as an int that
                                        // defaults to 0.
                                        JSONArray statItems = data.optJSONArray("stats");
                                        int statNum = statItems.length();
                                        // Clearing before the loop makes a repeated fetch replace
                                        // the entries rather than append to them.
                                        mList.clear();
                                        for (int i = 0; i < statNum; i++) {
                                            JSONObject statItem = statItems.optJSONObject(i);
                                            if (statItem != null) {
                                                Iterator<String> iter = statItem.keys();
                                                if (iter.hasNext()) {
                                                    String key;
                                                    int value;
                                                    key = iter.next();

                                                    value = statItem.optInt(key, 0);
                                                    // Zero or negative amounts are dropped. For example,
                                                    // {"k":250} becomes an entry with value "250" and
                                                    // key "k", while {"k":0} adds nothing.
                                                    if(value > 0){
                                                        TodayDrinkStaEntity itemInfo = new TodayDrinkStaEntity(String.valueOf(value),key);
                                                        mList.add(itemInfo);
                                                    }
                                                }
                                            }
                                        }
                                        mAdapter.setData(mList);
                                        // The placeholder is hidden only when "Total" is positive;
                                        // the number of parsed entries is not consulted.
                                        int total = data.optInt("Total", 0);
                                        if(total > 0){
                                            isEmptyTv.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });

        }

    }
}
