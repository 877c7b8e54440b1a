package com.quanovex.uni_gprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The Bluetooth picker that BluetoothPort opens: bonded devices at once, found ones after a scan.
 * A tap ends it with RESULT_OK and the extras "address" and "deviceName".
 */
public class BluetoothDeviceList extends Activity {
    private final BluetoothServer bluetoothServer = new BluetoothServer();
    private ArrayAdapter<String> newDevices;
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_bluetooth_device);
        setContentView(R.layout.dialog_bluetooth_list);
        findViewById(R.id.BluLayout).setBackgroundColor(Color.parseColor(getIntent().getStringExtra("setBackgroundColor")));

        ArrayAdapter<String> pairedDevices = new ArrayAdapter<>(this, R.layout.bluetooth_device_name_item);
        JSONArray bonded = bluetoothServer.getBluetoothList(this);
        if (bonded != null) {
            for (Object item : bonded) {
                if (item instanceof JSONObject) {
                    pairedDevices.add(((JSONObject) item).getString("deviceName") + "\n" + ((JSONObject) item).getString("address"));
                }
            }
        }
        if (pairedDevices.isEmpty()) {
            ((TextView) findViewById(R.id.tvPairedDevices)).setText(R.string.none_paired);
        }
        ListView lvPairedDevices = findViewById(R.id.lvPairedDevices);
        lvPairedDevices.setAdapter(pairedDevices);
        lvPairedDevices.setOnItemClickListener(mDeviceClickListener);

        newDevices = new ArrayAdapter<>(this, R.layout.bluetooth_device_name_item);
        ListView lvNewDevices = findViewById(R.id.lvNewDevices);
        lvNewDevices.setAdapter(newDevices);
        lvNewDevices.setOnItemClickListener(mDeviceClickListener);

        findViewById(R.id.btBluetoothScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearching) {
                    isSearching = true;
                    bluetoothServer.searchDevicesList(BluetoothDeviceList.this, mFindBlueToothReceiver);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isSearching) {
            bluetoothServer.cancelSearch();
            unregisterReceiver(mFindBlueToothReceiver);
        }
    }

    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 已经绑定的不再添加
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && device.getName() != null) {
                    String item = device.getName() + "\n" + device.getAddress();
                    if (newDevices.getPosition(item) < 0) {
                        newDevices.add(item);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()) && newDevices.isEmpty()) {
                ((TextView) findViewById(R.id.tvNewDevices)).setText(R.string.none_bluetooth_device_found);
            }
        }
    };

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            bluetoothServer.cancelSearch();
            String item = (String) parent.getItemAtPosition(position);
            int split = item.lastIndexOf('\n');
            Intent intent = new Intent();
            intent.putExtra("address", item.substring(split + 1));
            intent.putExtra("deviceName", item.substring(0, split));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
}
