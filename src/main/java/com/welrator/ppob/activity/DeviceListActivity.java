/*
 * Fills a list from the default adapter's bonded devices and keeps a parallel list of addresses in
 * the same order, so a tapped row's position picks its address. The chosen address is returned
 * with RESULT_OK. Leaving with back returns the activity's default result, RESULT_CANCELED.
 */
package com.welrator.ppob.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrator.ppob.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one tapped is returned as extra "DeviceAddress".
 */
public class DeviceListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        final List<String> addresses = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // A device without a name shows as "null" followed by its address, because of string
            // concatenation.
            adapter.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }

        ListView list = (ListView) findViewById(R.id.paired_devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("DeviceAddress", addresses.get(position)));
                finish();
            }
        });
    }
}
