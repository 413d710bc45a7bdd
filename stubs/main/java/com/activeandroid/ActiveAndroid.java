// Stand-in replacement for ActiveAndroid's start-up: opens spcfitness.db and creates the app's model tables.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

    /**
     * The name is fixed here, whereas ActiveAndroid reads it from the manifest's AA_DB_NAME entry.
     */
    private static final String DATABASE_NAME = "spcfitness.db";

    /**
     * The app's Model classes, one table each.
     */
    private static final String[] MODELS = {
            "com.mivivio.spcfit.model.localDataBase.Account",
            "com.mivivio.spcfit.model.localDataBase.Person",
            "com.mivivio.spcfit.model.localDataBase.Tracker",
            "com.mivivio.spcfit.model.localDataBase.ActivityDay",
            "com.mivivio.spcfit.model.localDataBase.ActivityDetail",
            "com.mivivio.spcfit.model.localDataBase.SleepQualityDay",
            "com.mivivio.spcfit.model.localDataBase.SleepQualityDetail",
            "com.mivivio.spcfit.model.localDataBase.CardioDay",
            "com.mivivio.spcfit.model.localDataBase.CardioDetail"
    };

    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of this context, creating the file and its tables the first time. A
     * database opened by an earlier call is closed first.
     */
    public static synchronized void initialize(final Context context) {
        // A repeated call closes and reopens the database here, whereas ActiveAndroid ignores a
        // call once it is initialized.
        if (helper != null) helper.close();

        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String model : MODELS) {
                    try {
                        db.execSQL(Model.createTable(Class.forName(model, false, context.getClassLoader())));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
