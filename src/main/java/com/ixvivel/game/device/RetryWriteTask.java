package com.ixvivel.game.device;

import com.ixvivel.game.util.AppHelper;

import java.util.TimerTask;

public final class RetryWriteTask extends TimerTask {
  public final BleConnection bleConnection;

  public RetryWriteTask(final BleConnection bleConnection) {
    this.bleConnection = bleConnection;
  }

  @Override
  public final void run() {
    AppHelper.logChunked("writeCharacteristic retried");
    // The continue timer is cancelled and cleared before the write runs again, so this one-shot retry
    // leaves no timer behind.
    if(this.bleConnection.continueTimer != null) {
      this.bleConnection.continueTimer.cancel();
      this.bleConnection.continueTimer = null;
    }
    this.bleConnection.continueWrite();
  }
}
