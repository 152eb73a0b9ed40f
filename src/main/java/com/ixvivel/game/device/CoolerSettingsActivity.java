/*
 * Shows and edits the cooler settings for the device whose id arrives as an intent extra. Each
 * control's change is saved into the shared GameSettings preferences, and most changes are also
 * pushed to hardware through DeviceInfo or the entry's CoolerController. onCreate follows the same
 * pattern for every setting: read the stored value into a field, show it in a widget, then attach
 * a listener that writes the value back and triggers a device update. A status area for CPU
 * temperature, battery temperature and cryogen state is filled by updateStatus. It is refreshed
 * once at creation and again whenever the receiver registered in onCreate gets one of its
 * broadcasts; onDestroy unregisters that receiver.
 */
package com.ixvivel.game.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;
import com.xw.repo.BubbleSeekBar;

import input.protocol.PacketBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class CoolerSettingsActivity extends BaseActivity {
    /**
     * Fan speed mode: 0 selects the auto radio and 1 the fixed radio. It mirrors the
     * "cooler_fan_speed" preference.
     */
    public int fanSpeedMode;
    /**
     * The auto-mode high and mid seek bar values, with defaults 45 and 30. Their listeners only
     * persist them and make no device call.
     */
    public int fanSpeedHigh;
    public int fanSpeedMid;

    /**
     * Fixed fan duty, defaulting to 90 when "cooler_fan_speed_fixed_duty" is absent. It is sent to
     * the device only while fanSpeedMode is non-zero.
     */
    public int fixedFanDuty;
    /**
     * Temperature source for the fan: 0 is the CPU radio and 1 is the battery radio. It defaults
     * to 1.
     */
    public int fanTempMode;
    /**
     * Read from the intent extra, and -1 when the extra is absent. Every controller lookup in this
     * activity uses it.
     */
    public int deviceId;

    /**
     * Light mode values map to radios as 0 off, 1 user, 2 colorful, 3 weapon and 4 apm.
     */
    public int lightMode;
    /**
     * A packed ARGB color. The three user color seek bars each replace one channel of it.
     */
    public int userColor;

    /**
     * Cryogen auto-off settings. The defaults are true for the switch, 30 for idle, 15 for screen
     * off, 25 for the temperature and 1 (battery) for the temperature mode.
     */
    public boolean cryogenAutoOff;
    public int cryogenIdle;
    public int cryogenScreenOff;
    public int cryogenTemp;
    public int cryogenTempMode;


    /**
     * These are assigned near the end of onCreate, before the first updateStatus call and before
     * the receiver is registered, so updateStatus always sees them set.
     */
    public TextView cpuTemp;
    public TextView batteryTemp;
    public TextView cryogenStatus;
    public static final int ZERO_VALUE = 0;
    /**
     * Any of the three registered actions triggers a full refresh. The intent's contents are
     * ignored and fresh values are read from DeviceInfo and Device.
     */
    public final BroadcastReceiver statusReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
                    updateStatus();
                }
            };

    /**
     * Float.MAX_VALUE in DeviceInfo means no reading is available, and "-" is shown instead.
     * Readings are formatted to one decimal in the default locale, so 41.26 becomes "41.3", or
     * "41,3" in a comma-decimal locale. The string resources are passed through Html.fromHtml, so
     * they may carry markup.
     */
    public final void updateStatus() {
        Device.DeviceEntry deviceEntry = Device.getInstance().getEntryById(deviceId);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        if (deviceInfo.cpuTemp != Float.MAX_VALUE) {
            cpuTemp.setText(
                    Html.fromHtml(getString(R.string.cpu_temp, String.format(Locale.getDefault(), "%.1f", deviceInfo.cpuTemp))));
        } else {
            cpuTemp.setText(Html.fromHtml(getString(R.string.cpu_temp, "-")));
        }
        if (deviceInfo.batteryTemp != Float.MAX_VALUE) {
            batteryTemp.setText(Html.fromHtml(getString(R.string.battery_temp, String.format(Locale.getDefault(), "%.1f", deviceInfo.batteryTemp))));
        } else {
            batteryTemp.setText(Html.fromHtml(getString(R.string.battery_temp, "-")));
        }
        // The cryogen line picks the on or off string from this device's entry flag at the moment
        // of the call.
        cryogenStatus.setText(
                Html.fromHtml(getString(R.string.cryogen_status, getString(deviceEntry.cryogen ? R.string.cryogen_status_on : R.string.cryogen_status_off))));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler_settings);
        this.deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        Device.DeviceEntry deviceEntry = Device.getInstance().getEntryById(this.deviceId);
        // The controller and gameSettings are captured once here and reused by the light mode and
        // user color listeners. Those listeners therefore always act on this activity's device.
        Device.CoolerController coolerController = deviceEntry.cooler;
        GameSettings gameSettings = GameSettings.getInstance();
        setupHomeButton();
        setTitle(R.string.cooler_settings);
        setNavigationClickListener((View.OnClickListener) new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SwitchButton switchButton = (SwitchButton) findViewById(R.id.switcher);
        // The master switch saves "cooler_status" and applies to every entry from filterEntries(2,
        // false) that isCooler, not only to this activity's device.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean index) {
                gameSettings.preferences.edit().putBoolean("cooler_status", index).apply();
                for (Device.DeviceEntry deviceEntry : Device.getInstance().filterEntries(2, false)) {
                    if (deviceEntry.isCooler()) {
                        Device.CoolerController coolerController = deviceEntry.cooler;
                        // When the switch is turned on, each cooler receives the following in this
                        // order: a light frame, a mode packet carrying its cryogen flag, its fan
                        // speed, then enableDebug and setParam.
                        if (index) {
                            int id = deviceEntry.id;
                            DeviceInfo info = DeviceInfo.getInstance();
                            GameSettings settings = GameSettings.getInstance();
                            // In user color mode the stored color replaces the controller's current one
                            if (settings.getCoolerLightMode() == 1) {
                                int color = settings.getCoolerUserColor();
                                coolerController.red = Color.red(color);
                                coolerController.green = Color.green(color);
                                coolerController.blue = Color.blue(color);
                            }
                            // The frame uses the controller's current fields, which the block
                            // above may just have replaced with the stored user color.
                            info.writeTouchFrame(id, coolerController.red, coolerController.green, coolerController.blue, coolerController.brightness, coolerController.speed, coolerController.flag);
                            // The boolean cryogen flag becomes 1 or 0 because buildSetMode takes
                            // an int.
                            int cryogen = Device.getInstance().getEntryById(id).cryogen ? 1 : 0;
                            Device.DeviceEntry entry = Device.getInstance().getEntryById(id);
                            // The mode packet is skipped if the entry is not found by id.
                            if (entry != null) {
                                info.writeDevice(entry.id, entry.address, PacketBuilder.buildSetMode(cryogen), false);
                            }
                            info.writeFlag(id, coolerController.fanSpeed, false);
                            info.enableDebug();
                            info.setParam();
                            // The continue ensures that a cooler that was just configured is not
                            // reset by the line below.
                            continue;
                        }
                        // When the switch is turned off, each cooler is reset by its id.
                        Device.CoolerController.resetCooler(deviceEntry.id);
                    }
                }
            }
        });
        switchButton.setChecked(gameSettings.isCoolerStatus());
        switchButton.setVisibility(View.VISIBLE);
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        final View fanSpeedFixed = findViewById(R.id.ll_fan_speed_fixed);
        final View fanSpeedAuto = findViewById(R.id.ll_fan_speed_auto);
        // A stored value other than 0 or 1 leaves neither fan speed radio checked.
        this.fanSpeedMode = gameSettings.getCoolerFanSpeed();
        if (this.fanSpeedMode == 0) {
            ((RadioButton) findViewById(R.id.fan_speed_auto)).setChecked(true);
        } else if (this.fanSpeedMode == 1) {
            ((RadioButton) findViewById(R.id.fan_speed_fixed)).setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.fan_speed)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // If the checked id matches neither case, fanSpeedMode keeps its previous value, and
            // that value is still written back.
            public void onCheckedChanged(RadioGroup param1RadioGroup, int param1Int) {
                switch (param1Int) {
                    case R.id.fan_speed_auto:
                        CoolerSettingsActivity.this.fanSpeedMode = 0;
                        break;
                    case R.id.fan_speed_fixed:
                        CoolerSettingsActivity.this.fanSpeedMode = 1;
                        break;
                }
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_fan_speed", CoolerSettingsActivity.this.fanSpeedMode);
                // In fixed mode the stored duty is sent to this device immediately. It is read
                // back from the preferences with a fallback of 90, not from fixedFanDuty.
                if (CoolerSettingsActivity.this.fanSpeedMode != 0) {
                    Device.CoolerController coolerController = Device.getInstance().getEntryById(CoolerSettingsActivity.this.deviceId).cooler;
                    coolerController.setFanSpeed(CoolerSettingsActivity.this.deviceId, gameSettings.preferences.getInt("cooler_fan_speed_fixed_duty", 90));
                }
                // The fixed and auto rows are shown one at a time, according to the mode.
                fanSpeedFixed.setVisibility((CoolerSettingsActivity.this.fanSpeedMode == 1) ? View.VISIBLE : View.GONE);
                fanSpeedAuto.setVisibility((CoolerSettingsActivity.this.fanSpeedMode == 0) ? View.VISIBLE : View.GONE);
                // setParam is called after both the preference write and the visibility change.
                DeviceInfo.getInstance().setParam();
            }
        });
        fanSpeedFixed.setVisibility((this.fanSpeedMode == 1) ? View.VISIBLE : View.GONE);
        fanSpeedAuto.setVisibility((this.fanSpeedMode == 0) ? View.VISIBLE : View.GONE);
        this.fixedFanDuty = gameSettings.preferences.getInt("cooler_fan_speed_fixed_duty", 90);
        BubbleSeekBar bubbleSeekBar1 = (BubbleSeekBar) findViewById(R.id.seekbar_fan_speed_fixed);
        bubbleSeekBar1.setProgress(this.fixedFanDuty);
        bubbleSeekBar1.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            // This runs on every progress change, so dragging the bar issues one setFanSpeed call
            // per step while the mode is fixed. In auto mode only the preference changes.
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.fixedFanDuty = param1Int;
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_fan_speed_fixed_duty", param1Int);
                if (CoolerSettingsActivity.this.fanSpeedMode != 0) {
                    Device.CoolerController coolerController = Device.getInstance().getEntryById(CoolerSettingsActivity.this.deviceId).cooler;
                    coolerController.setFanSpeed(CoolerSettingsActivity.this.deviceId, gameSettings.preferences.getInt("cooler_fan_speed_fixed_duty", 90));
                }
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        // The fan temperature source defaults to battery (1).
        this.fanTempMode = gameSettings.preferences.getInt("cooler_fan_temp_mode", 1);
        if (this.fanTempMode == 0) {
            ((RadioButton) findViewById(R.id.fan_temp_mode_cpu)).setChecked(true);
        } else if (this.fanTempMode == 1) {
            ((RadioButton) findViewById(R.id.fan_temp_mode_battery)).setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.fan_temp_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup param1RadioGroup, int param1Int) {
                switch (param1Int) {
                    case R.id.fan_temp_mode_battery:
                        CoolerSettingsActivity.this.fanTempMode = 1;
                        break;
                    case R.id.fan_temp_mode_cpu:
                        CoolerSettingsActivity.this.fanTempMode = 0;
                        break;
                }
                gameSettings.preferences.edit().putInt("cooler_fan_temp_mode", CoolerSettingsActivity.this.fanTempMode).apply();
                // setParam runs after the preference write, so it can pick up the new temperature
                // mode.
                DeviceInfo.getInstance().setParam();
            }
        });
        // Hiding the CPU option does not change a stored mode of 0. The CPU radio may then stay
        // checked while hidden.
        if (deviceInfo.cpuTempSupported) {
            findViewById(R.id.fan_temp_mode_cpu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fan_temp_mode_cpu).setVisibility(View.GONE);
        }
        // High and mid are only persisted here. Nothing in this activity sends them to the device.
        this.fanSpeedHigh = gameSettings.preferences.getInt("cooler_fan_speed_auto_high_value", 45);
        BubbleSeekBar bubbleSeekBar2 = (BubbleSeekBar) findViewById(R.id.seekbar_fan_speed_high);
        bubbleSeekBar2.setProgress(this.fanSpeedHigh);
        bubbleSeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.fanSpeedHigh = param1Int;
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_fan_speed_auto_high_value", param1Int);
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        this.fanSpeedMid = gameSettings.preferences.getInt("cooler_fan_speed_auto_mid_value", 30);
        BubbleSeekBar bubbleSeekBar3 = (BubbleSeekBar) findViewById(R.id.seekbar_fan_speed_mid);
        bubbleSeekBar3.setProgress(this.fanSpeedMid);
        bubbleSeekBar3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.fanSpeedMid = param1Int;
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_fan_speed_auto_mid_value", param1Int);
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        this.cryogenAutoOff = gameSettings.preferences.getBoolean("cooler_cryogen_auto_off", true);
        SwitchButton switchButton1 = (SwitchButton) findViewById(R.id.checkbox_cryogen_auto_off);
        switchButton1.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(SwitchButton view, boolean param1Boolean) {
                // The auto-off switch saves its value, shows or hides the ll_cryogen_auto row,
                // then calls setParam.
                CoolerSettingsActivity.this.cryogenAutoOff = param1Boolean;
                app.ui.ViewUtils.putBooleanPref(gameSettings.preferences, "cooler_cryogen_auto_off", param1Boolean);
                boolean bool = CoolerSettingsActivity.this.cryogenAutoOff;
                (CoolerSettingsActivity.this.findViewById(R.id.ll_cryogen_auto)).setVisibility(bool ? View.VISIBLE : View.GONE);
                DeviceInfo.getInstance().setParam();
            }
        });
        switchButton1.setChecked(this.cryogenAutoOff);
        // The row's visibility is set explicitly here instead of relying on the listener firing
        // from setChecked.
        if (this.cryogenAutoOff) {
            findViewById(R.id.ll_cryogen_auto).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_cryogen_auto).setVisibility(View.GONE);
        }
        this.cryogenScreenOff = gameSettings.preferences.getInt("cooler_cryogen_screen_off", 15);
        BubbleSeekBar bubbleSeekBar4 = (BubbleSeekBar) findViewById(R.id.seekbar_cryogen_screen_off);
        bubbleSeekBar4.setProgress(this.cryogenScreenOff);
        bubbleSeekBar4.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            // Screen-off, idle and temperature changes call setCryogenAutoOff instead of setParam.
            // Each progress step saves the value and makes that call.
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.cryogenScreenOff = param1Int;
                gameSettings.preferences.edit().putInt("cooler_cryogen_screen_off", param1Int).apply();
                DeviceInfo.getInstance().setCryogenAutoOff();
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        this.cryogenIdle = gameSettings.preferences.getInt("cooler_cryogen_idle", 30);
        BubbleSeekBar bubbleSeekBar5 = (BubbleSeekBar) findViewById(R.id.seekbar_cryogen_idle);
        bubbleSeekBar5.setProgress(this.cryogenIdle);
        bubbleSeekBar5.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.cryogenIdle = param1Int;
                gameSettings.preferences.edit().putInt("cooler_cryogen_idle", param1Int).apply();
                DeviceInfo.getInstance().setCryogenAutoOff();
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        // The idle row appears only in USB mode. Its stored value is still loaded into the bar
        // either way.
        if (deviceInfo.isUsbMode()) {
            findViewById(R.id.ll_cryogen_idle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_cryogen_idle).setVisibility(View.GONE);
        }
        this.cryogenTemp = gameSettings.preferences.getInt("cooler_cryogen_temp", 25);
        BubbleSeekBar bubbleSeekBar6 = (BubbleSeekBar) findViewById(R.id.seekbar_cryogen_temp);
        bubbleSeekBar6.setProgress(this.cryogenTemp);
        bubbleSeekBar6.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.cryogenTemp = param1Int;
                gameSettings.preferences.edit().putInt("cooler_cryogen_temp", param1Int).apply();
                DeviceInfo.getInstance().setCryogenAutoOff();
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        // The cryogen temperature source is stored separately from the fan's, with the same 0 for
        // CPU and 1 for battery.
        this.cryogenTempMode = gameSettings.preferences.getInt("cooler_cryogen_temp_mode", 1);
        if (this.cryogenTempMode == 0) {
            ((RadioButton) findViewById(R.id.cryogen_temp_mode_cpu)).setChecked(true);
        } else if (this.cryogenTempMode == 1) {
            ((RadioButton) findViewById(R.id.cryogen_temp_mode_battery)).setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.cryogen_temp_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup param1RadioGroup, int param1Int) {
                switch (param1Int) {
                    case R.id.cryogen_temp_mode_battery:
                        CoolerSettingsActivity.this.cryogenTempMode = 1;
                        break;
                    case R.id.cryogen_temp_mode_cpu:
                        CoolerSettingsActivity.this.cryogenTempMode = 0;
                        break;
                }
                gameSettings.preferences.edit().putInt("cooler_cryogen_temp_mode", CoolerSettingsActivity.this.cryogenTempMode).apply();
                // The cryogen temperature mode triggers setParam, not setCryogenAutoOff like the
                // other cryogen controls.
                DeviceInfo.getInstance().setParam();
            }
        });
        if (deviceInfo.cpuTempSupported) {
            findViewById(R.id.cryogen_temp_mode_cpu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cryogen_temp_mode_cpu).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.cryogen_auto_desc)).setText(deviceInfo.isUsbMode() ? R.string.cooler_cryogen_settings_auto_off_des : R.string.cooler_cryogen_settings_auto_off_des_without_activate);
        this.lightMode = gameSettings.getCoolerLightMode();
        // A stored light mode outside 0 to 4 leaves no light radio checked.
        if (this.lightMode == 0) {
            ((RadioButton) findViewById(R.id.light_mode_off)).setChecked(true);
        } else if (this.lightMode == 1) {
            ((RadioButton) findViewById(R.id.light_mode_user)).setChecked(true);
        } else if (this.lightMode == 2) {
            ((RadioButton) findViewById(R.id.light_mode_colorful)).setChecked(true);
        } else if (this.lightMode == 3) {
            ((RadioButton) findViewById(R.id.light_mode_weapon)).setChecked(true);
        } else if (this.lightMode == 4) {
            ((RadioButton) findViewById(R.id.light_mode_apm)).setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.light_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup param1RadioGroup, int param1Int) {
                int i;
                switch (param1Int) {
                    case R.id.light_mode_apm:
                        CoolerSettingsActivity.this.lightMode = 4;
                        break;
                    case R.id.light_mode_colorful:
                        CoolerSettingsActivity.this.lightMode = 2;
                        break;
                    case R.id.light_mode_off:
                        CoolerSettingsActivity.this.lightMode = 0;
                        break;
                    case R.id.light_mode_user:
                        CoolerSettingsActivity.this.lightMode = 1;
                        break;
                    case R.id.light_mode_weapon:
                        CoolerSettingsActivity.this.lightMode = 3;
                        break;
                }
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_light_mode", CoolerSettingsActivity.this.lightMode);
                // Mode 0 writes a frame with zero red, green and blue and a last argument of 0,
                // keeping the current brightness and speed.
                if (CoolerSettingsActivity.this.lightMode == 0) {
                    coolerController.writeFrame(deviceId, 0, 0, 0, coolerController.brightness, coolerController.speed, 0);
                } else {
                    // For modes other than 0, an all-zero controller color is first replaced with
                    // DEFAULT_COLOR. This ensures that the writeFrame and setUserColor calls below
                    // do not start from an all-zero color.
                    if (coolerController.red == 0 && coolerController.green == 0 && coolerController.blue == 0) {
                        coolerController.setRgb(deviceId, Color.red(Device.CoolerController.DEFAULT_COLOR), Color.green(Device.CoolerController.DEFAULT_COLOR), Color.blue(Device.CoolerController.DEFAULT_COLOR));
                    }
                    // Mode 2 writes the current color with a last argument of 1, and mode 1
                    // applies the user color. Modes 3 and 4 only persist the choice here, after
                    // any default color step.
                    if (CoolerSettingsActivity.this.lightMode == 2) {
                        coolerController.writeFrame(deviceId, coolerController.red, coolerController.green, coolerController.blue, coolerController.brightness, coolerController.speed, 1);
                    } else if (CoolerSettingsActivity.this.lightMode == 1) {
                        coolerController.setUserColor(deviceId);
                    }
                }
                View view = CoolerSettingsActivity.this.findViewById(R.id.ll_light_mode_user_color);
                if (CoolerSettingsActivity.this.lightMode == 1) {
                    i = View.VISIBLE;
                } else {
                    // 8 is the value of View.GONE, so the user color row is visible only in mode
                    // 1.
                    i = 8;
                }
                view.setVisibility(i);
                // The light listener ends with enableDebug rather than setParam.
                DeviceInfo.getInstance().enableDebug();
            }
        });
        findViewById(R.id.ll_light_mode_user_color).setVisibility((this.lightMode == 1) ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) findViewById(R.id.light_mode_desc);
        // The apm radio is offered only in USB mode. As with the CPU radios, hiding it does not
        // change a stored mode of 4.
        if (deviceInfo.isUsbMode()) {
            textView.setText(R.string.cooler_light_settings_desc);
            findViewById(R.id.light_mode_apm).setVisibility(View.VISIBLE);
        } else {
            textView.setText(R.string.cooler_light_settings_desc_without_activate);
            findViewById(R.id.light_mode_apm).setVisibility(View.GONE);
        }
        this.userColor = gameSettings.getCoolerUserColor();
        BubbleSeekBar bubbleSeekBar7 = (BubbleSeekBar) findViewById(R.id.seekbar_light_mode_user_color_red);
        bubbleSeekBar7.setProgress(Color.red(this.userColor));
        bubbleSeekBar7.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            // Only the red channel is replaced; Color.rgb also forces alpha to 255. For example,
            // with userColor 0xFF102030 and red set to 200, the result is 0xFFC82030. setUserColor
            // is called whatever the current light mode is.
            public void onProgressChanged(int param1Int) {
                CoolerSettingsActivity.this.userColor = Color.rgb(param1Int, Color.green(CoolerSettingsActivity.this.userColor), Color.blue(CoolerSettingsActivity.this.userColor));
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_user_color", CoolerSettingsActivity.this.userColor);
                coolerController.setUserColor(deviceId);
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        BubbleSeekBar bubbleSeekBar8 = (BubbleSeekBar) findViewById(R.id.seekbar_light_mode_user_color_green);
        bubbleSeekBar8.setProgress(Color.green(this.userColor));
        bubbleSeekBar8.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            public void onProgressChanged(int param1Int) {
                // Same as the red bar, but for green: red and blue are kept from the current
                // userColor.
                CoolerSettingsActivity.this.userColor = Color.rgb(Color.red(CoolerSettingsActivity.this.userColor), param1Int, Color.blue(CoolerSettingsActivity.this.userColor));
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_user_color", CoolerSettingsActivity.this.userColor);
                coolerController.setUserColor(deviceId);
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        BubbleSeekBar bubbleSeekBar9 = (BubbleSeekBar) findViewById(R.id.seekbar_light_mode_user_color_blue);
        bubbleSeekBar9.setProgress(Color.blue(this.userColor));
        bubbleSeekBar9.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            public void onProgressChanged(int param1Int) {
                // Same as the red bar, but for blue, and it is likewise persisted and pushed on
                // every progress step.
                CoolerSettingsActivity.this.userColor = Color.rgb(Color.red(CoolerSettingsActivity.this.userColor), Color.green(CoolerSettingsActivity.this.userColor), param1Int);
                app.ui2.ViewUtils.putInt(gameSettings.preferences, "cooler_user_color", CoolerSettingsActivity.this.userColor);
                coolerController.setUserColor(deviceId);
            }

            public void getProgressOnActionUp() {
            }

            public void getProgressOnFinally() {
            }
        });
        ((ScrollViewExt) findViewById(R.id.scrollView)).setOnScrollChangeListener(new ScrollViewExt.OnScrollListener() {
            // Every scroll event notifies all nine seek bars, including those in hidden rows.
            public void onScrolled() {
                bubbleSeekBar1.changeBubPopupVisiblity();
                bubbleSeekBar3.changeBubPopupVisiblity();
                bubbleSeekBar2.changeBubPopupVisiblity();
                bubbleSeekBar4.changeBubPopupVisiblity();
                bubbleSeekBar5.changeBubPopupVisiblity();
                bubbleSeekBar6.changeBubPopupVisiblity();
                bubbleSeekBar7.changeBubPopupVisiblity();
                bubbleSeekBar8.changeBubPopupVisiblity();
                bubbleSeekBar9.changeBubPopupVisiblity();
            }
        });
        // The test screen receives the same device id under the same extra key this activity
        // reads.
        findViewById(R.id.cooler_test).setOnClickListener(new View.OnClickListener() {
            public void onClick(View param1View) {
                Intent intent = new Intent((Context) CoolerSettingsActivity.this, CoolerTestActivity.class);
                intent.putExtra("com.ixvivel.game.util.device.extra.DEV_ID", CoolerSettingsActivity.this.deviceId);
                CoolerSettingsActivity.this.startActivity(intent);
            }
        });
        // The test row is only ever made visible here. Outside default mode it keeps whatever
        // visibility the layout gives it.
        if (AppHelper.isDefaultMode()) {
            findViewById(R.id.ll_cooler_test).setVisibility(View.VISIBLE);
        }
        this.cpuTemp = (TextView) findViewById(R.id.cpu_temp);
        this.batteryTemp = (TextView) findViewById(R.id.battery_temp);
        this.cryogenStatus = (TextView) findViewById(R.id.cryogen_status);
        // The CPU reading is hidden when unsupported, even though updateStatus still sets its
        // text.
        if (!DeviceInfo.getInstance().cpuTempSupported) {
            this.cpuTemp.setVisibility(View.GONE);
        }
        // The first call fills the status area before any broadcast arrives.
        updateStatus();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
        // BATTERY_CHANGED is a sticky broadcast, so registering for it usually delivers the
        // current battery intent right away. That delivery causes one more updateStatus call.
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
        registerReceiver(this.statusReceiver, intentFilter);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. The receiver stays active through pause
        // and stop until the activity is destroyed.
        unregisterReceiver(this.statusReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
