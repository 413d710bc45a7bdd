/*
 * An ActiveAndroid row that aggregates one person's sleep for one date as awake, light and deep
 * totals. Its details are SleepQualityDetail rows that point back through their "SleepQualityDay"
 * column. Totals can be set directly, taken from a SleepQualityDetailCollection, or accumulated
 * with add. Duration is the sum of the three totals.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Sleep quality model
 *
 * Represent the aggregate of sleep quality of a day
 */

@Table(name = "SleepQualityDay")
public class SleepQualityDay extends Model implements Serializable {

    /**
     * Date and Person form one unique group with REPLACE on conflict. Saving a second row for the
     * same person and date therefore replaces the stored row instead of failing.
     */
    @SuppressWarnings("unused")
    @Column(name = "Date", uniqueGroups = { "sleepQualityDayGroup" }, onUniqueConflicts = { Column.ConflictAction.REPLACE }) private Calendar date;
    @SuppressWarnings("unused")
    @Column(name = "Awake") private int awake;
    @SuppressWarnings("unused")
    @Column(name = "Light") private int light;
    @SuppressWarnings("unused")
    @Column(name = "Deep") private int deep;
    @SuppressWarnings("unused")
    @Column(name = "Person", uniqueGroups = { "sleepQualityDayGroup" }, onUniqueConflicts = { Column.ConflictAction.REPLACE }) private Person person;
    /**
     * Only the seven-argument constructor sets this flag; otherwise it stays false.
     */
    @SuppressWarnings("unused")
    @Column(name = "Definitive") private boolean definitive;
    @SuppressWarnings("unused")
    @Column(name = "Synced") private boolean synced;

    /**
     * Returns the saved SleepQualityDetail rows whose "SleepQualityDay" column holds this day's
     * row id.
     */
    private List<SleepQualityDetail> details() {

        return getMany(SleepQualityDetail.class, "SleepQualityDay");
    }

    public SleepQualityDay(){
        super();
    }

    public SleepQualityDay(Calendar date, Person person, int awake, int light, int deep, boolean definitive, boolean synced) {

        super();

        this.date = date;
        this.person = person;
        this.awake = awake;
        this.light = light;
        this.deep = deep;
        this.definitive = definitive;
        this.synced = synced;
    }

    /**
     * Takes the date and totals from the collection. The person stays null, and definitive and
     * synced stay false until they are set.
     */
    public SleepQualityDay(SleepQualityDetailCollection sleepQualityDetailCollection){

        super();

        date = sleepQualityDetailCollection.getDate();
        awake = sleepQualityDetailCollection.getAwakeTotal();
        light = sleepQualityDetailCollection.getLightTotal();
        deep = sleepQualityDetailCollection.getDeepTotal();
    }

    /**
     * Adds the collection's totals to the current ones and leaves the date and person unchanged.
     * For example, awake 30 plus a collection total of 10 gives 40.
     */
    public void add(SleepQualityDetailCollection sleepQualityDetailCollection){

        awake += sleepQualityDetailCollection.getAwakeTotal();
        light += sleepQualityDetailCollection.getLightTotal();
        deep += sleepQualityDetailCollection.getDeepTotal();
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getAwake() {
        return awake;
    }

    public void setAwake(int awake) {
        this.awake = awake;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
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

    public List<SleepQualityDetail> getDetails(){

        return details();
    }

    @Override
    public String toString(){

        return "SleepQualityDay{" +
                "date=" + date +
                ", awake=" + awake +
                ", light=" + light +
                ", deep=" + deep +
                ", definitive=" + definitive +
                ", synced=" + synced +
                ", person=" + person +
                '}';
    }

    /**
     * The three totals are summed as int, then widened to long. For example, 30 + 200 + 90 gives
     * 320, in the same unit as the totals.
     */
    public long getDuration(){

        return awake + light + deep;
    }
}
