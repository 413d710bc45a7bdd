/*
 * Routes the user on each resume: to LoginActivity when DataManager reports no logged-in account,
 * to MainActivity when a stored access token exists, and otherwise through a login retry with the
 * stored email and password whose callback opens MainActivity or shows the error. Before opening
 * MainActivity it gives Bugsnag the account's email and person name when both are present.
 */
package com.mivivio.spcfit.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.login.LoginActivity;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;

import javax.inject.Inject;

public class StartActivity extends Activity {
    @Inject
    DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ((App) getApplication()).inject(this);

        // Injection just above must come first, since dataManager is null until then.
        dataManager.initDataBase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen from one it started routes again.
        navigate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void navigate() {
        if (dataManager.checkLogged()) {
            // An empty token counts as missing, the same as null, and triggers a fresh login.
            if (dataManager.getAccount().getAccessToken() == null || dataManager.getAccount().getAccessToken().equals("")){
                dataManager.checkLogin(dataManager.getAccount().getEmail(), dataManager.getAccount().getPassword());
                dataManager.loginCallback = new DataManager.ApiCallback() {
                    @Override
                    public void onOk() {
                        // Each link is null-checked in order, so the Bugsnag user is set only when
                        // email and person name both exist; navigation proceeds either way.
                        if (dataManager.getAccount() != null
                                && dataManager.getAccount().getEmail() != null
                                && dataManager.getAccount().getPerson() != null
                                && dataManager.getAccount().getPerson().getName() != null) {
                            Bugsnag.setUserEmail(dataManager.getAccount().getEmail());
                            Bugsnag.setUserName(dataManager.getAccount().getPerson().getName());
                        }
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                    }

                    @Override
                    public void onError(String error) {
                        // On failure the user stays on this screen with a short toast of the error
                        // text.
                        Toast.makeText(StartActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                };

            } else {
                if (dataManager.getAccount() != null
                        && dataManager.getAccount().getEmail() != null
                        && dataManager.getAccount().getPerson() != null
                        && dataManager.getAccount().getPerson().getName() != null) {
                    Bugsnag.setUserEmail(dataManager.getAccount().getEmail());
                    Bugsnag.setUserName(dataManager.getAccount().getPerson().getName());
                }
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        } else {
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
        }
    }
}
