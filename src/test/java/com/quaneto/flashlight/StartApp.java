/*
 * Launches MainActivity as a device with a camera flash would, through create, start and resume.
 * It then waits 500 ms so the torch thread can run and idles the main looper. Last, it prints the
 * switch and LED drawables by resource name, the message of any dialog, and whether the torch is
 * on.
 */
package com.quaneto.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a phone with a camera flash would, and prints what the screen shows; an
 * example run by the README's start command, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("switch: " + shown(activity, R.id.switch_button));
        System.out.println("LED: " + shown(activity, R.id.led));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
        System.out.println("torch on: " + activity.flashLight.isActive());
    }

    private static String shown(MainActivity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        // getResourceEntryName turns the drawable's id into its bare name, such as on or led_off,
        // which is easier to read than a number.
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
