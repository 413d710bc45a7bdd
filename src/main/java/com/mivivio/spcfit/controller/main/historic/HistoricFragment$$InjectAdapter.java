/*
 * Dagger 1 binding that builds HistoricFragment instances and fills their dataManager field. The
 * linker calls attach first to resolve the DataManager binding, and get and injectMembers then
 * read from that binding, so neither works before attach has run.
 */
package com.mivivio.spcfit.controller.main.historic;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Note: This class was generated using the Dagger tool.
 */
public final class HistoricFragment$$InjectAdapter extends Binding<HistoricFragment> implements Provider<HistoricFragment>, MembersInjector<HistoricFragment> {
  private Binding<DataManager> dataManager;

  public HistoricFragment$$InjectAdapter() {
    // Registers both the provide key and the members key for HistoricFragment; false marks it as
    // not a singleton, so each get call creates a new fragment.
    super("com.mivivio.spcfit.controller.main.historic.HistoricFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricFragment", false, HistoricFragment.class);
  }
  @Override public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", HistoricFragment.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }
  @Override public HistoricFragment get() {
    HistoricFragment result = new HistoricFragment();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(HistoricFragment object) {
    object.dataManager = dataManager.get();
  }
}
