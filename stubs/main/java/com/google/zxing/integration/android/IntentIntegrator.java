// Stand-in for zxing-android-embedded's IntentIntegrator (not served in the 2.x API this app uses):
// only the members the app calls. It asks an installed scanner app for a bar code through the
// scanner's intent and reads the answer back; the scanner itself is outside this project.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    public static final Collection<String> ONE_D_CODE_TYPES = Collections.unmodifiableList(Arrays.asList(
            "UPC_A", "UPC_E", "EAN_8", "EAN_13", "CODE_39", "CODE_93", "CODE_128", "ITF", "RSS_14", "RSS_EXPANDED"));

    private final Activity activity;
    private final Intent intent = new Intent(SCAN_ACTION);

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
        intent.addCategory(Intent.CATEGORY_DEFAULT);
    }

    public IntentIntegrator setDesiredBarcodeFormats(Collection<String> formats) {
        intent.putExtra("SCAN_FORMATS", TextUtils.join(",", formats));
        return this;
    }

    public final IntentIntegrator setPrompt(String prompt) {
        intent.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public final IntentIntegrator setResultDisplayDuration(long ms) {
        intent.putExtra("RESULT_DISPLAY_DURATION_MS", ms);
        return this;
    }

    public void setWide() {
        intent.putExtra("SCAN_WIDE", true);
    }

    public IntentIntegrator setCameraId(int cameraId) {
        intent.putExtra("SCAN_CAMERA_ID", cameraId);
        return this;
    }

    public void setOrientation(int orientation) {
        intent.putExtra("SCAN_ORIENTATION", orientation);
    }

    /**
     * The answer comes back to the activity's onActivityResult with REQUEST_CODE.
     */
    public final void initiateScan() {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("IntentIntegrator", "No bar code scanner installed");
        }
    }

    /**
     * Null for another request code; a cancelled scan gives a result without contents.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) return null;
        if (resultCode != Activity.RESULT_OK || intent == null) return new IntentResult(null);
        return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
    }
}
