/*
 * Holds one day of activity readings in 15-minute slots and derives from them a padded 96-slot
 * list, daily sums, an hourly step average and a bracketed text dump. fillRealTimeData merges a
 * live running total into the current slot by adding the gap between it and the stored sum. The
 * day comes from setDate or, if unset, from the first stored reading, and the sums and average are
 * cached until fillRealTimeData resets them.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ActivityDetailCollection implements Serializable{
    private ArrayList<ActivityDetail> collection;
    private Integer totalSteps;
    private Double totalCalories;
    private Double totalDistance;
    private Integer average;
    /**
     * Always midnight of the day; hours, minutes and seconds are dropped.
     */
    private Calendar date;

    public ActivityDetailCollection() {
        this.collection = new ArrayList<>();
    }

    public ArrayList<ActivityDetail> getCollection() {
        return collection;
    }

    public void add(ActivityDetail detail){
        this.collection.add(detail);
    }

    public void add(ArrayList<ActivityDetail> detailArrayList){
        this.collection.addAll(detailArrayList);
    }

    public ArrayList<ActivityDetail> getFilledArray(){
        ArrayList<ActivityDetail> filledArray = new ArrayList<>();
        if(this.collection.size() == 0){
            // getDate reads the first stored reading when no date was set, so an empty collection
            // needs setDate before this call or get(0) throws.
            int year = getDate().get(Calendar.YEAR);
            int month = getDate().get(Calendar.MONTH);
            int day = getDate().get(Calendar.DAY_OF_MONTH);

            // 96 slots of 15 minutes cover a day; slot i starts at hour i/4 and minute (i%4)*15,
            // so i = 37 gives 9:15.
            for (int i = 0; i < 96; i++) {
                int hour = i/4;
                int min = (i%4)*15;
                filledArray.add(new ActivityDetail(new GregorianCalendar(year,month,day,hour, min, 0),0.0,0,0,0.0,false,null));
            }
        }else {
            // Placeholders take the date of the first stored reading, not a date given through
            // setDate.
            int year = this.collection.get(0).getDate().get(Calendar.YEAR);
            int month = this.collection.get(0).getDate().get(Calendar.MONTH);
            int day = this.collection.get(0).getDate().get(Calendar.DAY_OF_MONTH);
            int orignIndex=0;

            for (int i = 0; i < 96 ; i++) {
                int hour = i/4;
                int min = (i%4)*15;

                // Stored readings must be in ascending time order and fall on slot boundaries; a
                // reading at any other minute never matches, which holds the index and pads every
                // later slot with zeros.
                if(this.collection.get(orignIndex).getDate().get(Calendar.HOUR_OF_DAY) == hour
                        && this.collection.get(orignIndex).getDate().get(Calendar.MINUTE) == min )
                {
                    filledArray.add(this.collection.get(orignIndex));
                    if(orignIndex+1 != this.collection.size())
                        orignIndex++;
                }else{
                    filledArray.add(new ActivityDetail(new GregorianCalendar(year,month,day,hour, min, 0),0.0,0,0,0.0,false,null));
                }
            }
        }
        return filledArray;
    }

    private void getTotals(){
        this.totalSteps = 0;
        this.totalCalories = 0.0;
        this.totalDistance = 0.0;
        for (ActivityDetail detail : this.collection){
            this.totalSteps += detail.getSteps();
            this.totalCalories += detail.getCalories();
            this.totalDistance += detail.getDistance();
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

    /**
     * Adds the padded slots in groups of four, one group per hour, and averages only hours with
     * steps, using integer division: hours of 400 and 250 steps and 22 empty hours give 650 / 2 =
     * 325.
     */
    public int getAverage() {
        if(this.average == null){
            int cant=0;
            int total=0;
            int totalHour=0;

            ArrayList<ActivityDetail> activityDetails = getFilledArray();

            for(int i=1; i<=activityDetails.size(); i++){
                totalHour+= activityDetails.get(i-1).getSteps();

                if(i%4 == 0 && totalHour!=0){
                    total+=totalHour;
                    cant++;
                    totalHour=0;
                }
            }

            // A day without steps gives 0 rather than dividing by zero.
            if(cant == 0)
                this.average = 0;
            else
                this.average = total/cant;
        }

        return average;
    }

    public Calendar getDate() {
        if(this.date == null){
            int year = this.collection.get(0).getDate().get(Calendar.YEAR);
            int month = this.collection.get(0).getDate().get(Calendar.MONTH);
            int day = this.collection.get(0).getDate().get(Calendar.DAY_OF_MONTH);
            this.date = new GregorianCalendar(year,month,day,0,0,0);
        }
        return date;
    }

    public void setDate(Calendar realDate) {
        this.date = new GregorianCalendar(realDate.get(Calendar.YEAR), realDate.get(Calendar.MONTH), realDate.get(Calendar.DATE), 0, 0, 0);
    }

    /**
     * Each reading becomes [hour,minute,steps,calories,distance,aerobicSteps], with calories and
     * distance cut to whole numbers by the int cast, so 12.7 becomes 12; items are joined by
     * commas.
     */
    public String getCollectionDetails() {
        String response = "";

        for (ActivityDetail activityDetail : this.collection) {
            String hour = Integer.toString(activityDetail.getDate().get(Calendar.HOUR_OF_DAY));
            String minute = Integer.toString(activityDetail.getDate().get(Calendar.MINUTE));
            String steps = Integer.toString(activityDetail.getSteps());
            String calories = Integer.toString((int) activityDetail.getCalories());
            String distance = Integer.toString((int) activityDetail.getDistance());
            String aerobicSteps = Integer.toString(activityDetail.getAerobicSteps());

            response+= "["+hour+","+minute+","+steps+","+calories+","+distance+","+aerobicSteps+"],";
        }

        //sacar ultima coma
        if(response.length() != 0)
            response = response.substring(0, response.length() - 1);

        return response;
    }

    //get a piece of real data to be added to the collection
    public void fillRealTimeData(int realSteps, double realCalories, double realDistance) {
        //check for changes
        if(getTotalSteps() != realSteps ) {

            // Nothing changes when the live step count equals the stored sum, even if calories or
            // distance differ.
            int stepDiference = realSteps - getTotalSteps();
            double caloriesDiference = realCalories - getTotalCalories();
            double distanceDiference = realDistance - getTotalDistance();

            // The slot is taken from the current time, not from getDate; the minute is rounded
            // down to its slot start, so 9:47 goes to the 9:45 slot.
            int year = Utils.getNowCalendar().get(Calendar.YEAR);
            int month = Utils.getNowCalendar().get(Calendar.MONTH);
            int day = Utils.getNowCalendar().get(Calendar.DAY_OF_MONTH);
            int hour = Utils.getNowCalendar().get(Calendar.HOUR_OF_DAY);
            int min = Utils.getNowCalendar().get(Calendar.MINUTE);
            int sec = 0;

            if(min != 0)
                min = (min/15)*15;

            boolean done = false;
            //add the diference
            for (ActivityDetail detail : this.collection) {
                // The whole gap between the live total and the stored sum goes to the current
                // slot, however long since the last update.
                if(detail.getDate().get(Calendar.HOUR_OF_DAY) == hour && detail.getDate().get(Calendar.MINUTE) == min){
                    detail.setSteps(detail.getSteps()+stepDiference);
                    detail.setCalories(detail.getCalories()+caloriesDiference);
                    detail.setDistance(detail.getDistance()+distanceDiference);
                    done = true;
                }
            }

            // With no reading for the current slot, a new one dated today at the slot start and
            // holding the gaps is appended to the end of the list.
            if(!done){
                ActivityDetail detail = new ActivityDetail(new GregorianCalendar(year, month, day, hour, min, sec),distanceDiference,stepDiference,0,caloriesDiference,false,null);
                this.collection.add(detail);
            }
            // The totals are recomputed so the next call compares against the updated sum, and
            // the cached average is worked out again on its next request.
            getTotals();
            this.average = null;
        }
    }
}
