/*
 * Opens an existing SQLite file read-only, found by name in the app's database directory, and
 * either inspects it or imports it into ActiveAndroid models. Inspection covers whether the file
 * exists, whether it is empty, and a log of each table. The import walks accounts, then each
 * account's persons, then for each person the distinct tracker serials, activity rows and sleep
 * rows. Activity and sleep rows are grouped into per-day aggregates. The static helpers open
 * before they read and close afterwards, so the instance queries need a prior open. The import
 * runs in one ActiveAndroid transaction, and photo downloads run on background tasks outside it.
 */
package com.mivivio.spcfit.model.localDataBase;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads an existing database file of the app read-only and copies its accounts, people, trackers,
 * activity and sleep into ActiveAndroid models. onCreate and onUpgrade never build or change that
 * file.
 */
public class DataBaseModel extends SQLiteOpenHelper{

    /**
     * Log tag shared by the static helpers and the instance methods.
     */
    private static String CLASS = "DATABASE_MODEL";

    /**
     * Null until open runs. Every query method reads through this handle, so calling one before
     * open throws a NullPointerException. After close it still holds the closed handle.
     */
    private SQLiteDatabase sqLiteDatabase;
    private Context context;
    /**
     * File name, resolved through context.getDatabasePath by both open and exist.
     */
    private String name;

    public DataBaseModel(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
        this.name = name;
    }

    public Context getContext(){
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(CLASS, sqLiteDatabase.getPath() + " oldVersion-> " + oldVersion + " newVersion-> " + newVersion);
    }

    /**
     * Opens the file directly by path with OPEN_READONLY instead of through getReadableDatabase,
     * so the helper's onCreate and onUpgrade are not invoked. It throws
     * SQLiteCantOpenDatabaseException when the file cannot be opened.
     */
    public void open() throws SQLiteCantOpenDatabaseException{

        sqLiteDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Closes the handle from open, if one was set, and then the helper's own database.
     */
    @Override
    public synchronized void close() {

        if (sqLiteDatabase != null) sqLiteDatabase.close();
        super.close();
    }

    /**
     * Returns the version stored in the open file (SQLite user_version), not the version passed to
     * the constructor.
     */
    public int getVersion(){

        return sqLiteDatabase.getVersion();
    }

    /**
     * Logs the row count, then each cell of each row, tagged by its storage type. The table name
     * is pasted into the SQL, so it must be an existing table name, such as one from
     * getTableNames.
     */
    public void showTableInfo(String table){

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * from " + table, null);
        Log.d(CLASS, "Tabla: " + table + " son: " + cursor.getCount());
        // moveToFirst is false for an empty table, so only the count is logged.
        if (cursor.moveToFirst())
        {
            do
            {
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    switch (cursor.getType(i))
                    {
                        case Cursor.FIELD_TYPE_BLOB:
                            Log.d(CLASS, cursor.getColumnName(i) + ": " + "Dato -> " + "BLOB");
                            break;

                        case Cursor.FIELD_TYPE_NULL:
                            Log.d(CLASS, cursor.getColumnName(i) + " Nulo");
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            Log.d(CLASS, cursor.getColumnName(i) + ": " + "Float-> " + Float.toString(cursor.getFloat(i)));
                            break;

                        case Cursor.FIELD_TYPE_INTEGER:
                            Log.d(CLASS, cursor.getColumnName(i) + ": " + "Integer-> " + Integer.toString(cursor.getInt(i)));
                            break;

                        case Cursor.FIELD_TYPE_STRING:
                            Log.d(CLASS, cursor.getColumnName(i) + ": " + "String-> " + cursor.getString(i));
                            break;
                    }
                }
            }while (cursor.moveToNext());
        }
        cursor.close();

    }

    public ArrayList<String> getTableNames(){

        ArrayList<String> tableNames = new ArrayList<String>();

        // Lists each table in sqlite_master, including Android's android_metadata table when it is
        // present.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (cursor.moveToFirst()) {
            do {
                tableNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return tableNames;
    }

    public void showTablesInfo(ArrayList<String> tableNames){

        for (String tableName : tableNames){

            Log.i("DATABASE", name + " table: " + tableName);

            showTableInfo(tableName);
        }
    }

    /**
     * Requires open first, like the other instance queries.
     */
    public void showAllTablesInfo(){

        ArrayList<String> tableNames = getTableNames();

        showTablesInfo(tableNames);
    }

    /**
     * Returns true only when the file is present and opens read-only. On success it logs the
     * version and closes again; on failure it returns false.
     */
    public static boolean exist(DataBaseModel dataBaseModel){

        boolean exist = false;

        File dbFile = dataBaseModel.context.getDatabasePath(dataBaseModel.name);

        if (!dbFile.exists()) {
            Log.d(CLASS, dataBaseModel.name + " the file doesn't exist");
        }
        else {

            try {

                dataBaseModel.open();
            }
            catch (SQLiteCantOpenDatabaseException e)
            {
                Log.d(CLASS, dataBaseModel.name + " can't open");
                // Returning here leaves nothing to close, because the failed open assigned no
                // handle.
                return exist;
            }
            catch (Exception e)
            {
                Log.d(CLASS, dataBaseModel.name + " doesn't exist");
                return exist;
            }

            // The version is read before close, while the handle is still open.
            Log.d(CLASS, dataBaseModel.name + " exist. Versi\u00f3n: " + dataBaseModel.getVersion());
            dataBaseModel.close();
            exist = true;
        }

        return exist;
    }

    /**
     * Opens the file itself and closes it on every return path. It returns true when every table
     * except android_metadata has no rows, and also when there are no tables. It returns false as
     * soon as one table has a row. A failure in open propagates to the caller.
     */
    public static boolean isEmpty(DataBaseModel dataBaseModel){

        dataBaseModel.open();

        ArrayList<String> tableNames = dataBaseModel.getTableNames();

        for (String tableName : tableNames){

            // android_metadata is skipped because Android stores a locale row there, which would
            // make every file look non-empty.
            if (tableName.equals("android_metadata")) continue;

            Cursor cursor = dataBaseModel.sqLiteDatabase.rawQuery("SELECT * from " + tableName, null);

            if (cursor.moveToFirst()){

                cursor.close();
                dataBaseModel.close();
                return false;
            }
            cursor.close();
        }

        dataBaseModel.close();
        return true;
    }

    /**
     * Imports the file into ActiveAndroid models. Columns are read by position, so the source
     * tables must keep their column order. A thrown exception is logged, not rethrown.
     */
    public static void dump(final DataBaseModel dataBaseModel){

        dataBaseModel.open();
        // The transaction begins after open succeeds. If open throws, no transaction is left open
        // and the exception reaches the caller.
        ActiveAndroid.beginTransaction();

        try {
            // Column 1 is read as the password, column 3 as the email, and column 2 as the key
            // that links persons to the account.
            Cursor accountCursor = dataBaseModel.sqLiteDatabase.rawQuery("SELECT * from t_account", null);

            if (accountCursor.moveToFirst()) {

                do {
                    final Account account = new Account();
                    account.setPassword(accountCursor.getString(1));
                    account.setEmail(accountCursor.getString(3));
                    account.setActive(false);

                    // Only the last account in cursor order ends active. With accounts A, B and C,
                    // only C is saved with active true.
                    if (accountCursor.isLast()){
                        account.setActive(true);
                    }

                    // Passing a null column 2 through String.valueOf binds the text "null".
                    Cursor personCursor = dataBaseModel.sqLiteDatabase.rawQuery("SELECT * from t_person where accountId==?", new String[]{String.valueOf(accountCursor.getString(2))});

                    if (personCursor.moveToFirst()) {

                        do {
                            final Person person = new Person();
                            person.setName(personCursor.getString(0));
                            // Integer division truncates. A height of 1755 gives 175, a weight of
                            // 72500 gives 72, and a stride of 705 gives 70.
                            person.setHeight(personCursor.getInt(1)/10);
                            person.setWeight(personCursor.getInt(2)/1000);
                            person.setStride(personCursor.getInt(4)/10);
                            person.setPhotoSynced(true);
                            person.setGoal(personCursor.getInt(6));

                            // Only the value 1 sets male; any other value, including 0, sets
                            // false.
                            if (personCursor.getInt(7) == 1){
                                person.setMale(true);
                            }
                            else{
                                person.setMale(false);
                            }

                            // Column 10 is the key that the tracker, activity and sleep queries
                            // use for this person.
                            final String personServerId = personCursor.getString(10);

                            person.setBirthDate(Utils.calendarFromStringYYYYMMDD(personCursor.getString(11)));

                            // The first save gives the person a row id. The background task below
                            // uses that id as the image file name and as the broadcast extra.
                            person.save();

                            // Column 5 holds the photo path. The URL is built and downloaded only
                            // when that column is non-null and non-empty.
                            if (personCursor.getString(5) != null && personCursor.getString(5).length() != 0){

                                person.setPhotoUrl(personCursor.getString(5) + "?appKey=YOUR_APP_KEY");

                                person.save();

                                // The download runs asynchronously and the import does not wait
                                // for it. Any failure in it is swallowed, so no image is saved and
                                // no broadcast is sent.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            // Download Image from URL
                                            URL imageurl = new URL(person.getPhotoUrl());
                                            InputStream imageStream = imageurl.openConnection().getInputStream();
                                            Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
                                            imageStream.close();

                                            // Save to internal storage
                                            Utils.saveToInternalStorage(Long.toString(person.getId()), imageBitmap, dataBaseModel.getContext());

                                            // Alert Observer
                                            Intent newImage = new Intent("NEW_IMAGE");
                                            // Observers of "NEW_IMAGE" receive the person's row id
                                            // as a long extra named "person".
                                            newImage.putExtra("person", person.getId());
                                            dataBaseModel.getContext().sendBroadcast(newImage);
                                        } catch (Exception e) {
                                            // Download errors are ignored
                                        }

                                        return null;
                                    }
                                }.execute();
                            }

                            // The account is saved once for each person, so with several persons
                            // it ends linked to the last one.
                            account.setPerson(person);
                            account.save();

                            // Trackers
                            Cursor trackerCursor = dataBaseModel.sqLiteDatabase.rawQuery("SELECT DISTINCT serialNumber from t_bandBean where personId==?", new String[]{String.valueOf(personServerId)});

                            // DISTINCT gives one Tracker per serial number even when several band
                            // rows repeat it. Each tracker starts inactive.
                            if (trackerCursor.moveToFirst()){

                                do{
                                    // Trackers
                                    Tracker tracker = new Tracker();
                                    tracker.setSerialNumber(trackerCursor.getString(0));
                                    tracker.setPerson(person);
                                    tracker.setActive(false);
                                    tracker.save();

                                }while (trackerCursor.moveToNext());
                            }
                            trackerCursor.close();

                            // Activity
                            Cursor activityCursor = dataBaseModel.sqLiteDatabase.rawQuery("SELECT * from t_activities where (distance!=0 OR calories!=0 OR steps!=0) and personId==?", new String[]{String.valueOf(personServerId)});

                            // Declared outside the loops so that after a loop it still holds the
                            // last row's day.
                            Calendar date;

                            // Rows where distance, calories and steps are all zero are excluded.
                            // The query has no ORDER BY, so grouping depends on rows for the same
                            // day arriving together. If a day reappears after another day, a
                            // second ActivityDay for that date is built and saved.
                            if (activityCursor.moveToFirst()){

                                ActivityDetailCollection activityDetailCollection = null;
                                ActivityDay activityDay = null;

                                do{
                                    // Column 6 is the timestamp. It is reduced to the start of its
                                    // day, and comparing the millis of those starts groups rows by
                                    // day.
                                    date = Utils.getStartOfDay(Utils.calendarFromUnixTime(activityCursor.getLong(6)));

                                    if (activityDay == null){

                                        activityDay = new ActivityDay();
                                        activityDay.setDate(date);
                                        activityDetailCollection = new ActivityDetailCollection();

                                    }
                                    else if (activityDay.getDate().getTimeInMillis() != date.getTimeInMillis()){

                                        // A new day has begun, so the previous day is closed out.
                                        // Its totals come from its collection, and the day is
                                        // saved before its details. With rows at 10:00 and 11:00
                                        // on one day and 09:00 on the next, the third row saves
                                        // the first day with two details.
                                        activityDay.setSteps(activityDetailCollection.getTotalSteps());
                                        activityDay.setCalories(activityDetailCollection.getTotalCalories());
                                        activityDay.setDistance(activityDetailCollection.getTotalDistance());
                                        activityDay.setSynced(false);
                                        DataBaseManager.secureSave(activityDay, person);
                                        DataBaseManager.secureSave(activityDetailCollection, activityDay);

                                        activityDay = new ActivityDay();
                                        activityDay.setDate(date);
                                        activityDetailCollection = new ActivityDetailCollection();
                                    }

                                    ActivityDetail activityDetail = new ActivityDetail();
                                    // Distance 1234 becomes 12.34. Calories 12345 become
                                    // 12.345.
                                    activityDetail.setDistance(activityCursor.getDouble(0)/100.0);
                                    activityDetail.setSteps(activityCursor.getInt(1));
                                    activityDetail.setCalories(activityCursor.getDouble(3)/10.0/100.0);
                                    // The detail keeps the full timestamp, while its day keeps
                                    // only the start of the day.
                                    activityDetail.setDate(Utils.calendarFromUnixTime(activityCursor.getLong(6)));
                                    // The source rows have no aerobic step count, so it is set to
                                    // zero.
                                    activityDetail.setAerobicSteps(0);
                                    activityDetail.setSynced(false);
                                    // The detail points at the day before that day is saved. The
                                    // day is always saved before its collection, both here and
                                    // after the loop.
                                    activityDetail.setActivityDay(activityDay);

                                    activityDetailCollection.add(activityDetail);

                                }while (activityCursor.moveToNext());

                                // The last day is still open when the loop ends, so it is saved
                                // here with the same steps as the mid-loop close-out.
                                activityDay.setDate(date);
                                activityDay.setSteps(activityDetailCollection.getTotalSteps());
                                activityDay.setCalories(activityDetailCollection.getTotalCalories());
                                activityDay.setDistance(activityDetailCollection.getTotalDistance());
                                activityDay.setSynced(false);
                                DataBaseManager.secureSave(activityDay, person);
                                DataBaseManager.secureSave(activityDetailCollection, activityDay);
                            }
                            activityCursor.close();

                            // Sleep
                            Cursor sleepQualityCursor = dataBaseModel.sqLiteDatabase.rawQuery("SELECT * from t_sleepQualities where personId==?", new String[]{String.valueOf(personServerId)});

                            // Sleep rows are grouped the same way as activity rows, keyed on
                            // column 0 as the timestamp. Days that are not consecutive in cursor
                            // order also produce separate day objects.
                            if (sleepQualityCursor.moveToFirst()){

                                SleepQualityDetailCollection sleepQualityDetailCollection = null;
                                SleepQualityDay sleepQualityDay = null;

                                do{
                                    date = Utils.getStartOfDay(Utils.calendarFromUnixTime(sleepQualityCursor.getLong(0)));

                                    if (sleepQualityDay == null){

                                        sleepQualityDay = new SleepQualityDay();
                                        sleepQualityDay.setDate(date);
                                        sleepQualityDetailCollection = new SleepQualityDetailCollection();

                                    }
                                    else if (sleepQualityDay.getDate().getTimeInMillis() != date.getTimeInMillis()){

                                        sleepQualityDay.setAwake(sleepQualityDetailCollection.getAwakeTotal());
                                        sleepQualityDay.setLight(sleepQualityDetailCollection.getLightTotal());
                                        sleepQualityDay.setDeep(sleepQualityDetailCollection.getDeepTotal());
                                        sleepQualityDay.setSynced(false);
                                        DataBaseManager.secureSave(sleepQualityDay, person);
                                        DataBaseManager.secureSave(sleepQualityDetailCollection, sleepQualityDay);

                                        sleepQualityDay = new SleepQualityDay();
                                        sleepQualityDay.setDate(date);
                                        sleepQualityDetailCollection = new SleepQualityDetailCollection();
                                    }

                                    SleepQualityDetail sleepQualityDetail = new SleepQualityDetail();
                                    sleepQualityDetail.setDate(Utils.calendarFromUnixTime(sleepQualityCursor.getLong(0)));
                                    // Column 4 is copied unchanged as the quality value.
                                    sleepQualityDetail.setQuality(sleepQualityCursor.getInt(4));
                                    sleepQualityDetail.setSleepQualityDay(sleepQualityDay);

                                    sleepQualityDetailCollection.add(sleepQualityDetail);

                                }while (sleepQualityCursor.moveToNext());

                                sleepQualityDay.setDate(date);
                                sleepQualityDay.setAwake(sleepQualityDetailCollection.getAwakeTotal());
                                sleepQualityDay.setLight(sleepQualityDetailCollection.getLightTotal());
                                sleepQualityDay.setDeep(sleepQualityDetailCollection.getDeepTotal());
                                sleepQualityDay.setSynced(false);
                                DataBaseManager.secureSave(sleepQualityDay, person);
                                DataBaseManager.secureSave(sleepQualityDetailCollection, sleepQualityDay);
                            }
                            sleepQualityCursor.close();

                        }while (personCursor.moveToNext());
                    }
                    personCursor.close();

                } while (accountCursor.moveToNext());

                // Marked successful once, after every account. With no account rows nothing is
                // marked, and endTransaction rolls back.
                ActiveAndroid.setTransactionSuccessful();

            }
            accountCursor.close();

        }catch (Exception e){

            // The exception is swallowed. Nothing was marked successful yet, so the finally block
            // rolls the whole import back, leaving the new file empty for the next start, and
            // closes the source file.
            Log.e(CLASS, "Exception");
            e.printStackTrace();
            return;

        }finally {
            // Commits only if setTransactionSuccessful was reached, and otherwise rolls back. It
            // runs after the catch block's return too, so the source file is always closed.
            ActiveAndroid.endTransaction();
            dataBaseModel.close();
        }
    }
}
