/*
 * Shows Bluetooth devices in a RecyclerView, one row per device with a name and a button. refresh
 * swaps in a new list and redraws every row, and a button tap reports the row's position to the
 * owning activity, which must resolve it against the same list.
 */
package com.garvetia.waterever.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garvetia.waterever.R;
import com.garvetia.waterever.activity.AddEquipmentActivity;
import com.garvetia.waterever.bluetooth.controller.BlueToothController;

import java.util.List;

public class DeviceAdapter  extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>{
    private List<BluetoothDevice> mList;
    private AddEquipmentActivity mContext;
    private BlueToothController blueToothController;

    /**
     * The list may be null: getItemCount then reports zero, so no row is bound.
     */
    public DeviceAdapter(AddEquipmentActivity context,List<BluetoothDevice> list){
        mContext = context;
        mList = list;
        blueToothController = new BlueToothController();
    }

    public void refresh(List<BluetoothDevice> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public DeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_device, parent, false);
        DeviceViewHolder viewHolder = new DeviceViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DeviceAdapter.DeviceViewHolder holder, final int position) {
        BluetoothDevice device = mList.get(position);
        String deviceName = device.getName();
        if(deviceName ==null || deviceName.equals("")){
            holder.deviceName.setText("unknownDevice");
        }else{
            holder.deviceName.setText(device.getName());
        }


        // The position is captured when the row is bound, and a new listener replaces the old one
        // on every bind, so a reused row reports its current position.
        holder.deviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.deviceClickListener(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.device_name)
        TextView deviceName;
        @Bind(R.id.device_button)
        Button deviceBtn;

        /**
         * ButterKnife.bind fills the annotated fields, which are package-visible so the binder
         * class can assign them.
         */
        public DeviceViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

}
