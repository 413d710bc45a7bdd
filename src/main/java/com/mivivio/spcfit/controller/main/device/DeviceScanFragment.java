/*
 * Offers two ways to identify a device by bar code: typing it in or scanning it with the camera
 * through ZXing's IntentIntegrator. Typed text is turned into a serial number by
 * Utils.getSerialNumberFromBarCode and passed to MainActivity.checkBarCode. Camera scans are
 * started on the host activity, so the scan result comes back to that activity's result handling,
 * not to this fragment.
 */
package com.mivivio.spcfit.controller.main.device;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.common.Utils;

public class DeviceScanFragment extends Fragment {
    private EditText codeET;

    public static DeviceScanFragment newInstance() {
        return new DeviceScanFragment();
    }

    public DeviceScanFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setPagination(getResources().getString(R.string.title_device_scan_fragment));

        View view = inflater.inflate(R.layout.fragment_device_scan, container, false);

        // Инициализация метода ввода ШК вручную
        codeET = (EditText) view.findViewById(R.id.codeET);
        Button codeB = (Button) view.findViewById(R.id.codeB);
        codeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).checkBarCode(Utils.getSerialNumberFromBarCode(codeET.getText().toString()));
            }
        });

        // Инициализация метода сканирования ШК
        Button scanB = (Button) view.findViewById(R.id.scanB);
        scanB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The integrator is bound to the activity, so the activity, not this fragment,
                // receives the scan result.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                // Only one-dimensional bar code formats are decoded.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt(getResources().getString(R.string.text_scan_bar_code));
                // Zero sets the duration for which the decoded result is shown to zero.
                integrator.setResultDisplayDuration(0L);
                integrator.setWide();                               // Wide scanning rectangle
                integrator.setCameraId(0);                          // Use a specific camera of the device
                integrator.setOrientation(1);
                integrator.initiateScan();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
