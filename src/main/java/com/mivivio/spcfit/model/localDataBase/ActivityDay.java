/*
 * ActiveAndroid table row for one person's daily activity totals: distance, steps, aerobic steps,
 * calories, activity time, and definitive and synced flags. Date and person form a composite
 * unique key with REPLACE on conflict, so saving a second row for the same day and person
 * overwrites the first. Per-interval ActivityDetail rows point back to a day through their
 * "ActivityDay" column, and getDetails queries them by this row's id. setTodayDate sets the date
 * to midnight so all saves made on one day share the same key.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@Table(name = ActivityDay.TABLE_NAME)
public class ActivityDay extends Model implements Serializable {

    /**
     * Public because it is also the foreign-key column name passed to getMany. It must equal
     * ActivityDetail's "ActivityDay" column name, or the detail lookup matches nothing.
     */
    public static final String TABLE_NAME = "ActivityDay";
    private static final String DATE_COLUMN_NAME = "Date";
    private static final String DISTANCE_COLUMN_NAME = "Distance";
    private static final String STEPS_COLUMN_NAME = "Steps";
    private static final String AEROBIC_STEPS_COLUMN_NAME = "AerobicSteps";
    private static final String CALORIES_COLUMN_NAME = "Calories";
    private static final String ACTIVITY_TIME_COLUMN_NAME = "ActivityTime";
    private static final String DEFINITIVE_COLUMN_NAME = "Definitive";
    private static final String SYNCED_COLUMN_NAME = "Synced";
    private static final String PERSON_COLUMN_NAME = "Person";


    /**
     * Date and person share the "activityDayGroup" unique group, giving one UNIQUE(Date, Person)
     * constraint. An insert matching both values replaces the existing row instead of failing.
     */
    @Column(name = DATE_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"activityDayGroup"})
    private Calendar date;

    @Column(name = DISTANCE_COLUMN_NAME)
    private double distance;

    @Column(name = STEPS_COLUMN_NAME)
    private int steps;

    @Column(name = AEROBIC_STEPS_COLUMN_NAME)
    private int aerobicSteps;

    @Column(name = CALORIES_COLUMN_NAME)
    private double calories;

    @Column(name = ACTIVITY_TIME_COLUMN_NAME)
    private long activityTime;

    @Column(name = DEFINITIVE_COLUMN_NAME)
    private boolean definitive;

    @Column(name = SYNCED_COLUMN_NAME)
    private boolean synced;

    /**
     * Stored as a reference to the Person row. It is the second half of the unique pair with date.
     */
    @Column(name = PERSON_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"activityDayGroup"})
    private Person person;

    /**
     * ActiveAndroid getMany selects ActivityDetail rows whose "ActivityDay" column equals this
     * row's id. It runs a new query on each call, so details saved since the last call are
     * included.
     */
    private List<ActivityDetail> details() {
        return getMany(ActivityDetail.class, TABLE_NAME);
    }

    /**
     * ActiveAndroid calls the no-argument constructor when it builds objects from loaded rows.
     */
    public ActivityDay() {
        super();
    }

    public ActivityDay(Calendar date, double distance, int steps, int aerobicSteps, double calories, long activityTime,
                       boolean definitive, boolean synced, Person person) {
        // Only fills the fields. Nothing is written until save() is called on the result.
        super();
        this.date = date;
        this.distance = distance;
        this.steps = steps;
        this.aerobicSteps = aerobicSteps;
        this.calories = calories;
        this.activityTime = activityTime;
        this.definitive = definitive;
        this.synced = synced;
        this.person = person;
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

    public long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public boolean isDefinitive() {
        return definitive;
    }

    public void setDefinitive(boolean definitive) {
        this.definitive = definitive;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * Returns the query result, not a cached list, so changes to the returned list are not
     * persisted.
     */
    public List<ActivityDetail> getDetails() {
        return details();
    }

    @Override
    public String toString() {
        return "ActivityDay{" +
                "date=" + date +
                ", distance=" + distance +
                ", steps=" + steps +
                ", aerobicSteps=" + aerobicSteps +
                ", calories=" + calories +
                ", activityTime=" + activityTime +
                ", definitive=" + definitive +
                ", synced=" + synced +
                ", person=" + person +
                '}';
    }

    /**
     * Drops the time of day so that every call on the same calendar day yields an equal date. For
     * example, a call at 15:42 on some day gives that day at 00:00:00.000 local time, and so does
     * a call at 08:05. Both saves then hit the same unique key and the later one replaces the
     * earlier.
     */
    public void setTodayDate() {
        Calendar now = Calendar.getInstance();
        date = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

}
