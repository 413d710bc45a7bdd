/*
 * Creates PasswordRememberActivity objects for the injection library and supplies their
 * dataManager field from a DataManager binding.
 */
package com.mivivio.spcfit.controller.login;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PasswordRememberActivity$$InjectAdapter extends Binding<PasswordRememberActivity> implements Provider<PasswordRememberActivity>, MembersInjector<PasswordRememberActivity> {
  private Binding<DataManager> dataManager;

  public PasswordRememberActivity$$InjectAdapter() {
    // Not a singleton binding: each get constructs a separate activity.
    super("com.mivivio.spcfit.controller.login.PasswordRememberActivity", "members/com.mivivio.spcfit.controller.login.PasswordRememberActivity", false, PasswordRememberActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolved through the linker using the DataManager key and this adapter's class loader; must
    // happen before any injection.
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", PasswordRememberActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member injection depends on DataManager; nothing is added for construction.
    injectMembersBindings.add(dataManager);
  }

  @Override
  public PasswordRememberActivity get() {
    PasswordRememberActivity result = new PasswordRememberActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PasswordRememberActivity object) {
    // Pulls the instance from the linked binding each time an activity is injected.
    object.dataManager = dataManager.get();
  }
}
