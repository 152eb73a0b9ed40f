/*
 * Floating panel that edits two wheel settings held in state.deviceState: a stop key
 * (wheelStopKey) and a sensitivity (wheelSensitivity, kept between 1 and maxValue). The
 * constructor inflates the layout and wires every control, and edits are written straight into
 * state.deviceState as they happen. The stop key comes from a grid of key buttons or, in simple
 * mapping mode, from a key pressed on the input device; that press arrives as a HANDLE_ACTION
 * broadcast, the receiver holds it in pendingName, and the inner OK passes it to setStopKey. The
 * receiver is registered in onAttachedToWindow only in simple mapping mode and unregistered in
 * onDetachedFromWindow. OK sends a result broadcast and removes the view through OverlayManager,
 * while cancel removes it and sets state.deviceState to null.
 */
package app.floatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import app.ui2.ViewUtils;

import java.util.List;

public final class WheelPropertyView extends RelativeLayout {
    public final TextView addStopKey;
    public final Context context;
    /**
     * Text color of stopKeyValue as inflated, captured before any key color is applied and passed
     * to DeviceKeys.getColor as its fallback.
     */
    public final int defaultColor;
    /**
     * Set only in simple mapping mode and null otherwise; every use is guarded by that mode or by
     * the receiver, which is registered only in that mode.
     */
    public TextView hintText;
    public final RelativeLayout keyGrid;
    public TextView keyText;
    /**
     * Time in ms of a lone M1 press still waiting for its second press, or 0 when none is waiting.
     */
    public long lastClickTime;
    /**
     * Width and height come from the layout params of joystick_window_layout, not from
     * measurement, and are returned by getViewWidth and getViewHeight.
     */
    public final int layoutHeight;
    public final int layoutWidth;
    /**
     * Upper end of the sensitivity range: 50 dp converted to pixels, so it depends on screen
     * density; at density 3 it is 150.
     */
    public final int maxValue;
    /**
     * Key name captured from the device in simple mapping mode. It is applied only when the inner
     * OK is pressed, and it is null after a refused key.
     */
    public String pendingName;
    public final BroadcastReceiver receiver;
    /**
     * Keeps attach and detach from registering or unregistering the receiver twice.
     */
    public boolean receiverRegistered;
    public final SeekBar seekBar;
    public final DeviceState state;
    /**
     * Not final because simple mapping mode replaces it with rl_stopkey_grid2, so every show and
     * hide reaches whichever grid is in use.
     */
    public RelativeLayout stopKeyGrid;
    public final ImageView stopKeyIcon;
    public final TextView stopKeyValue;
    public final TextView valueText;

    public WheelPropertyView(Context ctx) {
        super(ctx);
        this.receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only HANDLE_ACTION broadcasts with an ACTION_NAME extra of 23 count, and only
                // while the key grid is visible (0 is View.VISIBLE), so presses made while no key
                // is being picked are dropped.
                if (action != null && action.equals("com.ixvivel.input.api.action.HANDLE_ACTION") && WheelPropertyView.this.stopKeyGrid.getVisibility() == 0 && 23 == intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0)) {
                    int dev = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                    // Presses from any device other than the one whose config is being edited are
                    // ignored.
                    if (dev == DeviceState.getInstance().deviceIndex) {
                        Device instance = Device.getInstance();
                        // The device's config is found by its entry name and then turns the raw
                        // ACTION_DATA code into a display label and a key name.
                        Device.DeviceConfig config = instance.findConfigByName(instance.getEntryName(dev));
                        int code = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                        String keyLabel = config.getLabel(code);
                        String keyName = config.getName(code);
                        // A code with no label is ignored and leaves pendingName and both texts as
                        // they were.
                        if (keyLabel != null) {
                            // M1 is only accepted when pressed twice within 200 ms
                            if ("M1".equals(keyName)) {
                                // The first M1 press, or one more than 200 ms after the last, only
                                // stamps the time and returns. For example, presses at t=1000 and
                                // t=1150 differ by 150 ms, which is not above 200, so the second
                                // press falls through and M1 is taken.
                                if (WheelPropertyView.this.lastClickTime == 0 || System.currentTimeMillis() - WheelPropertyView.this.lastClickTime > 200) {
                                    WheelPropertyView.this.lastClickTime = System.currentTimeMillis();
                                    return;
                                }
                            } else {
                                // Any other key clears the stamp, so an earlier M1 cannot pair
                                // with a later M1 across another key.
                                WheelPropertyView.this.lastClickTime = 0;
                            }
                            // Navigation keys are refused with a hint, and pendingName is cleared
                            // so the inner OK then just closes the grid.
                            if (DeviceKeys.isNavigate(WheelPropertyView.this.state.configIndex, keyName)) {
                                WheelPropertyView.this.pendingName = null;
                                WheelPropertyView.this.keyText.setText("");
                                WheelPropertyView.this.hintText.setText(R.string.navigatekey_disable);
                            } else if ("WHEEL".equals(keyName) || "WHEELUP".equals(keyName) || "WHEELDOWN".equals(keyName)) {
                                WheelPropertyView.this.pendingName = null;
                                WheelPropertyView.this.keyText.setText("");
                                WheelPropertyView.this.hintText.setText(R.string.wheel_disable);
                            } else {
                                // An accepted key is only held as pending and shown; it is not
                                // stored until the inner OK runs setStopKey.
                                WheelPropertyView.this.pendingName = keyName;
                                WheelPropertyView.this.keyText.setText(keyLabel);
                                WheelPropertyView.this.hintText.setText("");
                            }
                        }
                    }
                }
            }
        };
        // These plain fields are assigned after the anonymous receiver is built; the receiver
        // reads them only once it is registered in onAttachedToWindow, which comes after
        // construction.
        this.pendingName = null;
        this.lastClickTime = 0;
        this.context = ctx;
        this.state = DeviceState.getInstance();
        LayoutInflater.from(this.context).inflate(R.layout.floatview_property_tool_wheel, this);
        // Dimension conversion from 50 dp to pixels, truncated to int.
        this.maxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics());
        View jpv = findViewById(R.id.joystick_window_layout);
        this.layoutWidth = jpv.getLayoutParams().width;
        this.layoutHeight = jpv.getLayoutParams().height;
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Removes the panel only if OverlayManager still holds it, then clears the
                // reference so the view is not removed twice.
                OverlayManager instance = OverlayManager.getInstance();
                WheelPropertyView view2 = instance.wheelView;
                if (view2 != null) {
                    instance.removeView(view2);
                    instance.wheelView = null;
                }
                // Unlike OK, cancel sends no broadcast and sets state.deviceState to null, which
                // the next panel's constructor dereferences.
                WheelPropertyView.this.state.deviceState = null;
            }
        });
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The broadcast carries no extras because all edits already sit in
                // state.deviceState; it is sent before the view is removed.
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyWheel.result");
                WheelPropertyView.this.context.sendBroadcast(intent);
                OverlayManager instance = OverlayManager.getInstance();
                WheelPropertyView view2 = instance.wheelView;
                if (view2 != null) {
                    instance.removeView(view2);
                    instance.wheelView = null;
                }
            }
        });
        this.stopKeyGrid = findViewById(R.id.rl_stopkey_grid);
        this.keyGrid = findViewById(R.id.rl_keymouse_key_grid);
        // In simple mapping mode the key comes from the device through the receiver, so the
        // alternate grid, with its own title, key text, hint and OK/cancel buttons, takes over
        // stopKeyGrid and the button grid below is never built.
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            RelativeLayout keyMouse = findViewById(R.id.rl_stopkey_grid2);
            this.stopKeyGrid = keyMouse;
            this.keyText = keyMouse.findViewById(R.id.tv_key);
            this.hintText = keyMouse.findViewById(R.id.tv_hint);
            ((TextView) keyMouse.findViewById(R.id.tv_title)).setText(R.string.property_setting_wheel_zoom_key_edit);
            keyMouse.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    WheelPropertyView.this.stopKeyGrid.setVisibility(View.GONE);
                }
            });
            keyMouse.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // OK with nothing pending just closes the grid; otherwise setStopKey checks
                    // the key and stores it.
                    if (TextUtils.isEmpty(WheelPropertyView.this.pendingName)) {
                        WheelPropertyView.this.stopKeyGrid.setVisibility(View.GONE);
                    } else {
                        WheelPropertyView.this.setStopKey(WheelPropertyView.this.pendingName);
                    }
                }
            });
        } else {
            int iw = ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
            int ih = ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
            WindowManager wm = (WindowManager) ctx.getSystemService("window");
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            // Columns per row, from the real display size: 8 in portrait and 12 in landscape.
            int wgrid = dm.widthPixels < dm.heightPixels ? 8 : 12;
            List<String> keyNames = DeviceState.getInstance().getDeviceConfig().getKeyNames();
            int disabledKeyColor = ctx.getResources().getColor(R.color.color_gray_80);
            // Spacing between cells is half the difference between the pressed and normal icon
            // widths.
            int gap = (ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - ctx.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;
            for (int i = 0; i < keyNames.size(); i++) {
                final String keyName = keyNames.get(i);
                // JOYSTICK gets no button, but its index still advances, so its cell stays empty.
                if (!"JOYSTICK".equals(keyName)) {
                    TextView btnView = new TextView(this.context);
                    btnView.setLayoutParams(new RelativeLayout.LayoutParams(iw, ih));
                    btnView.setText(DeviceKeys.getKeyLabel(null, keyName));
                    // The raw key name is kept as the button's hint, next to its display label.
                    btnView.setHint(keyNames.get(i));
                    // Navigation, mouse and wheel keys are drawn grey and disabled, so they cannot
                    // be chosen as the wheel stop key from the grid.
                    if (DeviceKeys.isNavigate(this.state.configIndex, keyName) || "MOUSE".equals(keyName) || "WHEEL".equals(keyName) || "WHEELUP".equals(keyName) || "WHEELDOWN".equals(keyName)) {
                        btnView.setEnabled(false);
                        btnView.setTextColor(disabledKeyColor);
                    } else {
                        btnView.setEnabled(true);
                        btnView.setTextColor(-16711681);
                    }
                    btnView.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    btnView.setGravity(17);
                    btnView.setTypeface(null, Typeface.BOLD);
                    // Each button captures its own keyName and sends it straight to setStopKey,
                    // with no pending step.
                    btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            WheelPropertyView.this.setStopKey(keyName);
                        }
                    });
                    this.keyGrid.addView(btnView);
                    // Cell position is row i / wgrid and column i % wgrid. For example, with wgrid
                    // 8, i = 10 sits at row 1, column 2, so x = 2·(iw+gap) and y = 1·(ih+gap).
                    int j = i / wgrid;
                    btnView.setX((float) ((iw + gap) * (i % wgrid)));
                    btnView.setY((float) ((ih + gap) * j));
                }
            }
        }
        ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes whichever grid stopKeyGrid points at, the key grid or the simple mapping
                // grid.
                WheelPropertyView.this.stopKeyGrid.setVisibility(View.GONE);
            }
        });
        this.stopKeyValue = (TextView) findViewById(R.id.value_stop_key);
        this.defaultColor = this.stopKeyValue.getCurrentTextColor();
        this.stopKeyIcon = (ImageView) findViewById(R.id.value_stop_key_icon);
        this.addStopKey = (TextView) findViewById(R.id.add_stop_key);
        // The button text selects the action. "add" opens the key grid; "delete" hides the shown
        // key and clears deviceState.wheelStopKey.
        this.addStopKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String value = WheelPropertyView.this.addStopKey.getText().toString();
                if (app.ui2.ViewUtils.equalsResourceString(WheelPropertyView.this.context, R.string.property_setting_macro_add, value)) {
                    // Clears the previous device capture before the grid reopens, but only when a
                    // mouse is present in simple mapping mode.
                    if (AppHelper.hasMouse() && GameSettings.getInstance().isSimpleMappingKey()) {
                        WheelPropertyView.this.pendingName = null;
                        WheelPropertyView.this.keyText.setText("");
                        WheelPropertyView.this.hintText.setText("");
                    }
                    // Only reached from the add text, so the grid never opens while a key is
                    // stored.
                    WheelPropertyView.this.stopKeyGrid.setVisibility(View.VISIBLE);
                } else if (app.ui2.ViewUtils.equalsResourceString(WheelPropertyView.this.context, R.string.property_setting_macro_delete, value)) {
                    WheelPropertyView.this.stopKeyValue.setVisibility(View.GONE);
                    WheelPropertyView.this.stopKeyIcon.setVisibility(View.GONE);
                    WheelPropertyView.this.addStopKey.setText(WheelPropertyView.this.context.getResources().getString(R.string.property_setting_macro_add));
                    // Deleting takes effect on state.deviceState at once, without waiting for OK.
                    WheelPropertyView.this.state.deviceState.wheelStopKey = null;
                }
            }
        });
        // Shows the stored stop key when the panel opens, in the same way as setStopKey: H shows
        // the logo icon, any other key shows a colored label, and the button then reads delete.
        String stopKey = this.state.deviceState.wheelStopKey;
        if (stopKey != null) {
            if ("H".equals(stopKey)) {
                this.stopKeyIcon.setImageResource(R.drawable.logo);
                this.stopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                this.stopKeyValue.setText(DeviceKeys.getKeyLabel(null, stopKey));
                this.stopKeyValue.setTextColor(DeviceKeys.getColor(this.defaultColor, null, stopKey));
                this.stopKeyValue.setVisibility(View.VISIBLE);
            }
            this.addStopKey.setText(this.context.getResources().getString(R.string.property_setting_macro_delete));
        } else {
            this.stopKeyValue.setVisibility(View.GONE);
            this.stopKeyIcon.setVisibility(View.GONE);
            this.addStopKey.setText(this.context.getResources().getString(R.string.property_setting_macro_add));
        }
        this.valueText = (TextView) findViewById(R.id.value_1);
        MouseConfig s = this.state.deviceState;
        // A sensitivity below 1 or above maxValue is reset to the middle of the range; with
        // maxValue 150, a stored 0 becomes 75.
        if (s.wheelSensitivity < 1 || s.wheelSensitivity > this.maxValue) {
            s.wheelSensitivity = this.maxValue / 2;
        }
        this.valueText.setText(String.valueOf(s.wheelSensitivity));
        this.seekBar = (SeekBar) findViewById(R.id.seekbar_1);
        // setMin exists only from API 26; on older systems the bar starts at 0, which the listener
        // clamps.
        if (Build.VERSION.SDK_INT >= 26) {
            this.seekBar.setMin(1);
        }
        this.seekBar.setMax(this.maxValue);
        // The change listener is attached on the next line, so this call only positions the bar
        // and writes nothing back.
        this.seekBar.setProgress(this.state.deviceState.wheelSensitivity);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Below API 26 dragging can reach 0, so the lower bound of 1 is enforced here too.
                if (progress < 1) {
                    progress = 1;
                }
                WheelPropertyView.this.state.deviceState.wheelSensitivity = progress;
                WheelPropertyView.this.valueText.setText(String.valueOf(progress));
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((Button) findViewById(R.id.btn_minus_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Steps down by 1 but never below 1. setProgress also fires the bar listener,
                // which writes the same value, so both paths agree.
                int progress = WheelPropertyView.this.state.deviceState.wheelSensitivity - 1;
                if (progress < 1) {
                    progress = 1;
                }
                WheelPropertyView.this.seekBar.setProgress(progress);
                WheelPropertyView.this.valueText.setText(String.valueOf(progress));
                WheelPropertyView.this.state.deviceState.wheelSensitivity = progress;
            }
        });
        ((Button) findViewById(R.id.btn_plus_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Steps up by 1 but never above maxValue; with maxValue 150, a value of 150 stays
                // at 150.
                int progress = WheelPropertyView.this.state.deviceState.wheelSensitivity + 1;
                if (progress > WheelPropertyView.this.maxValue) {
                    progress = WheelPropertyView.this.maxValue;
                }
                WheelPropertyView.this.seekBar.setProgress(progress);
                WheelPropertyView.this.valueText.setText(String.valueOf(progress));
                WheelPropertyView.this.state.deviceState.wheelSensitivity = progress;
            }
        });
    }

    /**
     * Stores the key only when DeviceKeys.isKeySupported accepts it; an unsupported key changes
     * nothing and leaves the grid open.
     */
    private void setStopKey(String stopKey) {
        if (DeviceKeys.isKeySupported(null, stopKey)) {
            this.state.deviceState.wheelStopKey = stopKey;
            this.stopKeyGrid.setVisibility(View.GONE);
            if ("H".equals(stopKey)) {
                this.stopKeyIcon.setImageResource(R.drawable.logo);
                this.stopKeyIcon.setVisibility(View.VISIBLE);
            } else {
                this.stopKeyValue.setText(DeviceKeys.getKeyLabel(null, stopKey));
                this.stopKeyValue.setTextColor(DeviceKeys.getColor(this.defaultColor, null, stopKey));
                this.stopKeyValue.setVisibility(View.VISIBLE);
            }
            this.addStopKey.setText(this.context.getResources().getString(R.string.property_setting_macro_delete));
        }
    }

    /**
     * Return the layout-param size captured at construction rather than the measured size.
     */
    public int getViewHeight() {
        return this.layoutHeight;
    }

    public int getViewWidth() {
        return this.layoutWidth;
    }

    /**
     * The receiver is needed only in simple mapping mode, where key capture comes from broadcasts,
     * and the flag stops a second attach from registering it again.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (GameSettings.getInstance().isSimpleMappingKey()) {
            if (!this.receiverRegistered) {
                this.receiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
                this.context.registerReceiver(this.receiver, filter);
            }
        }
    }

    /**
     * Unregisters only when registered, since unregistering a receiver that was never registered
     * throws, for example after detaching in grid mode.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.receiverRegistered) {
            this.context.unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
    }
}
