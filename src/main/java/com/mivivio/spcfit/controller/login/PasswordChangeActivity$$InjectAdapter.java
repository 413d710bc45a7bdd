/*
 * Builds PasswordChangeActivity instances for the injection library and injects their DataManager
 * field from a binding linked by key.
 */
package com.mivivio.spcfit.controller.login;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PasswordChangeActivity$$InjectAdapter extends Binding<PasswordChangeActivity> implements Provider<PasswordChangeActivity>, MembersInjector<PasswordChangeActivity> {
  private Binding<DataManager> dataManager;

  public PasswordChangeActivity$$InjectAdapter() {
    // Registered under a provide key and a members key with singleton off, so each request yields
    // a new activity.
    super("com.mivivio.spcfit.controller.login.PasswordChangeActivity", "members/com.mivivio.spcfit.controller.login.PasswordChangeActivity", false, PasswordChangeActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", PasswordChangeActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because the no-argument constructor needs nothing; DataManager is a
    // members-only dependency.
    injectMembersBindings.add(dataManager);
  }

  @Override
  public PasswordChangeActivity get() {
    PasswordChangeActivity result = new PasswordChangeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PasswordChangeActivity object) {
    // Requires attach to have set the binding, otherwise this dereferences null.
    object.dataManager = dataManager.get();
  }
}
