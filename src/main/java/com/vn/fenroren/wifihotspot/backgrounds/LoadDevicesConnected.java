/*
 * Reads the kernel ARP table off the main thread and turns each entry that has a MAC-shaped field
 * into a Device. The resulting list reaches the optional listener on the main thread through
 * onPostExecute. The listener gets null if the file cannot be read and an empty list if no line
 * matches.
 */
package com.vn.fenroren.wifihotspot.backgrounds;

import android.os.AsyncTask;
import android.util.Log;

import com.vn.fenroren.wifihotspot.models.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadDevicesConnected extends AsyncTask<Void, Void, List<Device>> {

    private OnLoadDevicesConnectCompleteListener onLoadDevicesConnectCompleteListener;

    public void setOnLoadDevicesConnectCompleteListener(OnLoadDevicesConnectCompleteListener onLoadDevicesConnectCompleteListener) {
        this.onLoadDevicesConnectCompleteListener = onLoadDevicesConnectCompleteListener;
    }

    @Override
    protected List<Device> doInBackground(Void... voids) {
        // Runs on the worker thread, so the file read does not block the UI.
        return getClientList();
    }

    @Override
    protected void onPostExecute(List<Device> devices) {
        // Runs on the main thread; devices may be null after a read error.
        super.onPostExecute(devices);
        if (onLoadDevicesConnectCompleteListener != null) {
            onLoadDevicesConnectCompleteListener.onLoadDevicesConnectComplete(devices);
        }
    }

    /**
     * Reads the ARP table and returns the entries that carry a MAC address.
     */
    private List<Device> getClientList() {
        List<Device> clientList = new ArrayList<>();
        // try-with-resources closes the reader on both the normal and the exception path.
        try (BufferedReader br = new BufferedReader(new FileReader(
                "/proc/net/arp"))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] values = line.split(" +");
                String macAddress = values[3];
                String pattern = "..:..:..:..:..:..";
                // Each dot matches any character, so this only checks the 17-character colon
                // layout; the header line fails it and is skipped.
                if (macAddress.matches(pattern)) {
                    Device client = new Device();
                    client.MAC = macAddress;
                    client.IP = values[0];
                    client.HW = values[1];
                    client.Flag = values[2];
                    client.Mask = values[4];
                    client.Device = values[5];
                    clientList.add(client);
                }

                Log.d("Device", line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null rather than a partial list, discarding any entries already parsed.
            return null;
        }
        return clientList;
    }

    public interface OnLoadDevicesConnectCompleteListener {
        void onLoadDevicesConnectComplete(List<Device> devices);
    }
}
