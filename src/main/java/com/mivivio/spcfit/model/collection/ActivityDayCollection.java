/*
 * Holds the activity days of a date range and derives two views from them: a list padded with
 * zero-activity days for each slot from startDate onward, and step, calorie and distance sums. The
 * range must be set through setStartDate and setEndDate before getFilledArray is called, since the
 * padding loop reads both.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityDayCollection {
    private ArrayList<ActivityDay> collection;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * The three totals stay null until first requested; getTotals then fills all three together
     * and they are reused afterwards, so days added later are not counted.
     */
    private Integer totalSteps;
    private Double totalCalories;
    private Double totalDistance;

    public ActivityDayCollection() {
        this.collection = new ArrayList<>();
    }

    public ArrayList<ActivityDay> getCollection() {
        return collection;
    }

    public void add(ActivityDay detail){
        this.collection.add(detail);
    }

    public void add(ArrayList<ActivityDay> dayArrayList){
        this.collection.addAll(dayArrayList);
    }

    public ArrayList<ActivityDay> getFilledArray(){
        ArrayList<ActivityDay> filledArray = new ArrayList<>();
        if(this.collection.size() == 0){
            // With no stored days every slot gets a zeroed ActivityDay dated startDate plus i
            // days.
            for (int i = 0; i < Utils.daysBetweenIncludingBoth(this.startDate,this.endDate)-1 ; i++) {
                filledArray.add(new ActivityDay(Utils.addDays(this.startDate,i),0,0,0,0,0,false,false,null));
            }
        }else {
            int orignIndex=0;
            for (int i = 0; i < Utils.daysBetweenIncludingBoth(this.startDate,this.endDate)-1; i++) {
                Calendar actualDay = Utils.addDays(this.startDate,i) ;
                // Days are matched by day of month only, while one index walks the stored list, so
                // the list must be in ascending date order; an entry that matches no slot holds
                // the index and every later slot becomes a placeholder.
                if(this.collection.get(orignIndex).getDate().get(Calendar.DAY_OF_MONTH) == actualDay.get(Calendar.DAY_OF_MONTH)){
                    filledArray.add(this.collection.get(orignIndex));
                    // The index halts on the last stored day rather than run past the end of the
                    // list.
                    if(orignIndex+1 != this.collection.size())
                        orignIndex++;
                }else{
                    filledArray.add(new ActivityDay(Utils.addDays(this.startDate,i),0,0,0,0,0,false,false,null));
                }
            }
        }
        return filledArray;
    }

    private void getTotals(){
        this.totalSteps = 0;
        this.totalCalories = 0.0;
        this.totalDistance = 0.0;
        for (ActivityDay day : this.collection){
            this.totalSteps += day.getSteps();
            this.totalCalories += day.getCalories();
            this.totalDistance += day.getDistance();
        }
    }

    public int getTotalSteps() {
        if(this.totalSteps == null)
            getTotals();

        return totalSteps;
    }

    public double getTotalCalories() {
        if(this.totalCalories == null)
            getTotals();

        return totalCalories;
    }

    public double getTotalDistance() {
        if(this.totalDistance == null)
            getTotals();

        return totalDistance;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }
}
