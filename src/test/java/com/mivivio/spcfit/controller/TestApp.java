package com.mivivio.spcfit.controller;

import com.mivivio.spcfit.model.DataManager;

import java.lang.reflect.Field;

/** Robolectric starts this in place of App: each test gets a new DataManager, as a new process would. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field field = DataManager.class.getDeclaredField("dataManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
