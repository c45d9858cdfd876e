package b4a.example3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The host's part: launches main, then creates and starts the service that main started. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static ServiceController<starter> start() {
        starter.processBA = null; // a new process: statics outlive one test here
        Activity launched = Robolectric.buildActivity(main.class).setup().get();
        ServiceController<starter> service = Robolectric.buildService(starter.class, shadowOf(launched).getNextStartedService());
        service.create().startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void run() {
        start();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println(item.tag + ": " + item.msg);
    }
}
