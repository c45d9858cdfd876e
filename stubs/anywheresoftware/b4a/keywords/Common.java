// Stand-in for a runtime that no registry serves, written from this app's calls.
package anywheresoftware.b4a.keywords;

import android.content.res.Resources;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;

public class Common {
    public static final boolean False = false;
    public static final boolean True = true;
    public static final Object Null = null;
    public static float Density = Resources.getSystem().getDisplayMetrics().density;

    public static boolean Not(boolean value) {
        return !value;
    }

    public static void LogImpl(String id, String text, int color) {
        BA.LogInfo(text);
    }

    public static String SmartStringFormatter(String format, Object value) {
        return String.valueOf(value);
    }

    public static B4AException LastException(BA ba) {
        return (B4AException) AbsObjectWrapper.ConvertToWrapper(new B4AException(), ba.lastException);
    }

    /** The sub is resumed by the next such event from the sender (a wrapper stands for its object), with the event's params. */
    public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
        if (sender instanceof AbsObjectWrapper)
            sender = ((AbsObjectWrapper<?>) sender).getObject();
        ba.waiting.add(new Object[] {event.toLowerCase(), sub, sender});
    }

    /** Posted, since the sub may end before its caller waits for it. */
    public static void ReturnFromResumableSub(BA.ResumableSub sub, Object value) {
        BA.processBA.postEvent(sub, "complete", value);
    }

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }
}
