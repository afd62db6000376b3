/*
 * Binds a list of ARP-style device entries to rows in a RecyclerView. Each row shows six labelled
 * fields of one Device, read through the view holder's cached TextViews.
 */
package com.vn.fenroren.wifihotspot.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vn.fenroren.wifihotspot.R;
import com.vn.fenroren.wifihotspot.models.Device;

import java.util.List;

public class DevicesConnectRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed to the constructor; if the caller's list changes, RecyclerView shows the
     * change only after the adapter is notified.
     */
    private List<Device> devices;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself, while the
        // parent still supplies the layout params.
        return new DeviceConnectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recycler_view_device_connected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceConnectViewHolder deviceConnectViewHolder = (DeviceConnectViewHolder) holder;
        // Positions come from getItemCount, so position always indexes into the same list.
        Device device = devices.get(position);

        deviceConnectViewHolder.tvDevice.setText("Device: " + device.Device);
        deviceConnectViewHolder.tvFlag.setText("Flag: " + device.Flag);
        deviceConnectViewHolder.tvHW.setText("HW type: " + device.HW);
        deviceConnectViewHolder.tvIP.setText("IP: " + device.IP);
        deviceConnectViewHolder.tvMAC.setText("MAC: " + device.MAC);
        deviceConnectViewHolder.tvMask.setText("Mask:" + device.Mask);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public DevicesConnectRecyclerViewAdapter(List<Device> devices) {
        this.devices = devices;
    }

    /**
     * Looks up each TextView once when the holder is created, so binding a row does no view
     * searches.
     */
    private static class DeviceConnectViewHolder extends RecyclerView.ViewHolder {
        TextView tvIP;
        TextView tvHW;
        TextView tvFlag;
        TextView tvMask;
        TextView tvDevice;
        TextView tvMAC;

        DeviceConnectViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMAC = itemView.findViewById(R.id.row_recycler_view_device_connect_tvMAC);
            tvIP = itemView.findViewById(R.id.row_recycler_view_device_connect_tvIP);
            tvHW = itemView.findViewById(R.id.row_recycler_view_device_connect_tvHW);
            tvFlag = itemView.findViewById(R.id.row_recycler_view_device_connect_tvFlag);
            tvMask = itemView.findViewById(R.id.row_recycler_view_device_connect_tvMask);
            tvDevice = itemView.findViewById(R.id.row_recycler_view_device_connect_tvDevice);
        }
    }
}
