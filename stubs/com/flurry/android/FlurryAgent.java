// Stand-in for the Flurry analytics SDK, whose served versions lack these members: it sends
// nothing, and logs the start of the session while logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled)
            Log.i("FlurryAgent", "session started");
    }
}
