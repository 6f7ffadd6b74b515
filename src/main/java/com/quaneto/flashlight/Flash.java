/*
 * Drives the device's camera flash as a torch through the legacy android.hardware.Camera API, and
 * reports failures with a dialog whose button finishes the owning Activity. turnOn opens the
 * camera through prepare, attaches a preview texture, switches the parameters to torch mode and
 * starts the preview. turnOff sets the flash mode off, stops the preview and releases the camera,
 * so each on/off pair opens and releases the camera once. The active flag, checked inside the
 * synchronized turnOn and turnOff, makes a repeated call in the same state do nothing. Dialogs are
 * posted to the UI thread, so these methods can be called from a worker thread.
 */
package com.quaneto.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

public class Flash {


    private static final String TAG="Flash";
    /**
     * Opened afresh by prepare on each turnOn and released by turnOff, but not set to null there;
     * turnOn clears it before reopening.
     */
    private Camera camera;
    /**
     * Parameters read from the open camera; the flash mode is changed on this object and only
     * takes effect through setParameters.
     */
    private Camera.Parameters params;
    /**
     * True from the start of turnOn until turnOff, even when opening the camera failed.
     */
    private boolean active;
    private Activity context;
    public boolean isActive() {
        return active;
    }

    public Flash(Activity context){
        this.context = context;
    }

    /**
     * Checks the system feature only; it does not open the camera.
     */
    public boolean hasFlash(){
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }



    /**
     * Opens the default camera and reads its parameters. On any exception, a camera that did open
     * is released so it is not held, and the failure dialog is requested.
     */
    public void prepare(){
        try {
            camera = Camera.open();
            params = camera.getParameters();
        }catch (Exception e){
            if (camera!=null) {
                camera.release();
                camera=null;
            }
            cameraNotWorkingDialog();
        }
            // Also covers Camera.open returning null. When the catch has already requested the
            // dialog, the second posted request finds the first dialog showing and does nothing.
            if (camera==null || params==null) {
                cameraNotWorkingDialog();
            }
    }

    private void cameraNotWorkingDialog(){
        // Posted to the UI thread because turnOn may run on a worker thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alert == null || !alert.isShowing()) {
                    Log.d(TAG, "prepare()");
                    alert = new AlertDialog.Builder(context).create();
                    alert.setTitle(R.string.alert_title);
                    alert.setMessage(context.getString(R.string.alert_camera_failure));
                    alert.setButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                            context.finish();
                        }
                    });
                    // Showing a dialog for a finishing Activity is skipped, but the dialog object
                    // is still kept in alert.
                    if (context != null && !context.isFinishing()) {
                        alert.show();
                    }
                }
            }
        });
    }

    public void setPreview() {
        Log.d(TAG, "setPreview()");
        if (camera!=null) {
            try {
                // The preview needs a target even though nothing is displayed; a SurfaceTexture
                // with texture name 0 serves as one. A failure here is only printed, and turnOn
                // carries on.
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void turnOn() {
        if (!active) {
            // Drops the reference to the camera released by the previous turnOff, so prepare opens
            // a new one.
            camera=null;
            // Set before the attempt, so a failed turnOn still leaves active true, and turnOff
            // must run before turnOn will try again.
            active = true;
            prepare();
            setPreview();
            if (params!=null) {
                Log.d(TAG, "turnOn() 1");
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            if (camera!=null && params!=null) {
                try {
                    camera.setParameters(params);
                    // Torch mode is applied through setParameters before the preview starts.
                    camera.startPreview();
                }catch (Exception e){
                    Log.d(TAG, "turnOn() exception: "+e.getMessage());
                    showAlert();
                }
            }else{
                showAlert();
            }
        }

    }

    public synchronized void  turnOff() {
        if (active) {
            // Cleared first, so even a failing turnOff lets the next turnOn run.
            active = false;
            if (params!=null) {
                Log.d(TAG, "turnOff() 1");
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            if (camera!=null && params!=null) {
                try {
                    camera.setParameters(params);
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    // Release comes last, after the preview is stopped and its callback cleared.
                    camera.release();
                }catch (Exception e){
                    Log.d(TAG, "turnOff() exception: "+e.getMessage());
                    camera.release();
                    showAlert();
                }
            }else{
                        showAlert();
                    }
                }
    }

    /**
     * Shared by both dialog methods, so at most one failure dialog shows at a time; FlashLight
     * declares a field of the same name that hides this one.
     */
    AlertDialog alert;
    private void showAlert(){
        if (context!=null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showAlert()");
                    if (alert == null || !alert.isShowing()) {
                        alert = new AlertDialog.Builder(context).create();
                        alert.setTitle(R.string.alert_title);
                        alert.setMessage(context.getString(R.string.alert_flashlight_failed));
                        alert.setButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "showAlert() -onClick()");
                                alert.dismiss();
                                Log.d(TAG, "showAlert() -onClick() ee");
                                context.finish();
                            }
                        });
                        if (context != null && !context.isFinishing()) {
                            alert.show();
                        }
                    }
                }
            });
        }
    }

}
