/*
 * Groups monthly ActivityDayCollection objects, pads them into a twelve-slot list indexed by month
 * and sums their totals. Each month supplies its own cached totals, which this class adds up once
 * on first request and keeps.
 */
package com.mivivio.spcfit.model.collection;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityDayCollectionCollection {
    private ArrayList<ActivityDayCollection> collection;
    private Calendar startDate;
    private Calendar endDate;
    private Integer totalSteps;
    private Double totalCalories;
    private Double totalDistance;

    public ActivityDayCollectionCollection() {
        this.collection = new ArrayList<>();
    }

    public ArrayList<ActivityDayCollection> getCollection() {
        return collection;
    }

    public void add(ActivityDayCollection collection){
        this.collection.add(collection);
    }

    public void add(ArrayList<ActivityDayCollection> dayArrayList){
        this.collection.addAll(dayArrayList);
    }

    public ArrayList<ActivityDayCollection> getFilledArray(){
        ArrayList<ActivityDayCollection> filledArray = new ArrayList<>();
        if(this.collection.size() == 0){
            // Slot i stands for Calendar.MONTH value i, so slot 0 is January; empty placeholders
            // carry no dates and report zero totals.
            for (int i = 0; i < 12 ; i++) {
                filledArray.add(new ActivityDayCollection());
            }
        }else {
            int orignIndex=0;
            for (int i = 0; i < 12; i++) {
                // Each stored month needs a start date, and months must be stored in ascending
                // order: a month that matches no slot holds the index, so every later slot is
                // filled with a placeholder.
                if(this.collection.get(orignIndex).getStartDate().get(Calendar.MONTH) == i){
                    filledArray.add(this.collection.get(orignIndex));
                    if(orignIndex+1 != this.collection.size())
                        orignIndex++;
                }else{
                    filledArray.add(new ActivityDayCollection());
                }
            }
        }
        return filledArray;
    }

    private void getTotals(){
        this.totalSteps = 0;
        this.totalCalories = 0.0;
        this.totalDistance = 0.0;
        for (ActivityDayCollection month : this.collection){
            // Calling the month getters here also fixes each month's own cached totals.
            this.totalSteps += month.getTotalSteps();
            this.totalCalories += month.getTotalCalories();
            this.totalDistance += month.getTotalDistance();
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
