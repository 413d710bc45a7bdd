/*
 * Groups monthly SleepQualityDayCollection objects into one year-level view. getFilledDataArray
 * lays the stored months onto a fixed twelve-slot array indexed by calendar month and uses empty
 * collections for the missing months. Totals come from each month's own lazily computed totals and
 * are cached here on first access. Averages divide these totals by the number of distinct months
 * that hold any sleep data.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepQualityDayCollectionCollection implements Serializable
{
    /**
     * Each entry stands for one month, and getFilledDataArray and getAverages read its startDate,
     * so every stored month needs a start date set.
     */
    private ArrayList<SleepQualityDayCollection> collection = new ArrayList<>();
    private Calendar startDate;
    private Calendar endDate;
    private Integer awakeTotal;
    private Integer lightTotal;
    private Integer deepTotal;
    private Integer awakeAverage;
    private Integer lightAverage;
    private Integer deepAverage;
    private Integer durationTotal;
    private Integer durationAverage;

    public SleepQualityDayCollectionCollection()
    {
    }

    public ArrayList<SleepQualityDayCollection> getCollection()
    {
        return this.collection;
    }

    public void add(SleepQualityDayCollection collection)
    {
        this.collection.add(collection);
    }

    public void add(ArrayList<SleepQualityDayCollection> dayArrayList)
    {
        collection.addAll(dayArrayList);
    }

    /**
     * Always returns exactly 12 entries, with index 0 for January through index 11 for December.
     */
    public ArrayList<SleepQualityDayCollection> getFilledDataArray()
    {
        ArrayList<SleepQualityDayCollection> filledArray = new ArrayList<>();

        if (this.collection.size() == 0)
        {
            //No hay datos previos, rellena un array con datos vacios.
            for (int i = 0; i < 12; i++)
            {
                // Empty placeholder collection with no dates set, so its totals all read 0.
                filledArray.add(new SleepQualityDayCollection());
            }
        }
        else
        {
            //Hay meses con informacion
            int originIndex = 0;
            // Compares Calendar.MONTH, which is zero-based, with the slot index. For stored March
            // and May (months 2 and 4), slot 2 gets March, the index moves on, and slot 4 gets
            // May. The index then stays on May, which matches no later slot, so the other ten
            // slots get placeholders.
            for (int i = 0; i < 12; i++)
            {
                //El mes coincide con el mes de los datos
                if (this.collection.get(originIndex).getStartDate().get(Calendar.MONTH) == i)
                {
                    filledArray.add(this.collection.get(originIndex));

                    if ((originIndex + 1) != this.collection.size())
                    {
                        originIndex++;
                    }
                }
                else
                {
                    filledArray.add(new SleepQualityDayCollection());
                }
            }
        }
        return  filledArray;
    }

    public Calendar getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Calendar startDate)
    {
        this.startDate = startDate;
    }

    public Calendar getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Calendar endDate)
    {
        this.endDate = endDate;
    }

    /**
     * Each month's getters compute that month's totals from its days on first access, so these
     * sums reflect the months' state at that moment.
     */
    private void getTotals()
    {
        this.awakeTotal = 0;
        this.lightTotal = 0;
        this.deepTotal = 0;
        for (SleepQualityDayCollection month : this.collection)
        {
            this.deepTotal += month.getDeepTotal();
            this.lightTotal += month.getLightTotal();
            this.awakeTotal += month.getAwakeTotal();
        }
        this.durationTotal = this.deepTotal + this.lightTotal + this.awakeTotal;
    }

    public int getAwakeTotal()
    {
        if (this.awakeTotal == null)
        {
            getTotals();
        }
        return this.awakeTotal;
    }

    public int getLightTotal()
    {
        if (this.lightTotal == null)
        {
            getTotals();
        }
        return this.lightTotal;
    }

    public int getDeepTotal()
    {
        if (this.deepTotal == null)
        {
            getTotals();
        }
        return this.deepTotal;
    }

    public int getDurationTotal()
    {
        if  (this.durationTotal == null)
        {
            getTotals();
        }
        return this.durationTotal;
    }

    /**
     * A month counts once per distinct "MM" string, and only if it has a nonzero phase. For
     * example, 900 minutes over two months with data gives an average of 450.
     */
    public void getAverages()
    {
        ArrayList<String> months  = new ArrayList<>();

        for (SleepQualityDayCollection month : this.collection)
        {
            if ((month.getAwakeTotal() != 0 || month.getLightTotal() != 0 || month.getDeepTotal() != 0) &&
                    !months.contains(Utils.dateToString(month.getStartDate(), "MM")))
            {
                months.add(Utils.dateToString(month.getStartDate(), "MM"));
            }
        }

        if (months.size() != 0)
        {
            this.awakeAverage = (int)(getAwakeTotal() / (float)months.size());
            this.lightAverage = (int)(getLightTotal() / (float)months.size());
            this.deepAverage = (int)(getDeepTotal() / (float)months.size());
            this.durationAverage = (int)(getDurationTotal() / (float)months.size());
        }
        else
        {
            // No month holds data, so every average is 0 and no division by zero takes place.
            this.awakeAverage = 0;
            this.lightAverage = 0;
            this.deepAverage = 0;
            this.durationAverage = 0;
        }
    }

    public int getAwakeAverage()
    {
        if (this.awakeAverage == null)
        {
            getAverages();
        }
        return awakeAverage;
    }

    public int getLightAverage()
    {
        if (this.lightAverage == null)
        {
            getAverages();
        }
        return this.lightAverage;
    }

    public int getDeepAverage()
    {
        if (this.deepAverage == null)
        {
            getAverages();
        }
        return this.deepAverage;
    }

    public int getDurationAverage()
    {
        if (this.durationAverage == null)
        {
            getAverages();
        }
        return this.durationAverage;
    }
}
