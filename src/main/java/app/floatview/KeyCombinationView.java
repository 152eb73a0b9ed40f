/*
 * Dialog for choosing a two-key combination and reporting it by broadcast. The constructor fixes
 * the dialog size and wires Cancel and OK, which both broadcast the current key1 and key2 (OK only
 * once both are set) and then remove the session's dialog. It also finds the key mapped to the
 * mouse for the current device and game, then builds a grid of selectable keys for the first slot.
 * Choosing key1 through setKey1 displays it and rebuilds the second grid with key1 disabled.
 * setKey2 then completes the pair and recolors OK. Opening the second slot requires key1, and
 * deleting key1 also clears key2.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * 键绑定 属性
 */
public final class KeyCombinationView extends RelativeLayout {

    /**
     * Used for resources, services and for sending the result broadcasts.
     */
    public final Context context;

    /**
     * Read from the inflated root's layout params, not from a measured size, and returned
     * unchanged by getViewWidth and getViewHeight.
     */
    public final int width;
    public final int height;
    public final TextView okButton;

    public final RelativeLayout key1Grid;
    public final RelativeLayout key1Panel;
    public final TextView key1Value;
    /**
     * The key1 label's original color, captured before any key is chosen. Both setKey1 and setKey2
     * pass it to DeviceKeys.getColor as the starting color.
     */
    public final int defaultTextColor;
    public final ImageView key1Icon;
    public final TextView addKey1Button;

    public final RelativeLayout key2Grid;
    public final RelativeLayout key2Panel;
    public final TextView key2Value;
    public final ImageView key2Icon;
    public final TextView addKey2Button;

    /**
     * The chosen keys stay null until picked and go back to null when deleted. mouseKey stays null
     * unless the saved config has an entry titled MOUSE.
     */
    public String key1 = null;
    public String key2 = null;
    public String mouseKey = null;

    public KeyCombinationView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_combination, this);
        View _view = this.findViewById(R.id.combination_key_window_layout);
        this.width = _view.getLayoutParams().width;
        this.height = _view.getLayoutParams().height;

        TextView btnCancel = (TextView) this.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still reports the current selection, with save=false, and either key may
                // be null.
                Intent broadcast = new Intent("com.ixvivel.game.floatview.FloatViewPropertyCombinationKey.result");
                broadcast.putExtra("save", false);
                broadcast.putExtra("key1", KeyCombinationView.this.key1);
                broadcast.putExtra("key2", KeyCombinationView.this.key2);
                KeyCombinationView.this.context.sendBroadcast(broadcast);

                // Removes whatever dialog the session holds and clears its reference, so the
                // session no longer points to a dialog.
                OverlayManager session = OverlayManager.miniInfoView();
                KeyCombinationView combinationView = session.combinationKeyView;
                if (combinationView != null) {
                    session.removeView(combinationView);
                    session.combinationKeyView = null;
                }
            }
        });

        this.okButton = (TextView) this.findViewById(R.id.tv_ok);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does nothing until both slots are filled.
                if (KeyCombinationView.this.key1 == null || KeyCombinationView.this.key2 == null) {
                    return;
                }
                Intent broadcast = new Intent("com.ixvivel.game.floatview.FloatViewPropertyCombinationKey.result");
                broadcast.putExtra("save", true);
                broadcast.putExtra("key1", KeyCombinationView.this.key1);
                broadcast.putExtra("key2", KeyCombinationView.this.key2);
                KeyCombinationView.this.context.sendBroadcast(broadcast);

                OverlayManager session = OverlayManager.miniInfoView();
                KeyCombinationView combinationView = session.combinationKeyView;
                if (combinationView != null) {
                    session.removeView(combinationView);
                    session.combinationKeyView = null;
                }
            }
        });

        // 添加所有可用的按键
        String entryName = null;
        String entryAddress = null;
        // The entry for the device currently selected in DeviceState supplies the name and address
        // used to find a saved config.
        Device.DeviceEntry entry = Device.getInstance().getEntryById(
                DeviceState.getInstance().deviceIndex);
        entryName = entry.name;
        entryAddress = entry.address;

        // A negative id means no saved config exists, and mouseKey then stays null.
        int deviceId = DbManager.getInstance().resolveConfigId(entryName, entryAddress, GameConfig.getInstance().currentName);
        if (deviceId >= 0) {

        String currentName = GameConfig.getInstance().currentName;
        ArrayList<MouseConfig> keyInfos = DbManager.getInstance().getKeyInfos(deviceId);
        // The first entry titled MOUSE gives the key name that is disabled in both grids.
        if (keyInfos.size() > 0) {
            for (int i = 0; i < keyInfos.size(); i++) {
                MouseConfig info = keyInfos.get(i);
                if (info != null && "MOUSE".equals(info.title)) {
                    this.mouseKey = info.keyName;
                    break;
                }
            }
        }

        }
        this.key1Grid = (RelativeLayout) this.findViewById(R.id.rl_keymouse_key1_grid);
        // 取按键的公共属性
        int width = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int height = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
        // 取屏幕的实际大小
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        //动态计算视图里控制器按键的布局
        int iconNumPerLine = 12;
        // A square screen counts as landscape. Landscape gets 12 cells per row and portrait gets
        // 8.
        if (widthPixels >= heightPixels) {//屏幕横屏
            iconNumPerLine = 12;
        } else {
            iconNumPerLine = 8; //屏幕竖屏
        }

        // 动态计算视图里控制器按键的布局 end
        
        List<String> keys = DeviceState.getInstance().getDeviceConfig().getKeyNames();

        int keyNum = keys.size();
        final int grayColor  = this.context.getResources().getColor(R.color.color_gray_80);
        // Half the difference between the pressed and normal icon widths is used as the gap
        // between cells. Example: 56 and 48 give a gap of 4, so the cell pitch is 48 + 4 = 52.
        int offset = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
                - this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        offset /= 2;

        // skip the joystick, the merged LT/LB keys and NONE
        for (int i = 0; i < keyNum; i++) {
            final String key = keys.get(i);
            if ("JOYSTICK".equals(key) || 
                "LT_A".equals(key) ||
                "LT_B".equals(key) ||
                "LB_A".equals(key)  ||
                "LB_B".equals(key) ||
                "NONE".equals(key)
                ) {
                continue;
            }
            TextView keyView = new TextView(this.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            keyView.setLayoutParams(params);
            // The visible text is the display label; the hint holds the raw key name.
            keyView.setText(DeviceKeys.getKeyLabel(null, key));
            keyView.setHint(keys.get(i));
            // 过滤掉组合键和鼠标键
            if (DeviceKeys.isNavigate(DeviceState.getInstance().configIndex, key) || 
                    "MOUSE".equals(key) || 
                    "WHEEL".equals(key) || 
                    key.equals(this.mouseKey)) {
                keyView.setEnabled(false);
                keyView.setTextColor(grayColor);
            } else {
                keyView.setEnabled(true);
                keyView.setTextColor(Color.CYAN);
            }
            Drawable icon = this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front);
            keyView.setBackground(icon);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTypeface(null, Typeface.BOLD);
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setKey1(key);
                }
            });
            this.key1Grid.addView(keyView);
            // set position
            int posColumn = i % iconNumPerLine;
            int posLine = i / iconNumPerLine;
            keyView.setX((width + offset) * posColumn);
            keyView.setY((height + offset) * posLine);
        }

        this.key1Panel = (RelativeLayout) this.findViewById(R.id.rl_key1_grid_main);
        TextView btnKey1Cancel = (TextView) this.findViewById(R.id.btn_key1_cancel);
        btnKey1Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyCombinationView.this.key1Panel.setVisibility(View.GONE);
            }
        });
        this.key1Value = (TextView) this.findViewById(R.id.value_key1);
        this.defaultTextColor = this.key1Value.getCurrentTextColor();
        this.key1Icon = (ImageView) this.findViewById(R.id.value_key1_icon);
        this.addKey1Button = (TextView) this.findViewById(R.id.add_key1);
        this.addKey1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text works as its mode. The add text opens the key1 picker, and the
                // delete text clears the slot.
                String tipInfo = KeyCombinationView.this.addKey1Button.getText().toString();
                if (app.ui2.ViewUtils.equalsResourceString(KeyCombinationView.this.context, R.string.property_setting_macro_add, tipInfo)) {
                    KeyCombinationView.this.key1Panel.setVisibility(View.VISIBLE);
                } else if (app.ui2.ViewUtils.equalsResourceString(KeyCombinationView.this.context, R.string.property_setting_macro_delete, tipInfo)) {
                    // Deleting key1 also clears key2, because the key2 grid was built around the
                    // old key1.
                    KeyCombinationView.this.key1Value.setVisibility(View.GONE);
                    KeyCombinationView.this.key1Icon.setVisibility(View.GONE);
                    KeyCombinationView.this.addKey1Button.setText(KeyCombinationView.this.context.getResources().getString(R.string.property_setting_macro_add));                    
                    KeyCombinationView.this.key1 = null;

                    KeyCombinationView.this.key2Value.setVisibility(View.GONE);
                    KeyCombinationView.this.key2Icon.setVisibility(View.GONE);
                    KeyCombinationView.this.addKey2Button.setText(KeyCombinationView.this.context.getResources().getString(R.string.property_setting_macro_add));                    
                    KeyCombinationView.this.key2 = null;
                }
            }
        });

        ///////// key 2
        this.key2Grid = (RelativeLayout) this.findViewById(R.id.rl_keymouse_key2_grid);
        this.key2Panel = (RelativeLayout) this.findViewById(R.id.rl_key2_grid_main);
        TextView btnKey2Cancel = (TextView) this.findViewById(R.id.btn_key2_cancel);
        btnKey2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyCombinationView.this.key2Panel.setVisibility(View.GONE);
            }
        });
        this.key2Value = (TextView) this.findViewById(R.id.value_key2);
        this.key2Icon = (ImageView) this.findViewById(R.id.value_key2_icon);
        this.addKey2Button = (TextView) this.findViewById(R.id.add_key2);
        this.addKey2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second slot stays locked behind a toast until key1 is set.
                if (KeyCombinationView.this.key1 == null) {
                    OverlayManager.miniInfoView().showToast(
                        KeyCombinationView.this.context, 
                        KeyCombinationView.this.context.getString(R.string.combination_key_add_hint), 
                        true);
                } else {
                    String tipInfo = KeyCombinationView.this.addKey2Button.getText().toString();
                    // This follows the same text-as-mode rule as key1, but deleting only clears
                    // key2.
                    if (app.ui2.ViewUtils.equalsResourceString(KeyCombinationView.this.context, R.string.property_setting_macro_add, tipInfo)) {
                        KeyCombinationView.this.key2Panel.setVisibility(View.VISIBLE);
                    } else if (app.ui2.ViewUtils.equalsResourceString(KeyCombinationView.this.context, R.string.property_setting_macro_delete, tipInfo)) {
                        KeyCombinationView.this.key2Value.setVisibility(View.GONE);
                        KeyCombinationView.this.key2Icon.setVisibility(View.GONE);
                        KeyCombinationView.this.addKey2Button.setText(KeyCombinationView.this.context.getResources().getString(R.string.property_setting_macro_add));                    
                        KeyCombinationView.this.key2 = null;
                    }
                }
            }
        });
    }

    /**
     * Static entry point that delegates to the private setKey1.
     */
    public static void applyKey1(KeyCombinationView that, String key) {
        that.setKey1(key);
    }

    /**
     * Silently ignores keys DeviceKeys does not support, leaving the panel open and nothing
     * changed.
     */
    private void setKey1(final String key) {
        if (!DeviceKeys.isKeySupported(null, key)) {
            return;
        }
        this.key1Panel.setVisibility(View.GONE);
        // show key
        if ("H".equals(key)) {
            this.key1Icon.setImageResource(R.drawable.logo);
            this.key1Icon.setVisibility(View.VISIBLE);
        } else {
            String label = DeviceKeys.getKeyLabel(null, key);
            this.key1Value.setText(label);
            this.key1Value.setTextColor(DeviceKeys.getColor(this.defaultTextColor, null, key));
            this.key1Value.setVisibility(View.VISIBLE);
        }
        // set text
        String tipText = this.context.getResources().getString(R.string.property_setting_macro_delete);
        // Switching to the delete text makes the next press of this button clear the slot instead
        // of reopening the picker.
        this.addKey1Button.setText(tipText);

        this.key1 = key;
        // The key2 grid is rebuilt from scratch each time key1 is set, so cells from an earlier
        // key1 do not pile up.
        this.key2Grid.removeAllViews();

        // 添加所有可用的按键
        // 取按键的公共属性
        int width = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int height = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
        // 取屏幕的实际大小
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        //动态计算视图里控制器按键的布局
        int iconNumPerLine = 12;
        // Uses the same 12 or 8 columns rule as the key1 grid.
        if (widthPixels >= heightPixels) {//屏幕横屏
            iconNumPerLine = 12;
        } else {
            iconNumPerLine = 8; //屏幕竖屏
        }

        List<String> keys = DeviceState.getInstance().getDeviceConfig().getKeyNames();

        int keyNum = keys.size();
        final int grayColor  = this.context.getResources().getColor(R.color.color_gray_80);
        int offset = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
                - this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        // Uses the same gap as the key1 grid, so both grids line up.
        offset /= 2;

        for (int i = 0; i < keyNum; i++) {
            final String currKey = keys.get(i);
            if ("JOYSTICK".equals(currKey) || 
                "LT_A".equals(currKey) ||
                "LT_B".equals(currKey) ||
                "LB_A".equals(currKey)  ||
                "LB_B".equals(currKey) ||
                "NONE".equals(currKey)
                ) {
                continue;
            }

            TextView keyView = new TextView(this.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            keyView.setLayoutParams(params);
            keyView.setText(DeviceKeys.getKeyLabel(null, currKey));
            keyView.setHint(keys.get(i));
            // 过滤掉已选的键和鼠标键
            if ("MOUSE".equals(currKey) || 
                    "WHEEL".equals(currKey) || 
                    currKey.equals(this.key1) ||
                    currKey.equals(this.mouseKey)) {
                keyView.setEnabled(false);
                keyView.setTextColor(grayColor);
            } else {
                keyView.setEnabled(true);
                keyView.setTextColor(Color.CYAN);
            }
            Drawable icon = this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front);
            keyView.setBackground(icon);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTypeface(null, Typeface.BOLD);
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the static applyKey2, which calls the private setKey2.
                    applyKey2(KeyCombinationView.this, currKey);
                }
            });
            this.key2Grid.addView(keyView);
            // set position
            int posColumn = i % iconNumPerLine;
            int posLine = i / iconNumPerLine;
            keyView.setX((width + offset) * posColumn);
            keyView.setY((height + offset) * posLine);
        }

    }

    public final int getViewWidth() {
        return this.width;
    }

    public final int getViewHeight() {
        return this.height;
    }

    /**
     * Applies the same support check and display rules as setKey1 to the second slot, but rebuilds
     * no grid.
     */
    private void setKey2(final String key) {
        if (!DeviceKeys.isKeySupported(null, key)) {
            return;
        }
        this.key2Panel.setVisibility(View.GONE);
        // show key
        if ("H".equals(key)) {
            this.key2Icon.setImageResource(R.drawable.logo);
            this.key2Icon.setVisibility(View.VISIBLE);
        } else {
            String label = DeviceKeys.getKeyLabel(null, key);
            this.key2Value.setText(label);
            this.key2Value.setTextColor(DeviceKeys.getColor(this.defaultTextColor, null, key));
            this.key2Value.setVisibility(View.VISIBLE);
        }
        // set text
        String tipText = this.context.getResources().getString(R.string.property_setting_macro_delete);
        this.addKey2Button.setText(tipText);

        // Once key2 is set, both keys are filled and OK will broadcast with save=true.
        this.key2 = key;

        // set apply button color
        int btnColor = this.context.getResources().getColor(R.color.lib_color_8);
        // OK is recolored to show that the pair can now be saved.
        this.okButton.setTextColor(btnColor);
    }

    /**
     * Static entry point used by the key2 grid's click listeners.
     */
    public static void applyKey2(KeyCombinationView that, String key) {
        that.setKey2(key);
    }
}
