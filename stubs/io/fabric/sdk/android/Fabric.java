// Stand-in for the Fabric analytics SDK, which no registry here serves: keeps the one kit it is given.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.answers.Answers;

public class Fabric {

    private static volatile Answers kit;

    public static void with(Context context, Answers answers) {
        // Context ignored; real Fabric initializes with it.
        kit = answers;
    }

    public static Answers getKit() {
        return kit;
    }
}
