// Stand-in for a runtime that no registry serves, written from this app's calls.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.List;

public class ServiceHelper {
    /**
     * The service argument is ignored in this stub, unlike B4A's ServiceHelper, which keeps the
     * service for its foreground-service methods.
     */
    public ServiceHelper(Service service) {
    }

    /** Hands uncaught exceptions to Application_Error; when it returns True, the handler that was there before gets them. */
    public static void init() {
        final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        if (before instanceof ApplicationErrorHandler)
            return;
        Thread.setDefaultUncaughtExceptionHandler((ApplicationErrorHandler) (thread, error) -> {
            Object handled = BA.processBA.raiseEvent(null, "application_error",
                    AbsObjectWrapper.ConvertToWrapper(new B4AException(), error), Log.getStackTraceString(error));
            if (Boolean.TRUE.equals(handled) && before != null)
                before.uncaughtException(thread, error);
        });
    }

    private interface ApplicationErrorHandler extends Thread.UncaughtExceptionHandler {
    }

    public static class StarterHelper {
        private static boolean created;
        private static final List<Runnable> waitForLayout = new ArrayList<>();

        public static void startServiceFromReceiver(Context context, Intent intent, boolean starter, Class<?> cls) {
            context.startService(intent);
        }

        public static boolean onStartCommand(BA ba, Runnable handleStart) {
            if (created)
                handleStart.run();
            return created;
        }

        public static void addWaitForLayout(Runnable runnable) {
            waitForLayout.add(runnable);
        }

        public static void removeWaitForLayout() {
            waitForLayout.remove(0);
        }

        public static void runWaitForLayouts() {
            created = true;
            for (Runnable runnable : new ArrayList<>(waitForLayout))
                runnable.run();
        }

        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
            Intent inner = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
            return (IntentWrapper) AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(), inner != null ? inner : intent);
        }
    }
}
