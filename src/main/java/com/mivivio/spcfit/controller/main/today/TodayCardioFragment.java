/*
 * Shows a live cardio trace and heart rate when the paired tracker supports it, otherwise a
 * placeholder layout. onResume registers a receiver for the two live cardio broadcasts and, only
 * when the cardio layout was built, starts ECG streaming; onPause unregisters the receiver and
 * stops streaming. Incoming sample bytes go through addData into the shared data list, and rate
 * updates go through setRate into the rate field. Both paths end in showData, which rebuilds the
 * whole chart from the list, and the rate field also sets how many samples the list keeps.
 */
package com.mivivio.spcfit.controller.main.today;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

public class TodayCardioFragment extends Fragment{

    @Inject
    DataManager dataManager;

    private ImageButton photoIB;
    private TextView rateTV;
    private LineChart chart;

    /**
     * Last heart rate received; addData reads it to size the sample window.
     */
    private int rate;
    /**
     * Unsigned sample values, oldest first; stays null when the placeholder layout is used, which
     * the receiver checks.
     */
    private ArrayList<Integer> data;

    public static TodayCardioFragment newInstance() {
        return new TodayCardioFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App)getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        getActivity().supportInvalidateOptionsMenu();
        // Only tracker model 9604 provides live cardio data
        if(dataManager.getActivityTracker() != null && dataManager.getActivityTracker().getModel() == 9604){
            view = inflater.inflate(R.layout.fragment_today_cardio, container, false);

            TextView dateTV = (TextView)view.findViewById(R.id.dateTV);
            dateTV.setText(Utils.dateToString(Calendar.getInstance(), getResources().getString(R.string.date_format_spoken)));
            photoIB = (ImageButton)view.findViewById(R.id.photoIB);
            rateTV = (TextView)view.findViewById(R.id.rateTV);
            chart = (LineChart) view.findViewById(R.id.barChart);
            chart.setTouchEnabled(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setPinchZoom(false);
            chart.setNoDataText("");
            chart.setScaleEnabled(false);
            chart.setHighlightEnabled(false);
            chart.setHighlightIndicatorEnabled(false);
            chart.setDescription("");
            chart.setDrawGridBackground(false);

            Legend legend = chart.getLegend();
            legend.setEnabled(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawLabels(false);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawLabels(false);
            leftAxis.setStartAtZero(true);
            // A fixed 0 to 255 axis matches the range of samples after addData masks each byte.
            leftAxis.setAxisMaxValue(255);
            leftAxis.setAxisMinValue(0);
            leftAxis.setStartAtZero(false);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setStartAtZero(true);


            data = new ArrayList<>();
            // Starts the display at 0 and gives addData its 180-sample minimum window until a real
            // rate arrives.
            setRate(0);

        }
        else {
            view = inflater.inflate(R.layout.fragment_today_no_cardio, container, false);
        }

        return view;
    }

    private void setRate(int rate){
        rateTV.setText(Integer.toString(rate));
        this.rate = rate;
    }

    private void addData(byte[] newData){
        // Keep a sliding window of samples, at least 180 or three times the rate
        for(byte b: newData )
            data.add(b & 0xFF);
        int window = Math.max(180, rate * 3);
        if(data.size() > window)
            data.subList(0, data.size() - window).clear();

        showData();
    }

    private void showData(){
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for(int i=0; i < data.size(); i++){
            // Each sample's x position is its index in the window, so the trace scrolls left as
            // old samples are trimmed.
            yVals.add(new Entry(data.get(i), i));
            xVals.add(Integer.toString(i));
        }

        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setColor(getResources().getColor(R.color.primary));
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setLineWidth(3);

        // A fresh LineData replaces the chart's data on every call.
        LineData data = new LineData(xVals, set1);
        chart.setData(data);
        chart.invalidate();
    }








    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts from senders holding App.BROADCAST_PERMISSION reach the receiver, and
        // with a null handler onReceive runs on the main thread, so it can touch views directly.
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);
        // photoIB is set only in the cardio layout, so its presence is the test for starting ECG
        // streaming.
        if(photoIB != null) {
            photoIB.setImageDrawable(dataManager.getPhoto());
            dataManager.startECG();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        dataManager.stopECG();
    }




    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            // Ignores broadcasts once the fragment is detached, or when the placeholder layout
            // left the views and list unset.
            if(!isAdded() || rateTV == null || data == null || extras == null)
                return;
            if(DataManager.LIVE_CARDIO_DATA.equals(action)){
                Object ecgData = extras.getSerializable("data");
                if(ecgData instanceof byte[])
                    addData((byte[])ecgData);
            }
            else if(DataManager.LIVE_CARDIO_RATE.equals(action)){
                Object heartRate = extras.getSerializable("rate");
                // Negative or non-Integer rates are skipped; a new rate redraws at once, but the
                // window is only trimmed to it on the next addData call.
                if(heartRate instanceof Integer && (Integer)heartRate >= 0) {
                    setRate((Integer)heartRate);
                    showData();
                }
            }
            
        }
    };

    private static IntentFilter receiverIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.LIVE_CARDIO_DATA);
        intentFilter.addAction(DataManager.LIVE_CARDIO_RATE);
        return intentFilter;
    }

}
