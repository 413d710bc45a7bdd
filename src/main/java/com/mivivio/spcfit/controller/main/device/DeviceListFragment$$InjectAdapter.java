package com.mivivio.spcfit.controller.main.device;

import com.mivivio.spcfit.model.DataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for DeviceListFragment. Its only injected field is dataManager.
 */
public final class DeviceListFragment$$InjectAdapter extends Binding<DeviceListFragment>
    implements Provider<DeviceListFragment>, MembersInjector<DeviceListFragment> {
  private Binding<DataManager> dataManager;

  public DeviceListFragment$$InjectAdapter() {
    super("com.mivivio.spcfit.controller.main.device.DeviceListFragment", "members/com.mivivio.spcfit.controller.main.device.DeviceListFragment", false, DeviceListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get or injectMembers, which both read the binding set here.
    dataManager = (Binding<DataManager>) linker.requestBinding("com.mivivio.spcfit.model.DataManager", DeviceListFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies of a given type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // dataManager is listed as a member-injection dependency, not a constructor one.
    injectMembersBindings.add(dataManager);
  }

  /**
   * Returns a fully-constructed instance of {@code DeviceListFragment}.
   */
  @Override
  public DeviceListFragment get() {
    // Always builds a new fragment through the no-argument constructor, then fills its fields.
    DeviceListFragment result = new DeviceListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(DeviceListFragment object) {
    object.dataManager = dataManager.get();
  }

}
