/*
 * Sets a new password using an auth code typed by the user: the email comes from the launching
 * intent, and the send button compares the two password fields and, when they match, passes email,
 * new password and code to DataManager. The callback stored on DataManager opens EnterActivity on
 * success or toasts the error.
 */
package com.mivivio.spcfit.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.common.LoadingDialog;
import com.mivivio.spcfit.model.DataManager;

import javax.inject.Inject;

public class PasswordChangeActivity extends Activity {
    @Inject
    DataManager dataManager;
    public LoadingDialog dialog;
    private EditText authCodeET, passwordET, rePasswordET;
    /**
     * Filled from the email extra; stays null when the intent carries no extras.
     */
    private String email;

    public void showLoading() {
        dialog = LoadingDialog.show(this);
    }

    /**
     * Does nothing while no spinner has been shown through showLoading.
     */
    public void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).inject(this);
        setContentView(R.layout.activity_password_change);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            email = extras.getString("email");
        }

        authCodeET = (EditText) findViewById(R.id.authCodeET);
        passwordET = (EditText) findViewById(R.id.passwordET);
        rePasswordET = (EditText) findViewById(R.id.rePasswordET);

        Button sendB = (Button) findViewById(R.id.sendB);
        sendB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact and case-sensitive, so abc and abc with a trailing space
                // count as different and show the mismatch toast instead of sending a request.
                if (passwordET.getText().toString().equals(rePasswordET.getText().toString()))
                    dataManager.changePassword(email, passwordET.getText().toString(), authCodeET.getText().toString());
                else
                    Toast.makeText(PasswordChangeActivity.this, getResources().getString(R.string.text_password_do_not_match),
                            Toast.LENGTH_SHORT).show();
            }
        });

        // Replaces any password-change callback held by this DataManager.
        dataManager.passwordChangeCallback = new DataManager.ApiCallback() {
            @Override
            public void onOk() {
                dismissLoading();
                Intent i = new Intent(PasswordChangeActivity.this, EnterActivity.class);
                startActivity(i);
            }

            @Override
            public void onError(String error) {
                // On error the form keeps its entries, so the user can try again.
                dismissLoading();
                Toast.makeText(PasswordChangeActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
