/*
 * An ActiveAndroid row for one timestamped sleep quality value that belongs to a SleepQualityDay.
 * Date and day form a unique group that replaces on conflict, so saving a second row with the same
 * timestamp for the same day replaces the stored one. equals and hashCode use only the timestamp,
 * so in-memory collections treat two details at the same instant as one.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Sleep quality detail model
 *
 * Represent the detail of sleep quality the user has during the night
 */

@Table(name = "SleepQualityDetail")
public class SleepQualityDetail extends Model implements Serializable {

    /**
     * The unique group formed with the SleepQualityDay column; see the column below.
     */
    @SuppressWarnings("unused")
    @Column(name = "Date", uniqueGroups = { "sleepQualityDetailGroup" }, onUniqueConflicts = { Column.ConflictAction.REPLACE }) private Calendar date;
    @SuppressWarnings("unused")
    @Column(name = "Quality") private int quality;
    @SuppressWarnings("unused")
    @Column(name = "Synced") private boolean synced;
    @SuppressWarnings("unused")
    @Column(name = "SleepQualityDay", uniqueGroups = { "sleepQualityDetailGroup" }, onUniqueConflicts = { Column.ConflictAction.REPLACE }) private SleepQualityDay sleepQualityDay;

    public SleepQualityDetail(){
        super();
    }

    /**
     * Builds the object in memory only; save must be called to store it.
     */
    public SleepQualityDetail(Calendar date, int quality, boolean synced, SleepQualityDay sleepQualityDay) {
        super();

        this.date = date;
        this.quality = quality;
        this.synced = synced;
        this.sleepQualityDay = sleepQualityDay;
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

    public SleepQualityDay getSleepQualityDay() {
        return sleepQualityDay;
    }

    /**
     * The day must be saved before this detail for the link to hold a row id.
     */
    public void setSleepQualityDay(SleepQualityDay sleepqualityDay) {
        this.sleepQualityDay = sleepqualityDay;
    }

    @Override
    public String toString() {

        return "SleepQualityDetail{" +
                "date=" + date +
                ", quality=" + quality +
                ", synced=" + synced +
                ", sleepqualityDay=" + sleepQualityDay +
                '}';
    }

    /**
     * Compares only the timestamp in millis, so quality, synced and the owning day are ignored.
     * Null or another type gives false. This object's date must be set, and so must the other's
     * when it is a SleepQualityDetail.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object != null && object instanceof SleepQualityDetail)
        {
            if (date.getTimeInMillis() == ((SleepQualityDetail)object).date.getTimeInMillis()) {
                sameSame = true;
            }
            else {
                sameSame = false;
            }
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // Uses the same millis as equals, so equal details hash alike. A null date hashes to 0.
        return date == null ? 0 : Long.valueOf(date.getTimeInMillis()).hashCode();
    }
}
