/*
 * Groups monthly CardioDayCollection objects, pads them into a twelve-slot list indexed by
 * Calendar.MONTH and derives the lowest, highest and mean monthly rate. Each month's figures come
 * from its own cached getTotals, and this class caches its own on first request.
 */
package com.mivivio.spcfit.model.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class CardioDayCollectionCollection implements Serializable{
    private ArrayList<CardioDayCollection> collection;
    private Calendar startDate;
    private Calendar endDate;
    private Integer min;
    private Integer max;
    private Integer rate;

    public CardioDayCollectionCollection() {
        this.collection = new ArrayList<>();
    }

    public ArrayList<CardioDayCollection> getCollection() {
        return collection;
    }

    public void add(CardioDayCollection collection){
        this.collection.add(collection);
    }

    public void add(ArrayList<CardioDayCollection> dayArrayList){
        this.collection.addAll(dayArrayList);
    }

    public ArrayList<CardioDayCollection> getFilledArray(){
        ArrayList<CardioDayCollection> filledArray = new ArrayList<>();
        if(this.collection.size() == 0){
            for (int i = 0; i < 12 ; i++) {
                filledArray.add(new CardioDayCollection());
            }
        }else {
            int orignIndex=0;
            for (int i = 0; i < 12; i++) {
                // Stored months need a start date and ascending order; a month that matches no
                // slot holds the index, so every later slot gets an empty placeholder.
                if(this.collection.get(orignIndex).getStartDate().get(Calendar.MONTH) == i){
                    filledArray.add(this.collection.get(orignIndex));
                    if(orignIndex+1 != this.collection.size())
                        orignIndex++;
                }else{
                    filledArray.add(new CardioDayCollection());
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
        int cant = 0;
        int total = 0;

        for (CardioDayCollection month : this.collection){
            // Months with rate 0 are left out of min, max and the mean: rates 70, 0 and 80 give
            // min 70, max 80 and rate 150 / 2 = 75.
            if(month.getRate() != 0){
                if(this.min>month.getRate())
                    this.min=month.getRate();
                if(this.max<month.getRate())
                    this.max=month.getRate();
                cant++;
                total+=month.getRate();
            }

        }

        // Without any nonzero month, rate is 0 and min and max stay 256 and -1; the total check
        // also keeps cant from being 0 in the division.
        if(total == 0) this.rate = total;
        else this.rate = total/cant;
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
