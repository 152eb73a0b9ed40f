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

    /**
     * The region the motion-driven pointer moves in ("expand vision"): the middle half of the
     * screen as it is turned now.
     */
    public final android.graphics.Rect getCursorBounds() {
        DeviceInfo info = DeviceInfo.getInstance();
        int width = info.getDisplayWidth();
        int height = info.screenHeightOriented();
        return new android.graphics.Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
    }

    /** Where the pointer starts: the middle of its region. */
    public final android.graphics.PointF computeStartPoint() {
        android.graphics.Rect bounds = getCursorBounds();
        return new android.graphics.PointF(bounds.exactCenterX(), bounds.exactCenterY());
    }
}
