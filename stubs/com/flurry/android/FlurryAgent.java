// Stand-in for the Flurry analytics SDK, whose served versions lack these members: it sends
// nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }
}
