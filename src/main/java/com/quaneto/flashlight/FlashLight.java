/*
 * Adds a button-driven toggle and a blinking mode on top of Flash. The UI side only flips the
 * volatile switchOn flag and swaps the button and LED images. A background thread started by
 * createTask polls switchOn and MainActivity.getPos() and calls turnOn or turnOff accordingly,
 * until stopTask clears running. A state change therefore reaches the torch on the loop's next
 * pass, not inside turnButton.
 */
package com.quaneto.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ImageView;

public class FlashLight extends Flash {

    private static final String TAG = "FlashLight";
    /**
     * Written on the calling thread and read by the loop thread, hence volatile; it starts true,
     * so the first loop pass turns the torch on.
     */
    private volatile boolean switchOn = true;
    /**
     * Guards createTask against starting a second loop, and is the loop's exit condition.
     */
    private volatile boolean running;
    private Context context;
    private ClickSound clickSound;

    public FlashLight(Activity context){
        super(context);
        this.context = context;
        clickSound = new ClickSound(context);
    }

    /**
     * Starts the torch loop on the first run, or reports that the device has no flash
     */
    public void turnFirst() {
        Log.d(TAG, "turnFirst() 0");
        // Without a flash, the loop is never started.
        if (hasFlash()) {
            Log.d(TAG, "turnFirst() 1");
            createTask();
            clickSound.start();
        } else {
            if (alert == null || !alert.isShowing()) {
                Log.d(TAG, "turnFirst() 2");
                // Built and shown directly on the calling thread, unlike the dialogs in Flash, so
                // turnFirst is expected to be called on the UI thread.
                alert = new AlertDialog.Builder(context).create();
                alert.setTitle(R.string.alert_title);
                alert.setMessage(context.getString(R.string.alert_no_flashlight));
                alert.setButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                        ((Activity)context).finish();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Toggles the torch state when the button is touched
     */
    public void turnButton(ImageView imageButton, ImageView imageLed) {
        Log.d(TAG, "turnButton()   switchOn = "+switchOn);
        if (switchOn) {
            switchOn = false;
                turnOffButton(imageButton, imageLed);
        } else {
            switchOn = true;
                turnOnButton(imageButton, imageLed);
        }
    }

    /**
     * Unlike turnButton, this acts only when the torch is switched on, so repeated pause calls
     * change nothing; turnResumeOn mirrors it for resuming.
     */
    public void turnPauseOff(ImageView imageButton, ImageView imageLed) {
            if (switchOn) {
                switchOn = false;
                    turnOffButton(imageButton, imageLed);
            }
    }

    public void turnResumeOn(ImageView imageButton, ImageView imageLed) {
            if (!switchOn) {
                switchOn = true;
                    turnOnButton(imageButton, imageLed);
            }
    }

    /**
     * Only updates the images and starts clickSound; the torch itself follows switchOn in the
     * loop.
     */
    public void turnOffButton(ImageView imageButton, ImageView imageLed) {
        imageButton.setImageResource(R.drawable.off);
        imageLed.setImageResource(R.drawable.led_off);
        clickSound.start();
    }

    public void turnOnButton(ImageView imageButton, ImageView imageLed) {
        imageButton.setImageResource(R.drawable.on);
        imageLed.setImageResource(R.drawable.led_on);
        clickSound.start();
    }

    /**
     * Hides Flash.alert, so this no-flash dialog and the Flash failure dialogs are tracked
     * separately.
     */
    AlertDialog alert;

    /**
     * Starts the background loop that drives the torch, once; it blinks while the position is
     * non-zero, and turns the torch off when stopTask ends it
     */
    public void createTask() {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            public void run() {
                                while(running) {
                                    if (switchOn) {
                                        // With a non-zero position, each pass inverts the torch,
                                        // so it blinks. With zero, turnOn keeps it lit and does
                                        // nothing while it is already active.
                                        if (MainActivity.getPos() != 0) {
                                            if (isActive()) {
                                                turnOff();
                                            } else {
                                                turnOn();
                                            }
                                        } else {
                                            turnOn();
                                        }
                                    } else {
                                        turnOff();
                                    }
                                    try {
                                        // The pause is the position plus 25 ms. A position of 100
                                        // toggles every 125 ms, a full on-off blink of 250 ms, and
                                        // zero polls every 25 ms.
                                        Thread.sleep(MainActivity.getPos() + 25);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs once the loop ends, so the camera is released; it does
                                // nothing if the torch is already off.
                                turnOff();
            }
        }).start();
    }

    /**
     * The loop notices this only after its current sleep, then turns the torch off.
     */
    public void stopTask() {
        running = false;
    }
}
