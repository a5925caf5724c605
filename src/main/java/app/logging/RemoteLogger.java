// Stand-in for the usage-statistics service, which can't be had here: each event goes to the log.
package app.logging;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class RemoteLogger {

    public static final RemoteLogger instance = new RemoteLogger();

    public void logMessage(String event, Map<String, String> values) {
        Log.i("RemoteLogger", "event " + event + " " + values);
    }

    public void logResource(int viewId, Map<String, String> values) {
        Log.i("RemoteLogger", "click " + viewId + " " + values);
    }

    public void logActivity(Activity activity, Map<String, String> values) {
        Log.i("RemoteLogger", "resume " + activity.getClass().getSimpleName() + " " + values);
    }

    public void logPause() {
        Log.i("RemoteLogger", "pause");
    }
}
