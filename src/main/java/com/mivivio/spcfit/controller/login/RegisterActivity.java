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
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.DataManager;

import javax.inject.Inject;

public class RegisterActivity extends Activity {
    @Inject
    DataManager dataManager;
    public LoadingDialog dialog;
    private EditText emailET, passwordET;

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
        setContentView(R.layout.activity_register);

        emailET = (EditText) findViewById(R.id.emailET);
        passwordET = (EditText) findViewById(R.id.passwordET);

        Button registerB = (Button) findViewById(R.id.registerB);
        registerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner goes up before the request so both callbacks can dismiss it.
                showLoading();
                dataManager.register(emailET.getText().toString(), passwordET.getText().toString());
            }
        });

        // The error is the server's own text (an email it already knows, for instance).
        dataManager.registerCallback = new DataManager.ApiCallback() {
            @Override
            public void onOk() {
                dismissLoading();
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
