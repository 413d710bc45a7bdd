/*
 * Holds days of cardio readings for a date range and derives a padded day-by-day list plus the
 * lowest, highest and mean daily rate. While padding, each stored day gets its min and max set
 * from the quality values of its own details. Set startDate and endDate before getFilledArray; the
 * rate figures are worked out once on first request and kept.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.CardioDay;
import com.mivivio.spcfit.model.localDataBase.CardioDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class CardioDayCollection implements Serializable{
    private ArrayList<CardioDay> collection;
    private Calendar startDate;
    private Calendar endDate;
    private Integer min;
    private Integer max;
    private Integer rate;

    public CardioDayCollection() {
        this.collection = new ArrayList<>();
    }

    public ArrayList<CardioDay> getCollection() {
        return collection;
    }

    public void add(CardioDay detail){
        this.collection.add(detail);
    }

    public void add(ArrayList<CardioDay> dayArrayList){
        this.collection.addAll(dayArrayList);
    }

    public ArrayList<CardioDay> getFilledArray(){
        ArrayList<CardioDay> filledArray = new ArrayList<>();
        if(this.collection.size() == 0){
            for (int i = 0; i < Utils.daysBetweenIncludingBoth(this.startDate,this.endDate)-1 ; i++) {
                filledArray.add(new CardioDay(Utils.addDays(this.startDate,i),null,0,0,0,false,false));
            }
        }else {
            int orignIndex=0;
            for (int i = 0; i < Utils.daysBetweenIncludingBoth(this.startDate,this.endDate)-1; i++) {
                Calendar actualDay = Utils.addDays(this.startDate,i);
                // Matching is by day of month with one index over the stored days, so they must be
                // in ascending order; the matched CardioDay object itself is changed and returned.
                if(this.collection.get(orignIndex).getDate().get(Calendar.DAY_OF_MONTH) == actualDay.get(Calendar.DAY_OF_MONTH)){
                    CardioDay cardioDay = this.collection.get(orignIndex);

                    // A day with no details keeps min 256 and max -1; zero quality values count
                    // here, unlike in getTotals.
                    int min = 256;
                    int max = -1;

                    for (CardioDetail detail : cardioDay.getDetails()){
                        int quality = detail.getQuality();
                        if(quality<min)
                            min = quality;
                        if(quality>max)
                            max = quality;
                    }

                    cardioDay.setMin(min);
                    cardioDay.setMax(max);

                    filledArray.add(cardioDay);
                    if(orignIndex+1 != this.collection.size())
                        orignIndex++;
                }else{
                    filledArray.add(new CardioDay(Utils.addDays(this.startDate,i),null,0,0,0,false,false));

                }
            }
        }
        return filledArray;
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

    private void getTotals() {
        this.min = 256;
        this.max = -1;
        int total = 0;

        // Min and max skip zero rates, but the mean divides by every stored day: rates 60, 0 and
        // 90 give min 60, max 90 and rate 150 / 3 = 50.
        for (CardioDay cardioDay : this.collection){
            int rate = cardioDay.getRate();
            if(rate != 0){
                if(this.min>rate)
                    this.min=rate;
                if(this.max<rate)
                    this.max=rate;
            }
            total+=rate;
        }

        // When all rates are 0, or nothing is stored, rate is 0 and min and max keep 256 and -1.
        if(total == 0) this.rate = total;
        else this.rate = total/this.collection.size();
    }

    public int getMin() {
        if(this.min == null)
            getTotals();

        return min;
    }

    public int getMax() {
        if(this.max == null)
            getTotals();

        return max;
    }

    public int getRate() {
        if(this.rate == null)
            getTotals();

        return rate;
    }

}
