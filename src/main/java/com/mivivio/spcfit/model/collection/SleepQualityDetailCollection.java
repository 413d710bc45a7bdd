/*
 * Holds one day's sleep samples as SleepQualityDetail records on a fixed grid of minute slots and
 * turns them into hourly, block and text views. The slots in each hour run 0, 2, …, 14, 15, 17, …,
 * 29, 30, …, 44, 45, …, 59. Each slot weighs 2 minutes, except those at minutes 14, 29, 44 and 59,
 * which weigh 1, so one hour's 32 slots sum to 60 minutes. Quality up to 1 counts as deep, 2 to 9
 * as light and 10 or above as awake. The totals and the duration average follow the same lazy
 * compute-then-cache pattern, and the day's date defaults to midnight of the first sample.
 */
package com.mivivio.spcfit.model.collection;

import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDay;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SleepQualityDetailCollection implements Serializable
{
    /**
     * Samples are consumed in order, so they are expected in ascending time order on the slot
     * grid.
     */
    private ArrayList<SleepQualityDetail> collection = new ArrayList<>();
    /**
     * Null until getTotals runs; all four totals are filled together.
     */
    private Integer awakeTotal;
    private Integer lightTotal;
    private Integer deepTotal;
    private Integer durationTotal;
    private Integer durationAverage;
    /**
     * Always set to midnight, either copied by setDate or taken lazily from the first sample in
     * getDate.
     */
    private Calendar date;

    public SleepQualityDetailCollection()
    {
    }

    public ArrayList<SleepQualityDetail> getCollection()
    {
        return this.collection;
    }

    public void add(SleepQualityDetail detail)
    {
        this.collection.add(detail);
    }

    public void add(ArrayList<SleepQualityDetail> detailArrayList)
    {
        collection.addAll(detailArrayList);
    }

    /**
     * Produces 24 hourly SleepQualityDay entries, each holding the minutes in deep, light and
     * awake sleep for that hour.
     */
    public ArrayList<SleepQualityDay> getFilledDataArray()
    {
        ArrayList<SleepQualityDay> filledArray = new ArrayList<>();

        int year ;
        int month;
        int day;
        // getDate needs either a prior setDate or a non-empty collection, because otherwise it
        // reads element 0 of an empty list.
        year = getDate().get(Calendar.YEAR);
        month = getDate().get(Calendar.MONTH);
        day = getDate().get(Calendar.DAY_OF_MONTH);

        int awake = 0;
        int light = 0;
        int deep = 0;

        if (this.collection.size() == 0)
        {
            //No hay datos previos, rellena un array con datos vacios.
            for (int i = 0; i < 24; i++)
            {
                int hour = i;
                // With no samples, each of the 24 hours gets a zeroed entry at minute 0 of that
                // hour.
                filledArray.add(new SleepQualityDay(new GregorianCalendar(year,month ,day, hour, 0, 0),
                        null,
                        awake,    // Awake
                        light,    // Light
                        deep,    // Deep
                        false,
                        false));
            }
        }
        else
        {
            //Hay dias con informacion
            int originIndex = 0;
            //Recorre las horas
            for (int i = 0; i < 24; i++)
            {
                int hour = i;
                //Recorre los intervalos
                for (int s = 0; s < 60; s += ((s !=14 && s != 29 && s != 44 && s != 59)?2:1))
                {
                    int min = s;

                    //La hora coincide con la hora de los datos
                    if (this.collection.get(originIndex).getDate().get(Calendar.HOUR_OF_DAY) == hour)
                    {
                        //El minuto coincide con el minuto de los datos
                        if (this.collection.get(originIndex).getDate().get(Calendar.MINUTE) == min)
                        {
                            // The slot's weight goes to the phase chosen by quality: deep at 1 or
                            // below, light from 2 to 9, awake from 10 upward.
                            if (this.collection.get(originIndex).getQuality() <= 1)
                            {
                                deep += ((s !=14 && s != 29 && s != 44 && s != 59)?2:1);
                            }
                            else if (this.collection.get(originIndex).getQuality() <= 9)
                            {
                                light += ((s !=14 && s != 29 && s != 44 && s != 59)?2:1);
                            }
                            else if (this.collection.get(originIndex).getQuality() >= 10)
                            {
                                awake += ((s !=14 && s != 29 && s != 44 && s != 59)?2:1);
                            }

                            // The index stays on the last sample once that sample is reached, so
                            // it never goes past the end of the list.
                            if ((originIndex + 1) != this.collection.size())
                            {
                                originIndex++;
                            }
                        }
                    }
                }
                //Añadir la hora inicializada y pasar a la siguiente
                filledArray.add(new SleepQualityDay(new GregorianCalendar(year,month, day, hour, 0, 0),
                        null,
                        awake,    // Awake
                        light,    // Light
                        deep,    // Deep
                        false,
                        false));
                // The counters are reset so that each hourly entry holds only its own hour's
                // minutes.
                awake = 0;
                light = 0;
                deep = 0;
            }
        }
        return filledArray;
    }

    /**
     * Splits the samples into runs of consecutive slots. A run breaks where the next sample is not
     * in the next expected slot. For example, samples at 10:00, 10:02 and 10:06 give [10:00,
     * 10:02] and [10:06].
     */
    public ArrayList<ArrayList<SleepQualityDetail>> getTodaySleepQuality()
    {
        ArrayList<ArrayList<SleepQualityDetail>> response = new ArrayList<>();
        int collectionIndex = 0;

        while (collectionIndex != this.collection.size())
        {
            boolean blockEnd = false;
            int hour = this.collection.get(collectionIndex).getDate().get(Calendar.HOUR_OF_DAY);
            int min = this.collection.get(collectionIndex).getDate().get(Calendar.MINUTE);

            ArrayList<SleepQualityDetail> aux = new ArrayList<>();
            while (!blockEnd)
            {
                aux.add(this.collection.get(collectionIndex));
                collectionIndex++;
                // After minute 59 the expected slot rolls to minute 0 of the next hour, and 23
                // wraps to 0, so a run can cross midnight.
                if (min == 59)
                {
                    if (hour != 23)
                    {
                        hour++;
                    }
                    else
                    {
                        hour = 0;
                    }
                    min = 0;
                }
                else if (min == 14|| min == 29 || min == 44)
                {
                    // After 14, 29 and 44 the next slot is only one minute later, which keeps the
                    // grid in step with getFilledDataArray.
                    min++;
                }
                else
                {
                    min += 2;
                }

                if (collectionIndex < this.collection.size())
                {
                    // A run also ends at the end of the list, so every sample lands in exactly one
                    // run.
                    if (this.collection.get(collectionIndex).getDate().get(Calendar.HOUR_OF_DAY) != hour || this.collection.get(collectionIndex).getDate().get(Calendar.MINUTE) != min)
                    {
                        response.add(aux);
                        blockEnd = true;
                    }
                }
                else
                {
                    response.add(aux);
                    blockEnd = true;
                }
            }
        }
        return response;
    }

    /**
     * Lazy default taken from the first sample's year, month and day, with the time dropped.
     */
    public Calendar getDate()
    {
        if (this.date == null)
        {
            int year = this.collection.get(0).getDate().get(Calendar.YEAR);
            int month = this.collection.get(0).getDate().get(Calendar.MONTH);
            int day = this.collection.get(0).getDate().get(Calendar.DAY_OF_MONTH);
            this.date = new GregorianCalendar(year, month, day, 0, 0, 0);
        }
        return date;
    }

    /**
     * Stores a fresh calendar built from the given date's year, month and day, so the caller's
     * time of day is discarded.
     */
    public void setDate(Calendar date)
    {
        this.date = new GregorianCalendar(date.get(Calendar.YEAR),date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    }

    /**
     * Serializes the samples as "[hour,minute,quality]" groups joined by commas, e.g.
     * "[23,0,5],[23,2,12]". An empty collection gives an empty string.
     */
    public String getCollectionDetails()
    {
        String response = "";

        for (SleepQualityDetail sleepQualityDetail: this.collection)
        {

            String hour = Integer.toString(sleepQualityDetail.getDate().get(Calendar.HOUR_OF_DAY));
            String minute = Integer.toString(sleepQualityDetail.getDate().get(Calendar.MINUTE));
            String quality = Integer.toString(sleepQualityDetail.getQuality());

            response += "["+hour+","+minute+","+quality+"],";
        }
        //Elimina el ultimo caracter ","
        if (response.length() != 0)
        {
            // Each group adds a trailing comma, so the last character is removed, but only when
            // something was written.
            response = response.substring(0, response.length()-1);
        }
        return response;
    }

    private void getTotals()
    {
        this.awakeTotal = 0;
        this.lightTotal = 0;
        this.deepTotal = 0;
        this.durationTotal = 0;
        for (SleepQualityDetail detail : this.collection)
        {
            // Gives the slot's weight from its minute, 1 for 14, 29, 44 and 59 and 2 otherwise,
            // the same weights that getFilledDataArray uses.
            int min = ((detail.getDate().get(Calendar.MINUTE) == 14 ||
                    detail.getDate().get(Calendar.MINUTE) == 29||
                    detail.getDate().get(Calendar.MINUTE) == 44 ||
                    detail.getDate().get(Calendar.MINUTE) == 59) ? 1 : 2);
            this.durationTotal += min;

            // Same quality thresholds as the hourly view, so the three phase totals add up to
            // durationTotal.
            if (detail.getQuality() <= 1)
            {
                this.deepTotal += min;
            }
            else if (detail.getQuality() <= 9)
            {
                this.lightTotal += min;
            }
            else if (detail.getQuality() >= 10)
            {
                this.awakeTotal += min;
            }
        }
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
     * Counts distinct hours that hold samples and computes only the duration average.
     */
    public void getAverages()
    {
        ArrayList<Integer> hours  = new ArrayList<>();

        for (SleepQualityDetail detail : this.collection)
        {
            if (!hours.contains(Integer.valueOf(Utils.dateToString(detail.getDate(), "HH"))))
            {
                hours.add(Integer.valueOf(Utils.dateToString(detail.getDate(), "HH")));
            }
        }

        if (hours.size() != 0)
        {
            // Float division followed by truncation, e.g. 90 minutes over 2 hours gives 45, and 91
            // minutes gives 45.5, stored as 45.
            this.durationAverage = (int)(getDurationTotal() / (float)hours.size());
        }
        else
        {
            this.durationAverage = 0;
        }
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
