/*
 * Keeps one period's list of SleepQualityDay records and derives awake, light, deep and overall
 * sleep figures from them. getFilledDataArray turns the list into a gap-free day series starting
 * at startDate. It walks the stored days in step with the calendar and inserts a zeroed
 * placeholder wherever no stored day matches. The total getters compute all four sums together on
 * first access and keep them in fields. The average getters compute all four averages together and
 * divide those totals by the number of distinct days that hold any sleep data.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepQualityDayCollection implements Serializable
{
    /**
     * Read in order by getFilledDataArray, so the days are expected in ascending date order with
     * at most one entry per date.
     */
    private ArrayList<SleepQualityDay> collection = new ArrayList<>();

    private Calendar startDate;
    private Calendar endDate;
    /**
     * Null means not yet computed; each lazy getter fills all related fields on its first call and
     * returns the stored value after that.
     */
    private Integer awakeTotal;
    private Integer lightTotal;
    private Integer deepTotal;
    private Integer awakeAverage;
    private Integer lightAverage;
    private Integer deepAverage;
    private Integer durationTotal;
    private Integer durationAverage;

    public SleepQualityDayCollection()
    {}

    public ArrayList<SleepQualityDay> getCollection()
    {
        return collection;
    }

    public void add(SleepQualityDay day)
    {
        collection.add(day);
    }

    public void add(ArrayList<SleepQualityDay> dayArrayList)
    {
        collection.addAll(dayArrayList);
    }

    /**
     * Needs both startDate and endDate set. The loop runs
     * Utils.daysBetweenIncludingBoth(startDate, endDate) - 1 times, and position i always holds
     * the date startDate + i days.
     */
    public ArrayList<SleepQualityDay> getFilledDataArray()
    {
        ArrayList<SleepQualityDay> filledArray = new ArrayList<>();

        if (this.collection.size() == 0)
        {
            //No hay datos previos, rellena un array con datos vacios.
            for (int i = 0; i < (Utils.daysBetweenIncludingBoth(this.startDate, this.endDate) - 1); i++)
            {
                // Placeholder day: null second argument, zero awake, light and deep minutes, and
                // both flags false.
                filledArray.add(new SleepQualityDay(Utils.addDays(this.startDate, i),
                        null,
                        0,    // Awake
                        0,    // Light
                        0,    // Deep
                        false,
                        false));
            }
        }
        else
        {
            //Hay dias con informacion
            int originIndex = 0;
            // originIndex moves through the stored days only when one is consumed, so stored
            // entries must follow the same order as the generated dates.
            for (int i = 0; i < (Utils.daysBetweenIncludingBoth(this.startDate, this.endDate) - 1); i++)
            {
                Calendar actualDay = Utils.addDays(this.startDate, i);

                //El dia coincide con el dia de los datos
                if (this.collection.get(originIndex).getDate().get(Calendar.DAY_OF_MONTH) == actualDay.get(Calendar.DAY_OF_MONTH))
                {
                    // The index advances only while another stored day remains, so it never runs
                    // past the end of the list and stays on the last element.
                    filledArray.add(this.collection.get(originIndex));

                    if ((originIndex + 1) != this.collection.size())
                    {
                        originIndex++;
                    }
                }
                else
                {
                    filledArray.add(new SleepQualityDay(Utils.addDays(this.startDate, i),
                            null,
                            0,    // Awake
                            0,    // Light
                            0,    // Deep
                            false,
                            false));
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
     * Adds each phase over every stored day; durationTotal is their sum, e.g. awake 30 + light 200
     * + deep 100 = 330.
     */
    private void getTotals()
    {
        this.awakeTotal = 0;
        this.lightTotal = 0;
        this.deepTotal = 0;
        for (SleepQualityDay day : this.collection)
        {
            this.deepTotal += day.getDeep();
            this.lightTotal += day.getLight();
            this.awakeTotal += day.getAwake();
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
        if (this.durationTotal == null)
        {
            getTotals();
        }
        return this.durationTotal;
    }

    /**
     * Counts distinct two-digit day-of-month strings, only for days with a nonzero phase, so
     * all-zero days do not lower the averages.
     */
    public void getAverages()
    {
        ArrayList<String> days  = new ArrayList<>();

        for (SleepQualityDay day : this.collection)
        {
            if ((day.getAwake() != 0 || day.getLight() != 0 || day.getDeep() != 0) &&
                    (!days.contains(Utils.dateToString(day.getDate(), "dd"))))
            {
                days.add(Utils.dateToString(day.getDate(), "dd"));
            }
        }

        if (days.size() != 0)
        {
            // Float division followed by truncation, e.g. lightTotal 1000 over 3 days gives
            // 333.33, stored as 333.
            this.awakeAverage = (int)(getAwakeTotal() / (float)days.size());
            this.lightAverage = (int)(getLightTotal() / (float)days.size());
            this.deepAverage = (int)(getDeepTotal() / (float)days.size());
            this.durationAverage = (int)(getDurationTotal() / (float)days.size());
        }
        else
        {
            // No day holds data, so every average is 0 and no division by zero takes place.
            this.awakeAverage = 0;
            this.lightAverage = 0;
            this.deepAverage = 0;
            this.durationAverage = 0;
        }
    }

    /**
     * The first call computes all four averages at once; the other average getters then find their
     * fields already set.
     */
    public int getAwakeAverage()
    {
        if (awakeAverage == null)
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
