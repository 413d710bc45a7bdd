/*
 * Dagger 1 binding for the fragment. attach must run before get or injectMembers, because it
 * fetches the DataManager binding from the Linker and stores it in the field those methods read.
 * getDependencies reports that binding only as a members-injection dependency, since the
 * no-argument constructor needs nothing injected. get builds the fragment and then fills its
 * field, the same step injectMembers takes for an instance created elsewhere.
 */
package com.mivivio.spcfit.controller.main.person;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter that creates {@link PersonGoalFragment} instances and injects their
 * {@link DataManager}.
 */
public final class PersonGoalFragment$$InjectAdapter extends Binding<PersonGoalFragment> implements Provider<PersonGoalFragment>, MembersInjector<PersonGoalFragment> {
  private Binding<DataManager> dataManager;

  public PersonGoalFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get call returns a new
    // fragment.
    super("com.mivivio.spcfit.controller.main.person.PersonGoalFragment", "members/com.mivivio.spcfit.controller.main.person.PersonGoalFragment", false, PersonGoalFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", PersonGoalFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataManager);
  }

  @Override
  public PersonGoalFragment get() {
    PersonGoalFragment result = new PersonGoalFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersonGoalFragment object) {
    object.dataManager = dataManager.get();
  }

}
