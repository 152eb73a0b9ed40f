/*
 * Builds a settings screen in which each control is first loaded from the GameSettings preferences
 * (or a GameSettings getter) into a matching public field, and each control's listener writes
 * every change straight back to those preferences. Some listeners also reach other parts of the
 * app: OverlayManager, a broadcast, GameInputManager, or NotificationService. The simulator shape
 * and size controls share one PackedDimension; it is packed into an int after each edit and drawn
 * as a preview by refreshView. When the activity stops, the collected state is pushed out:
 * DeviceInfo parameters, the mouse style and alpha to the overlay, and a client reboot when
 * no-activation mode is on. MouseAdapter supplies the rows of the pointer-style picker dialog.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PackedDimension;
import com.suke.widget.SwitchButton;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

import app.detect.GameInputManager;
import app.floatview.MouseFloatView;
import app.floatview.OverlayManager;
import app.ui.ViewUtils;

// Settings screen: gathers toggles for keep-alive, kill-stuck, game time, simulator, mouse pointer, DPAD mode, etc.
// Controls reflect saved preferences, write changes immediately, show relevant views only when enabled, and trigger extra side effects when needed.
public class SettingsActivity extends BaseActivity {
    /**
     * Candidate quick-key names. onCreate replaces this array with only the names that got a
     * label, so quickKeys[i] always matches the spinner's label at position i.
     */
    public String[] quickKeys = {
            "EXT1",
            "H",
            "A",
            "B",
            "LT",
            "LB",
            "M",
            "NONE",
    };
    /**
     * Each of these fields holds one saved preference. It is read in onCreate and updated by its
     * control's listener, and updateUsbCastViews and onStop read some of them later.
     */
    public boolean hideLogo;
    public boolean keepAlive;
    public boolean killStuck;
    public boolean fixFireError;
    public boolean showGameTime;
    public boolean privateMode;
    public int touchTolerance;
    public int touchTimeTolerance;
    public int mouseId;
    public int mouseAlpha;
    public boolean dpadMode;
    public boolean withoutActivateMode;
    public boolean usbCastMode;
    public boolean hidMouseMode;
    public boolean showSimulator;
    /**
     * Stored as a float although the seek bar reports ints; a progress of 60 is saved as 60.0f
     * under simulator_alpha.
     */
    public float simulatorAlpha;
    /**
     * One of four preset codes written by the screen-ratio radio group; 1609 is both the default
     * and the 16:9 button's code.
     */
    public int usbCastScreen;

    /**
     * Holds the simulator shape in unit plus the lowBits and highBits bar values and their pixel
     * sizes. It is packed into the single int stored by GameSettings.setSimulatorSize.
     */
    public PackedDimension simulatorSettings;

    /**
     * Wires up every control in one pass. For each option the saved value is read, the listener is
     * attached, and the control is set, and rows that do not apply to the current device are
     * hidden.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupHomeButton();
        setTitle(R.string.device_settings);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Device device = Device.getInstance();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // For each candidate key, joins with '/' the labels given by every config whose name
        // appears in device.filterEntries(2, false). If config X labels A as "Cross" and config Y
        // labels it "A", the result is "Cross/A".
        for (int i = 0; i < quickKeys.length; i ++) {
            StringBuilder label = new StringBuilder();
            for (Device.DeviceConfig config : Device.getInstance().configs) {
                List<Device.DeviceEntry> entries = device.filterEntries(2, false);
                boolean found = false;
                for (Device.DeviceEntry entry : entries) {
                    if (entry.name.equals(config.getName())) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    String currentLabel = DeviceKeys.getKeyLabel(config, quickKeys[i]);
                    // A label is skipped when it is empty, when the key is simulated in that
                    // config, or when it already appears in the joined text; that last check is a
                    // substring test, not a whole-word one.
                    if (currentLabel.isEmpty() || label.toString().contains(currentLabel)
                            || config.isSimulated(quickKeys[i])) {
                        continue;
                    }
                    if (label.length() > 0) {
                        label.append('/');
                    }
                    label.append(currentLabel);
                }
            }
            // Keys that no filtered config can label are left out entirely, so they never reach
            // the spinner.
            if (label.length() > 0) {
                keys.add(quickKeys[i]);
                labels.add(label.toString());
            }
        }
        // The field is reassigned only after the loop, because the loop still indexes the original
        // array.
        quickKeys = new String[keys.size()];
        keys.toArray(quickKeys);

        final GameSettings settings = GameSettings.getInstance();

        final Spinner quickKeySpinner = (Spinner) findViewById(R.id.quickkey_spinner);
        quickKeySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.settings_spinner_item, R.id.text, labels));
        quickKeySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                quickKeySpinner.setSelection(position);
                // The position is valid for quickKeys only because the filtered array and the
                // labels list were built in the same order.
                String key = quickKeys[position];
                settings.preferences.edit().putString("quick_key_name", key).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // If the saved key is not among the filtered keys, no selection is made and the spinner
        // stays on its initial position.
        for (int i = 0; i < quickKeys.length; i ++) {
            if (quickKeys[i].equals(settings.getQuickKeyName(-1))) {
                quickKeySpinner.setSelection(i);
                break;
            }
        }

        keepAlive = settings.preferences.getBoolean("keep_alive", false);
        SwitchButton keepAliveSwitch = (SwitchButton) findViewById(R.id.checkbox_keep_alive);

        keepAliveSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                keepAlive = isChecked;
                settings.preferences.edit().putBoolean("keep_alive", isChecked).apply();
                // The keep-alive change is announced by a broadcast sent through settings.context
                // instead of the activity.
                Intent intent = new Intent("com.ixvivel.game.util.action.KEEP_ALIVE_CHANGED");
                settings.context.sendBroadcast(intent);
            }
        });
        keepAliveSwitch.setChecked(keepAlive);

        killStuck = settings.preferences.getBoolean("kill_stuck", false);
        SwitchButton killStuckSwitch = (SwitchButton) findViewById(R.id.checkbox_kill_stuck);

        killStuckSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                killStuck = isChecked;
                ViewUtils.putBooleanPref(settings.preferences, "kill_stuck", isChecked);
            }
        });
        killStuckSwitch.setChecked(killStuck);
        // The kill-stuck row is shown only if a mouse was connected when the screen opened; the
        // check is not repeated later.
        if (Device.getInstance().mouseConnected) {
            findViewById(R.id.ll_kill_stuck).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_kill_stuck).setVisibility(View.GONE);
        }

        fixFireError = settings.preferences.getBoolean("fix_fire_error", false);
        SwitchButton fixFireErrorSwitch = (SwitchButton) findViewById(R.id.checkbox_fix_fire_error);

        fixFireErrorSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                fixFireError = isChecked;
                ViewUtils.putBooleanPref(settings.preferences, "fix_fire_error", isChecked);
            }
        });
        fixFireErrorSwitch.setChecked(fixFireError);

        hideLogo = settings.preferences.getBoolean("hide_logo", false);
        SwitchButton hideLogoSwitch = (SwitchButton) findViewById(R.id.checkbox_hide_logo);

        hideLogoSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                hideLogo = isChecked;
                // The preference is written before OverlayManager.start() runs, so anything start
                // reads from preferences already sees the new value.
                ViewUtils.putBooleanPref(settings.preferences, "hide_logo", isChecked);
                OverlayManager.getInstance().start();
            }
        });
        hideLogoSwitch.setChecked(hideLogo);

        // This is the only switch here that defaults to true when nothing is saved.
        showGameTime = settings.preferences.getBoolean("show_game_time", true);
        SwitchButton showGameTimeSwitch = (SwitchButton) findViewById(R.id.checkbox_game_time);

        showGameTimeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showGameTime = isChecked;
                settings.preferences.edit().putBoolean("show_game_time", isChecked).apply();
                sendBroadcast(new Intent("com.ixvivel.game.input_client.action.GAME_TIME_CHANGED"));
            }
        });
        showGameTimeSwitch.setChecked(showGameTime);

        privateMode = settings.preferences.getBoolean("private_mode", false);
        SwitchButton privateModeSwitch = (SwitchButton) findViewById(R.id.checkbox_private_mode);

        privateModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                privateMode = isChecked;
                ViewUtils.putBooleanPref(settings.preferences, "private_mode", isChecked);
                // The overlay manager is re-initialised with this activity after the private-mode
                // value is saved.
                OverlayManager.getInstance().init(SettingsActivity.this);
            }
        });
        privateModeSwitch.setChecked(privateMode);

        showSimulator = settings.isShowSimulator();
        SwitchButton showSimulatorSwitch = (SwitchButton) findViewById(R.id.checkbox_show_simulator);

        showSimulatorSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showSimulator = isChecked;
                settings.preferences.edit().putBoolean("show_simulator", isChecked).apply();
                OverlayManager.getInstance().refresh();
            }
        });
        showSimulatorSwitch.setChecked(showSimulator);

        simulatorAlpha = settings.getSimulatorAlpha();
        final BubbleSeekBar simulatorAlphaBar = (BubbleSeekBar) findViewById(R.id.simulator_alpha_seekbar);

        simulatorAlphaBar.setProgress(simulatorAlpha);
        simulatorAlphaBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally() { }

            @Override
            public void onProgressChanged(int progress) {
                simulatorAlpha = progress;
                settings.preferences.edit().putFloat("simulator_alpha", simulatorAlpha).apply();
                OverlayManager.getInstance().refresh();
            }

            @Override
            public void getProgressOnActionUp() { }
        });


        // Only one of these two rows is visible at a time: the single-size row for circles and the
        // width/height row for rectangles.
        final View simulatorSizeLayout = findViewById(R.id.ll_simulator_size);
        final View simulatorWidthHeightLayout = findViewById(R.id.ll_simulator_width_height);

        // Shared by the size bar and the width bar. Both write lowBits, which serves as the
        // diameter of a circle and the width of a rectangle. Each change is packed, saved, and
        // shown in the preview.
        final BubbleSeekBar.OnProgressChangedListener simulatorSizeChanged =
                new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally() {}

            @Override
            public void onProgressChanged(int progress) {
                simulatorSettings.setLowBits(progress);
                int simulatorSize = simulatorSettings.pack();
                settings.setSimulatorSize(simulatorSize);
                SettingsActivity.this.refreshView();
            }

            @Override
            public void getProgressOnActionUp() {}
        };

        // Must be assigned before the first refreshView call below. The listeners defined above
        // read this field only when they fire, so creating them earlier is fine.
        this.simulatorSettings = new PackedDimension(this, settings.getSimulatorSize());
        final BubbleSeekBar simulatorSizeBar = (BubbleSeekBar) findViewById(R.id.simulator_size_seekbar);
        final BubbleSeekBar simulatorWidthBar = (BubbleSeekBar) findViewById(R.id.seekbar_simulator_width);
        final BubbleSeekBar simulatorHeightBar = (BubbleSeekBar) findViewById(R.id.seekbar_simulator_height);
        RadioButton simulatorCircleButton = (RadioButton) findViewById(R.id.simulator_shape_circle);
        RadioButton simulatorRectangleButton = (RadioButton) findViewById(R.id.simulator_shape_rectangle);
        // Shape: 0 = circle, 1 = rectangle
        RadioButton selectedSimulatorShapeButton = simulatorSettings.unit == 0 ?
                simulatorCircleButton : simulatorRectangleButton;
        // The shape button is checked before the group's listener is attached, so restoring the
        // saved shape does not save it again.
        selectedSimulatorShapeButton.setChecked(true);
        RadioGroup simulatorShape = (RadioGroup) findViewById(R.id.simulator_shape);

        simulatorShape.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id leaves unit as it was, and the current value is still packed and
                // saved.
                switch (checkedId) {
                    case R.id.simulator_shape_circle:
                        simulatorSettings.unit = 0;
                        break;
                    case R.id.simulator_shape_rectangle:
                        simulatorSettings.unit = 1;
                        break;
                }
                int simulatorSize = simulatorSettings.pack();
                settings.setSimulatorSize(simulatorSize);
                simulatorSizeLayout.setVisibility(simulatorSettings.unit == 0 ? View.VISIBLE : View.GONE);
                simulatorWidthHeightLayout.setVisibility(simulatorSettings.unit == 1 ? View.VISIBLE : View.GONE);
                // All three bars are reset from the same lowBits and highBits, so a circle of
                // diameter 80 becomes a rectangle 80 wide and keeps its earlier height.
                simulatorSizeBar.setProgress(simulatorSettings.lowBits);
                simulatorWidthBar.setProgress(simulatorSettings.lowBits);
                simulatorHeightBar.setProgress(simulatorSettings.highBits);
                refreshView();
            }
        });
        refreshView();
        // Each bar's progress is set before its listener is attached, so restoring saved values
        // cannot run the save-and-refresh path.
        simulatorSizeBar.setProgress(simulatorSettings.lowBits);
        simulatorSizeBar.setOnProgressChangedListener(simulatorSizeChanged);
        simulatorWidthBar.setProgress(simulatorSettings.lowBits);
        simulatorWidthBar.setOnProgressChangedListener(simulatorSizeChanged);
        simulatorHeightBar.setProgress(simulatorSettings.highBits);
        simulatorHeightBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally() { }

            @Override
            public void onProgressChanged(int progress) {
                simulatorSettings.highBits = progress;
                // Converts the dp progress to pixels for the preview; at density 2.0 a progress of
                // 50 gives 100 px, truncated by the int cast.
                simulatorSettings.highPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress,
                        simulatorSettings.displayMetrics);
                int simulatorSize = simulatorSettings.pack();
                settings.setSimulatorSize(simulatorSize);
                refreshView();
            }

            @Override
            public void getProgressOnActionUp() { }
        });

        // Unit 0 shows the size row and unit 1 shows the width/height row; any other unit value
        // hides both.
        simulatorSizeLayout.setVisibility(simulatorSettings.unit == 0 ? View.VISIBLE : View.GONE);
        simulatorWidthHeightLayout.setVisibility(simulatorSettings.unit == 1 ? View.VISIBLE : View.GONE);

        View simulatorSwitchLayout = findViewById(R.id.ll_checkbox_show_simulator);
        // The simulator switch row starts hidden and is shown only if at least one filtered
        // entry's config reports hasSimulated().
        simulatorSwitchLayout.setVisibility(View.GONE);
        for (Device.DeviceEntry entry : device.filterEntries(2, false)) {
            final Device.DeviceConfig current = device.findConfigByName(entry.name);
            if (current.hasSimulated()) {
                simulatorSwitchLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Touch tolerance defaults to 10 and touch time tolerance to 0 when nothing is saved.
        touchTolerance = settings.preferences.getInt("touch_tolerance", 10);
        final BubbleSeekBar touchToleranceBar = (BubbleSeekBar) findViewById(R.id.touch_tolerance_seekbar);

        touchToleranceBar.setProgress(touchTolerance);
        touchToleranceBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally() { }

            @Override
            public void onProgressChanged(int progress) {
                touchTolerance = progress;
                app.ui2.ViewUtils.putInt(settings.preferences, "touch_tolerance", progress);
            }

            @Override
            public void getProgressOnActionUp() { }
        });

        touchTimeTolerance = settings.preferences.getInt("touch_time_tolerance", 0);
        final BubbleSeekBar touchTimeToleranceBar = (BubbleSeekBar) findViewById(R.id.touch_time_tolerance_seekbar);

        touchTimeToleranceBar.setProgress(touchTimeTolerance);
        touchTimeToleranceBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally() { }

            @Override
            public void onProgressChanged(int progress) {
                touchTimeTolerance = progress;
                app.ui2.ViewUtils.putInt(settings.preferences, "touch_time_tolerance", progress);
            }

            @Override
            public void getProgressOnActionUp() { }
        });

        hidMouseMode = settings.preferences.getBoolean("hid_mouse_mode", false);
        ((RadioButton) findViewById(hidMouseMode ? R.id.mouse_mode_hid : R.id.mouse_mode_app)).setChecked(true);
        // This local RadioGroup has the same name as the boolean field, which is why the listener
        // reaches the field through SettingsActivity.this.
        RadioGroup hidMouseMode = (RadioGroup) findViewById(R.id.mouse_mode);

        hidMouseMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.mouse_mode_app:
                        SettingsActivity.this.hidMouseMode = false;
                        break;
                    case R.id.mouse_mode_hid:
                        SettingsActivity.this.hidMouseMode = true;
                        break;
                }
                ViewUtils.putBooleanPref(settings.preferences, "hid_mouse_mode",
                        SettingsActivity.this.hidMouseMode);
            }
        });
        // The mouse-type row is hidden unconditionally.
        findViewById(R.id.ll_mouse_type).setVisibility(View.GONE);

        mouseId = settings.preferences.getInt("mouse_id", 0);
        mouseAlpha = settings.preferences.getInt("mouse_alpha", 100);

        final ImageView mousePointerView = (ImageView) findViewById(R.id.mouse_pointer);
        mousePointerView.setImageResource(MouseFloatView.findStyle(mouseId).iconIds[0]);
        // mouseAlpha is a 0-100 percentage, so 75 becomes a view alpha of 0.75f.
        mousePointerView.setAlpha(mouseAlpha / 100f);

        TextView selectMousePointerView = (TextView) findViewById(R.id.select_mouse_pointer);
        selectMousePointerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        selectMousePointerView.getPaint().setAntiAlias(true);

        selectMousePointerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MouseAdapter adapter = new MouseAdapter(MouseFloatView.styles);

                // The dialog's checked index is fixed at 0. The tick next to the current style
                // comes from MouseAdapter.getView, which compares each row's id with mouseId.
                AlertDialog dlg = new AlertDialog.Builder(SettingsActivity.this)
                        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The style's id is saved, not the list index, and the preview is
                                // looked up again by that id through findStyle.
                                mouseId = MouseFloatView.styles[which].id;
                                app.ui2.ViewUtils.putInt(settings.preferences, "mouse_id", mouseId);
                                mousePointerView.setImageResource(MouseFloatView.findStyle(mouseId).iconIds[0]);
                                // Alpha is applied again after the image changes so the preview
                                // keeps the chosen transparency.
                                mousePointerView.setAlpha(mouseAlpha / 100f);
                                dialog.dismiss();
                            }
                        }).create();

                dlg.show();
            }
        });

        final BubbleSeekBar mouseAlphaBar = (BubbleSeekBar) findViewById(R.id.mouse_alpha_seekbar);

        mouseAlphaBar.setProgress(mouseAlpha);
        mouseAlphaBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally() { }

            @Override
            public void onProgressChanged(int progress) {
                mouseAlpha = progress;
                app.ui2.ViewUtils.putInt(settings.preferences, "mouse_alpha", progress);
                mousePointerView.setAlpha(mouseAlpha / 100f);
            }

            @Override
            public void getProgressOnActionUp() { }
        });

        // The mouse-mode row is hidden when no mouse was connected at creation.
        if (!Device.getInstance().mouseConnected) {
            findViewById(R.id.ll_mouse_mode).setVisibility(View.GONE);
        }

        dpadMode = settings.preferences.getBoolean("dpad_mode", false);
        SwitchButton dpadModeSwitch = (SwitchButton) findViewById(R.id.checkbox_dpad_mode);

        dpadModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                dpadMode = isChecked;
                ViewUtils.putBooleanPref(settings.preferences, "dpad_mode", isChecked);
            }
        });
        dpadModeSwitch.setChecked(dpadMode);

        withoutActivateMode = settings.isWithoutActivateMode();
        SwitchButton withoutActivateModeSwitch = (SwitchButton) findViewById(R.id.checkbox_without_activate_mode);
        withoutActivateModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                withoutActivateMode = isChecked;
                settings.setWithoutActivateMode(isChecked);
                // The in-app engine's screen capture follows the mode; with no projection yet the
                // user's consent is asked here, and its result starts the capture.
                if (isChecked) {
                    // initialize runs before detector.projection is read on the next line, so the
                    // check sees the state after initialisation.
                    GameInputManager.getInstance().initialize(SettingsActivity.this);
                }
                if (isChecked && GameInputManager.getInstance().detector.projection == null) {
                    startActivityForResult(((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE))
                            .createScreenCaptureIntent(), DeviceSettingsFragment.REQUEST_SCREEN_CAPTURE);
                } else {
                    // This branch covers both turning the mode off (stopMediaProjection) and
                    // turning it on when a projection already exists (startMediaProjection).
                    startService(new Intent(SettingsActivity.this, NotificationService.class)
                            .putExtra(isChecked ? "startMediaProjection" : "stopMediaProjection", true));
                }
                // The USB cast controls depend on withoutActivateMode, so their enabled state is
                // refreshed on every change.
                updateUsbCastViews();
            }
        });
        withoutActivateModeSwitch.setChecked(withoutActivateMode);


        usbCastMode = settings.preferences.getBoolean("usb_cast_mode", false);
        SwitchButton usbCastModeSwitch = (SwitchButton) findViewById(R.id.checkbox_usb_cast_mode);
        usbCastModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                usbCastMode = isChecked;
                settings.preferences.edit().putBoolean("usb_cast_mode", isChecked).apply();
                updateUsbCastViews();
            }
        });
        usbCastModeSwitch.setChecked(usbCastMode);

        // The saved code picks which ratio button is checked; the four cases must match the codes
        // written by the group's listener below.
        usbCastScreen = settings.preferences.getInt("usb_cast_screen", 1609);
        switch (usbCastScreen) {
            case 259:
                ((RadioButton) findViewById(R.id.usb_cast_mode_screen_4_3)).setChecked(true);
                break;
            case 324:
                ((RadioButton) findViewById(R.id.usb_cast_mode_screen_5_4)).setChecked(true);
                break;
            case 1609:
                ((RadioButton) findViewById(R.id.usb_cast_mode_screen_16_9)).setChecked(true);
                break;
            case 1610:
                ((RadioButton) findViewById(R.id.usb_cast_mode_screen_16_10)).setChecked(true);
                break;
            default:
                // Leave the default checked state unchanged for unknown values.
                break;
        }

        // Saves the selected USB Cast screen preset as a packed integer.
        ((RadioGroup) findViewById(R.id.usb_cast_mode_screen)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id leaves usbCastScreen unchanged, and that value is written back
                // anyway.
                switch (checkedId) {
                    case R.id.usb_cast_mode_screen_4_3:
                        usbCastScreen = 259;
                        break;
                    case R.id.usb_cast_mode_screen_5_4:
                        usbCastScreen = 324;
                        break;
                    case R.id.usb_cast_mode_screen_16_9:
                        usbCastScreen = 1609;
                        break;
                    case R.id.usb_cast_mode_screen_16_10:
                        usbCastScreen = 1610;
                        break;
                    default:
                        break;
                }
                app.ui2.ViewUtils.putInt(settings.preferences, "usb_cast_screen", usbCastScreen);
            }
        });

        // Runs once both withoutActivateMode and usbCastMode are loaded, so the initial enabled
        // state reflects both.
        updateUsbCastViews();

        ((ScrollViewExt) findViewById(R.id.scrollView)).setOnScrollChangeListener(new ScrollViewExt.OnScrollListener() {

            @Override
            public void onScrolled() {
                // Every seek bar on the screen is notified on each scroll, so a bar added to the
                // layout must also be added here.
                touchToleranceBar.changeBubPopupVisiblity();
                touchTimeToleranceBar.changeBubPopupVisiblity();
                mouseAlphaBar.changeBubPopupVisiblity();
                simulatorAlphaBar.changeBubPopupVisiblity();
                simulatorSizeBar.changeBubPopupVisiblity();
                simulatorWidthBar.changeBubPopupVisiblity();
                simulatorHeightBar.changeBubPopupVisiblity();
            }
    });
}

    /**
     * Sizes the root_layout preview from simulatorSettings. The width is always lowPx; a circle
     * (unit 0) copies the width into the height, so lowPx 200 gives 200x200, while any other unit
     * uses highPx and the rectangular background.
     */
    private void refreshView() {
        RelativeLayout dpadView = findViewById(R.id.root_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dpadView.getLayoutParams();
        params.width = simulatorSettings.lowPx;
        if (simulatorSettings.unit == 0) {
            params.height = params.width;
            dpadView.setBackgroundResource(R.drawable.simulator_key_bg);
        } else {
            params.height = simulatorSettings.highPx;
            dpadView.setBackgroundResource(R.drawable.simulator_key_rect_bg);
        }
        // Setting the params back is what makes the layout apply the new width and height.
        dpadView.setLayoutParams(params);
    }

    /**
     * The cast switch depends only on withoutActivateMode, while the ratio buttons need both
     * flags. With no-activation on and cast off, the switch is enabled and all four buttons are
     * disabled.
     */
    public final void updateUsbCastViews() {
        // USB cast options are only available in no-activation mode.
        findViewById(R.id.checkbox_usb_cast_mode).setEnabled(withoutActivateMode);
        findViewById(R.id.usb_cast_mode_screen_4_3).setEnabled(withoutActivateMode && usbCastMode);
        findViewById(R.id.usb_cast_mode_screen_5_4).setEnabled(withoutActivateMode && usbCastMode);
        findViewById(R.id.usb_cast_mode_screen_16_9).setEnabled(withoutActivateMode && usbCastMode);
        findViewById(R.id.usb_cast_mode_screen_16_10).setEnabled(withoutActivateMode && usbCastMode);
    }

    /**
     * Only a successful REQUEST_SCREEN_CAPTURE result starts capture. Any other result does
     * nothing here, and the no-activation preference saved by the switch stays as written.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DeviceSettingsFragment.REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            DeviceSettingsFragment.startCapture(this, resultCode, data);
        }
    }

    /**
     * These lifecycle overrides only delegate to BaseActivity; being final, they cannot be
     * overridden further.
     */
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * onStop runs whenever the activity leaves view, not only when it closes. The DeviceInfo
     * parameters and the overlay mouse style and alpha are updated each time from the current
     * fields.
     */
    @Override
    public final void onStop() {
        super.onStop();
        DeviceInfo info = DeviceInfo.getInstance();
        info.setParam();
        OverlayManager manager = OverlayManager.getInstance();
        manager.updateMouse(mouseId, mouseAlpha);

        // Restart the running client when no-activation mode is on.
        if (info.isClientStateRunning() && withoutActivateMode) {
            info.reboot();
        }
    }

    /**
     * Lists the given pointer styles for the picker dialog, one row per style, using the holder
     * pattern.
     */
    public final class MouseAdapter extends BaseAdapter {
        public final LayoutInflater mInflater;
        public final MouseFloatView.MouseStyle[] pointers;

        public MouseAdapter(MouseFloatView.MouseStyle[] pointers) {
            this.pointers = pointers;
            mInflater = LayoutInflater.from(SettingsActivity.this);
        }

        @Override
        public final int getCount() {
            return pointers.length;
        }

        @Override
        public final Object getItem(int position) {
            // Returns null only when position equals the array length; positions 0 to length-1
            // return that style.
            return position != pointers.length ? pointers[position] : null;
        }

        @Override
        public final long getItemId(int position) {
            // The row id is the style's own id, or -1 in the null case. getView compares this id
            // with mouseId to place the selection mark.
            final MouseFloatView.MouseStyle pointer = position != pointers.length ?
                    pointers[position] : null;
            return pointer != null ? pointer.id : -1;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when there is no view to reuse; its ViewHolder is kept in
            // the view's tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mouse_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MouseFloatView.MouseStyle pointer = position != pointers.length ?
                    pointers[position] : null;

            holder.pointerView.setImageResource(pointer.iconIds[0]);
            holder.nameView.setText(pointer.name);

            // INVISIBLE rather than GONE keeps the mark's space, so unselected rows stay aligned
            // with the selected one.
            if (mouseId == getItemId(position)) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the icon, name, and selection-mark views of one row.
         */
        public final class ViewHolder {
            public final ImageView pointerView;
            public final TextView  nameView;
            public final ImageView selectedView;

            public ViewHolder(View root) {
                pointerView = (ImageView) root.findViewById(R.id.mouse_pointer);
                nameView = (TextView) root.findViewById(R.id.mouse_name);
                selectedView = (ImageView) root.findViewById(R.id.mouse_selected);
            }
        }
    }
}
