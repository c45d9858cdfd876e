/*
 * Starts the app: creating the activity starts the starter service, and initializeProcessGlobals
 * runs the starter's process-global setup, rethrowing any exception wrapped in a RuntimeException.
 */
package b4a.example3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class main extends Activity {
    // Called by the starter through reflection
    public static void initializeProcessGlobals() {
        try {
            starter._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, starter.class));
    }
}
