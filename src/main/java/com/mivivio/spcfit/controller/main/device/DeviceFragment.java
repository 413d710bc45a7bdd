package com.mivivio.spcfit.controller.main.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.bluethootLE.ActivityTracker;
import com.mivivio.spcfit.model.common.Utils;

import javax.inject.Inject;

/**
 * Shows the band tapped in the device list (DataManager.getShowTracker): its model, its bar code and
 * whether it is the connected one, with a way to its options.
 */
public class DeviceFragment extends Fragment {
    @Inject DataManager dataManager;

    private String serialNumber;
    private TextView connectedTV;

    public static DeviceFragment newInstance() {
        return new DeviceFragment();
    }

    public DeviceFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setPagination(getResources().getString(R.string.title_device_fragment));

        View view = inflater.inflate(R.layout.fragment_device, container, false);

        serialNumber = dataManager.getShowTracker().getSerialNumber();
        int name;
        switch (ActivityTracker.getModel(getActivity(), serialNumber)) {
            case 9602:
                name = R.string.spc_fit_pro;
                break;
            case 9603:
                name = R.string.spc_fit;
                break;
            case 9604:
                name = R.string.spc_fit_pulse;
                break;
            default:
                name = Utils.findStringWidthPattern(serialNumber, getResources().getString(R.string.pattern_test)) ?
                        R.string.spc_fit_test : R.string.unknown_device;
        }
        ((TextView) view.findViewById(R.id.modelTV)).setText(name);
        ((TextView) view.findViewById(R.id.barCodeTV)).setText(Utils.getBarCodeFromSerialNumber(serialNumber));
        connectedTV = (TextView) view.findViewById(R.id.connectedTV);

        view.findViewById(R.id.optionsB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).show(MainActivity.DEVICE_OPTIONS);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean connected = dataManager.isDeviceConnected() && serialNumber.equals(dataManager.getActivityTracker().getSerialNumber());
        connectedTV.setText(connected ? R.string.text_connected : R.string.text_not_connected);
    }
}
