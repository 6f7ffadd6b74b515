/*
 * Runs MainActivity under Robolectric with the camera-flash feature switched on or off, then
 * checks the drawables each image shows and the torch state reported by flashLight.isActive(). A
 * separate thread changes that state, so awaitTorch polls it rather than reading it once. The
 * tests cover start-up with and without a flash, tapping the switch, the SeekBar's blink position,
 * pause and resume, destroy, and a camera that cannot be switched off.
 */
package com.quaneto.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The feature flag has to be set before setup, because setup runs onCreate, which calls
     * turnFirst; start(false) leads to the no-flash dialog.
     */
    private void start(boolean hasFlash) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void leave() {
        // The loop runs on after the test; a switch left off keeps it from touching the camera.
        if (activity != null) {
            activity.flashLight.turnPauseOff(image(R.id.switch_button), image(R.id.led));
        }
    }

    private ImageView image(int id) {
        return (ImageView) activity.findViewById(id);
    }

    private int shown(int id) {
        // getCreatedFromResId returns the drawable resource id the image was set from, so
        // assertScreen compares it with R.drawable ids.
        return shadowOf(image(id).getDrawable()).getCreatedFromResId();
    }

    private void assertScreen(boolean on) {
        assertEquals(on ? R.drawable.on : R.drawable.off, shown(R.id.switch_button));
        assertEquals(on ? R.drawable.led_on : R.drawable.led_off, shown(R.id.led));
    }

    /** Waits for the loop thread to bring the torch into the given state. */
    private void awaitTorch(boolean on) throws InterruptedException {
        // The check runs up to 200 times with a 10 ms sleep, so about 2 s, and then asserts; a
        // torch that never reaches the state fails the test instead of hanging it.
        for (int i = 0; i < 200 && activity.flashLight.isActive() != on; i++) {
            Thread.sleep(10);
        }
        assertEquals(on, activity.flashLight.isActive());
        // Idling runs any work queued on the main thread, so a failure dialog raised there would
        // show up before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no failure dialog", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startWithFlashTurnsTorchOn() throws Exception {
        start(true);
        awaitTorch(true);
        assertScreen(true);
    }

    @Test
    public void startWithoutFlashShowsDialogWhoseOkFinishes() throws Exception {
        start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_no_flashlight),
                shadowOf(dialog).getMessage().toString());
        // Clicking the positive button should both dismiss the dialog and finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // The 100 ms wait gives any thread time to start and switch the torch on before the test
        // asserts that it is off.
        Thread.sleep(100);
        assertFalse("no loop without a flash", activity.flashLight.isActive());
    }

    @Test
    public void tapSwitchTurnsOffThenOn() throws Exception {
        start(true);
        awaitTorch(true);
        image(R.id.switch_button).performClick();
        assertScreen(false);
        awaitTorch(false);
        image(R.id.switch_button).performClick();
        assertScreen(true);
        awaitTorch(true);
    }

    @Test
    public void seekBarPositionBlinksAndZeroHoldsOn() throws Exception {
        start(true);
        awaitTorch(true);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        // At progress 20 the torch should go off, on, and off again, which each awaitTorch
        // observes in turn.
        seekBar.setProgress(20);
        awaitTorch(false);
        awaitTorch(true);
        awaitTorch(false);
        seekBar.setProgress(0);
        awaitTorch(true);
        // After the 200 ms wait the torch must still be on, so 0 means held on rather than
        // blinking slowly.
        Thread.sleep(200);
        assertTrue("held on at 0", activity.flashLight.isActive());
    }

    @Test
    public void pauseTurnsOffAndResumeTurnsBackOn() throws Exception {
        start(true);
        awaitTorch(true);
        controller.pause();
        assertScreen(false);
        awaitTorch(false);
        controller.resume();
        assertScreen(true);
        awaitTorch(true);
    }

    @Test
    public void destroyEndsLoopAndTorch() throws Exception {
        // A snapshot taken before start lets the test pick out the one thread this activity adds.
        Set<Thread> loops = loopThreads();
        start(true);
        awaitTorch(true);
        Set<Thread> started = loopThreads();
        started.removeAll(loops);
        assertEquals(1, started.size());
        // Destroy reaches onDestroy and then stopTask; the join waits at most 2 s for that thread
        // to end.
        controller.pause().stop().destroy();
        Thread loop = started.iterator().next();
        loop.join(2000);
        assertFalse("loop ended", loop.isAlive());
        assertFalse(activity.flashLight.isActive());
    }

    private static Set<Thread> loopThreads() {
        Set<Thread> loops = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // The prefix test also matches nested and anonymous classes such as FlashLight$1
                // on a thread's stack.
                if (frame.getClassName().startsWith(FlashLight.class.getName())) {
                    loops.add(thread.getKey());
                }
            }
        }
        return loops;
    }

    /** A camera whose parameters cannot be set back to flash off. */
    @Implements(Camera.class)
    public static class FailingOffCamera extends ShadowCamera {
        /**
         * Robolectric builds one shadow for each Camera, so the list size counts how many cameras
         * were opened.
         */
        static final List<FailingOffCamera> opened = new ArrayList<>();

        public FailingOffCamera() {
            opened.add(this);
        }

        @Override
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Only a request for flash mode off throws, so switching the torch on works and
            // switching it off fails.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    @Test
    @Config(shadows = FailingOffCamera.class)
    public void failedTurnOffStillReleasesCamera() throws Exception {
        start(true);
        awaitTorch(true);
        image(R.id.switch_button).performClick();
        // This loop polls for about 2 s and idles the main looper on each pass, because the dialog
        // can only appear once main-thread work runs.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.alert_flashlight_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Exactly one camera is opened, and it must be released even though setting its parameters
        // to off threw.
        assertEquals(1, FailingOffCamera.opened.size());
        assertTrue("released", FailingOffCamera.opened.get(0).isReleased());
    }
}
