/*
 * An ActiveAndroid row for one person's profile: name, photo URL, birth date, sex, weight, height,
 * stride and goal. Tracker, ActivityDay and SleepQualityDay rows point back to it through their
 * "Person" column. Age is computed from the stored birth date. hasPhoto decides from the URL
 * together with the photoSynced flag.
 */
package com.mivivio.spcfit.model.localDataBase;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Person model
 *
 * Model which represents every person using a tracker
 */

@Table(name = "Person")
public class Person extends Model implements Serializable{

    /**
     * Each annotated field maps to the named column. ActiveAndroid reads and writes these fields
     * by reflection, which is why the unused warnings are suppressed.
     */
    @SuppressWarnings("unused")
    @Column(name = "Name") private String name;
    @SuppressWarnings("unused")
    @Column(name = "PhotoUrl") private String photoUrl;
    @SuppressWarnings("unused")
    @Column(name = "BirthDate") private Calendar birthDate;
    @SuppressWarnings("unused")
    @Column(name = "Male") private boolean male;
    @SuppressWarnings("unused")
    @Column(name = "Weight") private int weight;
    @SuppressWarnings("unused")
    @Column(name = "Height") private int height;
    @SuppressWarnings("unused")
    @Column(name = "Stride") private int stride;
    @SuppressWarnings("unused")
    @Column(name = "Goal") private int goal;
    /**
     * Starts false in the no-argument constructor and true in the full constructor. A false value
     * makes hasPhoto report true even without a URL.
     */
    @SuppressWarnings("unused")
    @Column(name = "photoSynced") private boolean photoSynced;

    /**
     * Returns the saved Tracker rows whose "Person" column holds this person's row id.
     */
    private List<Tracker> trackers() {
        return getMany(Tracker.class, "Person");
    }

    private List<ActivityDay> activitiesDay() {
        return getMany(ActivityDay.class, "Person");
    }

    private List<SleepQualityDay> sleepQualitiesDay() {
        return getMany(SleepQualityDay.class, "Person");
    }

    public Person(){
        super();
    }

    /**
     * Builds the object in memory only; save must be called to store it. photoSynced starts true.
     */
    public Person(String name, String photoUrl, Calendar birthDate, boolean male, int weight, int height, int stride, int goal) {
        super();

        this.name = name;
        this.photoUrl = photoUrl;
        this.birthDate = birthDate;
        this.male = male;
        this.weight = weight;
        this.height = height;
        this.stride = stride;
        this.goal = goal;
        this.photoSynced = true;
    }

    public boolean isPhotoSynced() {
        return photoSynced;
    }

    public void setPhotoSynced(boolean photoSynced) {
        this.photoSynced = photoSynced;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Calendar getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Calendar birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Expects the yyyy-MM-dd form, for example "1990-04-17". On a parse failure it logs an error
     * and keeps the previous birth date. SimpleDateFormat is lenient by default, so an
     * out-of-range month such as 13 rolls over into the next year instead of failing.
     */
    public void setBirthDate(String birthDate) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = df.parse(birthDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            this.birthDate = calendar;
        } catch (Exception e){
            Log.e("ERROR","Parsing date");
        }
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    /**
     * 1 means male; every other value means not male.
     */
    public void setMale(int male) {
        this.male = (male == 1);
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    @Override
    public String toString() {

        return "Person{" +
                "name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", birthDate=" + birthDate + '\'' +
                ", male=" + male + '\'' +
                ", weight=" + weight + '\'' +
                ", height=" + height + '\'' +
                ", stride=" + stride + '\'' +
                ", goal=" + goal + '\'' +
                '}';
    }

    /**
     * Needs a birth date, because a null one throws. The year difference is lowered by one when
     * today's month is earlier, or the month is the same and the day is earlier. With a difference
     * of 34, the same month, and today on the 14th against a birth day of the 15th, the result is
     * 33.
     */
    public int getAge(){

        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - getBirthDate().get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) <  getBirthDate().get(Calendar.MONTH)) {
            age--;
        }
        else if (today.get(Calendar.MONTH) == getBirthDate().get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < getBirthDate().get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        return age;
    }

    public List<Tracker> getTrackers() {
        return trackers();
    }

    /**
     * True when a non-empty photo URL is set, or when photoSynced is false whatever the URL.
     */
    public boolean hasPhoto() {
        return (photoUrl != null && photoUrl.length() != 0) || !photoSynced;
    }
}
