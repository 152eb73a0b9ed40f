/*
 * Runs one of two deferred tasks chosen by kind, using three untyped slots whose meaning depends
 * on that kind. Kind 0 focuses an edit field and also opens the soft keyboard when the oriented
 * screen height exceeds the display width. Every other kind starts a new thread that runs a
 * firmware worker built from the owner, data and arg.
 */
package com.ixvivel.game.device;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public final class DeviceTaskRunnable implements Runnable {
  public final Object owner;
  public final Object data;
  public final Object arg;
  /**
   * Selects the branch in run: 0 is the edit-field task and any other value the firmware task, so
   * callers must pass matching slot types or the casts fail.
   */
  public final int kind;

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        DeviceSettingsFragment.DeviceListAdapter.ItemHolder.ConfigItemLongClickHandler holder = (DeviceSettingsFragment.DeviceListAdapter.ItemHolder.ConfigItemLongClickHandler)owner;
        DeviceInfo deviceInfo = (DeviceInfo)data;
        EditText editText = (EditText)arg;
        if (deviceInfo.screenHeightOriented() > deviceInfo.getDisplayWidth()) {
          InputMethodManager inputMethodManager = (InputMethodManager)holder.holder.adapter.fragment.activity.getSystemService("input_method");
          if (inputMethodManager != null) {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 0);
          }
        } else {
          editText.requestFocus();
        }
        break;
      }
      default: {
        DfuStateListener listener = (DfuStateListener)owner;
        selmevo.DownloadState deviceAddress = (selmevo.DownloadState)data;
        File tempZipFile = (File)arg;
        (new Thread(new selmevo.FirmwareWorker(listener, deviceAddress, tempZipFile))).start();
        break;
      }
    }
  }

  public DeviceTaskRunnable(Object owner, Object data, Object arg, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.data = data;
    this.arg = arg;
  }
}
