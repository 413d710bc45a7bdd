package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.mivivio.spcfit.model.bluethootLE.ActivityTracker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A plain stand-in for the band device, on Robolectric's Bluetooth shadows. It speaks the protocol
 * written at the top of ActivityTracker and answers each command from its own state: clock,
 * personal information, goal, sleep mode, bonding password, 30 days of quarter hours (activity or
 * sleep), 10 ECG records, and live ECG samples while ECG mode is on (model 9604 only).
 * Answers arrive through the main looper, as from a radio.
 *
 *   new BandStandIn(address, serialNumber)  e.g. "00:11:22:33:44:55", "9604N000001" (model from it)
 *   addSteps(daysAgo, quarter, steps)       steps of a quarter hour (daysAgo 0-29, quarter 0-95)
 *   addSleep(daysAgo, quarter, q0, .., q7)  sleep qualities at minutes 0, 2, .., 14 of the quarter
 *   addECGRecord(time, heartRate)           up to 10 records, kept oldest first
 *   advertise()                             advertises every second while not connected and
 *                                           accepts a connection
 *   loseLink()                              goes out of range (drops the link, stops advertising)
 *   isConnected(), getTargetSteps(), getPersonalInformation(), isSleepMode(), getPassword()
 * The phone's Bluetooth is turned on apart: shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true).
 */
public class BandStandIn {
    private static final long ADVERTISE_INTERVAL = 1000;
    private static final long ECG_INTERVAL = 250;
    private static final long ACCEPT_PASSWORD_TIME = 1000;
    private static final int HEART_RATE = 72;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String serialNumber;
    private final BluetoothGattService service = new BluetoothGattService(ActivityTracker.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(ActivityTracker.COMMAND,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic answer = new BluetoothGattCharacteristic(ActivityTracker.ANSWER,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean advertising, notifying, ecg;
    private int ecgTick;

    private long clockOffset;
    private byte[] person;
    private int goal;
    private boolean sleepMode;
    private String password;
    private int[][] steps;
    private int[][][] sleep;
    private ArrayList<Calendar> ecgTimes;
    private ArrayList<Integer> ecgRates;

    public BandStandIn(String address, String serialNumber) {
        this.serialNumber = serialNumber;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(serialNumber);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> handler.post(() -> accept(newGatt)));
        answer.addDescriptor(new BluetoothGattDescriptor(ActivityTracker.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(answer);
        reset();
    }

    private void reset() {
        person = new byte[]{1, 30, (byte) 170, 70, 70};
        goal = 10000;
        sleepMode = false;
        password = null;
        steps = new int[30][96];
        sleep = new int[30][96][];
        ecgTimes = new ArrayList<>();
        ecgRates = new ArrayList<>();
    }

    public void addSteps(int daysAgo, int quarter, int count) {
        steps[daysAgo][quarter] += count;
    }

    public void addSleep(int daysAgo, int quarter, int... qualities) {
        sleep[daysAgo][quarter] = qualities;
    }

    public void addECGRecord(Calendar time, int heartRate) {
        int i = 0;
        while (i < ecgTimes.size() && ecgTimes.get(i).before(time)) i++;
        ecgTimes.add(i, time);
        ecgRates.add(i, heartRate);
    }

    public void advertise() {
        advertising = true;
        handler.removeCallbacks(advertisement);
        handler.post(advertisement);
    }

    public void loseLink() {
        advertising = false;
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null;
    }

    public int getTargetSteps() {
        return goal;
    }

    public byte[] getPersonalInformation() {
        return person.clone();
    }

    public boolean isSleepMode() {
        return sleepMode;
    }

    public String getPassword() {
        return password;
    }

    private final Runnable advertisement = new Runnable() {
        @Override
        public void run() {
            if (!advertising || gatt != null) return;
            byte[] record = new Packet(2, 0x01, 0x06, serialNumber.length() + 1, 0x09).add(serialNumber.getBytes()).toByteArray();
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
                callback.onLeScan(device, -60, record);
            handler.postDelayed(this, ADVERTISE_INTERVAL);
        }
    };

    // A connection is accepted while advertising; the app's gatt callback is wrapped to see its writes
    private void accept(BluetoothGatt newGatt) {
        if (!advertising || gatt != null) return;
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(answer);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) linkClosed();
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(ActivityTracker.COMMAND)) answer(c.getValue().clone());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    private void linkClosed() {
        gatt = null;
        notifying = ecg = false;
        if (advertising) handler.post(advertisement);
    }

    private void answer(byte[] r) {
        byte op = r[0];
        switch (op) {
            case ActivityTracker.GET_TIME:
                send(new Packet(op, 1).time(now(), true));
                break;
            case ActivityTracker.SET_TIME:
                Calendar time = new GregorianCalendar(2000 + r[1], r[2] - 1, r[3], r[4], r[5], r[6]);
                clockOffset = time.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                send(new Packet(op, 1));
                break;
            case ActivityTracker.GET_PERSONAL_INFORMATION:
                send(new Packet(op, 1).add(person));
                break;
            case ActivityTracker.SET_PERSONAL_INFORMATION:
                person = Arrays.copyOfRange(r, 1, 6);
                send(new Packet(op, 1));
                break;
            case ActivityTracker.GET_TARGET_STEPS:
                send(new Packet(op, 1).u24(goal));
                break;
            case ActivityTracker.SET_TARGET_STEPS:
                goal = (r[1] & 0xFF) << 16 | (r[2] & 0xFF) << 8 | (r[3] & 0xFF);
                send(new Packet(op, 1));
                break;
            case ActivityTracker.GET_SLEEP_MONITOR_MODE:
                send(new Packet(op, 1, sleepMode ? 1 : 0));
                break;
            case ActivityTracker.SWITCH_SLEEP_MONITOR_MODE:
                sleepMode = !sleepMode;
                send(new Packet(op, 1));
                break;
            case ActivityTracker.CURRENT_ACTIVITY:
            case ActivityTracker.REAL_TIME_METER:
                int[] today = totals(0);
                send(new Packet(op, 1).u24(today[0]).u24(today[1]).u24(today[2]).u24(today[3]).u24(today[4]));
                break;
            case ActivityTracker.TOTAL_ACTIVITY:
                int[] total = totals(r[1]);
                int has = hasData(r[1]) ? 1 : 0;
                send(new Packet(op, 0, r[1], has).time(day(r[1]), false).u24(total[0]).u24(total[1]).u24(total[2]));
                send(new Packet(op, 1, r[1], has).time(day(r[1]), false).u24(total[3]).u24(total[4]));
                break;
            case ActivityTracker.DETAIL_ACTIVITY:
                int d = r[1];
                if (!hasData(d)) {
                    send(new Packet(op, 1, 0, ActivityTracker.NO_DATA));
                    break;
                }
                for (int q = 0; q < 96; q++) {
                    Packet p = new Packet(op, q == 95 ? 1 : 0, q, sleep[d][q] != null ? ActivityTracker.SLEEP : ActivityTracker.ACTIVITY).time(day(d), false);
                    if (sleep[d][q] != null) {
                        for (int quality : sleep[d][q]) p.write(quality);
                    } else {
                        int[] figures = figures(steps[d][q]);
                        p.u16(figures[0]).u16(figures[1]).u16(figures[2]).u16(figures[3]);
                    }
                    send(p);
                }
                break;
            case ActivityTracker.START_ECG:
                send(new Packet(op, 1));
                ecg = serialNumber.startsWith("9604");
                handler.removeCallbacks(ecgSamples);
                handler.postDelayed(ecgSamples, ECG_INTERVAL);
                break;
            case ActivityTracker.STOP_ECG:
                ecg = false;
                send(new Packet(op, 1));
                break;
            case ActivityTracker.ECG_RECORD:
                int i = r[1];
                boolean record = i < ecgTimes.size();
                send(new Packet(op, 1, i, record ? 1 : 0).time(record ? ecgTimes.get(i) : now(), true).add(record ? ecgRates.get(i) : 0));
                break;
            case ActivityTracker.SEND_PASSWORD:
                send(new Packet(op, 1, new String(r, 1, r.length - 1).equals(password) ? 0 : 1));
                break;
            case ActivityTracker.SAVE_PASSWORD:
                // The wearer accepts the new password on the band a moment later
                final String newPassword = new String(r, 1, r.length - 1);
                handler.postDelayed(() -> {
                    password = newPassword;
                    notifyApp(new Packet(op, 1, 0).toByteArray());
                }, ACCEPT_PASSWORD_TIME);
                break;
            case ActivityTracker.RESET:
                reset();
                send(new Packet(op, 1));
                break;
        }
    }

    private final Runnable ecgSamples = new Runnable() {
        @Override
        public void run() {
            if (!ecg || gatt == null) return;
            Packet p = new Packet(ActivityTracker.ECG_SAMPLES, 0);
            for (int i = 0; i < 16; i++, ecgTick++) {
                int phase = ecgTick % (64 * 60 / HEART_RATE); // 64 samples a second
                p.write(phase == 0 ? 230 : phase == 1 ? 60 : phase > 12 && phase < 20 ? 150 : 128);
            }
            notifyApp(p.toByteArray());
            if (ecgTick % 64 == 0) notifyApp(new Packet(ActivityTracker.ECG_RATE, 0, HEART_RATE).toByteArray());
            handler.postDelayed(this, ECG_INTERVAL);
        }
    };

    private void send(Packet p) {
        final byte[] bytes = p.toByteArray();
        handler.post(() -> notifyApp(bytes));
    }

    private void notifyApp(byte[] bytes) {
        if (gatt == null || !notifying) return;
        answer.setValue(bytes);
        app.onCharacteristicChanged(gatt, answer);
    }

    private Calendar now() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MILLISECOND, (int) clockOffset);
        return now;
    }

    private Calendar day(int daysAgo) {
        Calendar day = now();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return day;
    }

    private boolean hasData(int d) {
        for (int q = 0; q < 96; q++)
            if (steps[d][q] != 0 || sleep[d][q] != null) return true;
        return false;
    }

    // steps, aerobic steps, calories (1/100 kcal), distance (1/100 km), activity minutes of a quarter
    private int[] figures(int count) {
        return new int[]{count, count >= 1500 ? count : 0, count * (person[3] & 0xFF) / 17, count * (person[4] & 0xFF) / 1000, Math.min(15, (count + 99) / 100)};
    }

    private int[] totals(int d) {
        int[] total = new int[5];
        for (int q = 0; q < 96; q++) {
            int[] figures = figures(steps[d][q]);
            for (int i = 0; i < 5; i++) total[i] += figures[i];
        }
        return total;
    }

    private static class Packet extends ByteArrayOutputStream {
        Packet(int... bytes) {
            for (int b : bytes) write(b);
        }

        Packet add(byte[] bytes) {
            write(bytes, 0, bytes.length);
            return this;
        }

        Packet add(int b) {
            write(b);
            return this;
        }

        Packet u16(int value) {
            write(value >> 8);
            write(value);
            return this;
        }

        Packet u24(int value) {
            write(value >> 16);
            return u16(value);
        }

        Packet time(Calendar c, boolean withTime) {
            add(new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH)});
            if (withTime)
                add(new byte[]{(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
            return this;
        }
    }
}
