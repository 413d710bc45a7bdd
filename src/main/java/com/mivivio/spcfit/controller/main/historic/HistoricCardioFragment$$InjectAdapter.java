package com.mivivio.spcfit.controller.main.historic;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing @Inject fields and constructor params for HistoricCardioFragment.
 */
public final class HistoricCardioFragment$$InjectAdapter extends Binding<HistoricCardioFragment>
    implements Provider<HistoricCardioFragment>, MembersInjector<HistoricCardioFragment> {
  /**
   * This binding is resolved in attach and read each time members are injected.
   */
  private Binding<DataManager> dataManager;

  public HistoricCardioFragment$$InjectAdapter() {
    super("com.mivivio.spcfit.controller.main.historic.HistoricCardioFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricCardioFragment", false, HistoricCardioFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key must be DataManager's fully qualified name.
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", HistoricCardioFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies when generation on a new instance.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only a member dependency is reported; the constructor takes no injected parameters.
    injectMembersBindings.add(dataManager);
  }

  /**
   * Returns a fully injected instance of HistoricCardioFragment.
   */
  @Override
  public HistoricCardioFragment get() {
    // The instance is built with the no-argument constructor and then has its fields filled.
    HistoricCardioFragment result = new HistoricCardioFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HistoricCardioFragment object) {
    object.dataManager = dataManager.get();
  }
}
