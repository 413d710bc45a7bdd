/*
 * Shows heart-rate history as a stacked bar chart for a day, week, month or year, with buttons
 * that step backward and forward through ranges. A RadioGroup of four toggles picks the range
 * type. Its listener fetches the range containing today from the injected DataManager and passes
 * it to one of four show methods. Each show method rebinds the previous/next buttons, rebuilds the
 * bars and the average limit line, and stores the range totals in minAux, maxAux and rateAux.
 * Tapping a bar replaces those totals with that bar's values until the selection is cleared, and a
 * broadcast receiver, registered only between onResume and onPause, refetches the shown range when
 * new cardio data falls inside it.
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
import com.mivivio.spcfit.model.collection.CardioDayCollection;
import com.mivivio.spcfit.model.collection.CardioDayCollectionCollection;
import com.mivivio.spcfit.model.collection.CardioDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.CardioDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Implements the chart selection listener, so onValueSelected and onNothingSelected can switch the
 * three text views between one bar's values and the whole range's totals.
 */
public class HistoricCardioFragment extends Fragment implements OnChartValueSelectedListener {
    /**
     * Package-private so the injection adapter can assign it directly. It stays null until
     * onCreate runs the injection, and every listener below dereferences it.
     */
    @Inject DataManager dataManager;

    private ImageButton beforeB;
    private ImageButton afterB;
    private TextView dateTV;
    private ImageButton photoIB;

    private RadioGroup toggleButtonGroup;
    private ToggleButton dayB;
    private ToggleButton weekB;
    private ToggleButton monthB;
    private ToggleButton yearB;

    private TextView minTV;
    private TextView maxTV;
    private TextView rateTV;

    private TextView noDataTV;

    private BarChart chart ;

    /**
     * Start of the range on screen: the day itself in day view, otherwise the collection's start
     * date. Each show method sets it, and the receiver both compares incoming dates against it and
     * refetches by it.
     */
    private Calendar showingDate;

    /**
     * Totals of the range currently drawn, kept so setTotalData can restore them after a bar is
     * deselected. Min and max are forced to 0 whenever the range average is 0.
     */
    private int minAux;
    private int maxAux;
    private int rateAux;

    // Broadcast receiver for new data.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only delivered while registered, that is, between onResume and onPause, so the views it
        // touches already exist.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent filter already holds only this action, so this check acts as a second
            // guard against other broadcasts.
            if (DataManager.NEW_CARDIO_DATA.equals(action)) {
                // Reads the Calendar the sender stored under the "date" extra. Utils.isOnDate
                // receives the Calendar field that matches the checked toggle (DAY_OF_YEAR,
                // WEEK_OF_YEAR, MONTH or YEAR). When it returns true, the range is refetched from
                // showingDate rather than from today, so the user stays on the range they are
                // viewing.
                Calendar date = (Calendar) intent.getExtras().getSerializable("date");

                // The group listener keeps at most one toggle checked, so at most one branch
                // refetches. If no toggle is checked, the broadcast is ignored.
                if (dayB.isChecked()) {
                    if (Utils.isOnDate(Calendar.DAY_OF_YEAR, date, showingDate))
                        showDayCardioData(dataManager.getCardioDetailData(showingDate));
                } else if (weekB.isChecked()) {
                    if (Utils.isOnDate(Calendar.WEEK_OF_YEAR, date, showingDate))
                        showWeekCardioData(dataManager.getCardioWeekData(showingDate));
                } else if (monthB.isChecked()) {
                    if (Utils.isOnDate(Calendar.MONTH, date, showingDate))
                        showMonthCardioData(dataManager.getCardioMonthData(showingDate));
                } else if (yearB.isChecked()) {
                    if (Utils.isOnDate(Calendar.YEAR, date, showingDate))
                        showYearCardioData(dataManager.getCardioYearData(showingDate));
                }
            }
        }
    };

    /**
     * Plain factory with no arguments. The fragment has no data source until onCreate injects
     * dataManager.
     */
    public static HistoricCardioFragment newInstance() {
        return new HistoricCardioFragment();
    }

    /**
     * Injection happens here, before onCreateView and onResume, so every click, chart and receiver
     * callback can rely on dataManager. The hosting activity's Application must be an App.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).inject(this);
    }

    /**
     * Inflates the layout, binds the views, wires the range toggles and configures the chart once.
     * No data is loaded here: bars first appear when a toggle becomes checked, which onResume
     * triggers by replaying the checked toggle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_historic_cardio, container, false);

        beforeB = (ImageButton) view.findViewById(R.id.beforeB);
        afterB = (ImageButton) view.findViewById(R.id.afterB);
        dateTV = (TextView) view.findViewById(R.id.dateTV);
        photoIB = (ImageButton) view.findViewById(R.id.photoIB);

        dayB = (ToggleButton) view.findViewById(R.id.dayB);
        weekB = (ToggleButton) view.findViewById(R.id.weekB);
        monthB = (ToggleButton) view.findViewById(R.id.monthB);
        yearB = (ToggleButton) view.findViewById(R.id.yearB);

        minTV = (TextView) view.findViewById(R.id.minTV);
        maxTV = (TextView) view.findViewById(R.id.maxTV);
        rateTV = (TextView) view.findViewById(R.id.rateTV);

        // The group is taken from dayB's parent, so all four toggles must be direct children of
        // one RadioGroup. The listener below also casts every child of that group to ToggleButton.
        toggleButtonGroup = (RadioGroup) dayB.getParent();
        // Fires whenever the group's checked id changes. The loop keeps exactly the toggle with id
        // i checked and unclickable, so tapping the active range does nothing, and leaves the
        // others clickable. After clearCheck the id is -1, so every toggle is unchecked and
        // nothing loads. A new range always loads for today, not for showingDate.
        toggleButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    ToggleButton child = (ToggleButton) radioGroup.getChildAt(j);
                    child.setChecked(child.getId() == i);
                    child.setClickable(child.getId() != i);

                    if (child.getId() == i) {
                        switch (child.getId()) {
                            case R.id.dayB:
                                showDayCardioData(dataManager.getCardioDetailData(Utils.getTodayCalendar()));
                                break;
                            case R.id.weekB:
                                showWeekCardioData(dataManager.getCardioWeekData(Utils.getTodayCalendar()));
                                break;
                            case R.id.monthB:
                                showMonthCardioData(dataManager.getCardioMonthData(Utils.getTodayCalendar()));
                                break;
                            case R.id.yearB:
                                showYearCardioData(dataManager.getCardioYearData(Utils.getTodayCalendar()));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // A ToggleButton flips its own state on click. Forwarding every click to RadioGroup.check
        // with the button's id routes each range change through the group listener above, which
        // then resets the checked states.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton b =(ToggleButton) view;
                RadioGroup r = (RadioGroup) b.getParent();
                r.check(b.getId());
            }
        };
        dayB.setOnClickListener(listener);
        weekB.setOnClickListener(listener);
        monthB.setOnClickListener(listener);
        yearB.setOnClickListener(listener);


        // Touch stays enabled so bars can be tapped and highlighted, while zoom, pinch and scaling
        // are turned off. The chart's no-data text and description are blank because noDataTV
        // covers the empty case.
        chart = (BarChart) view.findViewById(R.id.barChart);
        chart.setOnChartValueSelectedListener(this);
        chart.setTouchEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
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

        // Only the x axis draws a line and labels. Both y axes hide theirs, so values show up only
        // through the average limit line and the three text views.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        // Draws limit lines in front of the bars, so the average line stays visible over tall
        // bars.
        leftAxis.setDrawLimitLinesBehindData(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        noDataTV = (TextView) view.findViewById(R.id.noDataTV);



        return view;
    }

    /**
     * Day view: one bar per entry of the CardioDetailCollection, labelled by hour. The parameter
     * is final because the before/after listeners capture it, so each click steps from the
     * collection that was drawn when the listener was bound.
     */
    private void showDayCardioData(final CardioDetailCollection cardioDetailCollection) {

        // Deseleccionar todo.
        chart.highlightValues(null);

        // Updated first so that a broadcast arriving later is compared with the day now on screen.
        showingDate = cardioDetailCollection.getDate();
        dateTV.setText(Utils.dateToString(showingDate, getResources().getString(R.string.date_format)));

        // Set click listeners.
        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDayCardioData(dataManager.getCardioDetailData(Utils.addDays(cardioDetailCollection.getDate(), -1)));
            }
        });
        // Steps one day forward from the shown date. Just after this, the button is made
        // unclickable while one day past the shown date is still later than now. For example, if
        // the shown date is today, tomorrow lies in the future, so the user cannot step past the
        // present.
        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDayCardioData(dataManager.getCardioDetailData(Utils.addDays(cardioDetailCollection.getDate(), 1)));
            }
        });

        // Desactivar botón derecho si es posterior a la fecha de hoy.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(cardioDetailCollection.getDate(),1).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);


        ArrayList<CardioDay> cardioDayArray = cardioDetailCollection.getFilledArray();

        // Media de pulsaciones por minuto.
        int limit = cardioDetailCollection.getRate();

        // Horizontal line at the range's average rate, labelled with text_average and the number.
        // It is only added when at least one bar has data.
        LimitLine averageLine = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Integer.toString(limit));
        averageLine.setLineWidth(0.3f);
        averageLine.setLineColor(getResources().getColor(R.color.darkGrey));
        averageLine.enableDashedLine(10f, 1f, 0f);
        averageLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        averageLine.setTextSize(10f);
        averageLine.setTextColor(getResources().getColor(R.color.darkGrey));

        // Clears the previous range's line first, so the chart never holds more than one average
        // line after a refresh.
        chart.getAxisLeft().removeAllLimitLines();

        // Etiqueta de tiempo de cada barra.
        ArrayList<String> xVals = new ArrayList<>();
        // One label per hour, "0" to "23". Bar index i takes label i.
        for (int i = 0; i < 24; i++) {
            xVals.add(Integer.toString(i));
        }

        ArrayList<BarEntry> yVals = new ArrayList<>();

        // Min and max are shown only when the average is nonzero; otherwise all three totals read
        // 0.
        minAux = (cardioDetailCollection.getRate() != 0) ? cardioDetailCollection.getMin() : 0;
        maxAux = (cardioDetailCollection.getRate() != 0) ? cardioDetailCollection.getMax() : 0;
        rateAux = cardioDetailCollection.getRate();


        BarEntry entry;
        int rate;
        // Stays true only if every entry has rate 0, and also when the array is empty.
        boolean allZero = true;

        // --------------------------------------------------- Rellena la gráfica con datos de CardioDetailCollection.
        for (int i = 0; i < cardioDayArray.size(); i++) {
            rate = cardioDayArray.get(i).getRate();

            if (rate != 0) allZero = false;

            // Each bar is a two-segment stack split by the average: a rate at or above it fills
            // segment 0, a lower one fills segment 1, so the two get different colours. Example
            // with limit 72: rate 80 gives {80, 0} and rate 65 gives {0, 65}. With limit 0, every
            // bar, even a zero one, lands in segment 0.
            if (rate >= limit)
                entry = new BarEntry(new float[]{rate, 0}, i);
            else {
                entry = new BarEntry(new float[]{0, rate}, i);
            }

            // Añade información sobre la barra a la que se le está creando esta entrada.
            // Se usa para mostrar los datos de cada tramo al hacer click sobre él.
            entry.setData(cardioDayArray.get(i));

            // Entries keep the array order, so a bar's x index equals its position and matches
            // label i.
            yVals.add(entry);
        }



        // --------------------------------------------------- Decide si se muestra limitline o no.
        if(allZero) {
            // With no data, noDataTV is shown, both axis maxima are pinned to 1 and the average
            // line is left off. Otherwise both maxima go back to automatic and the line is added.
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        }
        else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(averageLine);
        }

        // --------------------------------------------------- Añadir la colección de datos a la gráfica.
        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setDrawValues(false);
        // Colours apply by stack index: lowEntry for segment 0 (at or above the average), awake
        // for segment 1 (below it).
        set1.setColors(new int[] {getResources().getColor(R.color.lowEntry), getResources().getColor(R.color.awake)});
        set1.setStackLabels(new String[]{"hight", "low"});

        BarData data = new BarData(xVals, set1);

        chart.getXAxis().setSpaceBetweenLabels(2);
        chart.setData(data);
        chart.getLegend().setEnabled(false);
        // Redraws with the new data set. Highlights were already cleared at the top, so no stale
        // selection remains.
        chart.invalidate();

        // Puts the totals just computed into the text views, replacing any values left from a
        // selected bar.
        setTotalData();

        ((MainActivity) getActivity()).dismissLoading();
    }

    /**
     * Week view: bars follow getFilledArray, labelled by index from R.array.week. Previous passes
     * the day before the start date to getCardioWeekData, and next passes the day after the end
     * date.
     */
    private void showWeekCardioData(final CardioDayCollection cardioDayCollection) {

        // Deseleccionar todo.
        chart.highlightValues(null);

        showingDate = cardioDayCollection.getStartDate();
        // The title shows the start and end dates with the default format, joined by " / ".
        dateTV.setText(Utils.dateToString(cardioDayCollection.getStartDate()) + " / " + Utils.dateToString(cardioDayCollection.getEndDate()));

        // Set click listeners.
        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekCardioData(dataManager.getCardioWeekData(Utils.addDays(cardioDayCollection.getStartDate(), -1)));
            }
        });
        // The forward button is disabled while today is earlier than getMonday applied to the day
        // after this week's end date.
        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeekCardioData(dataManager.getCardioWeekData(Utils.addDays(cardioDayCollection.getEndDate(), 1)));
            }
        });

        // Desactivar botón derecho si es posterior a la fecha de hoy.
        if (Utils.getTodayCalendar().getTimeInMillis() < Utils.getMonday(Utils.addDays(cardioDayCollection.getEndDate(), 1)).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);



        ArrayList<CardioDay> rateDataArray = cardioDayCollection.getFilledArray();

        // Media de pulsaciones por minuto.
        int limit = cardioDayCollection.getRate();

        LimitLine averageLine = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Integer.toString(limit));
        averageLine.setLineWidth(0.3f);
        averageLine.setLineColor(getResources().getColor(R.color.darkGrey));
        averageLine.enableDashedLine(10f, 1f, 0f);
        averageLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        averageLine.setTextSize(10f);
        averageLine.setTextColor(getResources().getColor(R.color.darkGrey));

        chart.getAxisLeft().removeAllLimitLines();

        // Etiqueta de día de cada barra.
        String[] week = getResources().getStringArray(R.array.week);
        ArrayList<String> xVals = new ArrayList<>();
        Collections.addAll(xVals,week);


        ArrayList<BarEntry> yVals = new ArrayList<>();

        // Same rule as the day view: min and max read 0 when the average is 0.
        minAux = (cardioDayCollection.getRate() != 0) ? cardioDayCollection.getMin() : 0;
        maxAux = (cardioDayCollection.getRate() != 0) ? cardioDayCollection.getMax() : 0;
        rateAux = cardioDayCollection.getRate();

        BarEntry entry;
        int rate;
        boolean allZero = true;


        // --------------------------------------------------- Rellena la gráfica con datos de CardioDayCollection.
        for (int i = 0; i < rateDataArray.size(); i++) {
            rate = rateDataArray.get(i).getRate();

            if (rate != 0) allZero = false;

            if (rate >= limit)
                entry = new BarEntry(new float[]{rate, 0}, i);
            else {
                entry = new BarEntry(new float[]{0, rate}, i);
            }

            entry.setData(rateDataArray.get(i));

            yVals.add(entry);
        }



        // --------------------------------------------------- Decide si se muestra limitline o no.
        if(allZero) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        }
        else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(averageLine);
        }

        // --------------------------------------------------- Añadir la colección de datos a la gráfica.
        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setDrawValues(false);
        set1.setColors(new int[] {getResources().getColor(R.color.lowEntry), getResources().getColor(R.color.awake)});
        set1.setStackLabels(new String[] {"hight", "low"});

        BarData data = new BarData(xVals, set1);

        chart.getXAxis().setSpaceBetweenLabels(2);
        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        setTotalData();

        ((MainActivity) getActivity()).dismissLoading();

    }

    /**
     * Month view: one bar per filled entry, labelled 1..n. The title uses the "MMMM yyyy" pattern,
     * that is, the full month name and four-digit year of showingDate.
     */
    private void showMonthCardioData(final CardioDayCollection cardioDayCollection) {

        // Deseleccionar todo.
        chart.highlightValues(null);

        showingDate = cardioDayCollection.getStartDate();
        dateTV.setText(Utils.dateToString(showingDate, "MMMM yyyy"));

        // Set click listeners.
        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthCardioData(dataManager.getCardioMonthData(Utils.addDays(cardioDayCollection.getStartDate(), -1)));
            }
        });
        // The forward target goes through getMonthFirstDay on the day after the end date, and the
        // disable check just below compares that same date with today.
        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthCardioData(dataManager.getCardioMonthData(Utils.getMonthFirstDay(Utils.addDays(cardioDayCollection.getEndDate(), 1))));
            }
        });

        // Desactivar botón derecho si es posterior a la fecha de hoy.
        if (Utils.getTodayCalendar().getTimeInMillis() < Utils.getMonthFirstDay(Utils.addDays(cardioDayCollection.getEndDate(), 1)).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);



        ArrayList<CardioDay> rateDataArray = cardioDayCollection.getFilledArray();

        // Media de pulsaciones por minuto.
        int limit = cardioDayCollection.getRate();

        LimitLine averageLine = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Integer.toString(limit));
        averageLine.setLineWidth(0.3f);
        averageLine.setLineColor(getResources().getColor(R.color.darkGrey));
        averageLine.enableDashedLine(10f, 1f, 0f);
        averageLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        averageLine.setTextSize(10f);
        averageLine.setTextColor(getResources().getColor(R.color.darkGrey));

        chart.getAxisLeft().removeAllLimitLines();

        // Etiqueta de número de día de cada barra.
        ArrayList<String> xVals = new ArrayList<>();
        // Labels start at 1 and stop at the array size, so bar i is labelled i + 1. For example,
        // 30 entries get labels "1" to "30".
        for (int i = 1; i <= rateDataArray.size(); i++) {
            xVals.add(Integer.toString(i));
        }

        ArrayList<BarEntry> yVals = new ArrayList<>();

        minAux = (cardioDayCollection.getRate() != 0) ? cardioDayCollection.getMin() : 0;
        maxAux = (cardioDayCollection.getRate() != 0) ? cardioDayCollection.getMax() : 0;
        rateAux = cardioDayCollection.getRate();


        BarEntry entry;
        int rate;
        boolean allZero = true;

        // --------------------------------------------------- Rellena la gráfica con datos de CardioDayCollection.
        for (int i = 0; i < rateDataArray.size(); i++) {
            rate = rateDataArray.get(i).getRate();

            if (rate != 0) allZero = false;

            if (rate >= limit)
                entry = new BarEntry(new float[]{rate, 0}, i);
            else {
                entry = new BarEntry(new float[]{0, rate}, i);
            }

            entry.setData(rateDataArray.get(i));

            yVals.add(entry);
        }

        // --------------------------------------------------- Decide si se muestra limitline o no.
        if(allZero) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        }
        else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(averageLine);
        }


        // --------------------------------------------------- Añadir la colección de datos a la gráfica.
        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setDrawValues(false);
        set1.setColors(new int[] {getResources().getColor(R.color.lowEntry), getResources().getColor(R.color.awake)});
        set1.setStackLabels(new String[] {"hight", "low"});


        BarData data = new BarData(xVals, set1);

        chart.getXAxis().setSpaceBetweenLabels(2);
        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        setTotalData();

        ((MainActivity) getActivity()).dismissLoading();

    }

    /**
     * Year view: each bar comes from one CardioDayCollection, labelled by index from R.array.year.
     * Previous and next step one day before the start date and one day after the end date.
     */
    private void showYearCardioData(final CardioDayCollectionCollection cardioDayCollectionCollection) {

        // Deseleccionar todo.
        chart.highlightValues(null);

        showingDate = cardioDayCollectionCollection.getStartDate();
        dateTV.setText(Utils.dateToString(cardioDayCollectionCollection.getStartDate(), "yyyy"));

        // Set click listeners.
        beforeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearCardioData(dataManager.getCardioYearData(Utils.addDays(cardioDayCollectionCollection.getStartDate(), -1)));
            }
        });
        afterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearCardioData(dataManager.getCardioYearData(Utils.addDays(cardioDayCollectionCollection.getEndDate(), 1)));
            }
        });

        // Desactivar botón derecho si es posterior a la fecha de hoy.
        if (Calendar.getInstance().getTimeInMillis() < Utils.addDays(cardioDayCollectionCollection.getEndDate(), 1).getTimeInMillis())
            afterB.setClickable(false);
        else
            afterB.setClickable(true);


        ArrayList<CardioDayCollection> cardioDayCollectionArray = cardioDayCollectionCollection.getFilledArray();

        // Media de pulsaciones por minuto.
        int limit = cardioDayCollectionCollection.getRate();

        LimitLine averageLine = new LimitLine(limit, getResources().getString(R.string.text_average) + " " + Integer.toString(limit));
        averageLine.setLineWidth(0.3f);
        averageLine.setLineColor(getResources().getColor(R.color.darkGrey));
        // Uses a different dash pattern from the other three views.
        averageLine.enableDashedLine(10f, 4f, 1f);
        averageLine.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        averageLine.setTextSize(10f);
        averageLine.setTextColor(getResources().getColor(R.color.darkGrey));

        chart.getAxisLeft().removeAllLimitLines();

        // Etiqueta de mes de cada barra.
        String[] year = getResources().getStringArray(R.array.year);
        ArrayList<String> xVals = new ArrayList<>();
        Collections.addAll(xVals,year);

        ArrayList<BarEntry> yVals = new ArrayList<>();

        minAux = (cardioDayCollectionCollection.getRate() != 0) ? cardioDayCollectionCollection.getMin() : 0;
        maxAux = (cardioDayCollectionCollection.getRate() != 0) ? cardioDayCollectionCollection.getMax() : 0;
        rateAux = cardioDayCollectionCollection.getRate();


        BarEntry entry;
        int rate;
        boolean allZero = true;

        // --------------------------------------------------- Rellena la gráfica con datos de CardioDayCollectionCollection.
        for (int i = 0; i < cardioDayCollectionArray.size(); i++) {
            rate = cardioDayCollectionArray.get(i).getRate();

            if (rate != 0) allZero = false;

            if (rate >= limit)
                entry = new BarEntry(new float[]{rate, 0}, i);
            else {
                entry = new BarEntry(new float[]{0, rate}, i);
            }
            // Wraps each collection's rate, min and max in a new CardioDay, because
            // onValueSelected casts every entry's data to CardioDay in all four views.
            CardioDay d = new CardioDay();
            d.setRate(rate);
            d.setMin(cardioDayCollectionArray.get(i).getMin());
            d.setMax(cardioDayCollectionArray.get(i).getMax());
            entry.setData(d);

            yVals.add(entry);
        }


        // --------------------------------------------------- Decide si se muestra limitline o no.
        if(allZero) {
            noDataTV.setVisibility(View.VISIBLE);
            chart.getAxisLeft().setAxisMaxValue(1f);
            chart.getAxisRight().setAxisMaxValue(1f);
        }
        else {
            noDataTV.setVisibility(View.GONE);
            chart.getAxisLeft().resetAxisMaxValue();
            chart.getAxisRight().resetAxisMaxValue();
            chart.getAxisLeft().addLimitLine(averageLine);
        }

        // --------------------------------------------------- Añadir la colección de datos a la gráfica.
        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setDrawValues(false);
        set1.setColors(new int[] {getResources().getColor(R.color.lowEntry), getResources().getColor(R.color.awake)});
        set1.setStackLabels(new String[] {"hight", "low"});

        BarData data = new BarData(xVals, set1);

        // Label spacing is 1 here, against 2 in the other views.
        chart.getXAxis().setSpaceBetweenLabels(1);
        chart.setData(data);
        chart.getLegend().setEnabled(false);
        chart.invalidate();

        setTotalData();

        ((MainActivity) getActivity()).dismissLoading();

    }


    /**
     * Shows one bar's values; only onValueSelected calls it.
     */
    private void setData(int min, int max, int rate) {
        minTV.setText(Utils.getFormatedNumber(min));
        maxTV.setText(Utils.getFormatedNumber(max));
        rateTV.setText(Utils.getFormatedNumber(rate));
    }
    /**
     * Restores the totals of the range on screen from the fields that the last show method set.
     */
    private void setTotalData() {
        minTV.setText(Utils.getFormatedNumber(minAux));
        maxTV.setText(Utils.getFormatedNumber(maxAux));
        rateTV.setText(Utils.getFormatedNumber(rateAux));
    }





    /**
     * Registers the receiver with App.BROADCAST_PERMISSION, so only senders holding that
     * permission reach it, and reloads the profile photo on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register broadcastReceiver filtering action.
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);

        // Profile photo.
        photoIB.setImageDrawable(dataManager.getPhoto());

        // Replays the click of the checked toggle so the group listener can load that range. The
        // check is cleared first, as the group ignores a check of the id it already holds.
        for (int i = 0; i < toggleButtonGroup.getChildCount(); i++) {
            ToggleButton tb = (ToggleButton) toggleButtonGroup.getChildAt(i);
            if (tb.isChecked()) {
                toggleButtonGroup.clearCheck();
                // callOnClick goes through the shared click listener to RadioGroup.check and then
                // to the group listener, so resuming always reloads the checked range for today's
                // date.
                tb.callOnClick();
            }
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume. Android throws when unregistering a receiver that
        // is not registered, so the two calls must stay paired across both callbacks.
        getActivity().unregisterReceiver(receiver);
    }
    /**
     * Filter for the one action that the receiver handles.
     */
    private static IntentFilter receiverIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.NEW_CARDIO_DATA);
        return intentFilter;
    }




    /**
     * Ignores h and highlights stack indices 0 and 1 of the tapped bar. One of the two segments is
     * always 0, so tapping either part highlights the whole bar. A zero-rate bar gets no highlight
     * and shows the range totals. The cast depends on every show method storing a CardioDay as
     * entry data.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        // Deseleccionar todo.
        chart.highlightValues(null);
        // Si no tiene datos no se muestra nada.
        if (((CardioDay)e.getData()).getRate() != 0) {
            // Resalta los dos tramos de la barra.
            Highlight h0 = new Highlight(e.getXIndex(), dataSetIndex, 0);
            Highlight h1 = new Highlight(e.getXIndex(), dataSetIndex, 1);
            chart.highlightValues(new Highlight[] {h0, h1});
            setData(((CardioDay)e.getData()).getMin(), ((CardioDay)e.getData()).getMax(), ((CardioDay)e.getData()).getRate());
        } else {
            setTotalData();
        }
    }

    /**
     * Called when the chart drops its selection; the text views return to the range totals.
     */
    @Override
    public void onNothingSelected() {
        setTotalData();
    }
}
