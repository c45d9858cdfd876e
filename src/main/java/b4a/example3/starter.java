/*
 * Android starter service: its receiver forwards broadcasts to it, onCreate builds the shared
 * processBA once per process and raises service_create, and each start command ends in
 * handleStart, which raises service_start. Static process globals hold one SQL object with its
 * driver, URL and credentials. _connect opens the database asynchronously and sets _online, while
 * _listausers awaits _connect, runs a query and fills _usrmap from the rows. Both are resumable
 * state machines: resume runs until a WaitFor, returns, and is called again with the awaited
 * event's arguments in result.
 */
package b4a.example3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.SQL;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class starter extends Service{
	private ServiceHelper _service;
    /**
     * Wraps the incoming broadcast as the "b4a_internal_intent" extra on an explicit intent for
     * starter, then hands it to StarterHelper to start the service.
     */
    public static class starter_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (starter) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, starter.class);
            // A null intent still starts the service, just without the extra.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, true, BA.class);
        }

    }
    static starter mostCurrent;
	/**
	 * Shared by every instance and static helper; it is built only when null, so it survives
	 * service re-creation within the process.
	 */
	public static BA processBA;

    public static Class<?> getObject() {
        return starter.class;
    }
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first creation in a process builds the BA, runs the process globals and loads
        // the handler subs; later creations reuse them.
        if (processBA == null) {
            processBA = new BA(this, null, null, "b4a.example3", "b4a.example3.starter");

            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Any failure, such as a missing class or a throwing initializer, is rethrown
                // unchecked, so service creation fails.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills htSubs, which handleStart later searches for "service_start".
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "CREATE", true, "b4a.example3.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        ServiceHelper.StarterHelper.runWaitForLayouts();
		
}
		@Override
		public void onStart(android.content.Intent intent, int startId) {
            // Legacy entry point; forwards to onStartCommand with zero flags and start id.
            onStartCommand(intent, 0, 0);
        }
        @Override
        public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
            if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
                public void run() {
                    handleStart(intent);
                }
            }))
                // The starter has not finished creating yet, so create and start once layouts are ready
                ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                    // Repeats the create steps so service_create is raised before the deferred
                    // start reaches handleStart.
                    public void run() {
                        processBA.setActivityPaused(false);
                        BA.LogInfo("** Service (starter) Create **");
                        processBA.raiseEvent(null, "service_create");
                        handleStart(intent);
                        ServiceHelper.StarterHelper.removeWaitForLayout();
                    }
                });
            // Runs on both branches, whether the start was handled now or deferred.
            processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});

			// The system does not recreate the service after killing it unless a start intent is
			// pending.
			return android.app.Service.START_NOT_STICKY;
        }
        @Override
        public void onTaskRemoved(android.content.Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
            processBA.raiseEvent(null, "service_taskremoved");
        }

        /**
         * A missing service_start sub raises nothing; if the sub takes a parameter, an
         * IntentWrapper built from the start intent is passed.
         */
        private void handleStart(android.content.Intent intent) {
        	BA.LogInfo("** Service (starter) Start **");
        	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        	if (startEvent != null) {
        		if (startEvent.getParameterTypes().length > 0) {
                    anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
        			processBA.raiseEvent(null, "service_start", iw);
        		}
        		else {
        			processBA.raiseEvent(null, "service_start");
        		}
        	}
        }
		
	@Override
	public void onDestroy() {
        super.onDestroy();
		// processBA and the static globals are left in place, and no service_destroy event is
		// raised.
		BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }

	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
public anywheresoftware.b4a.keywords.Common __c = null;
public static SQL _mysql = null;
public static String _driver = "";
public static String _jdbcurl = "";
public static String _username = "";
public static String _password = "";
public static anywheresoftware.b4a.objects.collections.Map _usrmap = null;
public static String _mensagem = "";
public static boolean _online = false;
public b4a.example3.main _main = null;
public static String _macadress = "";
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{

		return true;
}
public static String  _closeconnection() throws Exception{

		// Marking the connection offline lets the next _connect call open it again.
		_mysql.Close();
		_online = anywheresoftware.b4a.keywords.Common.False;
		return "";
}
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _connect() throws Exception{
// The parent is null, but every parent field used in resume is static, so Java resolves it by
// class and no NullPointerException occurs.
ResumableSub_Connect rsub = new ResumableSub_Connect(null);
// The first call runs synchronously up to the first WaitFor; the returned wrapper lets callers
// wait for the final result.
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_Connect extends BA.ResumableSub {
public ResumableSub_Connect(b4a.example3.starter parent) {
this.parent = parent;
}
b4a.example3.starter parent;
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks back into the loop; a return suspends until the
    // awaited event calls resume again.
    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_success = anywheresoftware.b4a.keywords.Common.False;
if (true) break;

case 1:
//if
this.state = 12;
// Only open a new connection while offline
if (!parent._online) { 
// Path when offline: 0, 1, 3, wait, 13, 4, then 8 on success or 6 on failure, then 9 and 12. When
// already online, 1 goes through 11 to 12 without reconnecting.
this.state = 3;
}else {
this.state = 11;
}if (true) break;

case 3:
this.state = 4;
parent._mysql.InitializeAsync(processBA,"mysql",parent._driver,parent._jdbcurl,parent._username,parent._password);
// Resumes at state 13 once the "mysql"-prefixed ready event fires; result[0] holds its success
// flag.
anywheresoftware.b4a.keywords.Common.WaitFor("mysql_ready", processBA, this, null);
this.state = 13;
return;
case 13:
this.state = 4;
_success = (Boolean) result[0];
;
if (true) break;

case 4:
//if
this.state = 9;
if (anywheresoftware.b4a.keywords.Common.Not(_success)) { 
this.state = 6;
;}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
parent._mensagem = "Check unfiltered logs for JDBC errors.";
anywheresoftware.b4a.keywords.Common.LogImpl("3655370",parent._mensagem,0);
parent._online = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 8:
this.state = 9;
parent._mensagem = "Ligação estabelecida...";
anywheresoftware.b4a.keywords.Common.LogImpl("3655374",parent._mensagem,0);
parent._online = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 9:
this.state = 12;
;
 if (true) break;

case 11:
this.state = 12;
anywheresoftware.b4a.keywords.Common.LogImpl("3655378","Ligação operacional",0);
 if (true) break;

case 12:
this.state = -1;
;
// The value returned is _online, so a failed attempt returns false and an existing connection
// returns true.
_success = parent._online;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_success);
return;

            }
        }
    }
}
public static void  _mysql_ready(boolean _success) throws Exception{
}
public static String  _disablestrictmode() throws Exception{

JavaObject _jo = new JavaObject();
_jo.InitializeStatic("android.os.Build.VERSION");
// SDK_INT is read through reflection; the policy is replaced only on API levels above 9.
if (BA.ObjectToNumber(_jo.GetField("SDK_INT"))>android.os.Build.VERSION_CODES.GINGERBREAD) { 
 // Allow network access on the main thread
JavaObject _policy = new JavaObject().InitializeNewInstance("android.os.StrictMode.ThreadPolicy.Builder",(Object[])(anywheresoftware.b4a.keywords.Common.Null)).RunMethodJO("permitAll",(Object[])(anywheresoftware.b4a.keywords.Common.Null)).RunMethodJO("build",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
// Installs a permit-all thread policy on the thread running this, which is the one raising
// service_create.
new JavaObject().InitializeStatic("android.os.StrictMode").RunMethod("setThreadPolicy",new Object[]{_policy.getObject()});
 };
return "";
}
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _listausers() throws Exception{
ResumableSub_ListaUsers rsub = new ResumableSub_ListaUsers(null);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static void  _complete(boolean _success) throws Exception{
}
public static class ResumableSub_ListaUsers extends BA.ResumableSub {
public ResumableSub_ListaUsers(b4a.example3.starter parent) {
this.parent = parent;
}
b4a.example3.starter parent;
boolean _success = false;
Object _sf = null;
SQL.ResultSetWrapper _crsr = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
    try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// Waits on the wrapper returned by _connect; resumes at 19 with the connect result in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, _connect());
this.state = 19;
return;
case 19:
this.state = 1;
_success = (Boolean) result[0];
;
if (true) break;

case 1:
//if
this.state = 18;
// On a failed connect, state 18 is reached directly and false is returned.
if (_success) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//try
this.state = 17;
// From here on, an exception in any state is routed by the catch block below to state 16.
this.catchState = 16;
this.state = 6;
if (true) break;

case 6:
this.state = 7;
this.catchState = 16;
// No query parameters are passed; the returned sender object is given to WaitFor so that this
// query's completion resumes at state 20.
_sf = parent._mysql.ExecQueryAsync(processBA,"mysql","SELECT TOP 10 * FROM Users WHERE CODUSR >= 'A' ",(anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(anywheresoftware.b4a.keywords.Common.Null))));
anywheresoftware.b4a.keywords.Common.WaitFor("mysql_querycomplete", processBA, this, _sf);
this.state = 20;
return;
case 20:
this.state = 7;
_success = (Boolean) result[0];
// result[0] is the success flag and result[1] the cursor.
_crsr = (SQL.ResultSetWrapper) result[1];
;
if (true) break;

case 7:
//if
this.state = 14;
// A failed query skips the loop, leaving _usrmap untouched while still returning _success as
// false.
if (_success) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// Re-initializing drops entries from any earlier call before the rows are read.
parent._usrmap.Initialize();
if (true) break;

case 10:
//do while
this.state = 13;
// Used as an if: a true NextRow goes to state 12, which loops back here; false goes to 13 and
// closes the cursor. For each row, one line is logged and one entry is put; a repeated CodUsr key
// is overwritten by the later row.
while (_crsr.NextRow()) {
this.state = 12;
if (true) break;
}
if (true) break;

case 12:
this.state = 10;
anywheresoftware.b4a.keywords.Common.LogImpl("3786442","Id: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_crsr.GetInt("idUsr"))+", Name: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_crsr.GetString("CodUsr")),0);
parent._usrmap.Put(_crsr.GetString("CodUsr"),_crsr.GetString("NomeUsr"));
 if (true) break;

case 13:
this.state = 14;
_crsr.Close();
 if (true) break;

case 14:
this.state = 17;
;
 if (true) break;

// Clears catchState so an exception here propagates, then logs the exception recorded below.
case 16:
this.state = 17;
this.catchState = 0;
_success = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.LogImpl("3786449",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 if (true) break;

case 17:
this.state = 18;
this.catchState = 0;
;
 if (true) break;

case 18:
this.state = -1;
;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_success);
return;

            }
    } catch (Exception e) {
        // Jump to the catch state of the surrounding Try, if any
        if (this.catchState == 0)
            throw e;
        // Recording the exception lets LastException read it in state 16.
        this.state = this.catchState;
        processBA.setLastException(e);
    }
        }
    }
}
public static void  _mysql_querycomplete(boolean _success,SQL.ResultSetWrapper _crsr) throws Exception{
}
public static String  _process_globals() throws Exception{

_mysql = new SQL();
// The system properties override the driver and URL; otherwise the defaults given here are used.
_driver = System.getProperty("jdbc.driver", "net.sourceforge.jtds.jdbc.Driver");
_jdbcurl = System.getProperty("jdbc.url", "jdbc:jtds:sqlserver://192.168.1.65:1434;databaseName=MOV2011");
_username = "sa";
_password = "<password>";
_usrmap = new anywheresoftware.b4a.objects.collections.Map();
_mensagem = "";
_online = false;
_macadress = "";
return "";
}
public static String  _service_create() throws Exception{

// Service creation disables strict mode only; no connection is opened here.
_disablestrictmode();
return "";
}
public static String  _service_destroy() throws Exception{

return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;

_jo = new anywheresoftware.b4j.object.JavaObject();
// Wrapping starter.class makes RunMethod call the static getWifiMacAddress.
_jo.setObject(getObject());
try {
_macadress = BA.ObjectToString(_jo.RunMethod("getWifiMacAddress",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
// On failure the field holds the exception text instead of an address.
_macadress = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA));
 };
// Reset on every start, so the next _connect attempts a fresh connection.
_online = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _service_taskremoved() throws Exception{

return "";
}
// Called by name through JavaObject from _service_start
public static String getWifiMacAddress() {
    try {
        List<NetworkInterface> interfaces = Collections
                .list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            // Matches the interface named wlan0 case-insensitively; the first match returns.
            if (intf.getName().equalsIgnoreCase("wlan0")) {
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits and a colon, with negative bytes
                // printed unsigned; for example, bytes 0x0A and 0xFF build "0A:FF:".
                for (byte aMac : mac) buf.append(String.format("%02X:",aMac));
                // Drops the trailing colon, giving "0A:FF"; an empty array leaves the buffer
                // empty, so "" is returned.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    // Reached when no wlan0 interface exists or an exception was caught.
    return "";
}
}
