/*
 * Shows two device lists: the one registered tracker from the DataManager, and nearby trackers
 * that start with that same registered tracker and grow as NEW_DEVICE_FOUND broadcasts arrive.
 * Tapping a registered row passes its Tracker to MainActivity.showDevice, and tapping a nearby row
 * asks the DataManager to connect to it. A broadcast receiver lives from onCreate to onDestroy and
 * refreshes the lists and the green or red status circles as device events arrive. Injection in
 * onCreate must come before onCreateView, because list setup reads dataManager straight away.
 */
package com.mivivio.spcfit.controller.main.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.Tracker;

import java.util.ArrayList;

import javax.inject.Inject;

public class DeviceListFragment extends Fragment {
    /**
     * Filled by the Dagger adapter's injectMembers when onCreate calls App.inject.
     */
    @Inject DataManager dataManager;

    private ListView nearDevicesLV;

    /**
     * Both adapters are created in onCreateView, so they are null until the view exists.
     */
    private DeviceListAdapter nearDLA;
    private DeviceListAdapter registeredDLA;

    View view;

    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    public DeviceListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must run before onCreateView, which calls dataManager through
        // fillRegisteredTrackers and showNearDevices.
        super.onCreate(savedInstanceState);
        ((App)(getActivity().getApplication())).inject(this);

        // Registers broadcast receiver
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu is not called and the refresh action never
        // appears.
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).setPagination(getResources().getString(R.string.title_device_list_fragment));

        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_device_list, container, false);

        FrameLayout scanLL = (FrameLayout) view.findViewById(R.id.scanLL);
        scanLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // To Scan Device Fragment
                ((MainActivity)getActivity()).show(MainActivity.DEVICE_SCAN);
            }
        });

        // Инициализация списка ранее зарегистрированных устройств
        ListView registeredDevicesLV = (ListView) view.findViewById(R.id.registeredDevicesLV);
        registeredDevicesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // index is the adapter position, which getDevice looks up directly in the backing
                // list.
                Tracker device = registeredDLA.getDevice(index);
                ((MainActivity)getActivity()).showDevice(device);
            }
        });
        registeredDLA = new DeviceListAdapter();
        registeredDevicesLV.setAdapter(registeredDLA);


        // Инициализация списка БТ устройств по близости
        nearDevicesLV = (ListView) view.findViewById(R.id.nearDevicesLV);
        nearDevicesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Пытается подключиться к устройству
                Tracker tracker = nearDLA.getDevice(index);
                // The UI is not changed here; connection results come back to the receiver as
                // DEVICE_TRY_TO_CONNECT, DEVICE_REGISTERED or DEVICE_DISCONNECTED broadcasts.
                dataManager.connect(tracker);
            }
        });
        nearDLA = new DeviceListAdapter();
        nearDevicesLV.setAdapter(nearDLA);


        // Показывает список ранее зарегестрированных устройств
        fillRegisteredTrackers();

        // Сканирует устройства
        showNearDevices();

        return view;
    }

    // Заполняет список зарегистрированных устройств
    private void fillRegisteredTrackers() {
        // Rebuilt from scratch each time, so the list holds at most the one tracker
        // getRegisteredTracker returns, or stays empty when it returns null.
        registeredDLA.clear();
        Tracker tracker = dataManager.getRegisteredTracker();
        if (tracker != null) {
            registeredDLA.addDevice(tracker);
        }
    }

    // Заполняет список ближних устройств
    private void showNearDevices() {
        // Очищает список
        nearDLA.clear();
        // Проверяет зарегистрированное устройство
        Tracker tracker = dataManager.getRegisteredTracker();
        // The registered tracker goes first so it shows before any scan result arrives. Later
        // NEW_DEVICE_FOUND entries with the same address are dropped by addDevice.
        if (tracker != null) {
            nearDLA.addDevice(tracker);
        }
        // Запускает сканирование устройств
        dataManager.fillNearDeviceList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is active for exactly the
        // fragment's created lifetime.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Only these five actions reach the receiver.
     */
    private static IntentFilter receiverIntentFilter() {
        // Three actions are literal strings and two come from DataManager constants, and the
        // switch in onReceive matches the same values.
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("NEW_DEVICE_FOUND");
        intentFilter.addAction("DEVICE_NOT_FOUND");
        intentFilter.addAction("DEVICE_DISCONNECTED");
        intentFilter.addAction(DataManager.DEVICE_REGISTERED);
        intentFilter.addAction(DataManager.DEVICE_TRY_TO_CONNECT);

        return intentFilter;
    }

    // Обрабатывает события устройств
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

            // Switching on a String compares with equals. Any action outside the filter falls
            // through every case and does nothing.
            switch (intent.getAction()) {

                case "NEW_DEVICE_FOUND":
                    // device found, add it to list
                    Tracker tracker = new Tracker();
                    // The extras must hold a String address and serial number and an Integer type.
                    // The type is stored as decimal text, for example 3 becomes "3".
                    tracker.setAddress((String) intent.getSerializableExtra("address"));
                    tracker.setSerialNumber((String) intent.getSerializableExtra("serialNumber"));
                    tracker.setType(Integer.toString((Integer) intent.getSerializableExtra("type")));
                    nearDLA.addDevice(tracker);
                    break;

                case "DEVICE_NOT_FOUND":
                    // no devices found, refresh the list
                    showNearDevices();
                    break;

                case DataManager.DEVICE_REGISTERED:
                    // Device may change its connection state
                    // Necessary to specify connection state of current device
                    fillRegisteredTrackers();
                    // Both lists are cleared and refilled before recoloring, so the loop below
                    // sees the new nearby contents.
                    showNearDevices();

                    // A row turns green only while a device is connected and its serial matches
                    // the registered tracker's serial; every other row turns red. getChildAt
                    // returns null for rows that are not laid out, so those are skipped and
                    // getView colors them when they are drawn.
                    for (int i = 0; i < nearDLA.getCount(); i++) {
                        if (dataManager.isDeviceConnected() && ((Tracker) nearDLA.getItem(i)).getSerialNumber().equals(dataManager.getRegisteredTracker().getSerialNumber())) {
                            if (nearDevicesLV.getChildAt(i) != null)
                                ((ImageView) nearDevicesLV.getChildAt(i).findViewById(R.id.enterImageIV))
                                        .setImageDrawable(getResources().getDrawable(R.drawable.circle_green));
                        } else {
                            if (nearDevicesLV.getChildAt(i) != null)
                                ((ImageView) nearDevicesLV.getChildAt(i).findViewById(R.id.enterImageIV))
                                        .setImageDrawable(getResources().getDrawable(R.drawable.circle_red));
                        }
                    }
                    break;

                case "DEVICE_DISCONNECTED":
                    // Device may change its connection state
                    // Necessary to specify connection state of current device
                    fillRegisteredTrackers();

                    // After a disconnect, every laid-out nearby row is reset to red without
                    // rebuilding the nearby list.
                    for (int i = 0; i < nearDLA.getCount(); i++) {
                        if (nearDevicesLV.getChildAt(i) != null)
                            ((ImageView) nearDevicesLV.getChildAt(i).findViewById(R.id.enterImageIV))
                                    .setImageDrawable(getResources().getDrawable(R.drawable.circle_red));
                    }
                    break;

                case DataManager.DEVICE_TRY_TO_CONNECT:
                    // Device may change its connection state
                    // Necessary to specify connection state of current device
                    fillRegisteredTrackers();

                    // During a connection attempt, all rows show red until a DEVICE_REGISTERED
                    // broadcast recolors the matching one.
                    for (int i = 0; i < nearDLA.getCount(); i++) {
                        if (nearDevicesLV.getChildAt(i) != null)
                            ((ImageView) nearDevicesLV.getChildAt(i).findViewById(R.id.enterImageIV))
                                    .setImageDrawable(getResources().getDrawable(R.drawable.circle_red));
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh item inflated here is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh rebuilds the nearby list and starts a new scan, leaving the registered list as
        // it is.
        if (item.getItemId() == R.id.refresh) {
            showNearDevices();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Адаптер для списков устройств
    private class DeviceListAdapter extends BaseAdapter {

        /**
         * Entries are unique by non-null address, and list order is insertion order.
         */
        private ArrayList<Tracker> devices;
        private LayoutInflater inflater;

        public DeviceListAdapter() {
            super();
            devices = new ArrayList<>();
            // The inflater is taken from the host activity, so an adapter can only be built while
            // the fragment is attached.
            inflater = getActivity().getLayoutInflater();
        }

        public void addDevice(Tracker device) {
            boolean exist = false;

            for (Tracker tracker : devices) {
                // A stored entry with a null address never counts as a match, so a device whose
                // address is null is always appended. For example, with "A" stored, adding "A"
                // again is ignored and adding "B" appends it.
                if (tracker.getAddress() != null && tracker.getAddress().equals(device.getAddress())) {
                    exist = true;
                }
            }

            if (!exist) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        public Tracker getDevice(int position) {
            return devices.get(position);
        }

        public void clear() {
            devices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids are not stable across clear and refill.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Список элементов - девайсов
            // General ListView optimization code.
            if (view == null) {
                // Rows are inflated only when there is no recycled view, and the holder tag lets
                // recycled rows skip the findViewById calls.
                view = inflater.inflate(R.layout.device_list_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.serialNumberTV = (TextView) view.findViewById(R.id.serialNumberTV);
                viewHolder.nameTV = (TextView) view.findViewById(R.id.nameTV);
                viewHolder.imageIV = (ImageView) view.findViewById(R.id.imageIV);
                viewHolder.enterImageIV = (ImageView) view.findViewById(R.id.enterImageIV);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Значения по умолчанию
            viewHolder.nameTV.setText(R.string.unknown_device);
            // Recycled rows keep the previous device's text and icons, so defaults are reset
            // first. Rows with a null or empty serial show these defaults, while enterImageIV
            // keeps whatever it held before.
            viewHolder.serialNumberTV.setText(R.string.unknown_device);
            viewHolder.imageIV.setImageDrawable(getResources().getDrawable(R.drawable.help));

            Tracker device = devices.get(i);
            if (device != null) {
                final String deviceSerialNumber = device.getSerialNumber();
                if (deviceSerialNumber != null && deviceSerialNumber.length() > 0) {
                    // The patterns are tried in order and the first match wins, so a serial
                    // matching both the 9602N and 9603N patterns is labelled as the pro model.
                    String prefix = getResources().getString(R.string.unknown_device);
                    // Меняет внешний вид Item в зависимости от серийного номера
                    if (Utils.findStringWidthPattern(deviceSerialNumber, getResources().getString(R.string.pattern_9602N))) {
                        prefix = getResources().getString(R.string.spc_fit_pro);
                    } else if (Utils.findStringWidthPattern(deviceSerialNumber, getResources().getString(R.string.pattern_9603N))) {
                        prefix = getResources().getString(R.string.spc_fit);
                    } else if (Utils.findStringWidthPattern(deviceSerialNumber, getResources().getString(R.string.pattern_9604N))) {
                        prefix = getResources().getString(R.string.spc_fit_pulse);
                    } else if (Utils.findStringWidthPattern(deviceSerialNumber, getResources().getString(R.string.pattern_test))) {
                        prefix = getResources().getString(R.string.spc_fit_test);
                    }

                    viewHolder.nameTV.setText(prefix);
                    viewHolder.serialNumberTV.setText(Utils.getBarCodeFromSerialNumber(deviceSerialNumber));
                    viewHolder.imageIV.setImageDrawable(getResources().getDrawable(R.drawable.device));

                    // A single adapter class serves both lists, and comparing with the
                    // registeredDLA field decides which indicator to draw: an arrow for the
                    // registered list, a status circle for the nearby list.
                    if(registeredDLA == this) {
                        viewHolder.enterImageIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
                    } else {
                        // Check if current device connected
                        if (dataManager.isDeviceConnected() && dataManager.getActivityTracker().getSerialNumber() != null && dataManager.getActivityTracker().getSerialNumber().equals(deviceSerialNumber)) {
                            // Green is decided by matching getActivityTracker's serial, while the
                            // DEVICE_REGISTERED handler matches getRegisteredTracker's serial.
                            viewHolder.enterImageIV.setImageDrawable(getResources().getDrawable(R.drawable.circle_green));
                        } else {
                            viewHolder.enterImageIV.setImageDrawable(getResources().getDrawable(R.drawable.circle_red));
                        }
                    }
                }
            }

            return view;
        }
    }

    // Содержимое одного Item для списка
    static class ViewHolder {
        /**
         * One holder is created per inflated row and stored in the row's tag for reuse.
         */
        TextView serialNumberTV;
        TextView nameTV;
        ImageView imageIV;
        ImageView enterImageIV;
    }
}
