/*
 * Turns accelerometer readings into shake callbacks. After start registers it, each reading is
 * compared with the one before; a jump larger than the threshold, outside the quiet interval,
 * calls the listener on the thread that delivers sensor events. stop unregisters, and the next
 * start forgets the last reading.
 */
package com.solbeno.xincap.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer shake detector. start and stop may be called any number of times.
 */
public class ShakeListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    // Change of acceleration (m/s^2) between two readings that counts as a shake.
    private static final float SHAKE_THRESHOLD = 15f;
    // No second shake is reported within this time (on the monotonic clock, which wall-clock changes do not move).
    private static final long SHAKE_INTERVAL_MS = 1000;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private boolean mStarted;
    private boolean mHasLast;
    private float mLastX, mLastY, mLastZ;
    private long mLastShakeTime;

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    public void start() {
        if (mStarted || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // mStarted holds registerListener's result, so a failed registration or a missing
            // accelerometer lets a later start try again and makes stop do nothing.
            mStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Cleared so the first reading after a restart is stored, not compared with one taken
        // before the stop.
        mHasLast = false;
    }

    public void stop() {
        if (mStarted) {
            mSensorManager.unregisterListener(this);
            mStarted = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (mHasLast) {
            float dx = x - mLastX;
            float dy = y - mLastY;
            float dz = z - mLastZ;
            long now = SystemClock.elapsedRealtime();
            // The length of the change vector is tested, e.g. dx 10, dy 10, dz 5 gives sqrt(225) =
            // 15, which is not above 15 and so is no shake.
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD
                    && now - mLastShakeTime > SHAKE_INTERVAL_MS) {
                // The time is taken only when a shake is reported, so readings inside the interval
                // do not extend it.
                mLastShakeTime = now;
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }
            }
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        mHasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
