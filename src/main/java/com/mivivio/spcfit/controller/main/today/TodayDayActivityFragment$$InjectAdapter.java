/*
 * Dagger 1 binding for the day-activity fragment. Calling attach first is required, since it asks
 * the Linker for the DataManager binding and saves it in the field that get and injectMembers
 * later read. getDependencies adds that binding only to the members-injection set, as the fragment
 * is built with a no-argument constructor. get constructs the fragment and fills its field before
 * returning it.
 */
package com.mivivio.spcfit.controller.main.today;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter that creates {@link TodayDayActivityFragment} instances and injects their
 * {@link DataManager}.
 */
public final class TodayDayActivityFragment$$InjectAdapter extends Binding<TodayDayActivityFragment> implements Provider<TodayDayActivityFragment>, MembersInjector<TodayDayActivityFragment> {
  private Binding<DataManager> dataManager;

  public TodayDayActivityFragment$$InjectAdapter() {
    // The false flag makes the binding non-singleton, so every get call produces a separate
    // fragment.
    super("com.mivivio.spcfit.controller.main.today.TodayDayActivityFragment", "members/com.mivivio.spcfit.controller.main.today.TodayDayActivityFragment", false, TodayDayActivityFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", TodayDayActivityFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }

  @Override
  public TodayDayActivityFragment get() {
    TodayDayActivityFragment result = new TodayDayActivityFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodayDayActivityFragment object) {
    object.dataManager = dataManager.get();
  }

}
