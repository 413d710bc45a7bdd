/*
 * Shows sleep history as a stacked bar chart of awake, light and deep minutes for one day (hour
 * labels 0 to 23), week, month or year, with summary text fields beside it. Four toggle buttons
 * inside a RadioGroup pick the period. The group's listener fetches today's period from the
 * injected DataManager and passes it to the matching show method, which also rebinds the before
 * and after buttons to step one period back or forward. Each show method stores its summary
 * figures in the Aux fields and its date in showingDate. Tapping a bar swaps in that bar's
 * figures, and clearing the selection restores the stored ones. While resumed, a broadcast
 * receiver reloads the shown period when new sleep data for a date inside it arrives.
 */
package com.mivivio.spcfit.controller.main.historic;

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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.collection.SleepQualityDayCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDayCollectionCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Implements the chart listener so that taps on bars reach onValueSelected and onNothingSelected.
 */
public class HistoricNightActivityFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Set by App.inject in onCreate through the inject adapter, which assigns this field directly.
     * It stays null until then.
     */
    @Inject
    DataManager dataManager;

    private TextView dateTV, awakeTV, lightTV, deepTV, durationTV, qualityPercentageTV;
    private TextView noDataTV;
    private RadioGroup toggleButtonGroup;
    private ToggleButton dayB, weekB, monthB, yearB;
    private ImageButton beforeB, afterB, photoIB;

    //GRAFICAS
    private BarChart chart;

    public static HistoricNightActivityFragment newInstance() {
        return new HistoricNightActivityFragment();
    }

    /**
     * Summary of the period on screen: minutes per stage, total minutes and a quality percentage.
     * The day view stores totals and the other views store averages. setTotalData writes these
     * back whenever no bar is selected.
     */
    private int awakeAux, lightAux, deepAux;
    private long durationAux;
    private double qualityPercentageAux;
    /**
     * The day the current view was loaded for, or the start date for week, month and year views.
     * The receiver compares new data against it and reloads the period through it.
     */
    private Calendar showingDate;

    public HistoricNightActivityFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection has to happen here, before onCreateView, because view setup loads data through
        // dataManager straight away.
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).inject(this);
    }

    /**
     * Inflates the layout, wires the period buttons, configures the chart once, and finally
     * triggers the first load of today's detail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_historic_night_activity, container, false);

        beforeB = (ImageButton) view.findViewById(R.id.beforeB);
        afterB = (ImageButton) view.findViewById(R.id.afterB);
        dateTV = (TextView) view.findViewById(R.id.dateTV);
        photoIB = (ImageButton) view.findViewById(R.id.photoIB);

        RadioGroup toggleGroup = (RadioGroup) view.findViewById(R.id.toggleGroup);
        // The children are ToggleButtons, not RadioButtons, so RadioGroup.check does not change
        // their state by itself. This listener sets each child's checked state against the id and
        // loads the chosen period for today. On clearCheck it receives -1, which unchecks every
        // button and loads nothing.
        toggleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
                    view.setChecked(view.getId() == i);
                    // The active button is made unclickable, so tapping it again cannot toggle it
                    // off or reload it. The others stay clickable so the user can switch.
                    view.setClickable(view.getId() != i);

                    if (view.getId() == i) {
                        switch (view.getId()) {
                            case R.id.dayB: {
                                showSleepQualityData(dataManager.getSleepQualityDetailData(Utils.getTodayCalendar()));
                                break;
                            }
                            case R.id.weekB: {
                                showSleepQualityWeekData(dataManager.getSleepQualityWeekData(Utils.getTodayCalendar()));
                                break;
                            }
                            case R.id.monthB: {
                                showSleepQualityMonthData(dataManager.getSleepQualityMonthData(Utils.getTodayCalendar()));
                                break;
                            }
                            case R.id.yearB: {
                                showSleepQualityYearData(dataManager.getSleepQualityYearData(Utils.getTodayCalendar()));
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Every button click is routed through group.check(id), which fires the listener above;
        // that listener does all the loading and state updates. The clicked button's parent must
        // be the RadioGroup.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton aux = (ToggleButton) view;
                ((RadioGroup) aux.getParent()).check(aux.getId());
            }
        };
        dayB = (ToggleButton) view.findViewById(R.id.dayB);
        weekB = (ToggleButton) view.findViewById(R.id.weekB);
        monthB = (ToggleButton) view.findViewById(R.id.monthB);
        yearB = (ToggleButton) view.findViewById(R.id.yearB);
        // Kept so onResume can find the checked button and reload its period.
        toggleButtonGroup = (RadioGroup) dayB.getParent();

        dayB.setOnClickListener(toggle);
        weekB.setOnClickListener(toggle);
        monthB.setOnClickListener(toggle);
        yearB.setOnClickListener(toggle);

        chart = (BarChart) view.findViewById(R.id.barChart);

        chart.setOnChartValueSelectedListener(this);
        chart.setTouchEnabled(true); // Allow interaction with the chart

        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);

        // The chart's own empty text is blanked; noDataTV, toggled in each show method, shows the
        // no-data message instead.
        chart.setNoDataText("");
        // Scaling and zoom are off, so the whole period always fits in view.
        chart.setScaleEnabled(false);

        // Highlighting must be on for the three-segment highlight built in onValueSelected to be
        // drawn.
        chart.setHighlightEnabled(true);
        chart.setHighlightIndicatorEnabled(true);
        chart.setDrawHighlightArrow(false);

        chart.setDrawBarShadow(false);
        chart.setDrawValuesForWholeStack(false);

        chart.setDescription("");
        chart.setMaxVisibleValueCount(23);
        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        // The left axis is hidden but still scales the bars and holds the average limit line. Each
        // show method changes its maximum and its limit lines.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        // The average line is drawn over the bars rather than behind them.
        leftAxis.setDrawLimitLinesBehindData(false);

        // The right axis gets the same maximum as the left in every show method, so the two scales
        // stay in step.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        awakeTV = (TextView) view.findViewById(R.id.awakeTV);
        lightTV = (TextView) view.findViewById(R.id.lightTV);
        deepTV = (TextView) view.findViewById(R.id.deepTV);
        durationTV = (TextView) view.findViewById(R.id.durationTV);
        qualityPercentageTV = (TextView) view.findViewById(R.id.qualityPercentageTV);

        noDataTV = (TextView) view.findViewById(R.id.noDataTV);

        // callOnClick runs only the click listener, not the button's own toggle. So this calls
        // group.check(dayB), which loads today's detail and calls dismissLoading before the view
        // is returned.
        dayB.callOnClick();
        dayB.setChecked(true);

        return view;
    }

    /**
     * Renders one day. It resets the highlight and header, rebinds the arrows to this day,
     * rebuilds the chart, then stores totals and shows them. The hosting activity must be a
     * MainActivity because of the cast at the end.
     */
    private void showSleepQualityData(final SleepQualityDetailCollection sleepQualityDetailCollection) {
        // Clears any highlight first, since its x-index refers to the data being replaced.
        chart.highlightValues(null);

        showingDate = sleepQualityDetailCollection.getDate();
        dateTV.setText(Utils.dateToString(showingDate, getResources().getString(R.string.date_format)));

        // The listeners capture this collection, so each tap steps one day from the day on screen.
        // The tap re-enters this method with the new data, which rebinds the listeners again.
        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepQualityData(dataManager.getSleepQualityDetailData(Utils.addDays(sleepQualityDetailCollection.getDate(), -1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepQualityData(dataManager.getSleepQualityDetailData(Utils.addDays(sleepQualityDetailCollection.getDate(), +1)));
            }
        });

        // Forward stays blocked while the current moment is earlier than the shown date plus one
        // day. For example, when today is shown, tomorrow is still ahead, so forward is disabled.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(sleepQualityDetailCollection.getDate(), +1).getTimeInMillis()) {
            afterB.setClickable(false);
        } else {
            afterB.setClickable(true);
        }

        // Gráfica
        ArrayList<SleepQualityDay> sleepQualityDataDetails = sleepQualityDetailCollection.getFilledDataArray();
        // Average duration in minutes, the same unit as the stacked segments. An average of 450
        // puts the dashed line at 450 on the left axis, and its label reads the same value as
        // hours.
        int limit = sleepQualityDetailCollection.getDurationAverage();
        LimitLine ll1 = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Utils.getHourStringFromMinutes(limit));

        ll1.setLineWidth(0.3f);
        ll1.setLineColor(getResources().getColor(R.color.darkGrey));
        ll1.enableDashedLine(10f, 1f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        ll1.setTextSize(10f);
        ll1.setTextColor(getResources().getColor(R.color.darkGrey));
        // Old lines are removed first, or every reload would stack another average line. The new
        // line is added back only when there is data.
        chart.getAxisLeft().removeAllLimitLines();

        ArrayList<String> xVals = new ArrayList();
        // Builds 24 labels, "0" to "23", one per x-index.
        for (int i = 0; i < 24; i++) {
            xVals.add(Integer.toString(i));
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        // Each bar stacks awake, light and deep in that order, matching the colour array below.
        // The SleepQualityDay is attached so that onValueSelected can read it back.
        for (int i = 0; i < sleepQualityDataDetails.size(); i++) {
            BarEntry barEntry = new BarEntry(
                    new float[]{sleepQualityDataDetails.get(i).getAwake(), sleepQualityDataDetails.get(i).getLight(), sleepQualityDataDetails.get(i).getDeep()},
                    i);
            barEntry.setData(sleepQualityDataDetails.get(i));
            yVals1.add(barEntry);
        }

        // With zero total duration, both axes are pinned to a maximum of 1 so the empty chart
        // keeps a fixed scale and has no average line. Otherwise the axes auto-scale again and the
        // line is shown.
        if (sleepQualityDetailCollection.getDurationTotal() == 0) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(ll1);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setDrawValues(false);
        set1.setColors(new int[]{getResources().getColor(R.color.awake), getResources().getColor(R.color.light), getResources().getColor(R.color.deep)});
        // The stack labels follow the same awake, light, deep order as the values and colours.
        set1.setStackLabels(new String[]{"awake", "light", "deep"});

        BarData data = new BarData(xVals, set1);
        chart.getXAxis().setSpaceBetweenLabels(2);

        chart.setData(data);
        chart.getLegend().setEnabled(false);
        // Redraws with the new data set and limit lines.
        chart.invalidate();

        // The day view's summary uses totals for the day.
        awakeAux = sleepQualityDetailCollection.getAwakeTotal();
        lightAux = sleepQualityDetailCollection.getLightTotal();
        deepAux = sleepQualityDetailCollection.getDeepTotal();
        durationAux = sleepQualityDetailCollection.getDurationTotal();
        qualityPercentageAux = Utils.getQualityPercentage(sleepQualityDetailCollection.getDeepTotal(), sleepQualityDetailCollection.getLightTotal(), sleepQualityDetailCollection.getAwakeTotal());

        // Must come after the Aux fields are set, since it only reads them.
        setTotalData();

        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Same flow as showSleepQualityData, but covering a week. Labels come from the week string
     * array, and the summary holds per-day averages, not totals.
     */
    private void showSleepQualityWeekData(final SleepQualityDayCollection sleepQualityDayCollection) {
        chart.highlightValues(null);

        // The start date is kept, so the receiver reloads the same week by fetching with it.
        showingDate = sleepQualityDayCollection.getStartDate();
        dateTV.setText(Utils.dateToString(sleepQualityDayCollection.getStartDate()) + " / " + Utils.dateToString(sleepQualityDayCollection.getEndDate()));

        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back fetches the week containing the day before the start date. Forward fetches
                // the one containing the day after the end date.
                showSleepQualityWeekData(dataManager.getSleepQualityWeekData(Utils.addDays(sleepQualityDayCollection.getStartDate(), -1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepQualityWeekData(dataManager.getSleepQualityWeekData(Utils.addDays(sleepQualityDayCollection.getEndDate(), 1)));
            }
        });

        // Forward stays disabled while today is earlier than Utils.getMonday of the day after the
        // end date.
        if (Utils.getTodayCalendar().getTimeInMillis() < Utils.getMonday(Utils.addDays(sleepQualityDayCollection.getEndDate(), 1)).getTimeInMillis()) {
            afterB.setClickable(false);
        } else {
            afterB.setClickable(true);
        }

        // Gráfica
        ArrayList<SleepQualityDay> sleepQualityDataDetails = sleepQualityDayCollection.getFilledDataArray();
        int limit = sleepQualityDayCollection.getDurationAverage();
        LimitLine ll1 = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Utils.getHourStringFromMinutes(limit));

        ll1.setLineWidth(0.3f);
        ll1.setLineColor(getResources().getColor(R.color.darkGrey));
        ll1.enableDashedLine(10f, 1f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        ll1.setTextSize(10f);
        ll1.setTextColor(getResources().getColor(R.color.darkGrey));
        chart.getAxisLeft().removeAllLimitLines();

        // Each entry of the week string array labels one x-index, in order.
        String[] week = getResources().getStringArray(R.array.week);
        ArrayList<String> xVals = new ArrayList();
        Collections.addAll(xVals, week);

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < sleepQualityDataDetails.size(); i++) {
            BarEntry barEntry = new BarEntry(
                    new float[]{sleepQualityDataDetails.get(i).getAwake(), sleepQualityDataDetails.get(i).getLight(), sleepQualityDataDetails.get(i).getDeep()},
                    i);
            barEntry.setData(sleepQualityDataDetails.get(i));
            yVals1.add(barEntry);
        }

        if (sleepQualityDayCollection.getDurationTotal() == 0) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(ll1);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setDrawValues(false);
        set1.setColors(new int[]{getResources().getColor(R.color.awake), getResources().getColor(R.color.light), getResources().getColor(R.color.deep)});
        set1.setStackLabels(new String[]{"awake", "light", "deep"});

        BarData data = new BarData(xVals, set1);
        chart.getXAxis().setSpaceBetweenLabels(2);

        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        // Averages, unlike the day view, so the summary reads as a typical day of the week.
        awakeAux = sleepQualityDayCollection.getAwakeAverage();
        lightAux = sleepQualityDayCollection.getLightAverage();
        deepAux = sleepQualityDayCollection.getDeepAverage();
        durationAux = sleepQualityDayCollection.getDurationAverage();
        qualityPercentageAux = Utils.getQualityPercentage(sleepQualityDayCollection.getDeepAverage(), sleepQualityDayCollection.getLightAverage(), sleepQualityDayCollection.getAwakeAverage());

        setTotalData();

        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Same flow for a month, with the header showing the month name and year. Bars are labelled by
     * day number.
     */
    private void showSleepQualityMonthData(final SleepQualityDayCollection sleepQualityDayCollection) {
        chart.highlightValues(null);

        showingDate = sleepQualityDayCollection.getStartDate();
        dateTV.setText(Utils.dateToString(showingDate, "MMMM yyyy"));

        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes the day before the start date. Forward passes the first day of the
                // month holding the day after the end date.
                showSleepQualityMonthData(dataManager.getSleepQualityMonthData(Utils.addDays(sleepQualityDayCollection.getStartDate(), -1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepQualityMonthData(dataManager.getSleepQualityMonthData(Utils.getMonthFirstDay(Utils.addDays(sleepQualityDayCollection.getEndDate(), 1))));
            }
        });

        // Forward is disabled until today reaches the first day of the month after the end date.
        if (Utils.getTodayCalendar().getTimeInMillis() < Utils.getMonthFirstDay(Utils.addDays(sleepQualityDayCollection.getEndDate(), +1)).getTimeInMillis()) {
            afterB.setClickable(false);
        } else {
            afterB.setClickable(true);
        }

        // Gráfica
        ArrayList<SleepQualityDay> sleepQualityDayArray = sleepQualityDayCollection.getFilledDataArray();
        int limit = sleepQualityDayCollection.getDurationAverage();
        LimitLine ll1 = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Utils.getHourStringFromMinutes(limit));

        ll1.setLineWidth(0.3f);
        ll1.setLineColor(getResources().getColor(R.color.darkGrey));
        ll1.enableDashedLine(10f, 1f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        ll1.setTextSize(10f);
        ll1.setTextColor(getResources().getColor(R.color.darkGrey));
        chart.getAxisLeft().removeAllLimitLines();

        ArrayList<String> xVals = new ArrayList();
        // Labels run from 1 to the entry count, so index i is labelled i + 1. A 30-entry array
        // gives "1" to "30".
        for (int i = 1; i <= sleepQualityDayArray.size(); i++) {
            xVals.add(Integer.toString(i));
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < sleepQualityDayArray.size(); i++) {
            BarEntry barEntry = new BarEntry(
                    new float[]{sleepQualityDayArray.get(i).getAwake(), sleepQualityDayArray.get(i).getLight(), sleepQualityDayArray.get(i).getDeep()},
                    i);
            barEntry.setData(sleepQualityDayArray.get(i));
            yVals1.add(barEntry);
        }

        if (sleepQualityDayCollection.getDurationTotal() == 0) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(ll1);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setDrawValues(false);
        set1.setColors(new int[]{getResources().getColor(R.color.awake), getResources().getColor(R.color.light), getResources().getColor(R.color.deep)});
        set1.setStackLabels(new String[]{"awake", "light", "deep"});

        BarData data = new BarData(xVals, set1);
        chart.getXAxis().setSpaceBetweenLabels(2);

        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        // Per-day averages over the month feed the summary.
        awakeAux = sleepQualityDayCollection.getAwakeAverage();
        lightAux = sleepQualityDayCollection.getLightAverage();
        deepAux = sleepQualityDayCollection.getDeepAverage();
        durationAux = sleepQualityDayCollection.getDurationAverage();
        qualityPercentageAux = Utils.getQualityPercentage(sleepQualityDayCollection.getDeepAverage(), sleepQualityDayCollection.getLightAverage(), sleepQualityDayCollection.getAwakeAverage());

        setTotalData();

        ((MainActivity)getActivity()).dismissLoading();

    }

    /**
     * Same flow for a year. Each bar is one collection of days, its segments are that collection's
     * totals, and the summary uses averages.
     */
    private void showSleepQualityYearData(final SleepQualityDayCollectionCollection sleepQualityDayCollectionCollection) {
        chart.highlightValues(null);

        showingDate = sleepQualityDayCollectionCollection.getStartDate();
        dateTV.setText(Utils.dateToString(sleepQualityDayCollectionCollection.getStartDate(), "yyyy"));

        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepQualityYearData(dataManager.getSleepQualityYearData(Utils.addDays(sleepQualityDayCollectionCollection.getStartDate(), -1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepQualityYearData(dataManager.getSleepQualityYearData(Utils.addDays(sleepQualityDayCollectionCollection.getEndDate(), 1)));
            }
        });

        // Compares against the current moment, not today's calendar, like the day view.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(sleepQualityDayCollectionCollection.getEndDate(), 1).getTimeInMillis()) {
            afterB.setClickable(false);
        } else {
            afterB.setClickable(true);
        }

        // Gráfica
        ArrayList<SleepQualityDayCollection> sleepQualityDayCollectionArray = sleepQualityDayCollectionCollection.getFilledDataArray();
        int limit = sleepQualityDayCollectionCollection.getDurationAverage();
        LimitLine ll1 = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Utils.getHourStringFromMinutes(limit));

        ll1.setLineWidth(0.3f);
        ll1.setLineColor(getResources().getColor(R.color.darkGrey));
        ll1.enableDashedLine(10f, 1f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        ll1.setTextSize(10f);
        ll1.setTextColor(getResources().getColor(R.color.darkGrey));
        chart.getAxisLeft().removeAllLimitLines();

        // Each entry of the year string array labels one x-index.
        String[] year = getResources().getStringArray(R.array.year);
        ArrayList<String> xVals = new ArrayList();
        Collections.addAll(xVals, year);

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < sleepQualityDayCollectionArray.size(); i++) {
            BarEntry barEntry = new BarEntry(
                    new float[]{sleepQualityDayCollectionArray.get(i).getAwakeTotal(), sleepQualityDayCollectionArray.get(i).getLightTotal(), sleepQualityDayCollectionArray.get(i).getDeepTotal()},
                    i);
            // Each bar's totals are wrapped in a SleepQualityDay, dated at its start date, because
            // onValueSelected casts every entry's data to that type.
            barEntry.setData(new SleepQualityDay(sleepQualityDayCollectionArray.get(i).getStartDate(), null, sleepQualityDayCollectionArray.get(i).getAwakeTotal(), sleepQualityDayCollectionArray.get(i).getLightTotal(), sleepQualityDayCollectionArray.get(i).getDeepTotal(), false, false));
            yVals1.add(barEntry);
        }

        // Checks the year's total duration, so one month with data is enough to show the chart and
        // the average line.
        if (sleepQualityDayCollectionCollection.getDurationTotal() == 0) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(ll1);
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setDrawValues(false);
        set1.setColors(new int[]{getResources().getColor(R.color.awake), getResources().getColor(R.color.light), getResources().getColor(R.color.deep)});
        set1.setStackLabels(new String[]{"awake", "light", "deep"});

        BarData data = new BarData(xVals, set1);
        chart.getXAxis().setSpaceBetweenLabels(2);

        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        awakeAux = sleepQualityDayCollectionCollection.getAwakeAverage();
        lightAux = sleepQualityDayCollectionCollection.getLightAverage();
        deepAux = sleepQualityDayCollectionCollection.getDeepAverage();
        durationAux = sleepQualityDayCollectionCollection.getDurationAverage();
        qualityPercentageAux = Utils.getQualityPercentage(sleepQualityDayCollectionCollection.getDeepAverage(), sleepQualityDayCollectionCollection.getLightAverage(), sleepQualityDayCollectionCollection.getAwakeAverage());

        setTotalData();

        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Shows an explicit breakdown. onValueSelected uses it for the selected bar, leaving the Aux
     * fields untouched.
     */
    private void setData(int awake, int light, int deep, long duration, double qualityPercentage) {
        awakeTV.setText(Utils.getHourStringFromMinutes(awake));
        lightTV.setText(Utils.getHourStringFromMinutes(light));
        deepTV.setText(Utils.getHourStringFromMinutes(deep));
        durationTV.setText(Utils.getHourStringFromMinutes(duration));
        // Formats the percentage with two decimals.
        qualityPercentageTV.setText(Utils.getFormatedNumber(qualityPercentage, 2));
    }

    /**
     * Restores the stored period summary written by the last show method.
     */
    private void setTotalData() {
        awakeTV.setText(Utils.getHourStringFromMinutes(awakeAux));
        lightTV.setText(Utils.getHourStringFromMinutes(lightAux));
        deepTV.setText(Utils.getHourStringFromMinutes(deepAux));
        durationTV.setText(Utils.getHourStringFromMinutes(durationAux));
        qualityPercentageTV.setText(Utils.getFormatedNumber(qualityPercentageAux, 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts from senders holding App.BROADCAST_PERMISSION are delivered. This
        // registration is paired with the unregister call in onPause.
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);

        // The photo is refreshed on every resume.
        photoIB.setImageDrawable(dataManager.getPhoto());

        // The check is cleared first, as the group ignores a check of the id it already holds.
        for (int i = 0; i < toggleButtonGroup.getChildCount(); i++) {
            // Only the checked button is replayed. Its click runs the shared listener, which
            // reloads that mode's period for today rather than the one at showingDate.
            ToggleButton tb = (ToggleButton) toggleButtonGroup.getChildAt(i);
            if (tb.isChecked()) {
                toggleButtonGroup.clearCheck();
                tb.callOnClick();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; Android throws if the receiver is not
        // registered.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Refreshes the chart when the DataManager announces new sleep data. It reloads only the
     * active mode, and only if the broadcast's date falls in the period on screen.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (DataManager.NEW_SLEEP_QUALITY_DATA.equals(action)) {
                // The intent must carry a Calendar extra under "date".
                Calendar date = (Calendar) intent.getExtras().getSerializable("date");

                if (dayB.isChecked()) {
                    // Utils.isOnDate compares the new date and showingDate at the field matching
                    // the active mode: day of year, week, month or year.
                    if (Utils.isOnDate(Calendar.DAY_OF_YEAR, date, showingDate)) {
                        showSleepQualityData(dataManager.getSleepQualityDetailData(showingDate));
                    }
                } else if (weekB.isChecked()) {
                    if (Utils.isOnDate(Calendar.WEEK_OF_YEAR, date, showingDate)) {
                        showSleepQualityWeekData(dataManager.getSleepQualityWeekData(showingDate));
                    }
                } else if (monthB.isChecked()) {
                    if (Utils.isOnDate(Calendar.MONTH, date, showingDate)) {
                        showSleepQualityMonthData(dataManager.getSleepQualityMonthData(showingDate));
                    }
                } else if (yearB.isChecked()) {
                    if (Utils.isOnDate(Calendar.YEAR, date, showingDate)) {
                        showSleepQualityYearData(dataManager.getSleepQualityYearData(showingDate));
                    }
                }
            }
        }
    };

    /**
     * Matches only the new sleep quality data action.
     */
    private static IntentFilter receiverIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.NEW_SLEEP_QUALITY_DATA);
        return intentFilter;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Drops the library's single-segment highlight before a whole-bar highlight is set.
        chart.highlightValues(null);
        // Every entry's data is a SleepQualityDay, including the wrappers built in the year view.
        SleepQualityDay sleepQualityDay = (SleepQualityDay) e.getData();
        // Bars with zero duration are not highlighted; the period summary is shown instead.
        if (sleepQualityDay.getDuration() != 0) {
            // One highlight per stack index (0 awake, 1 light, 2 deep) highlights the whole bar,
            // not just the tapped segment.
            Highlight h1 = new Highlight(e.getXIndex(), dataSetIndex, 0);
            Highlight h2 = new Highlight(e.getXIndex(), dataSetIndex, 1);
            Highlight h3 = new Highlight(e.getXIndex(), dataSetIndex, 2);
            chart.highlightValues(new Highlight[]{h1, h2, h3});
            // The quality percentage is recomputed from this bar's own deep, light and awake
            // minutes.
            setData(sleepQualityDay.getAwake(), sleepQualityDay.getLight(), sleepQualityDay.getDeep(),
                    sleepQualityDay.getDuration(), Utils.getQualityPercentage(sleepQualityDay.getDeep(), sleepQualityDay.getLight(), sleepQualityDay.getAwake()));
        } else {
            setTotalData();
        }
    }

    @Override
    public void onNothingSelected() {
        // Clearing the selection restores the period summary.
        setTotalData();
    }
}
