package com.mivivio.spcfit.controller.main.today;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for TodayNightActivityFragment. get builds it with the no-argument constructor and
 * injectMembers sets dataManager directly, which is why that field cannot be private.
 */
public final class TodayNightActivityFragment$$InjectAdapter extends Binding<TodayNightActivityFragment> implements Provider<TodayNightActivityFragment>, MembersInjector<TodayNightActivityFragment> {
  private Binding<DataManager> dataManager;

  public TodayNightActivityFragment$$InjectAdapter() {
    super("com.mivivio.spcfit.controller.main.today.TodayNightActivityFragment", "members/com.mivivio.spcfit.controller.main.today.TodayNightActivityFragment", false, TodayNightActivityFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key must name DataManager exactly as the object graph binds it, or this request cannot
    // be resolved.
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", TodayNightActivityFragment.class, getClass().getClassLoader());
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
   * {@code Provider<TodayNightActivityFragment>}.
   */
  @Override
  public TodayNightActivityFragment get() {
    TodayNightActivityFragment result = new TodayNightActivityFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<TodayNightActivityFragment>}.
   */
  @Override
  public void injectMembers(TodayNightActivityFragment object) {
    object.dataManager = dataManager.get();
  }
}
