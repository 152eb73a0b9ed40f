package com.ixvivel.game.device;

import java.util.TimerTask;

/**
 * Runs when the ADB connect times out and closes whatever the connection thread has opened so far.
 */
public final class CloseConnectionTask extends TimerTask {
  public final AdbManager.AdbConnectThread connection;

  public CloseConnectionTask(final AdbManager.AdbConnectThread connection) {
    this.connection = connection;
  }

  @Override
  public final void run() {
    this.connection.manager.log("ADB connect timeout");
    // In simple activation only the adbStream socket is in use, so the shell and connection steps
    // are skipped.
    if(this.connection.manager.simpleActivation) {
      try {
        if(this.connection.adbStream != null) {
          if(this.connection.adbStream.socket != null) {
            try {
              this.connection.adbStream.socket.close();
              // The socket is cleared only if close succeeds, but adbStream is cleared in either
              // case.
              this.connection.adbStream.socket = null;
            } catch(Exception ignored) { }
          }
          this.connection.adbStream = null;
        }
      } catch(Exception e) {
        AdbManager.logError(this.connection.manager, "simple adb close exception", e);
      }
      return;
    }

    // Shell and connection are closed in separate try blocks, so a failure closing one still lets
    // the other close.
    try {
      if(this.connection.shell != null) {
        this.connection.shell.close();
        this.connection.shell = null;
      }
    } catch(Exception e) {
      AdbManager.logError(this.connection.manager, "ADB stream close exception", e);
    }

    try {
      if(this.connection.connection != null) {
        this.connection.connection.close();
        this.connection.connection = null;
      }
    } catch(Exception e) {
      AdbManager.logError(this.connection.manager, "ADB connection close exception", e);
    }
  }
}
