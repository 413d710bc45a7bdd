package com.mivivio.spcfit.controller.main.today;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TodayFragment$$InjectAdapter extends Binding<TodayFragment> implements Provider<TodayFragment>, MembersInjector<TodayFragment> {
  private Binding<DataManager> dataManager;

  public TodayFragment$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get returns a new fragment.
    super("com.mivivio.spcfit.controller.main.today.TodayFragment", "members/com.mivivio.spcfit.controller.main.today.TodayFragment", false, TodayFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", TodayFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies for this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<TodayFragment>}.
   */
  @Override
  public TodayFragment get() {
    TodayFragment result = new TodayFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<TodayFragment>}.
   */
  @Override
  public void injectMembers(TodayFragment object) {
    object.dataManager = dataManager.get();
  }
}
