/*
 * Gives the injection library a way to construct an EnterActivity and set its dataManager field
 * from a linked DataManager binding.
 */
package com.mivivio.spcfit.controller.login;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EnterActivity$$InjectAdapter extends Binding<EnterActivity> implements Provider<EnterActivity>, MembersInjector<EnterActivity> {
  private Binding<DataManager> dataManager;

  public EnterActivity$$InjectAdapter() {
    // The first key serves provide requests, the second members injection; false means no
    // singleton scoping.
    super("com.mivivio.spcfit.controller.login.EnterActivity", "members/com.mivivio.spcfit.controller.login.EnterActivity", false, EnterActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Looks the DataManager binding up by its key, naming EnterActivity as the requester.
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", EnterActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }

  @Override
  public EnterActivity get() {
    EnterActivity result = new EnterActivity();
    // A new activity gets its members injected before it is returned.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EnterActivity object) {
    object.dataManager = dataManager.get();
  }
}
