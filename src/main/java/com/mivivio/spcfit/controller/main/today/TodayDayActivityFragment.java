/*
 * Shows today's calories, steps, distance and percent of the step goal, with an animated circular
 * progress bar. onResume registers a receiver for new activity data, fills the views through
 * showTodayData, dismisses the main activity's dialog and sets the photo; onPause unregisters the
 * receiver. showTodayData is the single path that reads today's ActivityDay from dataManager, and
 * the receiver calls it again whenever a new-activity broadcast carries today's date as a
 * Calendar.
 */
package com.mivivio.spcfit.controller.main.today;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;

import java.text.NumberFormat;
import java.util.Calendar;

import javax.inject.Inject;

public class TodayDayActivityFragment extends Fragment{

    @Inject
    DataManager dataManager;

    /**
     * Last computed percent of the goal, 0 to 100; kept across view recreation so onCreateView can
     * show it before the next animation.
     */
    private int percentage = 0;

    private ImageButton photoIB;

    private TextView calTV;
    private TextView stepsTV;
    private TextView kmTV;

    private TextView progressTV;
    private ProgressBar mProgress;


    public static TodayDayActivityFragment newInstance() {
        return new TodayDayActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App)getActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_today_day_activity, container, false);

        TextView dateTV = (TextView)view.findViewById(R.id.dateTV);
        dateTV.setText(Utils.dateToString(Calendar.getInstance(), getResources().getString(R.string.date_format_spoken)));
        photoIB = (ImageButton)view.findViewById(R.id.photoIB);
        calTV = (TextView)view.findViewById(R.id.calTV);
        stepsTV = (TextView)view.findViewById(R.id.stepsTV);
        kmTV = (TextView)view.findViewById(R.id.kmTV);
        progressTV = (TextView)view.findViewById(R.id.progressTV);
        progressTV.setText(Integer.toString(percentage));
        mProgress = (ProgressBar) view.findViewById(R.id.circle_progress_bar);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause ties updates to the visible period; the
        // receiver runs on the main thread because no handler is given.
        getActivity().registerReceiver(receiver, receiverIntentFilter(), App.BROADCAST_PERMISSION, null);

        showTodayData();
        ((MainActivity)getActivity()).dialog.dismiss();
        photoIB.setImageDrawable(dataManager.getPhoto());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }




    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            if(DataManager.NEW_ACTIVITY_DATA.equals(action) && extras != null){
                Object date = extras.getSerializable("date");
                // Broadcasts for other days are ignored, since only today's totals are shown.
                if(date instanceof Calendar && Utils.isToday((Calendar)date))
                    showTodayData();
            }
        }
    };

    private static IntentFilter receiverIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DataManager.NEW_ACTIVITY_DATA);
        return intentFilter;
    }






    private void showTodayData(){
        ActivityDay today = dataManager.getActivityDay(Utils.getTodayCalendar());

        if(today != null) {
            // Divides by 10, floors, then divides by 10 again, keeping one decimal: 12345 becomes
            // 1234.5, then 1234, then 123.4.
            calTV.setText(Utils.getFormatedNumber(Math.floor(today.getCalories()/10.0) / 10.0, 1));
            stepsTV.setText(Utils.getFormatedNumber(today.getSteps()));
            kmTV.setText(Utils.getFormatedNumber(today.getDistance() / 100, 2));
            // Integer percent of the goal, e.g. 7500 steps of a 10000 goal gives 75; the goal must
            // be nonzero, and results above 100 are capped.
            percentage = today.getSteps()* 100 / dataManager.getPerson().getGoal();
            if(percentage > 100)
                percentage = 100;

            // Animates the bar from its current progress to the new percent over two seconds,
            // slowing near the end, while the listener copies each animated value into progressTV.
            ObjectAnimator animation = ObjectAnimator.ofInt(mProgress, "progress", percentage);
            animation.setDuration(2000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressTV.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            animation.start();
        }
        else {
            // With no record for today the totals show locale-formatted zeros, and the progress
            // bar and percent keep their previous values.
            calTV.setText(NumberFormat.getInstance().format(0.0));
            stepsTV.setText(NumberFormat.getInstance().format(0L));
            kmTV.setText(NumberFormat.getInstance().format(0.0));
        }
    }
}
