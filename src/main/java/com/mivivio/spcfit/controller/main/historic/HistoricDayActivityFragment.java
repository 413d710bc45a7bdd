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
import com.mivivio.spcfit.model.collection.ActivityDayCollection;
import com.mivivio.spcfit.model.collection.ActivityDayCollectionCollection;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.ActivityDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.inject.Inject;

/**
 * This fragment show steps activity related fragment.
 * Related Graphs:
 * Steps, Calories, Distance,
 */
public class HistoricDayActivityFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Filled by App.inject in onCreate and null before that, so no loading method may run earlier.
     */
    @Inject
    DataManager dataManager;

    private TextView calTV;
    private TextView stepsTV;
    private TextView kmTV;
    private ToggleButton dayB;
    private ToggleButton weekB;
    private ToggleButton monthB;
    private ToggleButton yearB;
    private BarChart chart;
    private ImageButton beforeB;
    private ImageButton afterB;
    private TextView dateTV;
    private ImageButton photoIB;
    /**
     * Start of the period on screen (the day itself in day view). The receiver compares incoming
     * dates against it, so every show method sets it.
     */
    private Calendar showingDate;
    private TextView noDataTV;

    /**
     * Totals of the period on screen. setTotalData redraws from these after a bar is deselected or
     * a zero bar is tapped; setData never changes them.
     */
    private double caloriesAux;
    private int stepsAux;
    private double distanceAux;

    /**
     * Group of ToggleButtons.
     */
    private RadioGroup toggleButtonGroup;

    /**
     * BroadCast receiver. If there is new activity data in the shown period, update the data.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Reloads only when the broadcast date falls in the same day, week, month or year as
        // showingDate under the checked toggle. It reloads that period, not today's, so the user
        // stays on the period being viewed.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DataManager.NEW_ACTIVITY_DATA.equals(action)) {
                // The intent must carry extras with a Calendar under "date".
                Calendar date = (Calendar) intent.getExtras().getSerializable("date");
                if (dayB.isChecked()) {
                    if (Utils.isOnDate(Calendar.DAY_OF_YEAR, date, showingDate))
                        showDayActivityData(dataManager.getActivityDetailData(showingDate));
                } else if (weekB.isChecked()) {
                    if (Utils.isOnDate(Calendar.WEEK_OF_YEAR, date, showingDate))
                        showWeekActivityData(dataManager.getActivityWeekData(showingDate));
                } else if (monthB.isChecked()) {
                    if (Utils.isOnDate(Calendar.MONTH, date, showingDate))
                        showMonthActivityData(dataManager.getActivityMonthData(showingDate));
                } else if (yearB.isChecked()) {
                    if (Utils.isOnDate(Calendar.YEAR, date, showingDate))
                        showYearActivityData(dataManager.getActivityYearData(showingDate));
                }
            }
        }
    };

    /**
     * Constructor
     */
    public HistoricDayActivityFragment() {
    }

    public static HistoricDayActivityFragment newInstance() {
        return new HistoricDayActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection follows super.onCreate and runs before onCreateView, whose listeners use
        // dataManager.
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historic_day_activity, container, false);

        beforeB = (ImageButton) view.findViewById(R.id.beforeB);
        afterB = (ImageButton) view.findViewById(R.id.afterB);
        dateTV = (TextView) view.findViewById(R.id.dateTV);

        photoIB = (ImageButton) view.findViewById(R.id.photoIB);

        dayB = (ToggleButton) view.findViewById(R.id.dayB);
        weekB = (ToggleButton) view.findViewById(R.id.weekB);
        monthB = (ToggleButton) view.findViewById(R.id.monthB);
        yearB = (ToggleButton) view.findViewById(R.id.yearB);

        // The four toggles share one RadioGroup parent, which keeps them mutually exclusive. Every
        // child of the group is cast to ToggleButton below, so the group must hold nothing else.
        toggleButtonGroup = (RadioGroup)dayB.getParent();
        toggleButtonGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                for (int i= 0; i<radioGroup.getChildCount(); i++) {
                    ToggleButton toggleButton = (ToggleButton)radioGroup.getChildAt(i);
                    // The checked toggle becomes unclickable, so tapping it again does not reload
                    // its period.
                    toggleButton.setChecked (toggleButton.getId ()==checkedId);
                    toggleButton.setClickable(toggleButton.getId() != checkedId);

                    // Define data to show:
                    if (toggleButton.getId() == checkedId) {
                        // Changing the period always loads the period containing today, not the
                        // one around showingDate.
                        switch (toggleButton.getId()) {
                            case R.id.dayB:
                                showDayActivityData(dataManager.getActivityDetailData(Utils.getTodayCalendar()));
                                break;
                            case R.id.weekB:
                                showWeekActivityData(dataManager.getActivityWeekData(Utils.getTodayCalendar()));
                                break;
                            case R.id.monthB:
                                showMonthActivityData(dataManager.getActivityMonthData(Utils.getTodayCalendar()));
                                break;
                            case R.id.yearB:
                                showYearActivityData(dataManager.getActivityYearData(Utils.getTodayCalendar()));
                                break;
                        }
                    }
                }
            }
        });

        // If the toggle button has been pressed,
        // the radio group OnCheckedChangeListener is called and the data is shown.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton toggleButton = (ToggleButton) v;
                RadioGroup rgp = (RadioGroup) toggleButton.getParent();
                // Clicks go through the group so that its change listener does the loading in one
                // place.
                rgp.check(toggleButton.getId());
            }
        };

        // Set onClick listener to every toggle button:
        dayB.setOnClickListener(onClickListener);
        weekB.setOnClickListener(onClickListener);
        monthB.setOnClickListener(onClickListener);
        yearB.setOnClickListener(onClickListener);

        /**
         * Configure the bar chart graph.
         */
        chart = (BarChart) view.findViewById(R.id.barChart);
        // Touch is kept only for selecting bars; zooming and scaling are turned off.
        chart.setOnChartValueSelectedListener(this);
        chart.setTouchEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        // The chart's own no-data text is blank because noDataTV is shown instead.
        chart.setNoDataText("");
        chart.setScaleEnabled(false);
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

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        // Y labels are hidden on both axes, so only the limit line label shows a number.
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawLimitLinesBehindData(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        calTV = (TextView) view.findViewById(R.id.calTV);
        stepsTV = (TextView) view.findViewById(R.id.stepsTV);
        kmTV = (TextView) view.findViewById(R.id.kmTV);

        noDataTV = (TextView) view.findViewById(R.id.noDataTV);

        return view;
    }

    /**
     * Show day activity data.
     */
    private void showDayActivityData(final ActivityDetailCollection activityDetailCollection) {

        // Clear any highlight first, because its x index refers to the previous data set.
        chart.highlightValues(null);

        // Set before the listeners so the receiver matches new data against this day.
        showingDate = activityDetailCollection.getDate();
        dateTV.setText(Utils.dateToString(showingDate, getResources().getString(R.string.date_format)));

        // Each listener captures this collection, so before and after step one day from the day on
        // screen.
        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayActivityData (dataManager.getActivityDetailData(Utils.addDays(activityDetailCollection.getDate(),-1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayActivityData (dataManager.getActivityDetailData(Utils.addDays(activityDetailCollection.getDate(),1)));
            }
        });

        // If the next day is in the future, don't allow clicking the next day button.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(activityDetailCollection.getDate(), 1).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);

        // ***** Create chart data *****

        //Get the array with all day data:
        ArrayList<ActivityDetail> activityDetailArray = activityDetailCollection.getFilledArray();
        // first calculate the average of all day array:
        int limit = activityDetailCollection.getAverage();

        // Add the average in a line:
        LimitLine averageLine = new LimitLine(limit, getResources().getString(R.string.text_average) + " "  + Integer.toString(limit));
        // The day view draws the day's own average as its reference line; the other views use the
        // goal.
        averageLine.setLineWidth(0.3f);
        averageLine.setLineColor(getResources().getColor(R.color.darkGrey));
        averageLine.enableDashedLine(10f,1f,0f);
        averageLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        averageLine.setTextSize(10f);
        averageLine.setTextColor(getResources().getColor(R.color.darkGrey));
        // Old limit lines are removed here, but the new one is added only when there is data, so
        // an empty period shows no line.
        chart.getAxisLeft().removeAllLimitLines();

        int maxY = 0;

        // creating list of labels
        ArrayList<String> labels = new ArrayList<>();
        // One label per hour, 0 to 23, matching the x index (i-1)/4 used below.
        for (int i=0; i < 24; i++) {
            labels.add(Integer.toString(i));
        }

        // Create value entries.
        //For storing data into one Day:
        ArrayList<BarEntry> valueSet = new ArrayList<>();

        // Running sums for the current group of four entries, reset after each bar.
        int dateSum = 0;
        float dateCalories = 0;
        float dateDistance= 0;

        // Stays true only while every entry has zero steps. True means the no-data view is shown.
        boolean allZero = true;

        // Add a new value every 4 entries of activityDetailArray.
        for(int i=1; i <= activityDetailArray.size(); i++) {

            if (activityDetailArray.get(i-1).getSteps() != 0) {
                allZero = false;
            }

            // Sum steps, distance and calories of the entries:
            dateSum += activityDetailArray.get(i-1).getSteps();
            dateCalories += activityDetailArray.get(i-1).getCalories();
            dateDistance += activityDetailArray.get(i-1).getDistance();

            // Every fourth entry closes a bar: entries 1-4 give x index 0 and 5-8 give index 1, so
            // 96 entries make 24 bars. Entries after the last full group of four are not charted.
            if (i % 4 == 0) {
                BarEntry v;
                // If the activity of new point is over the limit
                if (dateSum >= limit) {
                    // Stack slot 0 holds bars at or above the average and slot 1 bars below it.
                    // The other slot is 0, so each bar shows one colour. Slot order must match
                    // setColors and the highlight indices in onValueSelected.
                    v = new BarEntry (new float[] {dateSum, 0},(i-1)/4);} // add steps to the [x] of the Hight steps array.
                else {
                    v = new BarEntry (new float[] {0, dateSum},(i-1)/4);} // add steps to the [x] of the Low steps array.

                // Create the value data.
                ActivityDetail dayDetailCollection = new ActivityDetail();
                dayDetailCollection.setSteps(dateSum);
                dayDetailCollection.setDistance(dateDistance);
                dayDetailCollection.setCalories(dateCalories);
                v.setData(dayDetailCollection);
                // Set the value to de dataset.
                valueSet.add(v);

                // Keep the highest bar value:
                if (dateSum > maxY) maxY = dateSum;

                dateSum = 0;
                dateCalories = 0;
                dateDistance = 0;
            }
        }

        // check if the limit is greater than maxY.
        if (limit> maxY) maxY = limit;

        // Add 10% to the maxY:
        maxY = (int)(maxY* 1.1);
        // Raising maxY to the limit keeps the line on screen, and 10% headroom is added. Example:
        // highest bar 1000 and average 1200 give (int)(1200 * 1.1) = 1320. The cast truncates, so
        // 999 gives 1098.
        if (allZero) {
            // In an all-zero period the axes are capped at 1 so zero bars stay flat, and no limit
            // line is drawn.
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1);
            chart.getAxisRight().setAxisMaxValue(1);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            // The line goes on the left axis only. Both axes get the same maximum so their scales
            // agree.
            chart.getAxisLeft().addLimitLine(averageLine);
            chart.getAxisLeft().setAxisMaxValue(maxY);
            chart.getAxisRight().setAxisMaxValue(maxY);
        }

        // add entries to data set:
        BarDataSet barDataSet = new BarDataSet(valueSet, "");
        barDataSet.setDrawValues(false);
        // Colour order follows the stack slots: slot 0 uses hightEntry and slot 1 uses lowEntry.
        barDataSet.setColors(new int[]{getResources().getColor(R.color.hightEntry), getResources().getColor(R.color.lowEntry)});
        barDataSet.setStackLabels(new String[]{"hight", "low"});

        // set data to chart
        BarData barChartData = new BarData(labels, barDataSet);
        chart.getXAxis().setSpaceBetweenLabels(2);
        chart.setData(barChartData);

        // hide the legend:
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        // If the next day is in the future, show today's stored data.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(activityDetailCollection.getDate(), 1).getTimeInMillis()) {
            // For a day that has not ended yet, the totals come from the stored ActivityDay for
            // today, not from the collection. The same test also disables afterB above.
            showTodayData();
        } else {
            caloriesAux = activityDetailCollection.getTotalCalories();
            stepsAux = activityDetailCollection.getTotalSteps();
            distanceAux = activityDetailCollection.getTotalDistance();
            setTotalData();
        }

        // Dismiss loading image:
        ((MainActivity)getActivity()).dismissLoading();

    }

    /**
     * Show week activity data.
     */
    private void showWeekActivityData(final ActivityDayCollection activityDayCollection) {
        // Same steps as the day view, but with one bar per day compared against the person's goal.
        chart.highlightValues(null);

        // The week's start date is used, so the receiver's WEEK_OF_YEAR check matches any day of
        // it.
        showingDate = activityDayCollection.getStartDate();
        dateTV.setText(Utils.dateToString(activityDayCollection.getStartDate()) + " / " + Utils.dateToString(activityDayCollection.getEndDate()));

        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One day before the start lands in the previous week; one day after the end lands
                // in the next.
                showWeekActivityData(dataManager.getActivityWeekData(Utils.addDays(activityDayCollection.getStartDate(),-1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekActivityData(dataManager.getActivityWeekData(Utils.addDays(activityDayCollection.getEndDate(),1)));
            }
        });


        // If the next monday is in the future, don't allow clicking the next week button.
        if (Utils.getTodayCalendar().getTimeInMillis() < Utils.getMonday(Utils.addDays(activityDayCollection.getEndDate(), 1)).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);


        ArrayList<ActivityDay> activityDayArray = activityDayCollection.getFilledArray();
        // The goal is read on every load, so a changed goal shows on the next reload.
        int limit = dataManager.getPerson().getGoal();

        // Add the goal in a line:
        LimitLine limitLine = new LimitLine(limit, getResources().getString(R.string.button_goal)+ " " + Integer.toString(limit));
        limitLine.setLineWidth(0.3f);
        limitLine.setLineColor(getResources().getColor(R.color.darkGrey));
        limitLine.enableDashedLine(10f,1f,0f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        limitLine.setTextSize(10f);
        limitLine.setTextColor(getResources().getColor(R.color.darkGrey));
        chart.getAxisLeft().removeAllLimitLines();

        int maxY = 0;

        String[] days = getResources().getStringArray(R.array.week);
        // creating list of labels
        ArrayList<String> labels = new ArrayList<>();
        // x index i maps to the i-th string of R.array.week.
        Collections.addAll(labels, days);

        // Create value entries.
        ArrayList<BarEntry> valueSet = new ArrayList<>();

        boolean allZero = true;

        for(int i=0; i < activityDayArray.size(); i++) {
            if (activityDayArray.get(i).getSteps() != 0) {
                allZero = false;
            }

            BarEntry v;
            // If the activity of new point is over the limit
            if (activityDayArray.get(i).getSteps() >= limit) {
                v = new BarEntry (new float[] {activityDayArray.get(i).getSteps(), 0},i);} // add steps to the [x] of the Hight steps array.
            else {
                v = new BarEntry (new float[] {0, activityDayArray.get(i).getSteps()},i);} // add steps to the [x] of the Low entry array.

            // Adjust maxY to highest step day.
            if (activityDayArray.get(i).getSteps()> maxY) maxY =  activityDayArray.get(i).getSteps();

            ActivityDetail dayDetailCollection = new ActivityDetail();
            dayDetailCollection.setSteps(activityDayArray.get(i).getSteps());
            dayDetailCollection.setDistance(activityDayArray.get(i).getDistance());
            dayDetailCollection.setCalories(activityDayArray.get(i).getCalories());
            v.setData(dayDetailCollection);

            valueSet.add(v);
        }

        // Add 10% to the maxY:
        if (limit> maxY) maxY = limit;
        // Example: goal 10000 with no higher day gives maxY (int)(10000 * 1.1) = 11000.
        maxY = (int)(maxY* 1.1);

        if (allZero) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1);
            chart.getAxisRight().setAxisMaxValue(1);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(limitLine);
            chart.getAxisLeft().setAxisMaxValue(maxY);
            chart.getAxisRight().setAxisMaxValue(maxY);
        }

        // add entries to data set:
        BarDataSet barDataSet = new BarDataSet(valueSet, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColors (new int[] {getResources().getColor(R.color.hightEntry), getResources().getColor(R.color.lowEntry)});
        barDataSet.setStackLabels(new String[] {"hight","low"});

        // set data to chart
        BarData barChartData = new BarData(labels, barDataSet);
        chart.getXAxis().setSpaceBetweenLabels(2);
        chart.setData(barChartData);

        // hide the legend:
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        // Show the week totals:
        caloriesAux = activityDayCollection.getTotalCalories();
        stepsAux = activityDayCollection.getTotalSteps();
        distanceAux = activityDayCollection.getTotalDistance();

        setTotalData();

        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Show month activity data.
     */
    private void showMonthActivityData(final ActivityDayCollection activityDayCollection) {
        // One bar per day of the month, labelled from 1 to the array size.
        chart.highlightValues(null);

        showingDate = activityDayCollection.getStartDate();
        dateTV.setText(Utils.dateToString(showingDate, "MMMM yyyy"));

        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day before the start falls in the previous month.
                showMonthActivityData(dataManager.getActivityMonthData(Utils.addDays(activityDayCollection.getStartDate(),-1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next month is loaded from its first day, the same date the afterB check
                // below compares with today.
                showMonthActivityData(dataManager.getActivityMonthData(Utils.getMonthFirstDay(Utils.addDays(activityDayCollection.getEndDate(),1))));
            }
        });

        // If the first day of the next month is in the future, don't allow clicking the next month button.
        if (Utils.getTodayCalendar().getTimeInMillis() < Utils.getMonthFirstDay(Utils.addDays(activityDayCollection.getEndDate(), 1)).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);


        ArrayList<ActivityDay> activityDayArray = activityDayCollection.getFilledArray();
        int limit = dataManager.getPerson().getGoal();

        // Add the goal in a line:
        LimitLine limitLine = new LimitLine(limit, getResources().getString(R.string.button_goal)+ " " + Integer.toString(limit));
        limitLine.setLineWidth(0.3f);
        limitLine.setLineColor(getResources().getColor(R.color.darkGrey));
        limitLine.enableDashedLine(10f,1f,0f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        limitLine.setTextSize(10f);
        limitLine.setTextColor(getResources().getColor(R.color.darkGrey));
        chart.getAxisLeft().removeAllLimitLines();

        int maxY = 0;

        // creating list of labels for the x values
        ArrayList<String> labels = new ArrayList<>();
        // Labels start at 1 while x indices start at 0, so bar i is labelled i+1.
        for (int i=1; i <= activityDayArray.size(); i++) {
            labels.add(Integer.toString(i));
        }

        // Create value entries.
        ArrayList<BarEntry> valueSet = new ArrayList<>();

        boolean allZero = true;

        for(int i=0; i < activityDayArray.size(); i++) {

            if (activityDayArray.get(i).getSteps() != 0) {
                allZero = false;
            }

            BarEntry v;
            // If the activity of new point is over the limit
            if (activityDayArray.get(i).getSteps() >= limit) {
                v = new BarEntry (new float[] {activityDayArray.get(i).getSteps(), 0},i);} // add steps to the [x] of the Hight steps array.
            else {
                v = new BarEntry (new float[] {0, activityDayArray.get(i).getSteps()},i);} // add steps to the [x] of the Low entry array.

            // Adjust maxY to highest step day.
            if (activityDayArray.get(i).getSteps()> maxY) maxY =  activityDayArray.get(i).getSteps();

            ActivityDetail dayDetailCollection = new ActivityDetail();
            dayDetailCollection.setSteps(activityDayArray.get(i).getSteps());
            dayDetailCollection.setDistance(activityDayArray.get(i).getDistance());
            dayDetailCollection.setCalories(activityDayArray.get(i).getCalories());
            v.setData(dayDetailCollection);
            // Set the value to de dataset.
            valueSet.add(v);

        }

        // Add 10% to the maxY:
        if (limit> maxY) maxY = limit;
        maxY = (int)(maxY* 1.1);
        if (allZero) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1);
            chart.getAxisRight().setAxisMaxValue(1);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(limitLine);
            chart.getAxisLeft().setAxisMaxValue(maxY);
            chart.getAxisRight().setAxisMaxValue(maxY);
        }

        // add entries to data set:
        BarDataSet barDataSet = new BarDataSet(valueSet, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColors (new int[] {getResources().getColor(R.color.hightEntry), getResources().getColor(R.color.lowEntry)});
        barDataSet.setStackLabels(new String[] {"hight","low"});

        // set data to chart
        BarData barChartData = new BarData(labels, barDataSet);
        chart.getXAxis().setSpaceBetweenLabels(1);
        chart.setData(barChartData);

        // hide the legend:
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        // Show the month totals:
        caloriesAux = activityDayCollection.getTotalCalories();
        stepsAux = activityDayCollection.getTotalSteps();
        distanceAux = activityDayCollection.getTotalDistance();

        setTotalData();

        // Dismiss loading image:
        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Show year activity data.
     */
    private void showYearActivityData(final ActivityDayCollectionCollection activityDayCollectionCollection) {
        // One bar per collection in the filled array, using that collection's totals.
        chart.highlightValues(null);

        showingDate = activityDayCollectionCollection.getStartDate();
        dateTV.setText(Utils.dateToString(activityDayCollectionCollection.getStartDate(), "yyyy"));

        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One day before the start or after the end moves to the adjacent year.
                showYearActivityData(dataManager.getActivityYearData(Utils.addDays(activityDayCollectionCollection.getStartDate(), -1)));
            }
        });

        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearActivityData(dataManager.getActivityYearData(Utils.addDays(activityDayCollectionCollection.getEndDate(),1)));
            }
        });

        // If the next year day 1 is later than now, don't allow clicking the next year button.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(activityDayCollectionCollection.getEndDate(), 1).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);

        ArrayList<ActivityDayCollection> activityDayCollectionArray = activityDayCollectionCollection.getFilledArray();
        // Bars here are totals of whole collections, so the daily goal is scaled by 30. Example:
        // goal 10000 puts the line at 300000. The int product overflows for goals above about 71
        // million.
        int limit = dataManager.getPerson().getGoal()*30;

        // Add the goal in a line:
        LimitLine limitLine = new LimitLine(limit, getResources().getString(R.string.button_goal)+ " " + Integer.toString(limit));
        limitLine.setLineWidth(0.3f);
        limitLine.setLineColor(getResources().getColor(R.color.darkGrey));
        // This view's dash pattern is 10 on, 4 off, with phase 1.
        limitLine.enableDashedLine(10f,4f,1f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        limitLine.setTextSize(10f);
        limitLine.setTextColor(getResources().getColor(R.color.darkGrey));
        chart.getAxisLeft().removeAllLimitLines();

        int maxY = 0;

        String[] months = getResources().getStringArray(R.array.year);
        // creating list of labels
        ArrayList<String> labels = new ArrayList<>();
        // x index i maps to the i-th string of R.array.year.
        Collections.addAll(labels, months);

        // Create value entries.
        ArrayList<BarEntry> valueSet = new ArrayList<>();

        boolean allZero = true;

        for(int i = 0; i < activityDayCollectionArray.size(); i++) {
            if (activityDayCollectionArray.get(i).getTotalSteps() != 0) {
                allZero = false;
            }

            BarEntry v;
            // If the activity of new point is over the limit
            if (activityDayCollectionArray.get(i).getTotalSteps() >= limit) {
                v = new BarEntry (new float[] {activityDayCollectionArray.get(i).getTotalSteps(), 0},i);} // add steps to the [x] of the Hight steps array.
            else {
                v = new BarEntry (new float[] {0, activityDayCollectionArray.get(i).getTotalSteps()},i);} // add steps to the [x] of the Low entry array.

            // Adjust maxY to highest step month.
            if (activityDayCollectionArray.get(i).getTotalSteps()> maxY) maxY =  activityDayCollectionArray.get(i).getTotalSteps();

            ActivityDetail dayDetailCollection = new ActivityDetail();
            dayDetailCollection.setSteps(activityDayCollectionArray.get(i).getTotalSteps());
            dayDetailCollection.setDistance(activityDayCollectionArray.get(i).getTotalDistance());
            dayDetailCollection.setCalories(activityDayCollectionArray.get(i).getTotalCalories());
            v.setData(dayDetailCollection);

            valueSet.add(v);
        }

        // Add 10% to the maxY:
        if (limit> maxY) maxY = limit;
        maxY = (int)(maxY* 1.1);

        if (allZero) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1);
            chart.getAxisRight().setAxisMaxValue(1);
        } else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(limitLine);
            chart.getAxisLeft().setAxisMaxValue(maxY);
            chart.getAxisRight().setAxisMaxValue(maxY);
        }

        // add entries to data set:
        BarDataSet barDataSet = new BarDataSet(valueSet, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColors (new int[] {getResources().getColor(R.color.hightEntry), getResources().getColor(R.color.lowEntry)});
        barDataSet.setStackLabels(new String[] {"hight","low"});

        // set data to chart
        BarData barChartData = new BarData(labels, barDataSet);
        chart.getXAxis().setSpaceBetweenLabels(1);
        chart.setData(barChartData);

        // hide the legend:
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        // Show the year totals:
        caloriesAux = activityDayCollectionCollection.getTotalCalories();
        stepsAux = activityDayCollectionCollection.getTotalSteps();
        distanceAux = activityDayCollectionCollection.getTotalDistance();

        setTotalData();
        // Dismiss loading image:
        ((MainActivity)getActivity()).dismissLoading();
    }

    /**
     * Set the calories, steps and distance data.
     */
    private void setData(double calories, int steps, double distance) {

        // Shows one bar's values with the same scaling as setTotalData and leaves the Aux totals
        // unchanged, so they can be restored.
        calTV.setText(Utils.getFormatedNumber(Math.floor(calories/10)/10,1));
        stepsTV.setText(Utils.getFormatedNumber(steps));
        kmTV.setText(Utils.getFormatedNumber(distance/100,2));
    }

    /**
     * Set the total data of the shown period.
     */
    private void setTotalData() {

        // Calories are divided by 100 and floored to one decimal: 12345 gives floor(1234.5)/10 =
        // 123.4. Distance is divided by 100 with two decimals: 12345 gives 123.45.
        calTV.setText(Utils.getFormatedNumber(Math.floor(caloriesAux/10)/10,1));
        stepsTV.setText(Utils.getFormatedNumber(stepsAux));
        kmTV.setText(Utils.getFormatedNumber(distanceAux/100, 2));
    }

    /**
     * Shows the actual day steps, calories and distance data.
     */
    private void showTodayData () {

        //data to show.
        ActivityDay todayActivity = dataManager.getActivityDay(Utils.getTodayCalendar());
        // If there is no record for today, today shows zeros.
        if (todayActivity != null) {
            caloriesAux = todayActivity.getCalories();
            stepsAux = todayActivity.getSteps();
            distanceAux = todayActivity.getDistance();
        } else {
            caloriesAux = 0;
            stepsAux = 0;
            distanceAux = 0;
        }
        // display data:
        setTotalData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so updates arrive only while the fragment
        // is resumed. The two calls must stay paired; unregistering a receiver that is not
        // registered throws.
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);

        // Update the photo
        photoIB.setImageDrawable(dataManager.getPhoto());

        // Call the clicks for update activity data:
        for (int i= 0; i<toggleButtonGroup.getChildCount(); i++) {
            // Only a checked toggle is clicked, so nothing is loaded here when none is checked. The
            // check is cleared first, as the group ignores a check of the id it already holds.
            ToggleButton tb = (ToggleButton)toggleButtonGroup.getChildAt(i);
            if(tb.isChecked()) {
                toggleButtonGroup.clearCheck();
                tb.callOnClick();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Set the filter intent for new activity data.
     * @return Intent filter.
     */
    private static IntentFilter receiverIntentFilter() {
        // This action string must match the one tested in onReceive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.NEW_ACTIVITY_DATA);
        return intentFilter;
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {

        // Every entry carries an ActivityDetail set by the show methods, so the casts below hold.
        // A bar whose three values are all zero falls back to the period totals.
        chart.highlightValues(null);

        // If the entry data is 0, show the total data.
        if (((ActivityDetail)entry.getData()).getCalories() == 0 && ((ActivityDetail) entry.getData()).getSteps() == 0 && ((ActivityDetail)entry.getData()).getDistance() == 0) {

            setTotalData();
        } else {

            // Both slots are highlighted so the whole bar shows as selected, whichever slot was
            // tapped; the other slot is always 0.
            Highlight highlights =
                    // Highlight both stack parts of the bar:
                    // stack index 0 = Hight steps
                    // stack index 1 = Low steps
                    new Highlight(entry.getXIndex(), dataSetIndex, 0);
            Highlight highlights2 =
                    new Highlight(entry.getXIndex(), dataSetIndex, 1);
            chart.highlightValues(new Highlight[]{highlights, highlights2});

            // update data to selected entry data:
            setData(((ActivityDetail) entry.getData()).getCalories(), ((ActivityDetail) entry.getData()).getSteps(), ((ActivityDetail) entry.getData()).getDistance());
        }
    }

    @Override
    public void onNothingSelected() {

        // Restores the period totals kept in the Aux fields.
        setTotalData();
    }
}
