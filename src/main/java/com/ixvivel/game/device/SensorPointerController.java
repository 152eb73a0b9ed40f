package com.ixvivel.game.device;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The motion sensors that can move the pointer ("expand vision"): the gyroscope, or the
 * accelerometer plus the magnetic sensor when there is no gyroscope. NotificationService looks them
 * up once; the overlays read which are present.
 */
public final class SensorPointerController {
    private static SensorPointerController instance;

    public SensorManager sensorManager;
    public Sensor gyroscope;
    public Sensor accelerometer;
    public Sensor magnetometer;

    public static synchronized SensorPointerController getInstance() {
        if (instance == null) {
            instance = new SensorPointerController();
        }
        return instance;
    }
}
