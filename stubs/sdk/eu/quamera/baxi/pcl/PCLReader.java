// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.pcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded Bluetooth devices that are payment terminals, told from other devices (a receipt
 * printer, a phone) by the name a terminal gives itself, its model first ("iWL250-..."), and keeps
 * the chosen one for BaxiCtrl.open().
 */
public class PCLReader {
    private static BluetoothDevice currentReader;
    private final BluetoothAdapter adapter;

    public PCLReader(Context ctx) {
        adapter = ctx.getSystemService(BluetoothManager.class).getAdapter();
    }

    public List<PCLDevice> getPairedReaders() {
        List<PCLDevice> readers = new ArrayList<>();
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (d.getName() != null && d.getName().startsWith("iWL")) readers.add(new PCLDevice(d));
        }
        return readers;
    }

    public boolean setCurrentReader(String address) {
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (d.getAddress().equals(address)) {
                currentReader = d;
                return true;
            }
        }
        return false;
    }

    public static BluetoothDevice getCurrentReader() { return currentReader; }
}
