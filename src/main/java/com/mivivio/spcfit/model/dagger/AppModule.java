package com.mivivio.spcfit.model.dagger;

import android.content.Context;

import com.mivivio.spcfit.model.DataManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the bindings that MainModule's injected classes need: the application context and the
 * one DataManager of the app.
 */
@Module(
        library = true
)
public class AppModule {
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides @ForApplication
    Context provideApplicationContext() {
        return context;
    }

    @Provides @Singleton
    DataManager provideDataManager(@ForApplication Context context) {
        return DataManager.getInstance(context);
    }
}
