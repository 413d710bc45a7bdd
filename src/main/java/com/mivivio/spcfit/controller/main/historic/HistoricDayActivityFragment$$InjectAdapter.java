/*
 * Dagger binding that supplies the fragment's DataManager field: attach looks up the DataManager
 * binding through the linker, and get builds a fragment and passes it to injectMembers to fill the
 * field. attach must run before get or injectMembers, because the dataManager binding stays null
 * until then.
 */
package com.mivivio.spcfit.controller.main.historic;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This injector adapts HistoricDayActivityFragment for the dependencies, a DataManager object.
 */
public final class HistoricDayActivityFragment$$InjectAdapter extends Binding<HistoricDayActivityFragment>
        implements Provider<HistoricDayActivityFragment>, MembersInjector<HistoricDayActivityFragment> {
    private Binding<DataManager> dataManager;

    public HistoricDayActivityFragment$$InjectAdapter() {
        // The false flag marks this binding as not a singleton, so each get call makes a new
        // fragment.
        super("com.mivivio.spcfit.controller.main.historic.HistoricDayActivityFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricDayActivityFragment", false, HistoricDayActivityFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", HistoricDayActivityFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the member set is filled, because the fragment's constructor takes no arguments.
        injectMembersBindings.add(dataManager);
    }

    @Override
    public HistoricDayActivityFragment get() {
        HistoricDayActivityFragment result = new HistoricDayActivityFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(HistoricDayActivityFragment object) {
        // Direct field assignment works only because the field is package-private and this adapter
        // is in the same package.
        object.dataManager = dataManager.get();
    }
}
