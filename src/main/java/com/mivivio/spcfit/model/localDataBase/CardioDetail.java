/*
 * ActiveAndroid table row for one timestamped quality reading belonging to a CardioDay. Date and
 * the owning day form a composite unique key with REPLACE on save. In Java, equality and hash
 * depend on the timestamp alone, so collections treat two readings at the same instant as one
 * whatever their day, quality or flag.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;

@Table(name = CardioDetail.TABLE_NAME)
public class CardioDetail extends Model implements Serializable {

    public static final String TABLE_NAME = "CardioDetail";
    private static final String DATE_COLUMN_NAME = "Date";
    private static final String QUALITY_COLUMN_NAME = "Quality";
    private static final String SYNCED_COLUMN_NAME = "Synced";
    /**
     * Has to equal CardioDay.TABLE_NAME, which CardioDay passes to getMany as the foreign-key
     * column.
     */
    private static final String CARDIO_DAY_COLUMN_NAME = "CardioDay";

    @Column(name = DATE_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"cardioDetailGroup"})
    private Calendar date;

    @Column(name = QUALITY_COLUMN_NAME)
    private int quality;

    @Column(name = SYNCED_COLUMN_NAME)
    private boolean synced;

    /**
     * Together with date this gives UNIQUE(Date, CardioDay) in the table.
     */
    @Column(name = CARDIO_DAY_COLUMN_NAME, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {"cardioDetailGroup"})
    private CardioDay cardioDay;

    public CardioDetail() {
        // No-argument form used by ActiveAndroid when it loads rows.
        super();
    }

    public CardioDetail(Calendar date, int quality, boolean synced, CardioDay cardioDay) {
        super();
        this.date = date;
        this.quality = quality;
        this.synced = synced;
        this.cardioDay = cardioDay;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public CardioDay getCardioDay() {
        return cardioDay;
    }

    public void setCardioDay(CardioDay cardioDay) {
        this.cardioDay = cardioDay;
    }

    @Override
    public String toString() {
        // Includes the owning day's text, which in turn prints its person.
        return "CardioDetail{" +
                "date=" + date +
                ", quality=" + quality +
                ", synced=" + synced +
                ", cardioDay=" + cardioDay +
                '}';
    }

    @Override
    public boolean equals(Object object) {
        boolean response = false;
        // Compares only the instants of the two dates, ignoring quality, synced, cardioDay and row
        // id. Both dates must be non-null here.
        if (object != null && object instanceof CardioDetail) {
            if (this.date.getTimeInMillis() == ((CardioDetail) object).date.getTimeInMillis()) {
                response = true;
            } else {
                response = false;
            }
        }
        return response;
    }

    @Override
    public int hashCode() {
        // Uses the same millisecond value as equals, so equal readings share a hash. A null date
        // hashes to 0.
        return date == null ? 0 : Long.valueOf(date.getTimeInMillis()).hashCode();
    }
}
