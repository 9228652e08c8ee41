// Stand-in for the support library's LocalBroadcastManager under its shrunk name.
package android.support.v4.content;

import android.content.Context;

public class c extends LocalBroadcastManager {
    public static LocalBroadcastManager a(Context context) {
        return getInstance(context);
    }
}
