/*
 * Tests the starter service's lifecycle, its broadcast receiver and its uncaught-exception hook,
 * each on an app started fresh through AppStart. recordStart is swapped into the process BA's sub
 * table to capture the intent that a start delivers. logged checks the Robolectric log for a
 * message equal to the given text.
 */
package b4a.example3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.StrictMode;

import anywheresoftware.b4a.objects.IntentWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {
    /**
     * Set by recordStart when it stands in for Service_Start.
     */
    static IntentWrapper started;

    public static void recordStart(IntentWrapper intent) {
        started = intent;
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void startRunsCreateAndStart() {
        // A strict policy is set first, so the later check shows that starting the service
        // replaced it with permitAll.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().build());
        ServiceController<starter> service = AppStart.start();
        assertNotNull(starter._usrmap);
        // Policies are compared through their toString output.
        assertEquals(new StrictMode.ThreadPolicy.Builder().permitAll().build().toString(), StrictMode.getThreadPolicy().toString());
        assertEquals(starter.getWifiMacAddress(), starter._macadress);
        // Forced to true so the second start command can be seen to reset it.
        starter._online = true;
        service.startCommand(0, 0);
        assertFalse(starter._online);
        service.get().onTaskRemoved(null);
        service.destroy();
        assertTrue(logged("*** Service (starter) Create ***") && logged("** Service (starter) Start **") && logged("** Service (starter) Destroy (ignored)**"));
    }

    @Test
    public void broadcastReachesServiceStart() throws Exception {
        ServiceController<starter> service = AppStart.start();
        Application app = RuntimeEnvironment.getApplication();
        // The receiver's start request is recorded by the Robolectric application, which is where
        // getNextStartedService reads it back.
        new starter.starter_BR().onReceive(app, new Intent("b4a.example3.TEST"));
        // Replaces the starter's own sub, so the next start command delivers its intent to
        // recordStart; handleStartIntent unwraps a b4a_internal_intent extra when one is present
        // and otherwise passes the intent as is.
        starter.processBA.htSubs.put("service_start", StarterTest.class.getMethod("recordStart", IntentWrapper.class));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
        assertEquals("b4a.example3.TEST", started.getObject().getAction());
    }

    @Test
    public void uncaughtExceptionPassesApplicationErrorToEarlierHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        Thread.UncaughtExceptionHandler earlier = (thread, error) -> seen[0] = error;
        // A plain lambda, not an ApplicationErrorHandler, so ServiceHelper.init installs its own
        // handler over it instead of returning early.
        Thread.setDefaultUncaughtExceptionHandler(earlier);
        try {
            AppStart.start();
            RuntimeException error = new RuntimeException("boom");
            assertNotSame(earlier, Thread.getDefaultUncaughtExceptionHandler());
            // The installed handler raises application_error and passes the error on to the
            // earlier handler only if that event returns True, so this check also shows that the
            // app's handler returned True.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            assertSame(error, seen[0]);
        } finally {
            // Restored so the handler chain does not leak into later tests in the same JVM.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
