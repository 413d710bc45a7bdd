/*
 * Signs in with an entered email and password: the enter button shows a spinner and asks
 * DataManager to check the login, and the callback stored on DataManager closes the spinner and
 * either opens MainActivity or toasts the error. A second button opens the password recovery
 * screen.
 */
package com.mivivio.spcfit.controller.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.App;
import com.mivivio.spcfit.controller.common.LoadingDialog;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;

import javax.inject.Inject;

public class EnterActivity extends FragmentActivity {
    /**
     * Holds the spinner from the latest showLoading call so dismissLoading can close it.
     */
    public LoadingDialog dialog;
    @Inject
    DataManager dataManager;
    private EditText emailET, passwordET;

    public void showLoading() {
        dialog = LoadingDialog.show(this);
    }

    public void dismissLoading() {
        // Does nothing when no spinner has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).inject(this);
        setContentView(R.layout.activity_enter);

        emailET = (EditText) findViewById(R.id.emailET);
        passwordET = (EditText) findViewById(R.id.passwordET);

        Button forgetB = (Button) findViewById(R.id.forgetB);
        forgetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnterActivity.this, PasswordRememberActivity.class));
            }
        });

        Button enterB = (Button) findViewById(R.id.enterB);
        enterB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Field text is read at click time; empty fields are passed as empty strings.
                dataManager.checkLogin(emailET.getText().toString(), passwordET.getText().toString());
            }
        });

        // Assigning replaces whatever login callback this DataManager held, so results go to this
        // screen from now on.
        dataManager.loginCallback = new DataManager.ApiCallback() {
            @Override
            public void onOk() {
                dismissLoading();
                startActivity(new Intent(EnterActivity.this, MainActivity.class));
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(EnterActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
