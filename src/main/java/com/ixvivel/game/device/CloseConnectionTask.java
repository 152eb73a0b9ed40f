package com.ixvivel.game.device;

import java.util.TimerTask;

/**
 * Runs when the ADB connect times out and closes whatever the connection thread has opened so far.
 */
public final class CloseConnectionTask extends TimerTask {
  public final AdbManager.AdbActivateThread connection;

  public CloseConnectionTask(final AdbManager.AdbActivateThread connection) {
    this.connection = connection;
  }

  @Override
  public final void run() {
    this.connection.manager.log("ADB connect timeout");
    // In simple activation only the connection's socket is in use, so the shell and connection steps
    // are skipped.
    if(this.connection.manager.useSimpleAdb) {
      try {
        if(this.connection.connection != null) {
          if(this.connection.connection.socket != null) {
            try {
              this.connection.connection.socket.close();
              // The socket is cleared only if close succeeds, but connection is cleared in either
              // case.
              this.connection.connection.socket = null;
            } catch(Exception ignored) { }
          }
          this.connection.connection = null;
        }
      } catch(Exception e) {
        AdbManager.logError(this.connection.manager, "simple adb close exception", e);
      }
      return;
    }

    // Shell and connection are closed in separate try blocks, so a failure closing one still lets
    // the other close.
    try {
      if(this.connection.stream != null) {
        this.connection.stream.close();
        this.connection.stream = null;
      }
    } catch(Exception e) {
      AdbManager.logError(this.connection.manager, "ADB stream close exception", e);
    }

    try {
      if(this.connection.channel != null) {
        this.connection.channel.close();
        this.connection.channel = null;
      }
    } catch(Exception e) {
      AdbManager.logError(this.connection.manager, "ADB connection close exception", e);
    }
  }
}
