package fi.dallatra.ape.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A one-way byte stream to a bonded Bluetooth device over an RFCOMM serial port (SPP) socket.
 * start(address) starts a thread that writes what send() queues, connecting when there is data;
 * a failed connect or write drops the socket and that data, and the next data connects again.
 */
public class BluetoothService {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String name;
    private final Logger log;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private Thread thread = null;

    public BluetoothService(String name) {
        this.name = name;
        log = LogManager.getLogger("BT." + name);
    }

    public void start(final String address) {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    while (true) {
                        byte[] data = queue.take();
                        try {
                            if (socket == null) {
                                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                                socket.connect();
                                log.info(name + " connected to " + address);
                            }
                            socket.getOutputStream().write(data);
                        } catch (IOException e) {
                            log.error(name + " " + address + ": " + e.getMessage());
                            close(socket);
                            socket = null;
                        }
                    }
                } catch (InterruptedException e) {
                    // close() was called
                }
                close(socket);
            }
        }, "BT." + name);
        thread.start();
    }

    public void send(byte[] data) {
        queue.add(data);
    }

    public void close() {
        if (thread != null) thread.interrupt();
    }

    private void close(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            log.debug(name + " close: " + e.getMessage());
        }
    }
}
