/*
 * Shows today's sleep as a line chart of quality per time slot, with totals for awake, light and
 * deep time, duration, a quality percentage and the sleep span. showTodayData fetches today's
 * SleepQualityDetailCollection from DataManager and walks a fixed time grid from the first sample
 * to the last. Along the way it builds one label per slot and one LineDataSet per inner list, then
 * stores the totals in the *Aux fields and prints them with setTotalData. Selecting a chart point
 * shows that slot's values through setData, and clearing the selection restores the totals. The
 * receiver is registered in onResume and unregistered in onPause, and it reruns showTodayData when
 * new sleep data dated today or yesterday arrives. showTodayData uses the views found in
 * onCreateView, so it must not run before them.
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDetail;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

public class TodayNightActivityFragment extends Fragment implements OnChartValueSelectedListener
{
    /**
     * Injected in onCreate through App.inject; read by showTodayData and onResume.
     */
    @Inject DataManager dataManager;

    private TextView deepTV;
    private TextView lightTV;
    private TextView awakeTV;
    private TextView durationTV;
    private TextView qualityPercentageTV;
    private TextView timeTV;
    private TextView noDataTV;
    private ImageButton photoIB;

    private LineChart chart;

    /**
     * These fields hold the last computed totals, so setTotalData can put them back after a single
     * point's values were shown.
     */
    private int deepAux;
    private int lightAux;
    private int awakeAux;
    private long durationAux;
    private double qualityPercentageAux;
    private String timeAux;

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch the views
     * directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (DataManager.NEW_SLEEP_QUALITY_DATA.equals(action))
            {
                // The "date" extra must be a Calendar. Data dated yesterday also refreshes the
                // screen, because adding one day to it gives today.
                Calendar date = (Calendar) intent.getExtras().getSerializable("date");

                if(Utils.isToday(date) || Utils.isToday(Utils.addDays(date, 1)))
                    showTodayData();
            }
        }
    };

    public static TodayNightActivityFragment newInstance()
    {
        return new TodayNightActivityFragment();
    }

    public TodayNightActivityFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ((App)getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_today_night_activity, container, false);

        TextView dateTV = (TextView)rootView.findViewById(R.id.dateTV);
        // The date label uses the current time when the view is created and is not updated
        // afterwards.
        dateTV.setText(Utils.dateToString(Calendar.getInstance(),
                getResources().getString(R.string.date_format_spoken)));

        awakeTV = (TextView)rootView.findViewById(R.id.awakeTV);
        lightTV = (TextView)rootView.findViewById(R.id.lightTV);
        deepTV = (TextView)rootView.findViewById(R.id.deepTV);
        durationTV = (TextView)rootView.findViewById(R.id.durationTV);
        timeTV = (TextView)rootView.findViewById(R.id.timeTV);
        qualityPercentageTV = (TextView)rootView.findViewById(R.id.qualityPercentageTV);

        noDataTV = (TextView)rootView.findViewById(R.id.noDataTV);

        photoIB = (ImageButton)rootView.findViewById(R.id.photoIB);

        chart = (LineChart) rootView.findViewById(R.id.barChart);
        // Selection events go to onValueSelected and onNothingSelected below.
        chart.setOnChartValueSelectedListener(this);
        chart.setTouchEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setNoDataText("");
        chart.setScaleEnabled(false);
        chart.setHighlightEnabled(true);
        chart.setHighlightIndicatorEnabled(true);
        chart.setDescription("");
        chart.setMaxVisibleValueCount(23);
        chart.setDrawGridBackground(false);
        // An axis top of 12 sits above the cap of 11 that showTodayData applies to every plotted
        // quality.
        chart.getAxisLeft().setAxisMaxValue(12);
        chart.getAxisRight().setAxisMaxValue(12);
        chart.getAxisLeft().setAxisMinValue(-1);
        chart.getAxisRight().setAxisMinValue(-1);
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisRight().setStartAtZero(false);

        // Grid lines, axis lines and labels are hidden on all three axes, so only the curves are
        // drawn.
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

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setStartAtZero(true);

        return rootView;
    }

    private void showTodayData()
    {
        SleepQualityDetailCollection  sleepQualityDetailCollection;

        // Each inner list from getTodaySleepQuality becomes its own data set, so a break between
        // lists appears as a break in the line.
        sleepQualityDetailCollection = dataManager.getSleepQualityDetailData(Utils.getTodayCalendar());
        ArrayList<ArrayList<SleepQualityDetail>> sleepQualityDetailArrayListArrayList = sleepQualityDetailCollection.getTodaySleepQuality();

        // An empty collection takes the else branch, which zeroes the totals and shows noDataTV.
        if(sleepQualityDetailCollection.getCollection().size() != 0)
        {
            Calendar startDate = sleepQualityDetailCollection.getCollection().get(0).getDate();
            Calendar endDate = (Calendar) sleepQualityDetailCollection.getCollection().get(
                    sleepQualityDetailCollection.getCollection().size() - 1).getDate().clone();

            // day, hour and min form the cursor that walks the grid, starting at the first sample.
            int day = startDate.get(Calendar.DAY_OF_YEAR);
            int hour = startDate.get(Calendar.HOUR_OF_DAY);
            int min = startDate.get(Calendar.MINUTE);

            boolean end = false;

            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<LineDataSet> dataSets = new ArrayList<>();

            int indexGeneral = 0;
            int indexA = 0;
            int indexB = 0;
            int quality;

            // Stops when the cursor lands exactly on endDate's day, hour and minute, so every
            // sample is expected to sit on this grid, or when every list is used, as with a
            // single sample.
            while(!end && indexA < sleepQualityDetailArrayListArrayList.size())
            {
                // Labels are not zero-padded; for example, 1 hour and 5 minutes gives "1:5", and a
                // slot at 23:00 gives "23:0".
                labels.add(Integer.toString(hour) + ":" + Integer.toString(min));

                // When the current sample falls on the cursor's slot, it becomes an entry at x =
                // indexGeneral. A slot with no sample gets only its label.
                if(sleepQualityDetailArrayListArrayList.get(indexA).get(indexB).getDate().get(Calendar.DAY_OF_YEAR) == day
                        && sleepQualityDetailArrayListArrayList.get(indexA).get(indexB).getDate().get(Calendar.HOUR_OF_DAY) == hour
                        && sleepQualityDetailArrayListArrayList.get(indexA).get(indexB).getDate().get(Calendar.MINUTE) == min)
                {
                    // The cap keeps the point inside the axis range. The entry carries the
                    // SleepQualityDetail so onValueSelected can read it back.
                    quality = Math.min(11, sleepQualityDetailArrayListArrayList.get(indexA).get(indexB).getQuality());
                    Entry entry = new Entry(quality, indexGeneral);
                    entry.setData(sleepQualityDetailArrayListArrayList.get(indexA).get(indexB));
                    entries.add(entry);

                    indexB ++;
                }

                // indexGeneral counts slots, so after each pass it equals the number of labels
                // added so far and stays aligned with the x positions.
                indexGeneral++;

                // The grid steps 2 minutes, except 1 minute after :14, :29 and :44, and a rollover
                // from :59 to the next hour. From :00 this gives 0, 2, …, 14, 15, 17, …, 29, 30, …
                // That is 8 slots per quarter hour and 32 per hour; day advances after 23:59, from
                // the year's last day to 1.
                if(min == 59)
                {
                    if(hour != 23)
                        hour++;
                    else
                    {
                        hour = 0;
                        // The day wraps using startDate's year length; for example, in a 365-day
                        // year, 365 % 365 + 1 = 1.
                        day = day % startDate.getActualMaximum(Calendar.DAY_OF_YEAR) + 1;
                    }

                    min = 0;
                }
                else if(min == 14 || min == 29 || min == 44)
                    min++;
                else
                    min+=2;

                // Once the advanced cursor equals endDate, the sample at the current indices is
                // added at the next x index with its own label, without the match test above, and
                // the loop ends.
                if(endDate.get(Calendar.DAY_OF_YEAR) == day
                        && endDate.get(Calendar.HOUR_OF_DAY) == hour
                        && endDate.get(Calendar.MINUTE) == min)
                {
                    labels.add(Integer.toString(hour) + ":" + Integer.toString(min));

                    quality = Math.min(11, sleepQualityDetailArrayListArrayList.get(indexA).get(indexB).getQuality());
                    Entry entry = new Entry(quality, indexGeneral);
                    entry.setData(sleepQualityDetailArrayListArrayList.get(indexA).get(indexB));
                    entries.add(entry);

                    indexB ++;

                    end = true;
                }

                // When an inner list is used up, or the end is reached, its entries become one
                // data set, and a fresh entries list starts for the next list.
                if(indexB == sleepQualityDetailArrayListArrayList.get(indexA).size() || end)
                {
                    indexA ++;
                    indexB = 0;

                    // The label is empty because the legend is disabled below.
                    LineDataSet batchesDataSet = new LineDataSet(entries, "");

                    batchesDataSet.setColor(getResources().getColor(R.color.deep));
                    batchesDataSet.setDrawCubic(true);
                    batchesDataSet.setCubicIntensity(0.05f);
                    batchesDataSet.setDrawValues(false);
                    batchesDataSet.setDrawCircles(false);
                    batchesDataSet.setLineWidth(4f);

                    dataSets.add(batchesDataSet);

                    entries = new ArrayList<>();
                }
            }

            // All data sets share the one labels list, which supplies the x positions.
            LineData data = new LineData(labels, dataSets);

            chart.setData(data);
            chart.getLegend().setEnabled(false);

            noDataTV.setVisibility(View.GONE);

            chart.invalidate();

            awakeAux = sleepQualityDetailCollection.getAwakeTotal();
            lightAux = sleepQualityDetailCollection.getLightTotal();
            deepAux = sleepQualityDetailCollection.getDeepTotal();
            durationAux = sleepQualityDetailCollection.getDurationTotal();
            qualityPercentageAux = Utils.getQualityPercentage(sleepQualityDetailCollection.getDeepTotal(),
                    sleepQualityDetailCollection.getLightTotal(), sleepQualityDetailCollection.getAwakeTotal());
            // The shown span ends one minute after the last sample; for example, a last sample at
            // 06:44 gives "… - 06:45".
            endDate.add(Calendar.MINUTE, 1);
            timeAux = Utils.dateToString(startDate, "HH:mm") + " - " + Utils.dateToString(endDate, "HH:mm");

            setTotalData();
        }
        else
        {
            noDataTV.setVisibility(View.VISIBLE);

            awakeAux = 0;
            lightAux = 0;
            deepAux = 0;
            durationAux = 0;
            qualityPercentageAux = 0;
            timeAux = "";

            setTotalData();
        }
    }

    /**
     * Formats one slot's values the same way setTotalData formats the totals.
     */
    private void setData(int awake, int light, int deep, long duration, String time, double qualityPercentage)
    {
        awakeTV.setText(Utils.getHourStringFromMinutes(awake));
        lightTV.setText(Utils.getHourStringFromMinutes(light));
        deepTV.setText(Utils.getHourStringFromMinutes(deep));
        durationTV.setText(Utils.getHourStringFromMinutes(duration));
        qualityPercentageTV.setText(Utils.getFormatedNumber(qualityPercentage, 2));
        timeTV.setText(time);
    }

    private void setTotalData()
    {
        awakeTV.setText(Utils.getHourStringFromMinutes(awakeAux));
        lightTV.setText(Utils.getHourStringFromMinutes(lightAux));
        deepTV.setText(Utils.getHourStringFromMinutes(deepAux));
        durationTV.setText(Utils.getHourStringFromMinutes(durationAux));
        qualityPercentageTV.setText(Utils.getFormatedNumber(qualityPercentageAux, 2));
        timeTV.setText(timeAux);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only broadcasters holding App.BROADCAST_PERMISSION can reach the receiver. Every
        // registration here is paired with the unregister in onPause.
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);

        // Data is reloaded on every resume. MainActivity's dialog must be non-null, since it is
        // dismissed right after.
        showTodayData();
        ((MainActivity) getActivity()).dialog.dismiss();
        photoIB.setImageDrawable(dataManager.getPhoto());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        getActivity().unregisterReceiver(receiver);
    }

    private static IntentFilter receiverIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.NEW_SLEEP_QUALITY_DATA);
        return intentFilter;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
    {
        // A mismatch between the entry's and the highlight's x index clears the highlight and
        // falls back to the totals.
        if(e.getXIndex() == h.getXIndex())
        {
            SleepQualityDetail sleepQualityDetail = (SleepQualityDetail) e.getData();

            int deep = 0, light = 0, awake = 0;
            // The slot length matches the grid step: 1 minute for samples at :14, :29, :44 and
            // :59, and 2 minutes otherwise.
            int duration = (sleepQualityDetail.getDate().get(Calendar.MINUTE) == 14
                    || sleepQualityDetail.getDate().get(Calendar.MINUTE) == 29
                    || sleepQualityDetail.getDate().get(Calendar.MINUTE) == 44
                    || sleepQualityDetail.getDate().get(Calendar.MINUTE) == 59) ? 1 : 2;

            // A quality of 0–1 counts as deep, 2–9 as light, and 10 or more as awake.
            if(sleepQualityDetail.getQuality() <= 1)
                deep = duration;
            else if(sleepQualityDetail.getQuality() <= 9)
                light = duration;
            else
                awake = duration;

            // The percentage is 100 minus 10 times the quality, floored at 0; for example, quality
            // 3 gives 70 and quality 12 gives 0.
            int quality = Math.max(0, 100 - sleepQualityDetail.getQuality() * 10);

            setData(awake, light, deep, duration, Utils.dateToString(sleepQualityDetail.getDate(), "HH:mm"), quality);
        }
        else
        {
            chart.highlightValues(null);
            setTotalData();
        }
    }

    @Override
    public void onNothingSelected()
    {
        // Clearing the selection puts the stored totals back.
        setTotalData();
    }
}
