/*
 * Lets the user pick a device model from a two-row list and stores the choice as the application's
 * mode before opening the login screen. initProcess builds one map per model, passes the list to
 * SelectWatereverAdapter together with the keys to read, and sets the row click handler. Back
 * presses are ignored.
 */
package com.garvetia.waterever.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvetia.waterever.AppContext;
import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.base.BaseActivityGarvetia;
import com.garvetia.waterever.adapter.SelectWatereverAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectWatereverActivity extends BaseActivityGarvetia {
    private ListView selection_table;
    private LinearLayout selection_linearlayout;
    private List<Map<String,Object>> deviceList;
    private SelectWatereverAdapter adapter;

    @Override
    protected int initLayoutID() {
        return R.layout.select_waterever_activity;
    }

    @Override
    protected void initView() {
        selection_table = (ListView)findViewById(R.id.selection_table);
        selection_linearlayout = (LinearLayout)findViewById(R.id.selection_linearlayout);

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initProcess() {
        deviceList = new ArrayList<Map<String,Object>>();
        // Icons and model names are paired by index, and the loop runs over the icon array, so
        // both arrays must have the same length.
        int []deviceIcon = {R.drawable.w011_icon,R.drawable.a011_icon};
        String []deviceModel = {"W011","W012"};

        for(int i = 0;i < deviceIcon.length;i++){
            Map map = new HashMap<String,Object>();
            // These keys must match the key array given to the adapter below.
            map.put("ICON",deviceIcon[i]);
            map.put("MODEL",deviceModel[i]);
            deviceList.add(map);
        }

        adapter = new SelectWatereverAdapter(getApplicationContext(),new String[]{"ICON","MODEL"},deviceList);
        selection_table.setAdapter(adapter);
        selection_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode is false for the first row and true for any other row;
                // PersonalDataModifActivity hides its drinking-target row when it is true.
                boolean mode = (position != 0);

                AppContext.setCurrentMode(SelectWatereverActivity.this,mode);
                startActivity(new Intent(SelectWatereverActivity.this,LoginMainActivity.class));
                // This screen is not finished, so it stays below the login screen.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        init();
    }

    private void init(){
    }

    @Override
    public void onBackPressed() {
    }
}
