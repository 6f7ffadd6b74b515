// Stand-in for the Answers analytics kit, which no registry here serves: writes each event to the log.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers {

    public static Answers getInstance() {
        return Fabric.getKit();
    }

    public void logCustom(CustomEvent event) {
        // Logs instead of sending, unlike the real kit.
        Log.i("Answers", event.toString());
    }
}
