package com.ixvivel.game.device;

import com.ixvivel.game.util.LogHelper;

import java.util.TimerTask;

public final class RetryWriteTask extends TimerTask {
  public final BleConnection bleConnection;

  public RetryWriteTask(final BleConnection bleConnection) {
    this.bleConnection = bleConnection;
  }

  @Override
  public final void run() {
    LogHelper.logChunked("writeCharacteristic retried");
    // The retry timer is cancelled and cleared before the write runs again, so this one-shot retry
    // leaves no timer behind.
    if(this.bleConnection.retryTimer != null) {
      this.bleConnection.retryTimer.cancel();
      this.bleConnection.retryTimer = null;
    }
    this.bleConnection.performWrite();
  }
}
