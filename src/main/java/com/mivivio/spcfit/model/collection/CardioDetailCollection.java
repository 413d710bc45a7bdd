/*
 * Holds one day of timed quality readings and condenses them into 24 hourly CardioDay entries,
 * each with the hour's min, max and mean, plus whole-day figures and a bracketed text dump. The
 * day comes from setDate or, if unset, from the first reading, so an empty collection needs
 * setDate before getFilledArray. Day figures are worked out once on first request and kept.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.localDataBase.CardioDay;
import com.mivivio.spcfit.model.localDataBase.CardioDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CardioDetailCollection implements Serializable{
    private ArrayList<CardioDetail> collection;
    private Integer min;
    private Integer max;
    private Integer rate;
    private Calendar date;

    public CardioDetailCollection() {
        this.collection = new ArrayList<>();
    }

    public ArrayList<CardioDetail> getCollection() {
        return collection;
    }

    public void add(CardioDetail detail){
        this.collection.add(detail);
    }

    public void add(ArrayList<CardioDetail> detailArrayList){
        this.collection.addAll(detailArrayList);
    }

    public ArrayList<CardioDay> getFilledArray(){
        ArrayList<CardioDay> filledArray = new ArrayList<>();
        int year = getDate().get(Calendar.YEAR);
        int month = getDate().get(Calendar.MONTH);
        int day = getDate().get(Calendar.DAY_OF_MONTH);
        int total = 0;

        // With no readings every hour gets 0 for min, max and rate.
        if(this.collection.size() == 0){

            for (int i = 0; i < 24; i++) {
                int hour = i;
                filledArray.add(new CardioDay(new GregorianCalendar(year,month,day,hour, 0, 0),null,total,total,total,false,false));
            }
        }else {
            int orignIndex=0;
            for (int i = 0; i < 24 ; i++) {
                int hour = i;
                int cant = 0;
                int min = 256;
                int max = -1;

                // The while loop takes every reading of the current hour, so readings must be in
                // ascending time order; one out of order stays unconsumed and blocks all after it.
                while ((orignIndex < this.collection.size()) && (this.collection.get(orignIndex).getDate().get(Calendar.HOUR_OF_DAY) == hour)){
                    int rate = this.collection.get(orignIndex).getQuality();
                    // Zero values are left out of min and max but still counted by cant, so 70, 0
                    // and 80 in one hour give min 70, max 80 and rate 150 / 3 = 50.
                    if(rate != 0){
                        if(min>rate)
                            min=rate;
                        if(max<rate)
                            max=rate;
                    }

                    total+=rate;
                    cant++;
                    orignIndex++;
                }

                // An hour with no readings or only zeros gets min 256, max -1 and rate 0; total is
                // reset only in the else branch because it is already 0 here.
                if(total == 0){
                    filledArray.add(new CardioDay(new GregorianCalendar(year,month,day,hour, 0, 0),null,min,max,total,false,false));
                }else {
                    filledArray.add(new CardioDay(new GregorianCalendar(year,month,day,hour, 0, 0),null,min,max,total/cant,false,false));
                    total=0;
                }
            }
        }
        return filledArray;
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
     * Each reading becomes [hour,minute,second,quality], joined by commas, for example
     * [9,15,30,72],[9,16,0,75].
     */
    public String getCollectionDetails() {
        String response = "";

        for (CardioDetail cardioDetail: this.collection) {
            String hour = Integer.toString(cardioDetail.getDate().get(Calendar.HOUR_OF_DAY));
            String minute = Integer.toString(cardioDetail.getDate().get(Calendar.MINUTE));
            String seconds = Integer.toString(cardioDetail.getDate().get(Calendar.SECOND));
            String quality = Integer.toString(cardioDetail.getQuality());

            response+= "["+hour+","+minute+","+seconds+","+quality+"],";
        }

        //sacar ultima coma
        if(response.length() != 0)
            response = response.substring(0, response.length() - 1);

        return response;
    }

    private void getTotals() {
        this.min = 256;
        this.max = -1;
        int total = 0;

        // As in getFilledArray, zeros are skipped for min and max but the mean divides by all
        // readings; with none nonzero, rate is 0 and min and max stay 256 and -1.
        for (CardioDetail detail : this.collection){
            if(detail.getQuality() != 0){
                if(this.min>detail.getQuality())
                    this.min=detail.getQuality();
                if(this.max<detail.getQuality())
                    this.max=detail.getQuality();
            }

            total+=detail.getQuality();
        }

        if(total == 0) this.rate = total;
        else this.rate = total/this.collection.size();
    }

    public int getRate() {
        if(this.rate == null)
            getTotals();

        return rate;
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

}
