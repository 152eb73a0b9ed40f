package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;

import app.ble.connect.BleClient;
import dfu.DfuListener;
import selmevo.BleSession;
import update.UpdateResult;

/**
 * Follows a type-2 (SelmeVo) upgrade started by UpgradeRunnable: the link events, then the
 * transfer results, which go to Dfu as progress and as the end of the upgrade.
 */
public final class DfuStateListener implements DfuListener {
    public final UpgradeRunnable captured;
    public final BleSession session;
    public boolean finished = false;

    public DfuStateListener(UpgradeRunnable captured, BleSession session) {
        this.captured = captured;
        this.session = session;
    }

    /** A transfer step, on the Dfu handler's thread. */
    public void onResult(UpdateResult result) {
        if (finished) {
            return;
        }
        if (!result.finished) {
            captured.outer.updateProgress(result.progress);
            return;
        }
        finished = true;
        session.client.disconnect(session.address);
        if (result.success) {
            captured.outer.updateProgress(100);
        } else {
            captured.outer.onUpgradeFinished(false);
        }
    }

    public void fail() {
        if (!finished) {
            finished = true;
            BleClient client = session.client;
            client.disconnect(session.address);
            captured.outer.onUpgradeFinished(false);
        }
    }

    @Override
    public void OnConnecting(String uuid) {
    }

    @Override
    public void OnConnectSuccess() {
    }

    @Override
    public void OnInvalidDevice() {
        captured.outer.handler.post(this::fail);
    }

    @Override
    public void OnDisconnect(String uuid, BluetoothDevice device, int code) {
        captured.outer.handler.post(this::fail);
    }

    @Override
    public void OnTimeout(String uuid) {
        captured.outer.handler.post(this::fail);
    }
}
