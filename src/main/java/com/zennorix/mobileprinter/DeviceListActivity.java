/*
 * Lets the user pick a printer from the paired devices. It lists each bonded device's name and
 * address, and a tap returns the address to the starting activity and finishes. addresses and the
 * shown list share indexes, which is how a tapped row maps back to its device.
 */
package com.zennorix.mobileprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. The one picked goes back to the caller as
 * {@link #EXTRA_DEVICE_ADDRESS}.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setTitle(R.string.select_device);
        // Set first, so leaving with Back returns RESULT_CANCELED with no address.
        setResult(RESULT_CANCELED);

        // Kept apart from the display strings so the result carries the bare address.
        final List<String> addresses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            addresses.add(device.getAddress());
            names.add(device.getName() + "\n" + device.getAddress());
        }
        // The placeholder row has no address behind it, so names can be one longer than addresses.
        if (names.isEmpty())
            names.add(getString(R.string.none_paired));

        ListView listView = (ListView) findViewById(R.id.paired_devices);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.device_item, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap on the placeholder: its position 0 is not below an empty list's
                // size of 0.
                if (position >= addresses.size())
                    return;
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
                finish();
            }
        });
    }
}
