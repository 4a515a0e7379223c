/*
 * Stand-in for the Flurry analytics SDK: the versions that the registry serves lack
 * init(Context, String). It holds only the two members that the app calls; it sends nothing
 * anywhere and writes reported errors to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    /**
     * Analytics sessions have no stand-in, so there is nothing to start.
     */
    public static void init(Context context, String apiKey) {
    }

    /**
     * The error id becomes the log tag; Flurry itself reports the error as an event.
     */
    public static void onError(String errorId, String message, Throwable exception) {
        Log.e(errorId, message, exception);
    }
}
