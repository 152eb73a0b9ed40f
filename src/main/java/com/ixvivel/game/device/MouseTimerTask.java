/*
 * Timer task that on each tick reads the pointer position and passes it to a new
 * DeviceInfo.PositionTask on AsyncTask's serial executor, so the updates run one at a time in
 * order. It acts only when the controller is connected, its mouseConnected flag is false and the
 * Device singleton reports a mouse. The request and the submit sit in a try block that logs
 * failures, because an exception escaping run would stop the java.util.Timer thread.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import java.util.TimerTask;

import app.detect.GameInputManager;
import input.protocol.FloatPair;

/**
 * Timer task that reads the pointer position and hands it to DeviceInfo.PositionTask.
 */
public final class MouseTimerTask extends TimerTask {

    public final DeviceInfo controller;

    public MouseTimerTask(DeviceInfo controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Holding timerLock keeps this tick from overlapping other code that synchronises on the
        // same lock.
        synchronized (controller.timerLock) {
            if (!controller.mouseConnected && controller.isConnected()) {
                if (Device.getInstance().mouseConnected) {
                    try {
                        // USB mode asks the server, and otherwise GameInputManager is
                        // asked. Both get a zero pair.
                        FloatPair position = (FloatPair) (controller.isUsbMode()
                                ? controller.requestPosition(new FloatPair(0.0f, 0.0f))
                                : GameInputManager.getInstance().dispatchCommand(new FloatPair(0.0f, 0.0f)));
                        if (controller.relativeMode) {
                            new DeviceInfo.PositionTask(controller, false, position.offsetX, position.offsetY).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                        } else {
                            new DeviceInfo.PositionTask(controller, true, position.offsetX, position.offsetY).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                        }
                    } catch (Exception e) {
                        AppHelper.logException("mouse exception", e);
                    }
                }
            }
        }
    }
}
