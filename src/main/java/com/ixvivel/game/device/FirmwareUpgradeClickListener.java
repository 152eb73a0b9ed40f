/*
 * Handles a dialog button for three unrelated jobs selected by kind. Kind 0 reads a firmware
 * version typed by the user and maps the selected device's model name and hardware code to a
 * lowercase firmware file name. It then registers a revision under the device's address that
 * points at a download URL for that file, and reloads the device list; an empty entry only
 * produces a warning. Kind 1 forwards the string extra to the config editor's selection handler,
 * and any other kind drops focus from an edit field and hides the keyboard.
 */
package com.ixvivel.game.device;

import app.ui.ToastHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class FirmwareUpgradeClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object target;
  public final Object extra;

  @Override
  public final void onClick(DialogInterface di, int i) {
    switch (kind) {
      case 0: {
        DeviceSettingsFragment.DeviceListAdapter.ItemHolder.ConfigItemLongClickHandler localHolder = (DeviceSettingsFragment.DeviceListAdapter.ItemHolder.ConfigItemLongClickHandler)target;
        EditText upgradeEditText = (EditText)extra;
        Device deviceOne = Device.getInstance();
        String deviceName = deviceOne.getEntryName(localHolder.holder.adapter.fragment.deviceSelector.getSelectedId());
        String deviceAddress = deviceOne.getEntryAddress(localHolder.holder.adapter.fragment.deviceSelector.getSelectedId());
        int deviceTwo = localHolder.holder.adapter.fragment.deviceSelector.getSelectedId();
        Device.DeviceEntry deviceEntry = deviceOne.getEntryById(deviceTwo);
        // Falls back to hardware code 0 when no entry matches the selected id, which picks the
        // second option in each code-dependent case below.
        int hardwareType = deviceEntry != null ? deviceEntry.hwCode : 0;
        // Trimmed, so input of " 1.2 " becomes "1.2"; the URL then ends in ".v1.2.zip" and the
        // revision name is "1.2".
        String versionInputText = upgradeEditText.getText().toString().trim();
        if (versionInputText.isEmpty()) {
          Toast upgradeToast = ToastHelper.makeWarningToast(localHolder.holder.adapter.fragment.activity, localHolder.holder.adapter.fragment.getString(R.string.device_firmware_upgrade_input), true);
          upgradeToast.setGravity(48, 0, 0);
          upgradeToast.show();
        } else {
          String name;
          // maps the model name to the prefix of its firmware file
          switch(deviceName){
            case "Anying GT2":
              name = hardwareType == 2 ? "K80B" : "K5000D";
              break;
            case "RAWM Aeolus":
              name = hardwareType == 1 ? "K600B" : "K600";
              break;
            case "RAWM Aeolus mini":
              name = "K6000";
              break;
            case "RAWM Cooler":
              name = "";
              break;
            case "RAWM Shell Lite":
              name = "K2000B";
              break;
            case "RAWM Shell":
              name = hardwareType == 1 ? "K5000A" : "K2000";
              break;
            case "M20":
              name = "H20";
              break;
            case "RAWM Qwerty":
              name = "K20000";
              break;
            case "RAWM Knife":
              name = "K9000";
              break;
            case "S30":
              name = "G24";
              break;
            case "RAWM Edge":
              name = "K800";
              break;
            case "SA-ML01":
              name = "S100";
              break;
            case "RAWM Claw":
              name = "K1000";
              break;
            // Unmatched names pass through unchanged and are only lowercased, so any spaces in the
            // name stay in the file name.
            default:
              name = deviceName;
              break;
          }
          deviceName = name;
          String firmwareName = deviceName.toLowerCase();
          String url = "https://www.firmware-vendor.example/game/res/firmware/" + firmwareName + ".v" + versionInputText + ".zip";
          Dfu dfu = Dfu.getInstance();
          Context activity = localHolder.holder.adapter.fragment.activity;
          Dfu.RevisionInfo revisionInfo = new Dfu.RevisionInfo();
          revisionInfo.length = 0L;
          revisionInfo.md5 = "";
          revisionInfo.desc = activity.getString(R.string.device_firmware_upgrade_user);
          // Stored in whole seconds by dividing the millisecond clock by 1000.
          revisionInfo.time = System.currentTimeMillis() / 1000L;
          revisionInfo.url = url;
          revisionInfo.devName = firmwareName;
          revisionInfo.name = versionInputText;
          revisionInfo.code = Integer.MAX_VALUE;
          // Keyed by device address, so this replaces any revision already recorded for that
          // device; the reload that follows lets the list show it.
          dfu.revisions.put(deviceAddress, revisionInfo);
          localHolder.holder.adapter.fragment.reloadDevices();
        }

        // Runs after both the empty and the filled input, so the keyboard is dismissed whichever
        // path was taken.
        upgradeEditText.clearFocus();
        ((InputMethodManager)localHolder.holder.adapter.fragment.activity.getSystemService("input_method")).hideSoftInputFromWindow(upgradeEditText.getWindowToken(), 0);
        break;
      }
      case 1:
        ((DeviceSettingsFragment.ConfigEditor)target).handleSelection((String)extra);
        break;
      default: {
        // Every kind other than 0 and 1 expects the activity as target and its edit field as
        // extra.
        Context context = (MouseSettingsActivity)target;
        EditText editText = (EditText)extra;
        editText.clearFocus();
        ((InputMethodManager)context.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        break;
      }
    }
  }

  public FirmwareUpgradeClickListener(Object target, int i, Object extra) {
    this.kind = i;
    this.target = target;
    this.extra = extra;
  }
}
