/*
 * Fills a list with a null placeholder at index 0 followed by the adapter's bonded devices, and
 * uses that same list both for drawing the rows and for reading the clicked device. The label
 * above the list repeats the query text the caller passed in. A click ends the activity at once
 * with RESULT_OK, so the caller always gets an address extra, possibly empty.
 */
package fi.dallatra.ape.bt;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fi.dallatra.ape.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded Bluetooth devices for the purpose given in
 * "BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE" and returns the chosen device's address as
 * "BluetoothActivity.RESULT_DEVICE_ADDRESS". The first row, "Ei laitetta", returns an empty
 * address, which turns the device off.
 */
public class BluetoothActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        ((TextView) findViewById(R.id.bluetooth_label)).setText("Valitse laite: " + getIntent().getStringExtra("BluetoothActivity.EXTRA_QUERY_DEVICE_TYPE"));

        final List<BluetoothDevice> devices = new ArrayList<>();
        // The null entry makes list position 0 the "Ei laitetta" row, and device rows start at
        // position 1. Both getView and onItemClick must treat null as that row.
        devices.add(null);
        devices.addAll(getSystemService(BluetoothManager.class).getAdapter().getBondedDevices());

        ListView list = (ListView) findViewById(R.id.bluetooth_devlist);
        list.setAdapter(new ArrayAdapter<BluetoothDevice>(this, R.layout.list_item_bluetooth, devices) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused as they are, and only a missing row is inflated. Both
                // text fields are set below on every call, so no old text remains.
                if (row == null) row = getLayoutInflater().inflate(R.layout.list_item_bluetooth, parent, false);
                BluetoothDevice device = getItem(position);
                ((TextView) row.findViewById(R.id.list_item_bt_name)).setText(device == null ? "Ei laitetta" : device.getName());
                ((TextView) row.findViewById(R.id.list_item_bt_address)).setText(device == null ? "" : device.getAddress());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on this same list, so the click position indexes it
                // directly. For example, position 0 gives null, which sends "".
                BluetoothDevice device = devices.get(position);
                Intent result = new Intent();
                result.putExtra("BluetoothActivity.RESULT_DEVICE_ADDRESS", device == null ? "" : device.getAddress());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
