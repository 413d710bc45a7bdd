/*
 * Two scans share one adapter. findCallback collects distinct devices until findEnd stops it.
 * connectCallback waits for the requested band, opens its GATT link and pairs it with a new
 * ActivityTracker. gatt and tracker are set and cleared together and describe the current link;
 * each gattCallback event first checks that it comes from that gatt, so a closed link cannot touch
 * its successor. Scan results and GATT events arrive on Bluetooth threads, while both timeouts run
 * on the main looper.
 */
package com.mivivio.spcfit.model.bluethootLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Finds bands over Bluetooth LE and keeps the link to one of them. A band is connected once a scan
 * sees it (by address or by serial number, its BLE name): discover its service, enable its
 * notifications, then connected(ActivityTracker). Methods that need Bluetooth return false when it
 * is off.
 */
public class ActivityTrackerManager {
    /**
     * Ten seconds of discovery before foundDevices reports the list.
     */
    private static final long FIND_TIME = 10000;
    /**
     * Thirty seconds of searching before deviceToConnectNotFound.
     */
    private static final long CONNECT_TIME = 30000;

    private Context context;
    private ActivityTrackerCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared between the scan thread, which adds to it, and the main thread, which copies it in
     * findEnd, so every access locks it.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    /**
     * A null address or serial number never matches, so connectToSerialNumber matches by name
     * alone.
     */
    private String addressToConnect;
    private String serialNumberToConnect;
    /**
     * Null when no link is open or being opened; this also makes connectCallback ignore further
     * scan results.
     */
    private BluetoothGatt gatt;
    private ActivityTracker tracker;

    public ActivityTrackerManager(Context context, ActivityTrackerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null when Bluetooth is off; every caller then returns false.
        return adapter.isEnabled() ? adapter : null;
    }

    /**
     * Scans for FIND_TIME: each new device goes to foundDevice, and all of them to foundDevices at
     * the end.
     */
    public boolean findDevices() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) return false;
        synchronized (devices) {
            // Emptied so that a new search reports every device again through foundDevice.
            devices.clear();
        }
        // Stopping first means a repeated call never runs two scans with the same callback.
        adapter.stopLeScan(findCallback);
        if (!adapter.startLeScan(findCallback)) return false;
        // Drops a pending end from an earlier call, so the new scan gets the full FIND_TIME.
        handler.removeCallbacks(findEnd);
        handler.postDelayed(findEnd, FIND_TIME);
        return true;
    }

    public boolean connect(String address, String serialNumber) {
        return scanToConnect(address, serialNumber);
    }

    public boolean connectToSerialNumber(String serialNumber) {
        return scanToConnect(null, serialNumber);
    }

    // Scans until the band shows up, or reports deviceToConnectNotFound after CONNECT_TIME
    private boolean scanToConnect(String address, String serialNumber) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) return false;
        // Closes any current link and cancels the old timeout first, so only one target is sought
        // at a time.
        disconnect();
        addressToConnect = address;
        serialNumberToConnect = serialNumber;
        if (!adapter.startLeScan(connectCallback)) return false;
        handler.postDelayed(notFound, CONNECT_TIME);
        return true;
    }

    /**
     * Drops the link (or the search for it) without reporting disconnected.
     */
    public void disconnect() {
        handler.removeCallbacks(notFound);
        BluetoothAdapter.getDefaultAdapter().stopLeScan(connectCallback);
        BluetoothGatt oldGatt = gatt;
        gatt = null;
        // Empties the tracker's queue so no further command is written to the closing link.
        if (tracker != null) tracker.setConnected(false);
        tracker = null;
        // gatt is already null here, so the STATE_DISCONNECTED event of this link fails the g !=
        // gatt check and disconnected is not reported.
        if (oldGatt != null) {
            oldGatt.disconnect();
            oldGatt.close();
        }
    }

    private final BluetoothAdapter.LeScanCallback findCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            synchronized (devices) {
                // The scan reports each device many times; BluetoothDevice equality compares
                // addresses, so each address is reported once.
                if (devices.contains(device)) return;
                devices.add(device);
            }
            callback.foundDevice(device);
        }
    };

    private final Runnable findEnd = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(findCallback);
            synchronized (devices) {
                // Hands over a copy, so the list the callback keeps does not change with later
                // scans.
                callback.foundDevices(new ArrayList<>(devices));
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback connectCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            synchronized (ActivityTrackerManager.this) {
                boolean sameAddress = addressToConnect != null && addressToConnect.equals(device.getAddress());
                boolean sameSerialNumber = serialNumberToConnect != null && serialNumberToConnect.equals(device.getName());
                // Results can still arrive after stopLeScan; once gatt is set, later matches are
                // ignored.
                if (gatt != null || !(sameAddress || sameSerialNumber)) return;
                handler.removeCallbacks(notFound);
                BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
                // A band matched by address may have no name in the scan, so the requested serial
                // number is used instead.
                String serialNumber = device.getName() != null ? device.getName() : serialNumberToConnect;
                gatt = device.connectGatt(context, false, gattCallback);
                tracker = new ActivityTracker(context, gatt, serialNumber, callback);
            }
        }
    };

    private final Runnable notFound = new Runnable() {
        @Override
        public void run() {
            // Runs only when no match removed it first, that is, when the band never showed up.
            BluetoothAdapter.getDefaultAdapter().stopLeScan(connectCallback);
            callback.deviceToConnectNotFound();
        }
    };

    // Events of an old link (gatt no longer the current one) are ignored
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a link still current gets here, so the tracker pairs with g; disconnect()
                // never reaches this path.
                tracker.setConnected(false);
                tracker = null;
                gatt = null;
                g.close();
                callback.disconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // After disconnect() gatt is null, so this link's disconnection event is ignored and
            // only deviceToConnectNotFound is reported.
            if (g == gatt && !tracker.enableNotifications()) {
                disconnect();
                callback.deviceToConnectNotFound(); // Not a band
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g != gatt) return;
            // Commands sent before this point are dropped by send, since the tracker is not yet
            // connected.
            tracker.setConnected(true);
            callback.connected(tracker);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // A local copy, because disconnect() on another thread can null tracker between the
            // check and the call.
            ActivityTracker current = tracker;
            if (g == gatt && current != null && ActivityTracker.ANSWER.equals(characteristic.getUuid()))
                current.onAnswer(characteristic.getValue());
        }
    };
}
