/*
 * Boots the app under Robolectric and checks the manifest's wiring in one pass. The application
 * object is a SampleApplication, App.getAppContext returns that same object, and App has installed
 * itself as the default uncaught-exception handler. The launcher MainActivity then comes up with
 * its bottom tab bar in the layout.
 */
package com.sina.wabei;

import android.app.Application;

import com.sina.wabei.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationCreatesAppAndLauncherOpens() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof SampleApplication);
        assertEquals(application, App.getAppContext());
        // App.onCreate makes this App the crash handler (its bus registration: NetworkConfigTest)
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof App);
        assertEquals(application, ((App) handler).getApplication());
        // setup() drives create, start and resume, so a null view here means the layout was
        // inflated without the tab host.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.th_home_tab));
    }
}
