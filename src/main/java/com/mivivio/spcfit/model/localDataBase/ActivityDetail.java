/*
 * ActiveAndroid table row for one timestamped slice of activity (distance, steps, aerobic steps,
 * calories, synced flag) belonging to an ActivityDay. Date and the owning day form a composite
 * unique key with REPLACE, so saving a detail with the same timestamp under the same day
 * overwrites the earlier one. The "ActivityDay" column name is what ActivityDay.getDetails
 * searches on.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;

@Table(name = ActivityDetail.TABLE_NAME)
public class ActivityDetail extends Model implements Serializable {

    public static final String TABLE_NAME = "ActivityDetail";
    private static final String DATE_COLUMN_NAME = "Date";
    private static final String DISTANCE_COLUMN_NAME = "Distance";
    private static final String STEPS_COLUMN_NAME = "Steps";
    private static final String AEROBIC_STEPS_COLUMN_NAME = "AerobicSteps";
    private static final String CALORIES_COLUMN_NAME = "Calories";
    private static final String SYNCED_COLUMN_NAME = "Synced";
    /**
     * Must stay equal to ActivityDay.TABLE_NAME, because ActivityDay passes that constant to
     * getMany as the foreign-key column to match.
     */
    private static final String ACTIVITY_DAY_COLUMN_NAME = "ActivityDay";

    /**
     * Together with activityDay this gives UNIQUE(Date, ActivityDay). The same timestamp may
     * repeat under different days but not within one day.
     */
    @Column(name = DATE_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"activityDetailGroup"})
    private Calendar date;

    @Column(name = DISTANCE_COLUMN_NAME)
    private double distance;

    @Column(name = STEPS_COLUMN_NAME)
    private int steps;

    @Column(name = AEROBIC_STEPS_COLUMN_NAME)
    private int aerobicSteps;

    @Column(name = CALORIES_COLUMN_NAME)
    private double calories;

    @Column(name = SYNCED_COLUMN_NAME)
    private boolean synced;

    /**
     * Stored as the owning day's row id. The day should already be saved so it has an id to store
     * here.
     */
    @Column(name = ACTIVITY_DAY_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"activityDetailGroup"})
    private ActivityDay activityDay;

    /**
     * Needed by ActiveAndroid to create instances when reading rows back.
     */
    public ActivityDetail() {
        super();
    }

    public ActivityDetail(Calendar date, double distance, int steps, int aerobicSteps, double calories, boolean synced, ActivityDay activityDay) {
        // Builds the object in memory only; a save() call writes the row and applies the REPLACE
        // rule.
        super();
        this.date = date;
        this.distance = distance;
        this.steps = steps;
        this.aerobicSteps = aerobicSteps;
        this.calories = calories;
        this.synced = synced;
        this.activityDay = activityDay;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getAerobicSteps() {
        return aerobicSteps;
    }

    public void setAerobicSteps(int aerobicSteps) {
        this.aerobicSteps = aerobicSteps;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public ActivityDay getActivityDay() {
        return activityDay;
    }

    public void setActivityDay(ActivityDay activityDay) {
        this.activityDay = activityDay;
    }

    @Override
    public String toString() {
        // Appends the owning day's toString, which itself includes the person, so one detail
        // prints its whole ownership chain.
        return "ActivityDetail{" +
                "date=" + date +
                ", distance=" + distance +
                ", steps=" + steps +
                ", aerobicSteps=" + aerobicSteps +
                ", calories=" + calories +
                ", synced=" + synced +
                ", activityDay=" + activityDay +
                '}';
    }
}
