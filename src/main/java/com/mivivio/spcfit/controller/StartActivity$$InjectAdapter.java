/*
 * Lets the injection library build a StartActivity and fill its dataManager field from the
 * DataManager binding it links in attach.
 */
package com.mivivio.spcfit.controller;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StartActivity$$InjectAdapter extends Binding<StartActivity> implements Provider<StartActivity>, MembersInjector<StartActivity> {
  private Binding<DataManager> dataManager;

  public StartActivity$$InjectAdapter() {
    // The false flag marks the binding as not a singleton; get builds a fresh activity on each
    // call.
    super("com.mivivio.spcfit.controller.StartActivity", "members/com.mivivio.spcfit.controller.StartActivity", false, StartActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", StartActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // DataManager is needed only for member injection, since the constructor takes no arguments.
    injectMembersBindings.add(dataManager);
  }

  @Override
  public StartActivity get() {
    StartActivity result = new StartActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StartActivity object) {
    // attach must have run first, or the binding field is still null here.
    object.dataManager = dataManager.get();
  }
}
