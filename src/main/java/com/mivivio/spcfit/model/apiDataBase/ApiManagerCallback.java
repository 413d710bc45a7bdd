/*
 * Receives the outcome of each API request through one method per request, each taking an int
 * status and the JSON response. Every method has an empty body, so a subclass overrides only the
 * callbacks it needs and the rest do nothing. Being abstract, the class is used only through such
 * subclasses.
 */
package com.mivivio.spcfit.model.apiDataBase;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

abstract public class ApiManagerCallback {
    public void postLoginCallback(int status, HashMap<String,String> data, JSONObject JsonResponse){}
    public void getPersonCallback(int status, JSONObject JsonResponse){}
    public void postPersonCallback(int status, JSONObject JsonResponse){}
    public void postRegisterCallback(int status, HashMap<String,String> data, JSONObject JsonResponse){}
    public void getYearActivityDataCallback(int status, JSONObject JsonResponse){}
    public void getActivityDataCallback(int status, JSONObject JsonResponse){}
    /**
     * The post callbacks for activity, sleep quality and cardio data also pass a Calendar, while
     * login and register pass a string map instead.
     */
    public void postActivityDataCallback(int status, Calendar calendar, JSONObject JsonResponse){}
    public void getYearSleepQualityDataCallback(int status, JSONObject JsonResponse){}
    public void getSleepQualityDataCallback(int status, JSONObject JsonResponse){}
    public void postSleepQualityDataCallback(int status, Calendar calendar, JSONObject JsonResponse){}
    public void getYearCardioDataCallback(int status, JSONObject JsonResponse){}
    public void getCardioDataCallback(int status, JSONObject JsonResponse){}
    public void postCardioDataCallback(int status, Calendar calendar, JSONObject JsonResponse){}
    public void postPhotoCallback(int status, JSONObject JsonResponse){}
    public void postEmailAuthCodeCallback(int status, JSONObject JsonResponse){}
    public void postChangePasswordCallback(int status, JSONObject JsonResponse){}
}
