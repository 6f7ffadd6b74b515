/*
 * Builds the screen, passes the switch and LED images to a FlashLight object on each tap, pause
 * and resume, and ends its task on destroy. The SeekBar's progress is copied into a static field,
 * which the loop thread reads through getPos. onCreate seeds that field and wires the bar listener
 * first, then creates FlashLight, wires the tap, and calls turnFirst last.
 */
package com.quaneto.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * The main screen: the switch, the LED and the blink position that the FlashLight loop reads.
 */
public class MainActivity extends Activity {

    /**
     * The SeekBar's progress; read by the loop thread, so it is volatile.
     */
    private static volatile int pos;
    FlashLight flashLight;
    private ImageView imageButton;
    private ImageView imageLed;

    public static int getPos() {
        return pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageButton = findViewById(R.id.switch_button);
        imageLed = findViewById(R.id.led);
        SeekBar seekBar = findViewById(R.id.seek_bar);
        // pos is static and outlives one activity instance, so it is reset from the bar here
        // rather than keeping a value left by an earlier screen.
        pos = seekBar.getProgress();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pos = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        flashLight = new FlashLight(this);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashLight.turnButton(imageButton, imageLed);
            }
        });
        flashLight.turnFirst();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flashLight.turnPauseOff(imageButton, imageLed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flashLight.turnResumeOn(imageButton, imageLed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flashLight.stopTask();
    }
}
