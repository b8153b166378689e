// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.pcl;

import android.bluetooth.BluetoothDevice;

public class PCLDevice {
    private final BluetoothDevice device;

    public PCLDevice(BluetoothDevice device) { this.device = device; }

    public BluetoothDevice getDevice() { return device; }
}
