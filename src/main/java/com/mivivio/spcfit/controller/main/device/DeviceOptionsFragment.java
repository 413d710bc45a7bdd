package com.mivivio.spcfit.controller.main.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.bluethootLE.ActivityTracker;

import javax.inject.Inject;

/**
 * Options of the connected band: sleep monitor mode (9603 model only), reset to factory settings
 * and disconnect.
 */
public class DeviceOptionsFragment extends Fragment {
    @Inject DataManager dataManager;

    private CheckBox sleepModeCB;

    public static DeviceOptionsFragment newInstance() {
        return new DeviceOptionsFragment();
    }

    public DeviceOptionsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setPagination(getResources().getString(R.string.title_device_options_fragment));

        View view = inflater.inflate(R.layout.fragment_device_options, container, false);

        // The stored mode flips when the band answers the switch
        sleepModeCB = (CheckBox) view.findViewById(R.id.sleepModeCB);
        sleepModeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataManager.switchSleepMonitorMode();
            }
        });

        view.findViewById(R.id.resetB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataManager.resetToFactorySettings();
            }
        });

        view.findViewById(R.id.disconnectB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataManager.disconnect();
                showSleepMode();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showSleepMode();
    }

    // Only a connected 9603 band has a sleep monitor mode
    private void showSleepMode() {
        ActivityTracker tracker = dataManager.getActivityTracker();
        boolean shown = dataManager.isDeviceConnected() && tracker.getModel() == 9603;
        sleepModeCB.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) sleepModeCB.setChecked(dataManager.getSleepModeStatus(tracker.getSerialNumber()));
    }
}
