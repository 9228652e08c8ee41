// Stand-in for the support library's LocalBroadcastManager: one in-app registry of receivers;
// sendBroadcast(Intent) delivers to every receiver whose filter matches, on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager shared;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    /** The one instance of this application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new registry, unlike the library's single
        // per-process instance.
        if (shared == null || shared.context != app) {
            shared = new LocalBroadcastManager();
            shared.context = app;
        }
        return shared;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering a receiver again replaces its filter; the library keeps every filter.
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized void sendBroadcast(Intent intent) {
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(),
                    intent.getData(), intent.getCategories(), "LocalBroadcast") < 0) continue;
            BroadcastReceiver receiver = entry.getKey();
            main.post(() -> receiver.onReceive(context, intent));
        }
    }
}
