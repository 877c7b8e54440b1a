package com.quanovex.uni_gprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Bonded devices and discovery on the default Bluetooth adapter.
 */
public class BluetoothServer {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The bonded devices as {deviceName, address}; ["no"] when none is bonded, null when the
     * device has no Bluetooth.
     */
    public JSONArray getBluetoothList(Context context) {
        if (adapter == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            JSONObject item = new JSONObject();
            item.put("deviceName", device.getName());
            item.put("address", device.getAddress());
            list.add(item);
        }
        if (list.isEmpty()) {
            list.add("no");
        }
        return list;
    }

    /** Registers the receiver for found devices and the start and end of discovery, then starts it. */
    public void searchDevicesList(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        if (adapter != null) {
            adapter.startDiscovery();
        }
    }

    public void cancelSearch() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
