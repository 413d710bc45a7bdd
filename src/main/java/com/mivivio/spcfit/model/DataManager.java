/*
 * Connects the screens, the Bluetooth activity tracker, the local database and the remote API, and
 * reports results back through broadcast intents and the public callback fields. Tracker events
 * arrive on an ActivityTrackerCallback that writes activity, sleep and cardio rows through
 * DataBaseManager. Server replies arrive on an ApiManagerCallback that builds accounts and people
 * and marks day rows as synced, mostly inside background AsyncTasks. A Handler drives reconnection
 * and a sync with the tracker that schedules itself again every quarter hour while a tracker stays
 * connected. Nearly everything reads the logged-in account through getPerson(), so login or
 * checkLogged() has to run before any tracker or API work.
 */
package com.mivivio.spcfit.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.apiDataBase.ApiManager;
import com.mivivio.spcfit.model.apiDataBase.ApiManagerCallback;
import com.mivivio.spcfit.model.bluethootLE.ActivityTracker;
import com.mivivio.spcfit.model.bluethootLE.ActivityTrackerCallback;
import com.mivivio.spcfit.model.bluethootLE.ActivityTrackerManager;
import com.mivivio.spcfit.model.collection.ActivityDayCollection;
import com.mivivio.spcfit.model.collection.ActivityDayCollectionCollection;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.collection.CardioDayCollection;
import com.mivivio.spcfit.model.collection.CardioDayCollectionCollection;
import com.mivivio.spcfit.model.collection.CardioDetailCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDayCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDayCollectionCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.Account;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.ActivityDetail;
import com.mivivio.spcfit.model.localDataBase.CardioDay;
import com.mivivio.spcfit.model.localDataBase.CardioDetail;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;
import com.mivivio.spcfit.model.localDataBase.Person;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDay;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDetail;
import com.mivivio.spcfit.model.localDataBase.Tracker;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Action strings for the broadcasts this class sends; receivers must register for exactly
     * these values. Several other actions, such as "DEVICE_CONNECTED", "DEVICE_DISCONNECTED" and
     * "REQUEST_BLUETOOTH", are sent below as inline literals rather than constants.
     */
    public static final String NEW_NAME = "NEW_NAME";
    public static final String NEW_IMAGE = "NEW_IMAGE";
    public static final String NEW_ACTIVITY_DATA = "NEW_ACTIVITY_DATA";
    public static final String NEW_SLEEP_QUALITY_DATA = "NEW_SLEEP_QUALITY_DATA";
    public static final String NEW_CARDIO_DATA = "NEW_CARDIO_DATA";
    public static final String DEVICE_FOUND = "DEVICE_FOUND";
    public static final String DEVICE_TRY_TO_CONNECT = "DEVICE_TRY_TO_CONNECT";
    public static final String DEVICE_REGISTERED = "DEVICE_REGISTERED";
    public static final String LIVE_CARDIO_DATA = "LIVE_CARDIO_DATA";
    public static final String LIVE_CARDIO_RATE = "LIVE_CARDIO_RATE";
    public static final String SHOW_COUNTDOWN = "SHOW_COUNTDOWN";
    public static final String HIDE_COUNTDOWN = "HIDE_COUNTDOWN";

    /**
     * Result codes that ApiManager passes to every callback below; each switch branches on them,
     * and a code outside these three falls through with no action.
     */
    public static final int API_OK = 0;
    public static final int API_ERROR = 1;
    public static final int API_NO_INTERNET = 2;

    private static final String CLASS = "Data Manager";
    /**
     * Message codes for ConectionHandler: CONNECT runs connectionHandlerConnect and SYNC runs
     * syncWithDevice; both go through the handler so that they can be delayed or cancelled.
     */
    private static final int CONNECT = 1001;
    private static final int SYNC = 1002;
    /**
     * Delay in milliseconds (60000, one minute) before connecting again after the registered
     * tracker was not found during a scan.
     */
    private static final int RECONNECT_TIME = 60000;

    /**
     * The instance that getInstance creates once and then returns on every call.
     */
    private static DataManager dataManager;

    private Context context;
    private ApiManager apiManager;
    private ActivityTrackerManager activityTrackerManager;
    /**
     * Set in connected() and cleared in disconnect(); null while no tracker is linked, which is
     * why most tracker commands below check it before calling.
     */
    private ActivityTracker activityTracker;
    /**
     * Logged-in account, filled by login, registration or checkLogged() and set to null by
     * logout(); while it is null, getPerson() returns null.
     */
    private Account account;
    private Tracker showTracker;
    /**
     * Lazily loaded profile picture; getPhoto fills it from disk on first use and setPhoto
     * replaces it.
     */
    private Drawable photo;
    private ConectionHandler conectionHandler = new ConectionHandler(this);
    /**
     * Starts true and turns false once finalShowed() is called; showFinal() reports it, so the
     * flag lasts for the life of this instance.
     */
    private boolean showFinal = true;
    /**
     * Counts getECGData answers since syncWithDevice last reset it; the tenth answer triggers the
     * cardio finalize-and-upload step.
     */
    private int ECGDataCount;

    private DataManager() {
    }

    /**
     * The first call fixes the Context for the life of the instance; the argument of every later
     * call is ignored.
     */
    public static DataManager getInstance(Context context){
        if(dataManager == null) dataManager = new DataManager(context);
        return dataManager;
    }

    /**
     * Builds both managers and wires their callbacks into this instance's fields; no tracker
     * connection or API request starts until initDeviceConnection, connect or an API method is
     * called.
     */
    private DataManager(Context context) {
        this.context = context;
        dataManager = new DataManager();
        activityTrackerManager = new ActivityTrackerManager(context, new ActivityTrackerCallback() {
            // State shared by the sync callbacks: the two detail collections gather one day's
            // records until record 95 arrives, activityDay carries a day from
            // getTotalActivityData0 to getTotalActivityData1, and trackerSyncEnd records that the
            // last day index was seen while detail answers are still pending.
            ActivityDetailCollection activityDetailCollection;
            ActivityDay activityDay;
            SleepQualityDetailCollection sleepQualityDetailCollection;
            boolean trackerSyncEnd = false;

            // Stores the tracker, broadcasts both the found and connected events, and starts
            // bonding by sending the password; the tracker's reply comes back through
            // safeBondingSendPassword.
            @Override
            public void connected(ActivityTracker tracker) {
                activityTracker = tracker;
                context.sendBroadcast(new Intent(DEVICE_FOUND));
                context.sendBroadcast(new Intent("DEVICE_CONNECTED"));

                sendBonding();
            }

            // Asks the handler to reconnect at once; connectionHandlerConnect does nothing when no
            // tracker is registered, so a deliberate unregister does not loop.
            @Override
            public void disconnected() {
                context.sendBroadcast(new Intent("DEVICE_DISCONNECTED"));
                conectionHandler.sendEmptyMessage(CONNECT);
            }

            // Tries the registered tracker again after RECONNECT_TIME, so a missing tracker is
            // retried once a minute for as long as it keeps missing.
            @Override
            public void deviceToConnectNotFound() {
                context.sendBroadcast(new Intent("DEVICE_NOT_FOUND"));
                conectionHandler.sendEmptyMessageDelayed(CONNECT, RECONNECT_TIME);
            }

            // Broadcasts the device with its address, type and name; the name is placed under the
            // "serialNumber" extra, which the connect-by-serial path relies on.
            @Override
            public void foundDevice(BluetoothDevice device) {
                Intent intent = new Intent("NEW_DEVICE_FOUND");
                intent.putExtra("device", device);
                intent.putExtra("address", device.getAddress());
                intent.putExtra("serialNumber", device.getName());
                intent.putExtra("type", device.getType());
                context.sendBroadcast(intent);
            }

            // Sends one "NEW_DEVICE_FOUND" broadcast per device, with the same extras as
            // foundDevice, in list order.
            @Override
            public void foundDevices(ArrayList<BluetoothDevice> devices) {
                for (BluetoothDevice device : devices) {
                    Intent intent = new Intent("NEW_DEVICE_FOUND");
                    intent.putExtra("device", device);
                    intent.putExtra("address", device.getAddress());
                    intent.putExtra("serialNumber", device.getName());
                    intent.putExtra("type", device.getType());
                    context.sendBroadcast(intent);
                }
            }

            // When the tracker accepts the password, registerTracker stores it and starts syncing;
            // when it rejects the password, saveBonding writes the password to the tracker and
            // shows the countdown.
            @Override
            public void safeBondingSendPassword(boolean error) {
                if (!error){
                    registerTracker();
                } else {
                    saveBonding();
                }
            }

            // After the password has been saved on the tracker, it is sent again so that the
            // accepted branch of safeBondingSendPassword can register the tracker; the countdown
            // is hidden. An error status changes nothing.
            @Override
            public void safeBondingStatus(boolean error){
                if (!error){
                    sendBonding();
                    Intent intent = new Intent(DataManager.HIDE_COUNTDOWN);
                    context.sendBroadcast(intent);
                }
            }

            // Corrects the tracker clock only when it is more than 10 seconds off in either
            // direction. Example: tracker 12:00:15 against phone 12:00:00 gives -15000 ms, below
            // -10000, so the phone time is written; a 5-second gap is left alone.
            @Override
            public void getTime(Calendar time) {
                if (Calendar.getInstance().getTimeInMillis() - time.getTimeInMillis() > 10000 ||
                        Calendar.getInstance().getTimeInMillis() - time.getTimeInMillis() < -10000)
                    activityTracker.setTime(Calendar.getInstance(), 0);
            }

            // Gender 1 maps to male and any other value to not male. The phone's stored person
            // wins: on any mismatch savePerson pushes the stored values to the tracker and to the
            // API instead of adopting the tracker's values.
            @Override
            public void getPersonalInformation(int gender, int age, int height, int weight, int stepLength, String serialNumber) {
                boolean male = false;
                if (gender == 1) male = true;

                if (getPerson().isMale() != male || getPerson().getAge() != age || getPerson().getHeight() != height ||
                        getPerson().getWeight() != weight || getPerson().getStride() != stepLength) {
                    savePerson();
                }
            }

            // Same rule for the goal: a different target on the tracker is overwritten with the
            // stored goal, and the stored value is never changed from here.
            @Override
            public void getTargetSteps(int targetSteps) {
                if (targetSteps != getPerson().getGoal())
                    activityTracker.setTargetSteps(getPerson().getGoal(), 0);
            }

            // The tracker's mode is stored in shared preferences under the registered tracker's
            // serial number, so a tracker must be registered when this arrives.
            @Override
            public void getSleepMonitorMode(boolean mode) {
                setSleepModeStatus(getRegisteredTracker().getSerialNumber(), mode);
            }

            // Flips the stored flag for the registered tracker without asking the tracker, so the
            // flag stays correct only while it matches the tracker's own state.
            @Override
            public void switchSleepMonitorMode() {
                setSleepModeStatus(getRegisteredTracker().getSerialNumber(), !getSleepModeStatus(getRegisteredTracker().getSerialNumber()));
            }

            // Live counters for today: the row is reused or created, and because live values are
            // not final, definitive and synced are reset and the date is set on every update
            // before saving and broadcasting.
            @Override
            public void realTimeMeterMode(int steps, int aerobicSteps, int calories, int distance, int activityTime) {
                ActivityDay activityDayToSave = DataBaseManager.getDayActivity(Utils.getTodayCalendar(), getPerson());
                if (activityDayToSave == null) activityDayToSave = new ActivityDay();

                activityDayToSave.setPerson(getPerson());
                activityDayToSave.setDefinitive(false);
                activityDayToSave.setSynced(false);
                activityDayToSave.setSteps(steps);
                activityDayToSave.setCalories(calories);
                activityDayToSave.setDistance(distance);
                activityDayToSave.setActivityTime(activityTime);
                activityDayToSave.setAerobicSteps(aerobicSteps);
                activityDayToSave.setTodayDate();
                activityDayToSave.save();

                Intent intent = new Intent(NEW_ACTIVITY_DATA);
                intent.putExtra("date", activityDayToSave.getDate());
                context.sendBroadcast(intent);
            }

            // Unlike realTimeMeterMode, the person, date and flags are set only on a newly created
            // row, so an existing row keeps its definitive and synced state while its counters are
            // replaced.
            @Override
            public void getCurrentActivityInformation(int steps, int aerobicSteps, int calories, int distance, int activityTime) {
                ActivityDay activityDayToSave = DataBaseManager.getDayActivity(Utils.getTodayCalendar(), getPerson());
                if (activityDayToSave == null) {
                    activityDayToSave = new ActivityDay();
                    activityDayToSave.setTodayDate();
                    activityDayToSave.setPerson(getPerson());
                    activityDayToSave.setDefinitive(false);
                    activityDayToSave.setSynced(false);
                }
                activityDayToSave.setSteps(steps);
                activityDayToSave.setCalories(calories);
                activityDayToSave.setDistance(distance);
                activityDayToSave.setActivityTime(activityTime);
                activityDayToSave.setAerobicSteps(aerobicSteps);
                activityDayToSave.save();

                Intent intent = new Intent(NEW_ACTIVITY_DATA);
                intent.putExtra("date", activityDayToSave.getDate());
                context.sendBroadcast(intent);

                // Then requests details for index 0, the one index that the 1..29 loop in
                // syncWithDevice does not cover.
                activityTracker.getDetailActivityData(0, 0);
            }

            // First half of one day's totals. A null date means the tracker has no day at this
            // index; activityDay is then left untouched and the second half skips its work as
            // well.
            @Override
            public void getTotalActivityData0(byte index, Calendar date, int steps, int aerobicSteps, int calories) {
                if (date != null) {
                    activityDay = DataBaseManager.getDayActivity(date, getPerson());
                    if (activityDay == null) {
                        activityDay = new ActivityDay();
                        activityDay.setPerson(getPerson());
                        activityDay.setDate(date);
                        activityDay.setDefinitive(false);
                        activityDay.setSynced(false);
                    } else if (steps != 0 && activityDay.getSteps() != steps) {
                        // Stored day differs from the tracker, so it has to be updated
                        activityDay.setDefinitive(false);
                        activityDay.setSynced(false); // Will be sent to the cloud again
                    }
                    // Example: stored 5000 steps against a tracker value of 5200 reopens the day
                    // (not definitive, not synced). When the tracker reports 0 the flags are kept,
                    // although the counters below are still overwritten with the tracker's values.
                    activityDay.setSteps(steps);
                    activityDay.setAerobicSteps(aerobicSteps);
                    activityDay.setCalories(calories);
                }
            }

            // Second half of a day's totals; it has to follow getTotalActivityData0 for the same
            // index, because it completes the activityDay that call left behind.
            @Override
            public void getTotalActivityData1(byte index, Calendar date, int distance, int activityTime) {
                boolean asked = false;
                if (date != null) {
                    activityDay.setDistance(distance);
                    activityDay.setActivityTime(activityTime);

                    // Check is there is data in this day to ask details for activity and sleep quality
                    if (activityDay.getCalories() == 0 && activityDay.getSteps() == 0 &&
                            activityDay.getAerobicSteps() == 0 && activityDay.getActivityTime() == 0 &&
                            activityDay.getDistance() == 0) {
                        // Only ask if there is no definitive sleepQuality saved in this date
                        if (!DataBaseManager.existDefinitiveSleepQualityDay(activityDay.getDate(), getPerson())) {
                            // An all-zero day is not saved as activity; details are requested only
                            // to collect sleep records, and only when no definitive sleep day
                            // exists for that date.
                            activityTracker.getDetailActivityData(index, 0);
                            asked = true;
                        }
                    } else {
                        // Only ask if there is no definitive data
                        if (!activityDay.isDefinitive()) {
                            // Saving before requesting the details lets saveDetails find this row
                            // by date instead of building one from the detail totals.
                            activityDay.save();
                            activityTracker.getDetailActivityData(index, 0);
                            asked = true;
                        }
                    }

                    Intent intent = new Intent(NEW_ACTIVITY_DATA);
                    intent.putExtra("date", activityDay.getDate());
                    context.sendBroadcast(intent);
                }

                // 29 is the last index requested in syncWithDevice. When no detail request is
                // pending, the days are finalized and uploaded now; otherwise trackerSyncEnd hands
                // that step to saveDetails or getDetailActivityDataWithOutData.
                if (index == 29) {
                    if (!asked) { // Nothing more to ask details for
                        trackerSyncEnd = false;
                        DataBaseManager.makeDefinitiveActivity(getPerson());
                        DataBaseManager.makeDefinitiveSleepQuality(getPerson());
                        syncActivityWithApi();
                    } else // Should wait details of this day ask
                        trackerSyncEnd = true;
                }
            }

            // The tracker answered a detail request with no records; if that was the last pending
            // request, the finalize-and-upload step runs here, because saveDetails will not be
            // called.
            @Override
            public void getDetailActivityDataWithOutData() {
                if (trackerSyncEnd) {
                    trackerSyncEnd = false;
                    DataBaseManager.makeDefinitiveActivity(getPerson());
                    DataBaseManager.makeDefinitiveSleepQuality(getPerson());
                    syncActivityWithApi();
                }
            }

            // The first record of a day creates both collections with the same date, whichever
            // record type arrives first, so saveDetails always sees a matching pair.
            @Override
            public void getDetailActivityDataActivityData(int index, Calendar date, int steps, int aerobicSteps, int calories, int distance) {
                if (activityDetailCollection == null) {
                    activityDetailCollection = new ActivityDetailCollection();
                    activityDetailCollection.setDate(date);
                    if (sleepQualityDetailCollection == null) {
                        sleepQualityDetailCollection = new SleepQualityDetailCollection();
                        sleepQualityDetailCollection.setDate(date);
                    }
                }
                // Records are appended in arrival order; record 95 is treated as the day's last
                // one and triggers the save.
                activityDetailCollection.add(new ActivityDetail(date, distance, steps, aerobicSteps, calories, false, null));
                if (index == 95) saveDetails();
            }

            // Sleep answer for one slot: it can carry several time-stamped quality values, all of
            // which go into the shared sleep collection.
            @Override
            public void getDetailActivityDataSleepQuality(int index, Calendar date, HashMap<Calendar, Integer> data) {
                if (sleepQualityDetailCollection == null) {
                    sleepQualityDetailCollection = new SleepQualityDetailCollection();
                    sleepQualityDetailCollection.setDate(date);
                    if (activityDetailCollection == null) {
                        activityDetailCollection = new ActivityDetailCollection();
                        activityDetailCollection.setDate(date);
                    }
                }
                // A TreeSet orders the Calendar keys by time, so sleep records are added in time
                // order whatever order the HashMap returns.
                SortedSet<Calendar> sortedSet = new TreeSet<>(data.keySet());
                for (Calendar sleepDate : sortedSet) {
                    sleepQualityDetailCollection.add(new SleepQualityDetail(sleepDate, data.get(sleepDate), false, null));
                }
                if (index == 95) saveDetails();
            }

            // Writes the gathered day, broadcasts it, resets both collections and, when the last
            // day index was already seen, finishes the sync.
            private void saveDetails() {
                if (activityDetailCollection != null && activityDetailCollection.getCollection().size() != 0) {
                    // The day row is looked up by the start of the details' day. It normally
                    // exists because getTotalActivityData1 saved it; otherwise one is built from
                    // the detail totals, marked definitive, with aerobic steps 0 because no
                    // aerobic total is computed here.
                    ActivityDay activityDay = DataBaseManager.getDayActivity(Utils.getStartOfDay(activityDetailCollection.getDate()), getPerson());

                    if (activityDay == null) {
                        activityDay = new ActivityDay();
                        activityDay.setDate(Utils.getStartOfDay(activityDetailCollection.getDate()));
                        activityDay.setPerson(getPerson());
                        activityDay.setSteps(activityDetailCollection.getTotalSteps());
                        activityDay.setCalories(activityDetailCollection.getTotalCalories());
                        activityDay.setDistance(activityDetailCollection.getTotalDistance());
                        activityDay.setAerobicSteps(0);
                        activityDay.setDefinitive(true);
                        activityDay.setSynced(false); // New info to send to the cloud
                        activityDay.save();
                    }

                    // Links the gathered activity records to their day row.
                    DataBaseManager.secureSave(activityDetailCollection, activityDay);

                    Intent intent = new Intent(NEW_ACTIVITY_DATA);
                    intent.putExtra("date", activityDetailCollection.getDate());
                    context.sendBroadcast(intent);
                }

                if (sleepQualityDetailCollection != null && sleepQualityDetailCollection.getCollection().size() != 0) {
                    // The day-level sleep row is derived from the gathered detail records by
                    // DataBaseManager.
                    DataBaseManager.generateSleepQualityDay(sleepQualityDetailCollection, getPerson());

                    Intent intent = new Intent(NEW_SLEEP_QUALITY_DATA);
                    intent.putExtra("date", sleepQualityDetailCollection.getDate());
                    context.sendBroadcast(intent);
                }

                // Cleared so that the next day's first record starts new collections instead of
                // adding to this day.
                activityDetailCollection = null;
                sleepQualityDetailCollection = null;

                if (trackerSyncEnd) {
                    trackerSyncEnd = false;
                    DataBaseManager.makeDefinitiveActivity(getPerson());
                    DataBaseManager.makeDefinitiveSleepQuality(getPerson());
                    syncActivityWithApi();
                }
            }

            // Raw live ECG bytes are only broadcast for display; nothing is stored.
            @Override
            public void ECGMode(byte[] data) {
                Intent intent = new Intent(DataManager.LIVE_CARDIO_DATA);
                intent.putExtra("data", data);
                context.sendBroadcast(intent);
            }

            // The live heart rate is likewise only broadcast, under the "rate" extra.
            @Override
            public void ECGMode(int hearthBeat) {
                Intent intent = new Intent(DataManager.LIVE_CARDIO_RATE);
                intent.putExtra("rate", hearthBeat);
                context.sendBroadcast(intent);
            }

            // Stores one cardio record per dated answer, unsynced, and broadcasts its date.
            @Override
            public void getECGData(Calendar date, int hearthBeat) {
                // Counted before the null check, so answers without data still move the count
                // toward 10.
                ECGDataCount++;
                if (date != null) {
                    CardioDetail cardioDetail = new CardioDetail();
                    cardioDetail.setDate(date);
                    cardioDetail.setQuality(hearthBeat);
                    cardioDetail.setSynced(false);
                    DataBaseManager.secureSave(cardioDetail, getPerson());

                    Intent intent = new Intent(NEW_CARDIO_DATA);
                    intent.putExtra("date", date);
                    context.sendBroadcast(intent);
                }

                // 10 matches the ten ECG requests that syncWithDevice sends to model 9604; the
                // tenth answer marks cardio days definitive and posts the unsynced ones.
                if (ECGDataCount == 10) {
                    DataBaseManager.makeDefinitiveCardio(getPerson());
                    syncCardioWithApi();
                }
            }
        });

        apiManager = new ApiManager(context, new ApiManagerCallback() {
            // Login result. API_OK with a known email reuses the local account with the new token
            // and reports success at once; an unknown email builds an unsaved account and fetches
            // the profile, and success is reported later from getPersonCallback.
            @Override
            public void postLoginCallback(int code, HashMap<String, String> information, JSONObject JsonResponse){
                switch(code){
                    case API_OK:
                        try {
                            Account checkAccount = DataBaseManager.existAccount(information.get("email"));
                            if(checkAccount != null){
                                account = checkAccount;
                                account.setAccessToken(JsonResponse.getString("accessToken"));
                                account.setActive(true);
                                saveAccount();

                                // An account whose photo never reached the server uploads
                                // photo_<id>.jpg from the images folder now.
                                if (!checkAccount.getPerson().isPhotoSynced()) {
                                    apiManager.postPhoto(getAccount().getAccessToken(),
                                            BitmapFactory.decodeFile(Utils.getImagesPath(context).getPath() + "/photo_" + getPerson().getId() + ".jpg"));
                                }
                                loginCallback.onOk();
                            } else{
                                account = new Account();
                                account.setEmail(information.get("email"));
                                account.setPassword(information.get("password"));
                                account.setAccessToken(JsonResponse.getString("accessToken"));
                                account.setActive(true);

                                apiManager.getPerson(account.getAccessToken());
                            }
                        } catch(Exception ex) {
                            Log.e(CLASS, ex.getMessage());
                            loginCallback.onError(context.getString(R.string.server_could_not_connect));
                        }
                        break;
                    case API_ERROR:
                        try {
                            // The server's "code" field is turned into a string resource name. If
                            // the JSON cannot be read, the error is only printed and loginCallback
                            // is not called.
                            loginCallback.onError(context.getResources().getString(Utils.getStringIdentifier(context, JsonResponse.getString("code"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case API_NO_INTERNET:
                        // Offline login reports the offline notice through onError first, then
                        // checks the stored credentials, so the screen may receive onError
                        // followed by onOk.
                        loginCallback.onError(context.getString(R.string.server_connect_local));
                        Account checkAccount = DataBaseManager.checkLogin(information.get("email"), information.get("password"));
                        if (checkAccount != null) {
                            account = checkAccount;
                            account.setActive(true);
                            saveAccount();
                            loginCallback.onOk();
                        } else {
                            loginCallback.onError(context.getResources().getString(R.string.datos_no_validos));
                        }
                        break;
                }
            }

            // Builds the person from the server profile. It runs in a background task because it
            // may download the photo; errors are raised with publishProgress and reach the screen
            // through onProgressUpdate.
            @Override
            public void getPersonCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, String, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    Person person = new Person();
                                    person.setName(JsonResponse.getString("name"));
                                    person.setMale(JsonResponse.getInt("gender"));
                                    person.setBirthDate(JsonResponse.getString("birth_day"));
                                    // Integer division drops the remainder: a weight of 72500
                                    // gives 72, a height of 1755 gives 175 and a step length of
                                    // 680 gives 68.
                                    person.setWeight(JsonResponse.getInt("weight")/1000);
                                    person.setHeight(JsonResponse.getInt("height")/10);
                                    person.setStride(JsonResponse.getInt("step_length")/10);
                                    person.setGoal(JsonResponse.getInt("goal"));
                                    person.setPhotoSynced(true);
                                    // The first save happens before person.getId() is used to name
                                    // the stored image; the second save keeps the photo URL set
                                    // afterwards.
                                    person.save();

                                    if (JsonResponse.has("photo_url")) {
                                        String url = JsonResponse.getString("photo_url");
                                        person.setPhotoUrl(url);

                                        // Only a path starting with "/" is downloaded, from
                                        // ApiManager.IP + "/uploads" + path; any other value
                                        // clears the URL and no image is fetched.
                                        if(url.startsWith("/")) {
                                            URL imageurl = new URL(ApiManager.IP + "/uploads" + url);
                                            InputStream imageStream = imageurl.openConnection().getInputStream();
                                            Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream);
                                            imageStream.close();

                                            Utils.saveToInternalStorage(Long.toString(person.getId()), imageBitmap, context);
                                        } else {
                                            person.setPhotoUrl(null);
                                        }
                                    }
                                    person.save();

                                    account.setPerson(person);
                                    // For a new login or registration this is the first time the
                                    // account row is saved, now with its person attached.
                                    account.save();

                                    // loginCallback takes priority over registerCallback. This
                                    // onOk runs on the background thread of the task, unlike the
                                    // errors sent through publishProgress.
                                    if (loginCallback != null)
                                        loginCallback.onOk();
                                    else if (registerCallback != null)
                                        registerCallback.onOk();
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                    publishProgress(context.getString(R.string.server_could_not_connect));
                                }
                                break;
                            case API_ERROR:
                                try {
                                    publishProgress(context.getResources().getString(Utils.getStringIdentifier(context, JsonResponse.getString("code"))));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case API_NO_INTERNET:
                                publishProgress(context.getString(R.string.server_could_not_connect));
                                break;
                        }
                        return null;
                    }

                    // Errors go to the screen that a success would open (login, else registration),
                    // on the main thread, where it shows them
                    @Override
                    protected void onProgressUpdate(String... error) {
                        (loginCallback != null ? loginCallback : registerCallback).onError(error[0]);
                    }
                }.execute();
            }

            // The result of posting the profile is ignored for every code.
            @Override
            public void postPersonCallback(int code, JSONObject JsonResponse) {
                switch(code){
                    case API_OK:
                        // Nothing to do
                        break;
                    case API_NO_INTERNET:
                        // No internet
                        break;
                }
            }

            // Registration result: on success an unsaved account with the new token becomes the
            // current account and the profile is fetched; getPersonCallback then saves it and
            // reports success.
            @Override
            public void postRegisterCallback(int code, HashMap<String, String> information, JSONObject JsonResponse){
                switch(code){
                    case API_OK:
                        try {
                            // This local variable shadows the field, hence the explicit
                            // DataManager.this assignment below.
                            Account account = new Account();
                            account.setEmail(information.get("email"));
                            account.setPassword(information.get("password"));
                            account.setAccessToken(JsonResponse.getString("accessToken"));
                            account.setActive(true);
                            DataManager.this.account = account;

                            apiManager.getPerson(account.getAccessToken());
                        } catch(Exception ex) {
                            Log.e(CLASS, ex.getMessage());
                        }
                        break;
                    case API_ERROR:
                        try {
                            // Registration errors show the server's "error" text as it is, whereas
                            // login errors map the "code" field to a resource.
                            registerCallback.onError(JsonResponse.getString("error"));
                        } catch (Exception ex) {
                            Log.e(CLASS, ex.getMessage());
                        }
                        break;
                    case API_NO_INTERNET:
                        registerCallback.onError(context.getString(R.string.server_could_not_connect));
                        break;
                }
            }

            // For each date the server holds: a local day is marked synced, and a day missing
            // locally is requested on its own. Other codes do nothing.
            @Override
            public void getYearActivityDataCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    JSONArray datesArray = (JSONArray)JsonResponse.get("dates");
                                    for (int i = 0; i < datesArray.length(); i++) {
                                        ActivityDay activity = DataBaseManager.getDayActivity(Utils.getCalendarFromString(datesArray.get(i).toString()),getPerson());
                                        if (activity != null) {
                                            if (!activity.isSynced()) {
                                                activity.setSynced(true);
                                                activity.save();
                                            }
                                        } else {
                                            apiManager.getActivityData(getAccount().getAccessToken(), datesArray.get(i).toString());
                                        }
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            @Override
            public void getActivityDataCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    // Only days missing locally are created; a local row is never
                                    // overwritten. Server days arrive definitive and synced, so
                                    // they are not posted back.
                                    if (DataBaseManager.getDayActivity(Utils.getCalendarFromString(JsonResponse.getString("date")),getPerson()) == null) {
                                        ActivityDay activity = new ActivityDay();
                                        activity.setDate(Utils.getCalendarFromString(JsonResponse.getString("date")));
                                        activity.setSteps(JsonResponse.getInt("steps"));
                                        activity.setCalories(JsonResponse.getInt("calories"));
                                        activity.setDistance(JsonResponse.getInt("distance"));
                                        activity.setAerobicSteps(JsonResponse.getInt("aerobic_steps"));
                                        activity.setActivityTime(JsonResponse.getInt("activity_time"));
                                        activity.setDefinitive(true);
                                        activity.setSynced(true);
                                        DataBaseManager.secureSave(activity, getPerson());

                                        JSONArray detailsArray = (JSONArray)JsonResponse.get("details");
                                        ActivityDetailCollection activityDetailCollection = new ActivityDetailCollection();
                                        for (int i = 0; i < detailsArray.length(); i++) {
                                            ActivityDetail activityDetail = new ActivityDetail();
                                            // Each detail time is combined with the day's date and
                                            // parsed as "yyyy-MM-dd HH:mm".
                                            activityDetail.setDate(Utils.getCalendarFromString(JsonResponse.getString("date"),((JSONObject)detailsArray.get(i)).getString("date"),"yyyy-MM-dd HH:mm"));
                                            activityDetail.setCalories(((JSONObject)detailsArray.get(i)).getInt("calories"));
                                            activityDetail.setSteps(((JSONObject)detailsArray.get(i)).getInt("steps"));
                                            activityDetail.setDistance(((JSONObject)detailsArray.get(i)).getInt("distance"));
                                            activityDetail.setAerobicSteps(((JSONObject)detailsArray.get(i)).getInt("aerobic_steps"));
                                            activityDetail.setSynced(true);
                                            activityDetailCollection.add(activityDetail);
                                        }
                                        DataBaseManager.secureSave(activityDetailCollection, activity);

                                        Intent intent = new Intent(NEW_ACTIVITY_DATA);
                                        intent.putExtra("date", activity.getDate());
                                        context.sendBroadcast(intent);
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // On success the day is marked synced; any other code leaves it unsynced, so the next
            // syncActivityWithApi posts it again.
            @Override
            public void postActivityDataCallback(int code, final Calendar date, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    ActivityDay activity = DataBaseManager.getDayActivity(date, getPerson());
                                    if (activity != null) {
                                        activity.setSynced(true);
                                        activity.save();
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Same date reconciliation as the activity year reply, for sleep days.
            @Override
            public void getYearSleepQualityDataCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    JSONArray datesArray = (JSONArray)JsonResponse.get("dates");
                                    for (int i = 0; i < datesArray.length(); i++) {
                                        SleepQualityDay sleepQuality = DataBaseManager.getSleepQualityDay(Utils.getCalendarFromString(datesArray.get(i).toString()),getPerson());
                                        if (sleepQuality != null) {
                                            if (!sleepQuality.isSynced()) {
                                                sleepQuality.setSynced(true);
                                                sleepQuality.save();
                                            }
                                        } else {
                                            apiManager.getSleepQualityData(getAccount().getAccessToken(), datesArray.get(i).toString());
                                        }
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Creates a missing sleep day with its awake, light and deep totals and its
            // time-stamped quality details, all marked definitive and synced.
            @Override
            public void getSleepQualityDataCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    if (DataBaseManager.getSleepQualityDay(Utils.getCalendarFromString(JsonResponse.getString("date")),getPerson()) == null) {
                                        SleepQualityDay sleepQuality = new SleepQualityDay();
                                        sleepQuality.setDate(Utils.getCalendarFromString(JsonResponse.getString("date")));
                                        sleepQuality.setAwake(JsonResponse.getInt("awake"));
                                        sleepQuality.setLight(JsonResponse.getInt("light"));
                                        sleepQuality.setDeep(JsonResponse.getInt("deep"));
                                        sleepQuality.setDefinitive(true);
                                        sleepQuality.setSynced(true);
                                        DataBaseManager.secureSave(sleepQuality, getPerson());

                                        SleepQualityDetailCollection sleepQualityDetailCollection = new SleepQualityDetailCollection();
                                        JSONArray detailsArray = (JSONArray)JsonResponse.get("details");
                                        for (int i = 0; i < detailsArray.length(); i++) {
                                            SleepQualityDetail sleepQualityDetail = new SleepQualityDetail();
                                            sleepQualityDetail.setDate(Utils.getCalendarFromString(JsonResponse.getString("date"),((JSONObject)detailsArray.get(i)).getString("date"),"yyyy-MM-dd HH:mm"));
                                            sleepQualityDetail.setQuality(((JSONObject)detailsArray.get(i)).getInt("quality"));
                                            sleepQualityDetail.setSynced(true);
                                            sleepQualityDetailCollection.add(sleepQualityDetail);
                                        }

                                        DataBaseManager.secureSave(sleepQualityDetailCollection, sleepQuality);

                                        Intent intent = new Intent(NEW_SLEEP_QUALITY_DATA);
                                        intent.putExtra("date", sleepQuality.getDate());
                                        context.sendBroadcast(intent);
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Marks the posted sleep day synced on success only; other codes leave it for the next
            // upload.
            @Override
            public void postSleepQualityDataCallback(int code, final Calendar date, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    SleepQualityDay sleepQuality = DataBaseManager.getSleepQualityDay(date, getPerson());
                                    if (sleepQuality != null) {
                                        sleepQuality.setSynced(true);
                                        sleepQuality.save();
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Same date reconciliation for cardio days.
            @Override
            public void getYearCardioDataCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    JSONArray datesArray = (JSONArray)JsonResponse.get("dates");
                                    for (int i = 0; i < datesArray.length(); i++) {
                                        CardioDay cardio = DataBaseManager.getCardioDay(Utils.getCalendarFromString(datesArray.get(i).toString()),getPerson());
                                        if (cardio!= null) {
                                            if (!cardio.isSynced()) {
                                                cardio.setSynced(true);
                                                cardio.save();
                                            }
                                        } else {
                                            apiManager.getCardioData(getAccount().getAccessToken(), datesArray.get(i).toString());
                                        }
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Builds a missing cardio day and its details; cardio detail times include seconds,
            // "yyyy-MM-dd HH:mm:ss", unlike activity and sleep.
            @Override
            public void getCardioDataCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    if (DataBaseManager.getCardioDay(Utils.getCalendarFromString(JsonResponse.getString("date")),getPerson()) == null) {
                                        CardioDay cardio = new CardioDay();
                                        cardio.setDate(Utils.getCalendarFromString(JsonResponse.getString("date")));
                                        cardio.setRate(JsonResponse.getInt("rate"));
                                        cardio.setDefinitive(true);
                                        cardio.setSynced(true);
                                        DataBaseManager.secureSave(cardio, getPerson());

                                        CardioDetailCollection cardioDetailCollection = new CardioDetailCollection();
                                        JSONArray detailsArray = (JSONArray)JsonResponse.get("details");
                                        for (int i = 0; i < detailsArray.length(); i++) {
                                            CardioDetail cardioDetail = new CardioDetail();
                                            cardioDetail.setDate(Utils.getCalendarFromString(JsonResponse.getString("date"),((JSONObject)detailsArray.get(i)).getString("date"),"yyyy-MM-dd HH:mm:ss"));
                                            cardioDetail.setQuality(((JSONObject)detailsArray.get(i)).getInt("rate"));
                                            cardioDetail.setSynced(true);
                                            cardioDetailCollection.add(cardioDetail);
                                        }

                                        DataBaseManager.secureSave(cardioDetailCollection, cardio);

                                        Intent intent = new Intent(NEW_CARDIO_DATA);
                                        intent.putExtra("date", cardio.getDate());
                                        context.sendBroadcast(intent);
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Marks the posted cardio day synced on success only.
            @Override
            public void postCardioDataCallback(int code, final Calendar date, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    CardioDay cardio = DataBaseManager.getCardioDay(date, getPerson());
                                    if (cardio != null) {
                                        cardio.setSynced(true);
                                        cardio.save();
                                    }
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Stores the URL that the server returns for the uploaded photo and marks it synced on
            // the current person.
            @Override
            public void postPhotoCallback(int code, JSONObject JsonResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        switch(code){
                            case API_OK:
                                try {
                                    getPerson().setPhotoUrl(JsonResponse.getString("photo_url"));
                                    getPerson().setPhotoSynced(true);
                                    getPerson().save();
                                } catch(Exception ex) {
                                    Log.e(CLASS, ex.getMessage());
                                }
                                break;
                        }
                        return null;
                    }

                }.execute();
            }

            // Outcome of requesting a password reset code, sent to passwordRememberCallback, which
            // has to be set before passwordRemember is called.
            @Override
            public void postEmailAuthCodeCallback(int code, JSONObject JsonResponse) {
                switch(code){
                    case API_OK:
                        passwordRememberCallback.onOk();
                        break;
                    case API_ERROR:
                        try {
                            passwordRememberCallback.onError(JsonResponse.getString("error"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case API_NO_INTERNET:
                        passwordRememberCallback.onError(context.getString(R.string.server_could_not_connect));
                        break;
                }
            }

            // Outcome of changing the password, sent to passwordChangeCallback, which has to be
            // set before changePassword is called.
            @Override
            public void postChangePasswordCallback(int code, JSONObject JsonResponse) {
                switch(code){
                    case API_OK:
                        passwordChangeCallback.onOk();
                        break;
                    case API_ERROR:
                        try {
                            passwordChangeCallback.onError(JsonResponse.getString("error"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case API_NO_INTERNET:
                        passwordChangeCallback.onError(context.getString(R.string.server_could_not_connect));
                        break;
                }
            }
        });
    }

    /**
     * Returns the app name, " v" and the package's versionName, or a fixed error text when the
     * package cannot be looked up.
     */
    public String getAppVersion(){
        String versionName;
        try {
            PackageInfo pInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = context.getResources().getString(R.string.app_name) + " v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "Error checking version";
        }
        return versionName;
    }

    public void setPhoto(Drawable photo){
        this.photo = photo;
    }

    public Drawable getPhoto(){
        // Without a photo, or when circle_photo_<id>.jpg is missing, the default picture is
        // returned and nothing is cached, so the file is checked again on the next call; once
        // loaded, the drawable is reused.
        if(!getPerson().hasPhoto()) return context.getResources().getDrawable(R.drawable.profile_big);
        if(photo == null) {
            File f=new File(Utils.getImagesPath(context).getPath() + "/circle_photo_" + getPerson().getId() + ".jpg");
            if (!f.exists())
                return context.getResources().getDrawable(R.drawable.profile_big);

            photo = Drawable.createFromPath(Utils.getImagesPath(context).getPath() + "/circle_photo_" + getPerson().getId() + ".jpg");
        }
        return photo;
    }

    // Device manager /////////////////////////////////

    public void logout(){
        // The account is saved as inactive before the field is cleared, so checkLogged() will not
        // restore it; this needs a logged-in account and logoutCallback set.
        account.setActive(false); // Set inactive
        account.save();
        account = null;
        disconnect();
        logoutCallback.onLogoutCallback();
    }

    /**
     * Plain holder for the tracker a screen chose to show; nothing in this class reads it.
     */
    public Tracker getShowTracker(){
        return showTracker;
    }
    public void setShowTracker(Tracker t){
        showTracker = t;
    }

    public Boolean getSleepModeStatus(String address) {
        // The key is the string passed in, and this class passes a serial number; an unknown key
        // reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(address, false);
    }

    public void setSleepModeStatus(String address, boolean value) {
        // commit() writes the preference synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(address, value).commit();
    }

    public ActivityTracker getActivityTracker(){
        return activityTracker;
    }

    public void initDeviceConnection(){
        // Posts CONNECT; connectionHandlerConnect then connects only to a registered tracker that
        // is not already connected.
        conectionHandler.sendEmptyMessage(CONNECT);
    }

    public boolean showFinal(){
        return showFinal;
    }

    public void finalShowed(){
        showFinal = false;
    }

    public void notifyToBugsnag() {
        // Sends a RuntimeException report to Bugsnag to record that the app started.
        Bugsnag.notify(new RuntimeException("Aplicación iniciada"));
    }

    public void fillNearDeviceList(){
        // When the scan cannot start, "REQUEST_BLUETOOTH" is broadcast; devices that are found
        // arrive through foundDevice and foundDevices.
        if(!activityTrackerManager.findDevices())
            context.sendBroadcast(new Intent("REQUEST_BLUETOOTH"));
    }

    /**
     * Static, holding DataManager through a WeakReference, so delayed messages waiting in the
     * queue do not keep the manager reachable by themselves.
     */
    private static class ConectionHandler extends Handler {
        private final WeakReference<DataManager> weakDataManager;

        ConectionHandler(DataManager thisDataManager) {
            this.weakDataManager = new WeakReference<>(thisDataManager);
        }

        /**
         * Both message kinds are dispatched here; messages with other codes are ignored.
         */
        @Override
        public synchronized void handleMessage(Message msg) {
            DataManager dataManager = weakDataManager.get();
            switch (msg.what) {
                case CONNECT:
                    dataManager.connectionHandlerConnect();
                    break;
                case SYNC:
                    dataManager.syncWithDevice();
                    break;
            }
        }
    }

    private void connectionHandlerConnect(){
        // Reconnects to the stored address and serial number only when a tracker is registered and
        // no tracker is connected.
        Tracker lastTracker = getRegisteredTracker();
        if(lastTracker != null && !isDeviceConnected()) {
            activityTrackerManager.connect(lastTracker.getAddress(), lastTracker.getSerialNumber());
        }
    }

    /**
     * A null tracker is ignored. Asking for the tracker that is already connected only shows a
     * toast; otherwise the registered tracker is deleted first, so the new one is registered after
     * bonding succeeds.
     */
    public void connect(Tracker tracker){
        if(tracker != null){
            if (isDeviceConnected() && getRegisteredTracker().getSerialNumber().equals(tracker.getSerialNumber())) {
                Toast.makeText(context, context.getResources().getString(R.string.text_already_connected), Toast.LENGTH_LONG).show();
            } else {
                unRegisterTracker();
                if (activityTrackerManager.connect(tracker.getAddress(), tracker.getSerialNumber()))
                    context.sendBroadcast(new Intent(DEVICE_TRY_TO_CONNECT));
                else
                    context.sendBroadcast(new Intent("REQUEST_BLUETOOTH"));
            }
        }
    }

    /**
     * Same rules as connect, but the manager finds the tracker by serial number.
     */
    public void connectToSerialNumber(String serialNumber){
        if (isDeviceConnected() && getRegisteredTracker().getSerialNumber().equals(serialNumber)) {
            Toast.makeText(context, context.getResources().getString(R.string.text_already_connected), Toast.LENGTH_LONG).show();
        } else {
            unRegisterTracker();
            if (activityTrackerManager.connectToSerialNumber(serialNumber))
                context.sendBroadcast(new Intent(DEVICE_TRY_TO_CONNECT));
            else
                context.sendBroadcast(new Intent("REQUEST_BLUETOOTH"));
        }
    }

    public boolean isDeviceConnected(){
        return activityTracker != null && activityTracker.isConnected();
    }

    /**
     * Broadcasts only when a tracker was linked. Pending handler messages stay queued; a pending
     * SYNC then finds nothing connected, does nothing and schedules no further sync.
     */
    public void disconnect(){
        if(activityTracker != null){
          activityTrackerManager.disconnect();
          activityTracker = null;
            Intent intent = new Intent();
            intent.setAction("DEVICE_DISCONNECTED");
            context.sendBroadcast(intent);
        }
    }

    public void sendBonding(){
        // The bonding password is the first six characters of the access token, so a linked
        // tracker and a token of at least six characters are required.
        activityTracker.safeBondingSendPassword(getAccount().getAccessToken().substring(0, 6), 0);
    }

    public void saveBonding(){
        if (activityTracker != null) {
            // Writes the same six-character password to the tracker and broadcasts SHOW_COUNTDOWN;
            // the accepted status later arrives in safeBondingStatus.
            activityTracker.safeBondingSavePassword(getAccount().getAccessToken().substring(0,6), 0);
            Intent intent = new Intent(SHOW_COUNTDOWN);
            context.sendBroadcast(intent);
        }
    }

    public void switchSleepMonitorMode(){
        // This and the next three commands go to the tracker only when one is linked and do
        // nothing otherwise.
        if(activityTracker != null) activityTracker.switchSleepMonitorMode(0);
    }

    public void resetToFactorySettings(){
        if(activityTracker != null) activityTracker.resetToFactorySettings(0);
    }

    public void startECG(){
        if(activityTracker != null) activityTracker.startECGMode(0);
    }

    public void stopECG(){
        if(activityTracker != null) activityTracker.stopECGMode(0);
    }

    /**
     * Sends every sync request in this order; the answers come back through the callbacks in the
     * constructor, and the total for index 29 closes the activity part. Model 9603 also reports
     * its sleep monitor mode, and model 9604 also sends ten ECG records.
     */
    public void syncWithDevice(){
        if(isDeviceConnected()) {
            if (activityTracker.getModel() == 9603) {
                activityTracker.getSleepMonitorMode(0);
            }

            activityTracker.getTime(1);
            activityTracker.getPersonalInformation(1);
            activityTracker.getTargetSteps(1);
            activityTracker.getCurrentActivityInformation(1);
            // Indices 1 to 29; index 0 is requested from getCurrentActivityInformation.
            for (int i = 1; i < 30; i++)
                activityTracker.getTotalActivityData(i, 1);
            activityTracker.startRealTimeMeterMode(1);
            // Reset before the ECG requests so that getECGData counts only this round's answers.
            ECGDataCount = 0;
            if (activityTracker.getModel() == 9604) {
                for (int i = 0; i < 10; i++) {
                    activityTracker.getECGData(i, 1);
                }
            }

            // Schedule the next sync just after the next quarter hour
            int reconnectTime;
            int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            int currentSecond = Calendar.getInstance().get(Calendar.SECOND);
            int nextMinute;
            // Example: at minute 7 second 20, nextMinute is 15, so the delay is 8*60000 + 40*1000
            // = 520000 ms, firing at minute 16:00. At minute 50 second 30 it is 600000 + 30000,
            // firing one minute past the hour.
            if (currentMinute <= 15) nextMinute = 15;
            else if (currentMinute <= 30) nextMinute = 30;
            else if (currentMinute <= 45) nextMinute = 45;
            else nextMinute = 60;
            reconnectTime = (((nextMinute - currentMinute) * 60000) + ((60 - currentSecond) * 1000));
            // Each sync schedules the next one, so the chain runs only while a tracker stays
            // connected.
            conectionHandler.sendEmptyMessageDelayed(SYNC, reconnectTime);
        }
    }

    // Local Database manager /////////////////////////////////

    public void initDataBase() {
        // Has to run before any of the DataBaseManager queries used here.
        DataBaseManager.initDatabase(context);
    }

    public void showDataBaseInfo() {
        DataBaseManager.showDatabaseInfo(context);
    }

    public boolean checkLogged() {
        // Restores whichever account the database marks as logged in; returns false, with account
        // null, when there is none.
        account = DataBaseManager.getLoggedAccount();
        return account != null;
    }

    public Account getAccount() {
        return account;
    }

    public void saveAccount() {
        // Saves the current account; after logout it is null.
        DataBaseManager.saveAccount(getAccount());
    }

    public Person getPerson() {
        // Returns null with no account, which the tracker and range queries then pass on to
        // DataBaseManager.
        if (account == null) return null;
        return account.getPerson();
    }

    /**
     * Keeps one tracker row per person: one is created when none exists, the old one is replaced
     * when the address differs, and it is left alone when the address matches. Then it broadcasts
     * DEVICE_REGISTERED and starts a new sync chain.
     */
    public void registerTracker() {
        Tracker lastTracker = getRegisteredTracker();
        String address = activityTracker.getAddress();
        String serialNumber = activityTracker.getSerialNumber();

        if(isDeviceConnected()) {
            if (lastTracker == null) {
                Tracker tracker = new Tracker();
                tracker.setAddress(address);
                tracker.setSerialNumber(serialNumber);
                tracker.setActive(true);
                tracker.setPerson(getPerson());
                tracker.setType("0");
                DataBaseManager.secureSave(tracker, getPerson());
            } else if (!lastTracker.getAddress().equals(address)) {
                DataBaseManager.deleteTracker(getPerson());
                Tracker tracker = new Tracker();
                tracker.setAddress(address);
                tracker.setSerialNumber(serialNumber);
                tracker.setActive(true);
                tracker.setPerson(getPerson());
                tracker.setType("0");
                DataBaseManager.secureSave(tracker, getPerson());
            }

            Intent intent = new Intent(DEVICE_REGISTERED);
            context.sendBroadcast(intent);
            // A new sync chain: the next sync of the old one, still waiting, is dropped
            conectionHandler.removeMessages(SYNC);
            conectionHandler.sendEmptyMessage(SYNC);
        }
    }

    /**
     * Null when nobody is logged in, without touching the database.
     */
    public Tracker getRegisteredTracker(){
        if(getPerson() == null) return null;
        return DataBaseManager.getTracker(getPerson());
    }

    public void unRegisterTracker(){
        // Deletes the current person's tracker row, so connectionHandlerConnect stops reconnecting
        // until a new tracker is registered.
        DataBaseManager.deleteTracker(getPerson());
    }

    public ActivityDay getActivityDay(Calendar date) {
        return DataBaseManager.getDayActivity(date,getPerson());
    }

    /**
     * Copies the stored details; for today the live day totals are also passed to
     * fillRealTimeData. The date is set even when no day exists, so callers always get a dated
     * collection, which may be empty.
     */
    public ActivityDetailCollection getActivityDetailData(Calendar date){
        ActivityDay activity = DataBaseManager.getDayActivity(date,getPerson());
        ActivityDetailCollection response = new ActivityDetailCollection();
        if (activity != null) {
            for (ActivityDetail activityDetail : activity.getDetails()) {
                response.add(activityDetail);
            }
            if (Utils.isToday(date))
                response.fillRealTimeData(activity.getSteps(), activity.getCalories(), activity.getDistance());
        }
        response.setDate(date);

        return response;
    }

    /**
     * The Monday-to-Sunday week that contains the date.
     */
    public ActivityDayCollection getActivityWeekData(Calendar date){
        Calendar startDay = Utils.getMonday(date);
        Calendar endDay = Utils.getSunday(date);

        return DataBaseManager.getActivityData(startDay, endDay, getPerson());
    }

    /**
     * From the first to the last day of the date's month.
     */
    public ActivityDayCollection getActivityMonthData(Calendar date){
        Calendar startDay = Utils.getMonthFirstDay(date);
        Calendar endDay = Utils.getMonthLastDay(date);

        return DataBaseManager.getActivityData(startDay, endDay, getPerson());
    }

    /**
     * Twelve monthly collections from the first day of the date's year. Each next month starts at
     * the first day of the month after the previous end, for example 31 January plus one day gives
     * 1 February.
     */
    public ActivityDayCollectionCollection getActivityYearData(Calendar date){
        ActivityDayCollectionCollection response = new ActivityDayCollectionCollection();
        Calendar startDay = Utils.getYearFirstDay(date);
        response.setStartDate(startDay);
        Calendar endDay = Utils.getYearLastDay(startDay);
        response.setEndDate(endDay);

        // A clone, so the start date stored in the response is a separate object from the one
        // handed to the monthly queries.
        Calendar startMonthDay = (Calendar)startDay.clone();
        Calendar endMonthDay = Utils.getMonthLastDay(startDay);
        for(int i = 0; i < 12; i++){
            response.add(DataBaseManager.getActivityData(startMonthDay, endMonthDay, getPerson()));
            startMonthDay = Utils.getMonthFirstDay(Utils.addDays(endMonthDay, 1));
            endMonthDay = Utils.getMonthLastDay(startMonthDay);
        }

        return response;
    }

    /**
     * Like getActivityDetailData but without live totals, since sleep has no real-time counters.
     */
    public SleepQualityDetailCollection getSleepQualityDetailData(Calendar date){
        SleepQualityDay sleepQuality = DataBaseManager.getSleepQualityDay(date,getPerson());
        SleepQualityDetailCollection response = new SleepQualityDetailCollection();
        if (sleepQuality != null) {
            for (SleepQualityDetail sleepQualityDetail : sleepQuality.getDetails()) {
                response.add(sleepQualityDetail);
            }
        }
        response.setDate(date);

        return response;
    }

    /**
     * Sleep days for the Monday-to-Sunday week containing the date.
     */
    public SleepQualityDayCollection getSleepQualityWeekData(Calendar date){
        Calendar startDay = Utils.getMonday(date);
        Calendar endDay = Utils.getSunday(date);

        return DataBaseManager.getSleepQualityData(startDay, endDay, getPerson());
    }

    /**
     * Sleep days for the date's whole month.
     */
    public SleepQualityDayCollection getSleepQualityMonthData(Calendar date){
        Calendar startDay = Utils.getMonthFirstDay(date);
        Calendar endDay = Utils.getMonthLastDay(date);

        return DataBaseManager.getSleepQualityData(startDay, endDay, getPerson());
    }

    /**
     * Twelve monthly sleep collections, built the same way as getActivityYearData.
     */
    public SleepQualityDayCollectionCollection getSleepQualityYearData(Calendar date){
        SleepQualityDayCollectionCollection response = new SleepQualityDayCollectionCollection();
        Calendar startDay = Utils.getYearFirstDay(date);
        response.setStartDate(startDay);
        Calendar endDay = Utils.getYearLastDay(startDay);
        response.setEndDate(endDay);

        Calendar startMonthDay = (Calendar)startDay.clone();
        Calendar endMonthDay = Utils.getMonthLastDay(startDay);
        for(int i = 0; i < 12; i++){
            response.add(DataBaseManager.getSleepQualityData(startMonthDay, endMonthDay, getPerson()));
            startMonthDay = Utils.getMonthFirstDay(Utils.addDays(endMonthDay, 1));
            endMonthDay = Utils.getMonthLastDay(startMonthDay);
        }

        return response;
    }

    /**
     * Copies the stored cardio records for the day; the date is set even when there is no day.
     */
    public CardioDetailCollection getCardioDetailData(Calendar date){
        CardioDay cardio = DataBaseManager.getCardioDay(date,getPerson());
        CardioDetailCollection response = new CardioDetailCollection();
        if (cardio != null) {
            for (CardioDetail cardioDetail : cardio.getDetails()) {
                response.add(cardioDetail);
            }
        }
        response.setDate(date);

        return response;
    }

    /**
     * Cardio days for the Monday-to-Sunday week containing the date.
     */
    public CardioDayCollection getCardioWeekData(Calendar date){
        Calendar startDay = Utils.getMonday(date);
        Calendar endDay = Utils.getSunday(date);

        return DataBaseManager.getCardioData(startDay, endDay, getPerson());
    }

    /**
     * Cardio days for the date's whole month.
     */
    public CardioDayCollection getCardioMonthData(Calendar date){
        Calendar startDay = Utils.getMonthFirstDay(date);
        Calendar endDay = Utils.getMonthLastDay(date);

        return DataBaseManager.getCardioData(startDay, endDay, getPerson());
    }

    /**
     * Twelve monthly cardio collections, built the same way as getActivityYearData.
     */
    public CardioDayCollectionCollection getCardioYearData(Calendar date){
        CardioDayCollectionCollection response = new CardioDayCollectionCollection();
        Calendar startDay = Utils.getYearFirstDay(date);
        response.setStartDate(startDay);
        Calendar endDay = Utils.getYearLastDay(startDay);
        response.setEndDate(endDay);

        Calendar startMonthDay = (Calendar)startDay.clone();
        Calendar endMonthDay = Utils.getMonthLastDay(startDay);
        for(int i = 0; i < 12; i++){
            response.add(DataBaseManager.getCardioData(startMonthDay, endMonthDay, getPerson()));

            startMonthDay = Utils.getMonthFirstDay(Utils.addDays(endMonthDay, 1));
            endMonthDay = Utils.getMonthLastDay(startMonthDay);
        }

        return response;
    }

    /**
     * Pushes the current person to the local database, then to the tracker when one is linked,
     * then to the API.
     */
    public void savePerson(){
        Person person = getPerson();
        DataBaseManager.savePerson(person, account);

        if(activityTracker != null) {
            byte gender = 0;
            if (person.isMale()) gender = 1;
            // Each cast keeps the low eight bits: a height of 180 is passed as the byte -76, which
            // has the same bit pattern as an unsigned 180.
            activityTracker.setPersonalInformation(gender, (byte) person.getAge(), (byte) person.getHeight(), (byte) person.getWeight(), (byte) person.getStride(), 0);
        }
        apiManager.postPerson(getAccount().getAccessToken(), getPerson());
    }

    /**
     * The goal is saved locally and sent to the tracker, but unlike savePerson it is not posted to
     * the API.
     */
    public void savePersonGoal(){
        DataBaseManager.savePerson(getPerson(), account);
        if(activityTracker != null) activityTracker.setTargetSteps(getPerson().getGoal(), 0);
    }

    // Api manager /////////////////////////////////

    // Request the year data from the API and send the person profile
    public void initApiConnection(){
        // All four requests are issued from one background task; the year replies then mark local
        // days synced or fetch the missing ones.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                apiManager.getYearActivityData(getAccount().getAccessToken());
                apiManager.getYearSleepQualityData(getAccount().getAccessToken());
                apiManager.getYearCardioData(getAccount().getAccessToken());
                apiManager.postPerson(getAccount().getAccessToken(), getPerson());
                return null;
            }
        }.execute();
    }

    public void checkLogin(String email, String password){
        // The outcome reaches loginCallback through postLoginCallback, and for a new account
        // through getPersonCallback as well.
        apiManager.postLogin(email, password);
    }

    /**
     * Result channel for screens: onOk on success, onError with a message ready to display.
     */
    public interface ApiCallback{
        void onOk();
        void onError(String msg);
    }

    /**
     * Screens set these before starting the matching request; the API callbacks above call them
     * directly.
     */
    public ApiCallback loginCallback, registerCallback, passwordRememberCallback, passwordChangeCallback;
    public LogoutCallback logoutCallback;

    public interface LogoutCallback{
        void onLogoutCallback();
    }

    /**
     * The outcome reaches registerCallback through postRegisterCallback and then
     * getPersonCallback, whose onOk goes to registerCallback only while loginCallback is null.
     */
    public void register(String email, String password){
        apiManager.postRegister(email, password);
    }

    /**
     * Requests a reset code for the email; the result goes to passwordRememberCallback.
     */
    public void passwordRemember(String email){
        apiManager.postEmailAuthCode(email);
    }
    /**
     * Sends the new password with the received code; the result goes to passwordChangeCallback.
     */
    public void changePassword(String email, String password, String authCode){
        apiManager.postChangePassword(email, password, authCode);
    }

    /**
     * Uploads photo_<id>.jpg from the images folder in the background; postPhotoCallback then
     * stores the returned URL.
     */
    public void updateImage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                apiManager.postPhoto(getAccount().getAccessToken(), BitmapFactory.decodeFile(Utils.getImagesPath(context).getPath() + "/photo_" + getPerson().getId() + ".jpg"));
                return null;
            }
        }.execute();
    }

    /**
     * Posts every unsynced sleep day and then every unsynced activity day, each with its details
     * copied into a collection dated to the day; the post callbacks mark them synced, and failed
     * days are sent again on the next call.
     */
    public void syncActivityWithApi() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SleepQualityDayCollection sleepQualityDays = DataBaseManager.getNotSyncedSleepQualityDay(getPerson());
                for (SleepQualityDay day : sleepQualityDays.getCollection()) {
                    SleepQualityDetailCollection sleepQualityDetailCollection = new SleepQualityDetailCollection();
                    for (SleepQualityDetail detail : day.getDetails()) {
                        sleepQualityDetailCollection.add(detail);
                    }
                    sleepQualityDetailCollection.setDate(day.getDate());

                    apiManager.postSleepQualityData(getAccount().getAccessToken(), day, sleepQualityDetailCollection);
                }

                ActivityDayCollection activityDays = DataBaseManager.getNotSyncedActivityDay(getPerson());
                for (ActivityDay day : activityDays.getCollection()) {
                    ActivityDetailCollection activityDetailCollection = new ActivityDetailCollection();
                    for (ActivityDetail detail : day.getDetails()) {
                        activityDetailCollection.add(detail);
                    }
                    activityDetailCollection.setDate(day.getDate());

                    apiManager.postActivityData(getAccount().getAccessToken(), day, activityDetailCollection);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Posts every unsynced cardio day with its details; postCardioDataCallback marks each one
     * synced on success.
     */
    public void syncCardioWithApi() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CardioDayCollection cardioDays = DataBaseManager.getNotSyncedCardioDay(getPerson());
                for (CardioDay day : cardioDays.getCollection()) {
                    CardioDetailCollection cardioDetailCollection = new CardioDetailCollection();
                    for (CardioDetail detail : day.getDetails()) {
                        cardioDetailCollection.add(detail);
                    }
                    cardioDetailCollection.setDate(day.getDate());

                    apiManager.postCardioData(getAccount().getAccessToken(), day, cardioDetailCollection);
                }
                return null;
            }
        }.execute();
    }
}
