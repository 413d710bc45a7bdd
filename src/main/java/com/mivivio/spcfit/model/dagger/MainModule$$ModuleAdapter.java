/*
 * Supplies the Dagger 1 object graph with MainModule's settings as plain arrays and flags, and
 * builds the module instance. The graph reads these fields instead of the @Module annotation, so
 * they must list the same classes and flags as that annotation.
 */
package com.mivivio.spcfit.model.dagger;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and is responsible for provisioning instances of {@code com.mivivio.spcfit.model.dagger.MainModule}.
 */
public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  /**
   * Each entry is a members-injection key, "members/" plus the class's full name. An inject call
   * for a class missing here is refused, so a new screen must be added here and in MainModule's
   * injects list.
   */
  private static final String[] INJECTS = { "members/com.mivivio.spcfit.controller.StartActivity", "members/com.mivivio.spcfit.controller.login.LoginActivity", "members/com.mivivio.spcfit.controller.login.EnterActivity", "members/com.mivivio.spcfit.controller.login.RegisterActivity", "members/com.mivivio.spcfit.controller.login.PasswordRememberActivity", "members/com.mivivio.spcfit.controller.login.PasswordChangeActivity", "members/com.mivivio.spcfit.controller.main.MainActivity", "members/com.mivivio.spcfit.controller.main.navigationDrawer.NavigationDrawerFragment", "members/com.mivivio.spcfit.controller.main.person.PersonFragment", "members/com.mivivio.spcfit.controller.main.person.PersonGoalFragment", "members/com.mivivio.spcfit.controller.main.device.DeviceListFragment", "members/com.mivivio.spcfit.controller.main.device.DeviceFragment", "members/com.mivivio.spcfit.controller.main.device.DeviceOptionsFragment", "members/com.mivivio.spcfit.controller.main.today.TodayFragment", "members/com.mivivio.spcfit.controller.main.today.TodayDayActivityFragment", "members/com.mivivio.spcfit.controller.main.today.TodayNightActivityFragment", "members/com.mivivio.spcfit.controller.main.today.TodayCardioFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricDayActivityFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricNightActivityFragment", "members/com.mivivio.spcfit.controller.main.historic.HistoricCardioFragment", };

  /**
   * Empty, so no class gets static field injection from this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };

  /**
   * Empty, so the module pulls no other modules into the graph.
   */
  private static final Class<?>[] INCLUDES = {  };

  public MainModule$$ModuleAdapter() {
    // Arguments follow the base constructor: module class, inject keys, static injections,
    // overrides=false, includes, complete=false and library=false. The complete flag must stay
    // false as in the annotation, or the graph would require every dependency to be bound here.
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override public MainModule newModule() {
    // MainModule has no fields or constructor arguments, so a plain new instance is all the graph
    // needs.
    return new MainModule();
  }
}
