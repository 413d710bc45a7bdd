package com.mivivio.spcfit.model.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date, number, text and file helpers shared by the model and the screens.
 * Periods: a day, week (Monday to Sunday), month or year starts at 00:00:00.000 of its first day
 * and ends at 23:59:59.999 of its last day, so that "Date BETWEEN start AND end" holds the rows of
 * its last day and none of the next one.
 */
public class Utils {

    // Dates /////////////////////////////////

    /**
     * @return a new Calendar moved by the given number of days; the argument is not changed
     */
    public static Calendar addDays(Calendar date, int days){
        Calendar response = (Calendar)date.clone();
        response.add(Calendar.DAY_OF_MONTH, days);
        return response;
    }

    public static Calendar getNowCalendar(){
        return Calendar.getInstance();
    }

    /**
     * @return today at 00:00:00.000, the value that ActivityDay.setTodayDate stores
     */
    public static Calendar getTodayCalendar(){
        return getStartOfDay(Calendar.getInstance());
    }

    public static Calendar getStartOfDay(Calendar date){
        Calendar response = (Calendar)date.clone();
        // A clone keeps the argument's pending set() calls; setting its time again resolves them
        // first, so that the fields set below combine with the argument's real date.
        response.setTimeInMillis(date.getTimeInMillis());
        response.set(Calendar.HOUR_OF_DAY, 0);
        response.set(Calendar.MINUTE, 0);
        response.set(Calendar.SECOND, 0);
        response.set(Calendar.MILLISECOND, 0);
        return response;
    }

    /**
     * @return the last millisecond of the day, 23:59:59.999
     */
    public static Calendar getEndOfDay(Calendar date){
        Calendar response = getStartOfDay(date);
        response.set(Calendar.HOUR_OF_DAY, 23);
        response.set(Calendar.MINUTE, 59);
        response.set(Calendar.SECOND, 59);
        response.set(Calendar.MILLISECOND, 999);
        return response;
    }

    public static boolean isToday(Calendar date){
        return isOnDate(Calendar.DAY_OF_YEAR, date, Calendar.getInstance());
    }

    /**
     * @param calendarField Calendar.DAY_OF_YEAR, WEEK_OF_YEAR, MONTH or YEAR
     * @return true if both dates fall in the same day, week (Monday to Sunday), month or year
     */
    public static boolean isOnDate(int calendarField, Calendar date, Calendar otherDate){
        if(calendarField == Calendar.WEEK_OF_YEAR)
            return getMonday(date).getTimeInMillis() == getMonday(otherDate).getTimeInMillis();

        return date.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR)
                && date.get(calendarField) == otherDate.get(calendarField);
    }

    /**
     * @return Monday 00:00:00.000 of the week (Monday to Sunday) holding the date
     */
    public static Calendar getMonday(Calendar date){
        // Calendar.MONDAY is 2 and Calendar.SUNDAY is 1: Monday goes back 0 days, Sunday 6.
        return addDays(getStartOfDay(date), -((date.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    }

    /**
     * @return Sunday 23:59:59.999 of the week (Monday to Sunday) holding the date
     */
    public static Calendar getSunday(Calendar date){
        return getEndOfDay(addDays(getMonday(date), 6));
    }

    public static Calendar getMonthFirstDay(Calendar date){
        Calendar response = getStartOfDay(date);
        response.set(Calendar.DAY_OF_MONTH, 1);
        return response;
    }

    /**
     * @return the month's last day at 23:59:59.999
     */
    public static Calendar getMonthLastDay(Calendar date){
        Calendar response = getEndOfDay(date);
        response.set(Calendar.DAY_OF_MONTH, response.getActualMaximum(Calendar.DAY_OF_MONTH));
        return response;
    }

    public static Calendar getYearFirstDay(Calendar date){
        Calendar response = getStartOfDay(date);
        response.set(Calendar.MONTH, Calendar.JANUARY);
        response.set(Calendar.DAY_OF_MONTH, 1);
        return response;
    }

    /**
     * @return the year's last day at 23:59:59.999
     */
    public static Calendar getYearLastDay(Calendar date){
        Calendar response = getEndOfDay(date);
        response.set(Calendar.MONTH, Calendar.DECEMBER);
        response.set(Calendar.DAY_OF_MONTH, 31);
        return response;
    }

    /**
     * Counts the midnights from the start of the start day to the end of the end day, both
     * included: Monday to Sunday gives 8 (Monday 00:00 ... next Monday 00:00), one more than the
     * days of the range. The collection loops (i < result - 1) so give one entry per day.
     * The time of day of either argument does not count.
     */
    public static int daysBetweenIncludingBoth(Calendar startDate, Calendar endDate){
        // Rounding absorbs the hour a daylight saving change adds or takes.
        long days = Math.round((getStartOfDay(endDate).getTimeInMillis()
                - getStartOfDay(startDate).getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
        return (int)days + 2;
    }

    /**
     * @return the date as dd/MM/yyyy
     */
    public static String dateToString(Calendar date){
        return dateToString(date, "dd/MM/yyyy");
    }

    public static String dateToString(Calendar date, String pattern){
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    /**
     * @param date a day as yyyy-MM-dd
     * @return that day at local 00:00:00.000
     * @throws IllegalArgumentException if the text is not such a day
     */
    public static Calendar getCalendarFromString(String date){
        return getCalendarFromString(date, "00:00", "yyyy-MM-dd HH:mm");
    }

    /**
     * Parses date + " " + time with the pattern, e.g. "2015-06-01", "07:15" and "yyyy-MM-dd HH:mm".
     * @throws IllegalArgumentException if the text does not follow the pattern
     */
    public static Calendar getCalendarFromString(String date, String time, String pattern){
        try {
            Calendar response = Calendar.getInstance();
            response.setTime(new SimpleDateFormat(pattern).parse(date + " " + time));
            return response;
        } catch (ParseException e){
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Legacy database birth dates, e.g. "19800131".
     * @return that day at local 00:00:00.000
     * @throws IllegalArgumentException if the text is not such a day
     */
    public static Calendar calendarFromStringYYYYMMDD(String date){
        return getCalendarFromString(date, "00:00", "yyyyMMdd HH:mm");
    }

    /**
     * @param time seconds since 1970-01-01 UTC, as the legacy pedometer.db stores its times
     */
    public static Calendar calendarFromUnixTime(long time){
        Calendar response = Calendar.getInstance();
        response.setTimeInMillis(time * 1000);
        return response;
    }

    // Numbers and text /////////////////////////////////

    /**
     * @return the number with the default locale's grouping, e.g. 10,000
     */
    public static String getFormatedNumber(int value){
        return NumberFormat.getIntegerInstance().format(value);
    }

    /**
     * @return the number with exactly the given decimals, rounded half up, e.g. 7.50
     */
    public static String getFormatedNumber(double value, int decimals){
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * @return e.g. "7h 30m" for 450 minutes
     */
    public static String getHourStringFromMinutes(long minutes){
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    /**
     * Sleep quality from 0 to 100: deep minutes count whole, light ones half, awake ones nothing,
     * over all the minutes (the same scale as one sample's 100 - quality * 10). No minutes give 0.
     */
    public static double getQualityPercentage(int deep, int light, int awake){
        int total = deep + light + awake;
        if(total == 0)
            return 0;
        return (deep * 100.0 + light * 50.0) / total;
    }

    /**
     * Walking energy: 0.75 kcal per kilogram and per kilometre of calculateKm.
     * @param weight in kilograms
     * @return kilocalories, e.g. 393.75 for 10,000 steps and 70 kg
     */
    public static float calculateCalories(int steps, int weight){
        return calculateKm(steps) * weight * 0.75f;
    }

    /**
     * @return kilometres for an average step of 0.75 m, e.g. 7.5 for 10,000 steps
     */
    public static float calculateKm(int steps){
        return steps * 0.75f / 1000;
    }

    /**
     * @param calories kilocalories, as calculateCalories gives them
     * @return the nearest whole number of soft drink tins (139 kcal each) they equal
     */
    public static int calculateTin(float calories){
        return Math.round(calories / 139);
    }

    /**
     * @return true if the whole text matches the regular expression
     */
    public static boolean findStringWidthPattern(String text, String pattern){
        return text.matches(pattern);
    }

    /**
     * The bar code printed on a band is its serial number without the letter N between the model
     * and the number: 9602N123456 is printed 9602123456. Other serial numbers (TEST123456) are
     * printed as they are.
     */
    public static String getBarCodeFromSerialNumber(String serialNumber){
        if(serialNumber.matches("^[0-9]{4}N[0-9]{6}$"))
            return serialNumber.substring(0, 4) + serialNumber.substring(5);
        return serialNumber;
    }

    /**
     * Inverse of getBarCodeFromSerialNumber: 9602123456 gives 9602N123456; any other text is
     * returned as it is.
     */
    public static String getSerialNumberFromBarCode(String barCode){
        if(barCode.matches("^[0-9]{10}$"))
            return barCode.substring(0, 4) + "N" + barCode.substring(4);
        return barCode;
    }

    /**
     * @return the id of the string resource with that name, 0 if there is none
     */
    public static int getStringIdentifier(Context context, String name){
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    // Files /////////////////////////////////

    /**
     * @return the directory of the profile photos under the app's files dir, created if missing
     */
    public static File getImagesPath(Context context){
        File path = new File(context.getFilesDir(), "images");
        path.mkdirs();
        return path;
    }

    /**
     * Saves photo_<name>.jpg (the image as JPEG) and circle_photo_<name>.jpg (its centred round
     * crop, stored as PNG data to keep the transparent corners; decoders read the content, not the
     * extension) in getImagesPath. Errors are logged.
     */
    public static void saveToInternalStorage(String name, Bitmap image, Context context){
        int size = Math.min(image.getWidth(), image.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, (size - image.getWidth()) / 2f, (size - image.getHeight()) / 2f, paint);

        try {
            FileOutputStream photo = new FileOutputStream(new File(getImagesPath(context), "photo_" + name + ".jpg"));
            image.compress(Bitmap.CompressFormat.JPEG, 90, photo);
            photo.close();

            FileOutputStream circlePhoto = new FileOutputStream(new File(getImagesPath(context), "circle_photo_" + name + ".jpg"));
            circle.compress(Bitmap.CompressFormat.PNG, 100, circlePhoto);
            circlePhoto.close();
        } catch (Exception e){
            Log.e("UTILS", "Saving image " + name + ": " + e.getMessage());
        }
    }
}
