/*
 * Registers the activities and fragments the Dagger 1 object graph is allowed to inject fields
 * into, and declares no bindings of its own. With complete set to false, the objects those screens
 * ask for are expected to come from other modules added to the same graph. The adapter class in
 * this package mirrors this list as key strings, so a screen added or removed here must change
 * there as well.
 */
package com.mivivio.spcfit.model.dagger;

import com.mivivio.spcfit.controller.StartActivity;
import com.mivivio.spcfit.controller.login.EnterActivity;
import com.mivivio.spcfit.controller.login.LoginActivity;
import com.mivivio.spcfit.controller.login.PasswordChangeActivity;
import com.mivivio.spcfit.controller.login.PasswordRememberActivity;
import com.mivivio.spcfit.controller.login.RegisterActivity;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.controller.main.device.DeviceFragment;
import com.mivivio.spcfit.controller.main.device.DeviceListFragment;
import com.mivivio.spcfit.controller.main.device.DeviceOptionsFragment;
import com.mivivio.spcfit.controller.main.historic.HistoricCardioFragment;
import com.mivivio.spcfit.controller.main.historic.HistoricDayActivityFragment;
import com.mivivio.spcfit.controller.main.historic.HistoricFragment;
import com.mivivio.spcfit.controller.main.historic.HistoricNightActivityFragment;
import com.mivivio.spcfit.controller.main.navigationDrawer.NavigationDrawerFragment;
import com.mivivio.spcfit.controller.main.person.PersonFragment;
import com.mivivio.spcfit.controller.main.person.PersonGoalFragment;
import com.mivivio.spcfit.controller.main.today.TodayCardioFragment;
import com.mivivio.spcfit.controller.main.today.TodayDayActivityFragment;
import com.mivivio.spcfit.controller.main.today.TodayFragment;
import com.mivivio.spcfit.controller.main.today.TodayNightActivityFragment;

import dagger.Module;

/**
 * All 21 listed types are members-injection targets only. An ObjectGraph.inject call for any other
 * class fails. complete = false stops Dagger from rejecting this module for dependencies it cannot
 * satisfy alone.
 */
@Module(
        injects = {
                StartActivity.class,
                LoginActivity.class,
                EnterActivity.class,
                RegisterActivity.class,
                PasswordRememberActivity.class,
                PasswordChangeActivity.class,
                MainActivity.class,
                NavigationDrawerFragment.class,
                PersonFragment.class,
                PersonGoalFragment.class,
                DeviceListFragment.class,
                DeviceFragment.class,
                DeviceOptionsFragment.class,
                TodayFragment.class,
                TodayDayActivityFragment.class,
                TodayNightActivityFragment.class,
                TodayCardioFragment.class,
                HistoricFragment.class,
                HistoricDayActivityFragment.class,
                HistoricNightActivityFragment.class,
                HistoricCardioFragment.class,
        },
        complete = false
)
public class MainModule {}
