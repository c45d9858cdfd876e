// Stand-in for a runtime that no registry serves, written from this app's calls.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BA {
    public static Context applicationContext;
    /** The newest process BA: the starter's, which gets the process-wide events. */
    public static BA processBA;
    public Service service;
    public final HashMap<String, Method> htSubs = new HashMap<>();
    /** Resumable subs waiting for an event: {event, sub, sender (null: any)}. */
    public final List<Object[]> waiting = new ArrayList<>();
    public Exception lastException;
    private boolean paused;

    public BA(Context context, Object activity, Object parent, String packageName, String className) {
        applicationContext = context.getApplicationContext();
        processBA = this;
    }

    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }

    /**
     * Always false in this stub, while B4A reports whether the app runs in its debugger's shell
     * mode.
     */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods())
            if (m.getName().startsWith("_"))
                htSubs.put(m.getName().substring(1).toLowerCase(), m);
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        if (paused && !allowDuringPause)
            return null;
        event = event.toLowerCase();
        try {
            for (Object[] w : waiting) {
                if (w[0].equals(event) && (w[2] == null || w[2] == sender)) {
                    waiting.remove(w);
                    ((ResumableSub) w[1]).resume(this, params);
                    return null;
                }
            }
            Method sub = htSubs.get(event);
            if (sub != null)
                return sub.invoke(null, params);
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub not found: " + event);
            return null;
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    public void postEvent(final Object sender, final String event, final Object... params) {
        new Handler(Looper.getMainLooper()).post(() -> raiseEvent(sender, event, params));
    }

    public void runHook(String name, Object target, Object[] args) {
        if (htSubs.containsKey(name))
            raiseEvent(target, name, args);
    }

    public void setActivityPaused(boolean paused) {
        this.paused = paused;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    /**
     * Only a Number converts in this stub, and a String throws ClassCastException, whereas B4A
     * parses a String as a number.
     */
    public static double ObjectToNumber(Object o) {
        return ((Number) o).doubleValue();
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }
}
