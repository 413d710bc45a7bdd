package com.mivivio.spcfit.model.apiDataBase;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.collection.CardioDetailCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.CardioDay;
import com.mivivio.spcfit.model.localDataBase.Person;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api manager
 *
 * Sends every request to the REST server (JSON over HTTP, the access token in the Authorization
 * header) on its own thread, and hands the answer to the matching ApiManagerCallback hook on the
 * main thread: DataManager.API_OK with the response, API_ERROR with the server's error body, or
 * API_NO_INTERNET when no server could be reached.
 */
public class ApiManager {
    public static String IP;

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private ApiManagerCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    private interface Answer {
        void onAnswer(int status, JSONObject JsonResponse);
    }

    public ApiManager(Context context, ApiManagerCallback callback) {
        IP = context.getString(R.string.api_url);
        this.callback = callback;
    }

    // Account /////////////////////////////////

    public void postLogin(String email, String password) {
        final HashMap<String, String> data = account(email, password);
        request("POST", "/login", null, new JSONObject(data), new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postLoginCallback(status, data, JsonResponse);
            }
        });
    }

    public void postRegister(String email, String password) {
        final HashMap<String, String> data = account(email, password);
        request("POST", "/register", null, new JSONObject(data), new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postRegisterCallback(status, data, JsonResponse);
            }
        });
    }

    public void postEmailAuthCode(String email) {
        request("POST", "/auth_code", null, json("email", email), new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postEmailAuthCodeCallback(status, JsonResponse);
            }
        });
    }

    public void postChangePassword(String email, String password, String authCode) {
        request("POST", "/password", null, json("email", email, "password", password, "auth_code", authCode), new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postChangePasswordCallback(status, JsonResponse);
            }
        });
    }

    // Person /////////////////////////////////

    public void getPerson(String accessToken) {
        request("GET", "/person", accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getPersonCallback(status, JsonResponse);
            }
        });
    }

    // The server keeps weight in g, height and step length in mm
    public void postPerson(String accessToken, Person person) {
        JSONObject body = json("name", person.getName(), "gender", person.isMale() ? 1 : 0,
                "birth_day", Utils.dateToString(person.getBirthDate(), DATE_FORMAT),
                "weight", person.getWeight() * 1000, "height", person.getHeight() * 10,
                "step_length", person.getStride() * 10, "goal", person.getGoal());
        request("POST", "/person", accessToken, body, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postPersonCallback(status, JsonResponse);
            }
        });
    }

    // The photo goes as JPEG bytes; the answer holds its photo_url under /uploads
    public void postPhoto(String accessToken, Bitmap photo) {
        request("POST", "/photo", accessToken, photo, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postPhotoCallback(status, JsonResponse);
            }
        });
    }

    // Activity /////////////////////////////////

    public void getYearActivityData(String accessToken) {
        request("GET", "/activity/year", accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getYearActivityDataCallback(status, JsonResponse);
            }
        });
    }

    public void getActivityData(String accessToken, String date) {
        request("GET", "/activity?date=" + date, accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getActivityDataCallback(status, JsonResponse);
            }
        });
    }

    public void postActivityData(String accessToken, ActivityDay day, ActivityDetailCollection details) {
        final Calendar date = day.getDate();
        JSONObject body = json("date", Utils.dateToString(date, DATE_FORMAT), "steps", day.getSteps(),
                "calories", (int) day.getCalories(), "distance", (int) day.getDistance(),
                "aerobic_steps", day.getAerobicSteps(), "activity_time", day.getActivityTime(),
                "details", details(details.getCollectionDetails()));
        request("POST", "/activity", accessToken, body, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postActivityDataCallback(status, date, JsonResponse);
            }
        });
    }

    // Sleep quality /////////////////////////////////

    public void getYearSleepQualityData(String accessToken) {
        request("GET", "/sleep/year", accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getYearSleepQualityDataCallback(status, JsonResponse);
            }
        });
    }

    public void getSleepQualityData(String accessToken, String date) {
        request("GET", "/sleep?date=" + date, accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getSleepQualityDataCallback(status, JsonResponse);
            }
        });
    }

    public void postSleepQualityData(String accessToken, SleepQualityDay day, SleepQualityDetailCollection details) {
        final Calendar date = day.getDate();
        JSONObject body = json("date", Utils.dateToString(date, DATE_FORMAT), "awake", day.getAwake(),
                "light", day.getLight(), "deep", day.getDeep(),
                "details", details(details.getCollectionDetails()));
        request("POST", "/sleep", accessToken, body, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postSleepQualityDataCallback(status, date, JsonResponse);
            }
        });
    }

    // Cardio /////////////////////////////////

    public void getYearCardioData(String accessToken) {
        request("GET", "/cardio/year", accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getYearCardioDataCallback(status, JsonResponse);
            }
        });
    }

    public void getCardioData(String accessToken, String date) {
        request("GET", "/cardio?date=" + date, accessToken, null, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.getCardioDataCallback(status, JsonResponse);
            }
        });
    }

    public void postCardioData(String accessToken, CardioDay day, CardioDetailCollection details) {
        final Calendar date = day.getDate();
        JSONObject body = json("date", Utils.dateToString(date, DATE_FORMAT), "rate", day.getRate(),
                "details", details(details.getCollectionDetails()));
        request("POST", "/cardio", accessToken, body, new Answer() {
            public void onAnswer(int status, JSONObject JsonResponse) {
                callback.postCardioDataCallback(status, date, JsonResponse);
            }
        });
    }

    // Connection /////////////////////////////////

    /**
     * Runs one request on a new thread. body is a JSONObject, a Bitmap (sent as JPEG) or null.
     * The answer is posted to the main thread.
     */
    private void request(final String method, final String path, final String accessToken, final Object body, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                JSONObject response = new JSONObject();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(IP + path).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(method);
                    if (accessToken != null) connection.setRequestProperty("Authorization", accessToken);
                    if (body != null) {
                        byte[] bytes;
                        if (body instanceof Bitmap) {
                            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                            ((Bitmap) body).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                            bytes = jpeg.toByteArray();
                            connection.setRequestProperty("Content-Type", "image/jpeg");
                        } else {
                            bytes = body.toString().getBytes("UTF-8");
                            connection.setRequestProperty("Content-Type", "application/json");
                        }
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(bytes);
                        out.close();
                    }
                    boolean ok = connection.getResponseCode() < 300;
                    status = ok ? DataManager.API_OK : DataManager.API_ERROR;
                    String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    if (text.length() != 0) response = new JSONObject(text);
                } catch (IOException e) {
                    status = DataManager.API_NO_INTERNET;
                } catch (JSONException e) {
                    status = DataManager.API_ERROR;
                }

                final int finalStatus = status;
                final JSONObject finalResponse = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(finalStatus, finalResponse);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static HashMap<String, String> account(String email, String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        return data;
    }

    // Builds a JSON object from name, value pairs
    private static JSONObject json(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return new JSONObject(map);
    }

    // getCollectionDetails() gives "[h,m,...],[h,m,...]": the details as one JSON array of arrays
    private static JSONArray details(String collectionDetails) {
        try {
            return new JSONArray("[" + collectionDetails + "]");
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
