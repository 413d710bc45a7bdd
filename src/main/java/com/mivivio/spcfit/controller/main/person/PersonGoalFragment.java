/*
 * Lets the user pick a daily step goal on a SeekBar and previews what it means in calories,
 * kilometers and tin. Dagger injection in onCreate must come before onCreateView, which reads the
 * person's goal from dataManager to place the bar. Each bar move, whether dragged, restored or set
 * by one of three preset labels, rounds to a goal, writes it into the person with setGoal and
 * refreshes the text views through showData. The done menu item then calls savePersonGoal and
 * returns to the person screen.
 */
package com.mivivio.spcfit.controller.main.person;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;

import javax.inject.Inject;

public class PersonGoalFragment extends Fragment {

    /**
     * SeekBar progress is an offset from this floor, so progress 0 means 5000 steps and goal =
     * progress + MIN_GOAL.
     */
    private static final int MIN_GOAL = 5000;
    private static final int EASY_GOAL = 5000;
    private static final int INTERMEDIATE_GOAL = 10000;
    private static final int HARD_GOAL = 20000;

    @Inject
    DataManager dataManager;

    private TextView stepsTV;
    private TextView caloriesTV;
    private TextView kilometersTV;
    private TextView tinTV;
    private SeekBar goalSB;


    public static PersonGoalFragment newInstance() {
        return new PersonGoalFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App)getActivity().getApplication()).inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setPagination(getResources().getString(R.string.title_goal_fragment));

        View view = inflater.inflate(R.layout.fragment_person_goal, container, false);

        stepsTV = (TextView)view.findViewById(R.id.stepsTV);
        caloriesTV = (TextView)view.findViewById(R.id.caloriesTV);
        kilometersTV = (TextView)view.findViewById(R.id.kilometersTV);
        tinTV = (TextView)view.findViewById(R.id.tinTV);

        goalSB = (SeekBar)view.findViewById(R.id.goalSB);
        goalSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division snaps the value down to a 500-step multiple before adding the
                // floor: progress 7300 gives 7000 + 5000 = 12000 steps.
                int steps = (progress / 500) * 500 + MIN_GOAL;
                dataManager.getPerson().setGoal(steps);
                showData(steps);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Progress 0 does not trigger the listener, so show the data directly
        if(dataManager.getPerson().getGoal() - MIN_GOAL == 0)
            showData(EASY_GOAL);
        else
            goalSB.setProgress(dataManager.getPerson().getGoal() - MIN_GOAL);

        TextView easyTV = (TextView)view.findViewById(R.id.easyTV);
        easyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goalSB.setProgress(EASY_GOAL - MIN_GOAL);
            }
        });
        TextView intermediateTV = (TextView)view.findViewById(R.id.intermediateTV);
        intermediateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goalSB.setProgress(INTERMEDIATE_GOAL - MIN_GOAL);
            }
        });
        TextView hardTV = (TextView)view.findViewById(R.id.hardTV);
        hardTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 20000 - 5000 = 15000, which the listener turns back into a 20000-step
                // goal.
                goalSB.setProgress(HARD_GOAL - MIN_GOAL);
            }
        });

        return view;
    }

    private void showData( int steps ){
        stepsTV.setText(Utils.getFormatedNumber(steps));
        // Calories use the weight of the account's person, while the goal is read and written
        // through dataManager.getPerson().
        float calories = Utils.calculateCalories(steps, dataManager.getAccount().getPerson().getWeight());
        caloriesTV.setText(Utils.getFormatedNumber(calories, 1));
        float kilometers = Utils.calculateKm(steps);
        kilometersTV.setText(Utils.getFormatedNumber(kilometers, 2));
        // The tin count is derived from the calorie value computed above, not from steps directly.
        int tin = Utils.calculateTin(calories);
        tinTV.setText(Integer.toString(tin));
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.goal, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed;
        int id = item.getItemId();
        // Only the done item is handled here; the goal itself was already set on the person while
        // the bar moved.
        if (id == R.id.done) {

            dataManager.savePersonGoal();
            ((MainActivity)getActivity()).show(MainActivity.PERSON);

            isProcessed = true;
        }
        else{
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

}
