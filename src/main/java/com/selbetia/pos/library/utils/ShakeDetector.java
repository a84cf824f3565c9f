/*
 * Detects a shake by listening to sensor events and comparing the sum of the three axis values
 * with the sum stored from the last counted jolt. A change greater than 10 counts as a jolt only
 * if it comes within 200 ms of the previous one. Three jolts within 400 ms of the first call the
 * listener once and reset the state, and any slower jolt resets it as well.
 */
package com.selbetia.pos.library.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

    private long shakeStartTime = 0;
    private int shakeCount = 0;
    private long lastShakeTime;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float lastZ = 0.0f;
    private OnShakeListener listener;

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];

        // The stored axes change only on counted jolts, so the first event after a reset is
        // compared with zero.
        float diff = (x + y + z) - lastX - lastY - lastZ;


        if (Math.abs(diff) > 10) {
            long now = System.currentTimeMillis();
            if (shakeStartTime == 0) {
                shakeStartTime = now;
                lastShakeTime = now;
            }
            // The first jolt sets lastShakeTime to now, so its gap is 0 and it counts. Jolts at 0,
            // 150 and 300 ms reach a count of 3 at 300 ms, which is under 400 ms, and so fire
            // onShake; a gap of 200 ms or more starts over.
            if (now - lastShakeTime < 200) {
                lastShakeTime = now;
                shakeCount++;

                lastX = x;
                lastY = y;
                lastZ = z;

                if (shakeCount >= 3 && now - shakeStartTime < 400) {
                    listener.onShake();
                    reset();
                }
            } else {
                reset();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    //Private Helpers
    private void reset() {
        shakeStartTime = 0;
        shakeCount = 0;
        lastShakeTime = 0;
        lastX = 0.0f;
        lastY = 0.0f;
        lastZ = 0.0f;
    }

    //Interface
    public interface OnShakeListener {
        void onShake();
    }
}
