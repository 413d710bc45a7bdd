/*
 * ActiveAndroid table row for one person's heart-rate summary for a day: rate, min, max, and
 * definitive and synced flags. Date and person form a composite unique key with REPLACE, so a
 * later save for the same pair overwrites the row. It can be seeded from a CardioDetailCollection
 * and then merged with more collections through add. Per-sample CardioDetail rows reference it
 * through their "CardioDay" column and are read with getDetails.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.mivivio.spcfit.model.collection.CardioDetailCollection;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

@Table(name = CardioDay.TABLE_NAME)
public class CardioDay extends Model implements Serializable {

    /**
     * Doubles as the foreign-key column name in getMany. It must match CardioDetail's "CardioDay"
     * column name.
     */
    public static final String TABLE_NAME = "CardioDay";
    private static final String DATE_COLUMN_NAME = "Date";
    private static final String RATE_COLUMN_NAME = "Rate";
    private static final String PERSON_COLUMN_NAME = "Person";
    private static final String MIN_COLUMN_NAME = "Min";
    private static final String MAX_COLUMN_NAME = "Max";
    private static final String DEFINITIVE_COLUMN_NAME = "Definitive";
    private static final String SYNCED_COLUMN_NAME = "Synced";

    /**
     * Date and person together form UNIQUE(Date, Person). A conflicting insert replaces the old
     * row.
     */
    @Column(name = DATE_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"cardioDayGroup"})
    private Calendar date;

    @Column(name = RATE_COLUMN_NAME)
    private int rate;

    @Column(name = PERSON_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"cardioDayGroup"})
    private Person person;

    @Column(name = MIN_COLUMN_NAME)
    private int min;

    @Column(name = MAX_COLUMN_NAME)
    private int max;

    @Column(name = DEFINITIVE_COLUMN_NAME)
    private boolean definitive;

    @Column(name = SYNCED_COLUMN_NAME)
    private boolean synced;

    /**
     * Queries CardioDetail rows whose "CardioDay" column holds this row's id. It runs anew on
     * every call.
     */
    private List<CardioDetail> details() {
        return getMany(CardioDetail.class, TABLE_NAME);
    }

    public CardioDay() {
        // Required by ActiveAndroid for loading rows.
        super();
    }

    public CardioDay(Calendar date, Person person, int min, int max, int rate, boolean definitive, boolean synced) {
        super();
        this.date = date;
        this.person = person;
        this.min = min;
        this.max = max;
        this.rate = rate;
        this.definitive = definitive;
        this.synced = synced;
    }

    /**
     * Copies only date and rate. Person, min and max stay null or 0, and the flags stay false,
     * until set. While person is null, SQLite treats the (Date, Person) pair as never conflicting,
     * so REPLACE does not apply.
     */
    public CardioDay(CardioDetailCollection cardioDetailCollection) {
        super();
        date = cardioDetailCollection.getDate();
        rate = cardioDetailCollection.getRate();
    }

    public void add(CardioDetailCollection cardioDetailCollection) {
        // Halves the sum, so the newest collection always counts for half of the result. Starting
        // at 60, adding 80 gives 70 and then adding 90 gives 80. Integer division truncates, for
        // example (75 + 76) / 2 = 75.
        rate = (rate + cardioDetailCollection.getRate()) / 2;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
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

    public List<CardioDetail> getDetails() {
        return details();
    }

    @Override
    public String toString() {
        return "CardioDay{" +
                "date=" + date +
                ", rate=" + rate +
                ", definitive=" + definitive +
                ", synced=" + synced +
                ", person=" + person +
                '}';
    }
}
