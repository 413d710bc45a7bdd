/*
 * Lets the Dagger object graph create HistoricNightActivityFragment instances and fill their
 * dataManager field. attach must run first: it resolves the DataManager binding through the
 * Linker. getDependencies reports that binding as a members dependency, and both get and
 * injectMembers read from it.
 */
package com.mivivio.spcfit.controller.main.historic;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HistoricNightActivityFragment$$InjectAdapter extends Binding<HistoricNightActivityFragment> implements Provider<HistoricNightActivityFragment>, MembersInjector<HistoricNightActivityFragment> {
  private Binding<DataManager> dataManager;

  public HistoricNightActivityFragment$$InjectAdapter() {
    // Registers under both the provide key and the members key; the false flag makes each get call
    // build a new fragment.
    super("com.mivivio.spcfit.controller.main.historic.HistoricNightActivityFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricNightActivityFragment", false, HistoricNightActivityFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", HistoricNightActivityFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }

  @Override
  public HistoricNightActivityFragment get() {
    HistoricNightActivityFragment result = new HistoricNightActivityFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HistoricNightActivityFragment object) {
    object.dataManager = dataManager.get();
  }

}
