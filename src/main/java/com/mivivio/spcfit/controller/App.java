package com.mivivio.spcfit.controller;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.bugsnag.android.Bugsnag;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.dagger.AppModule;
import com.mivivio.spcfit.model.dagger.MainModule;

import dagger.ObjectGraph;

public class App extends Application {
    /** Only this app holds it (signature): the receivers of its own broadcasts require it of the sender. */
    public static final String BROADCAST_PERMISSION = "com.mivivio.spcfit.permission.BROADCAST";

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();

        // The local database (spcfitness.db) must exist before StartActivity looks at it.
        ActiveAndroid.initialize(this);

        // Reports go to the endpoint of the settings, which points at this machine.
        Bugsnag.init(this, getString(R.string.bugsnag_api_key));
        Bugsnag.setEndpoint(getString(R.string.bugsnag_endpoint));

        objectGraph = ObjectGraph.create(new MainModule(), new AppModule(this));
    }

    public void inject(Object object) {
        objectGraph.inject(object);
    }
}
