/*
 * Dagger 1 binding for the cardio fragment. attach has to run first: it looks up the DataManager
 * binding through the Linker and keeps it in the field that get and injectMembers read.
 * getDependencies lists that binding only among members-injection dependencies, because
 * construction takes no arguments. get creates the fragment and injects it in one step.
 */
package com.mivivio.spcfit.controller.main.today;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter that creates {@link TodayCardioFragment} instances and injects their
 * {@link DataManager}.
 */
public final class TodayCardioFragment$$InjectAdapter extends Binding<TodayCardioFragment> implements Provider<TodayCardioFragment>, MembersInjector<TodayCardioFragment> {
  private Binding<DataManager> dataManager;

  public TodayCardioFragment$$InjectAdapter() {
    // Passing false registers a non-singleton binding, so each get creates a new fragment.
    super("com.mivivio.spcfit.controller.main.today.TodayCardioFragment", "members/com.mivivio.spcfit.controller.main.today.TodayCardioFragment", false, TodayCardioFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", TodayCardioFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }

  @Override
  public TodayCardioFragment get() {
    TodayCardioFragment result = new TodayCardioFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodayCardioFragment object) {
    object.dataManager = dataManager.get();
  }

}
