/*
 * Starts password recovery: the send button shows a spinner and calls passwordRemember with the
 * typed email, and the callback stored on DataManager then opens PasswordChangeActivity with that
 * email or toasts the error.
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

public class PasswordRememberActivity extends Activity {
    @Inject
    DataManager dataManager;
    /**
     * Latest spinner from showLoading; dismissLoading skips it when null.
     */
    public LoadingDialog dialog;
    private EditText emailET;

    public void showLoading() {
        dialog = LoadingDialog.show(this);
    }

    public void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).inject(this);
        setContentView(R.layout.activity_password_remember);

        emailET = (EditText) findViewById(R.id.emailET);

        Button sendB = (Button) findViewById(R.id.sendB);
        sendB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The address is passed as typed, with no format check here.
                dataManager.passwordRemember(emailET.getText().toString());
            }
        });

        dataManager.passwordRememberCallback = new DataManager.ApiCallback() {
            @Override
            public void onOk() {
                dismissLoading();
                Intent i = new Intent(PasswordRememberActivity.this, PasswordChangeActivity.class);
                // The email is read from the field when the result arrives, not when send was
                // tapped, and PasswordChangeActivity reads it back under the same email key.
                i.putExtra("email", emailET.getText().toString());
                startActivity(i);
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                // The screen stays open with the entered address for a retry.
                Toast.makeText(PasswordRememberActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
