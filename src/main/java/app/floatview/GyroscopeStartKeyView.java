/*
 * Shows a start-key picker for the gyroscope FPS mode and reports the chosen key. The constructor
 * wires the layout's fixed gamepad buttons and, when a mouse is attached, also fills a generated
 * grid of keys from the device config; every button ends in setStartKey. That method writes the
 * key into the shared DeviceState singleton, sends a broadcast and removes the panel. Cancel, back
 * and a valid pick all close it the same way, removing startKeyView from OverlayManager and
 * nulling it, so a second close does nothing.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.List;

/**
 * Panel for picking the start key: it stores the choice, broadcasts it and closes itself through
 * the shared OverlayManager.
 */
public final class GyroscopeStartKeyView extends RelativeLayout {
    /**
     * Kept so click handlers can create buttons, load resources and send the broadcast after
     * construction.
     */
    public final Context context;

    /**
     * Looked up from the layout in every case, but only filled with buttons in the mouse branch.
     */
    public final RelativeLayout keyMouseGrid;

    public GyroscopeStartKeyView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_gyroscope_startkey_grid, this);

        LinearLayout keySelectLayoutLayout = findViewById(R.id.ll_key_select);
        LinearLayout keyMouseSelectLayoutLayout = findViewById(R.id.ll_keymouse_key_select);
        keyMouseGrid = findViewById(R.id.rl_keymouse_key_grid);

        // With a mouse, the fixed gamepad picker is hidden and the generated key grid is shown;
        // without one, the grid is never filled.
        if(AppHelper.hasMouse()){
            keySelectLayoutLayout.setVisibility(View.GONE);
            keyMouseSelectLayoutLayout.setVisibility(View.VISIBLE);

            int width = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);

            DeviceState deviceState = DeviceState.getInstance();

            final List<String> keyNames = deviceState.getDeviceConfig().getKeyNames();

            final int colorDisable = context.getResources().getColor(R.color.color_gray_80);
            // Half the growth from normal to pressed icon width, used as the gap between cells;
            // e.g. a pressed width of 50 px and a normal width of 40 px give a 5 px gap.
            final int margin = (context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) -
                    context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 2;

            for (int i = 0; i < keyNames.size(); i++) {
                final String key = keyNames.get(i);
                // These entries get no button, but i still advances past them, so each one leaves
                // an empty cell in the grid.
                if ("JOYSTICK".equals(key) || "NONE".equals(key)) {
                    continue;
                }
                TextView keyBtn = new TextView(this.context);
                RelativeLayout.LayoutParams keyBtnLayoutParams = new RelativeLayout.LayoutParams(width, height);
                keyBtn.setLayoutParams(keyBtnLayoutParams);
                keyBtn.setText(DeviceKeys.getKeyLabel(null, key));
                // The hint keeps the raw config name while the text shows the display label.
                keyBtn.setHint(keyNames.get(i));

                // Navigation keys and the mouse and wheel inputs are shown grey and take no
                // clicks, so they can never be picked.
                if (DeviceKeys.isNavigate(DeviceState.getInstance().configIndex, keyNames.get(i)) || ("MOUSE".equals(key) ||
                        "WHEEL".equals(key))) {
                    keyBtn.setEnabled(false);
                    keyBtn.setTextColor(colorDisable);
                } else {
                    keyBtn.setEnabled(true);
                    keyBtn.setTextColor(0xFF00FFFF);
                }
                keyBtn.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                keyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                keyBtn.setGravity(Gravity.CENTER);
                keyBtn.setTypeface(null, Typeface.BOLD);
                keyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeySelected(GyroscopeStartKeyView.this, key);
                    }
                });
                keyMouseGrid.addView(keyBtn);

                // Cells are placed by absolute offsets, 12 per row, from the key's index in the
                // full list; e.g. i = 13 with a 40 px width and 5 px margin gives row 1, column 1,
                // x = 45.
                int numPerRow = 12;

                int row = i / numPerRow;
                int col = i % numPerRow;

                keyBtn.setX((width + margin) * col);
                keyBtn.setY((height + margin) * row);

            }

        }

        // Each fixed button takes its label and colour from DeviceKeys and routes clicks through
        // OnClickListenerStartkey.
        TextView icA = findViewById(R.id.ic_a);
        icA.setText(DeviceKeys.getKeyLabel(null, "A"));
        icA.setTextColor(DeviceKeys.getColor(icA.getCurrentTextColor(), null, "A"));
        icA.setOnClickListener(new OnClickListenerStartkey("A"));
        TextView icB = findViewById(R.id.ic_b);
        icB.setText(DeviceKeys.getKeyLabel(null, "B"));
        icB.setTextColor(DeviceKeys.getColor(icB.getCurrentTextColor(), null, "B"));
        icB.setOnClickListener(new OnClickListenerStartkey("B"));
        TextView icLb = findViewById(R.id.ic_lb);
        icLb.setText(DeviceKeys.getKeyLabel(null, "LB"));
        icLb.setTextColor(DeviceKeys.getColor(icLb.getCurrentTextColor(), null, "LB"));
        icLb.setOnClickListener(new OnClickListenerStartkey("LB"));
        TextView icLt = findViewById(R.id.ic_lt);
        icLt.setText(DeviceKeys.getKeyLabel(null, "LT"));
        icLt.setTextColor(DeviceKeys.getColor(icLt.getCurrentTextColor(), null, "LT"));
        icLt.setOnClickListener(new OnClickListenerStartkey("LT"));

        // When H can be shown as text, the text view replaces the image view; otherwise the image
        // view shows the logo, and both variants pick H.
        if (DeviceState.getInstance().isMouseSupported() || DeviceKeys.isSimulated("H")) {
            TextView icH = findViewById(R.id.tv_h);
            icH.setText(DeviceKeys.getKeyLabel(null, "H"));
            icH.setTextColor(DeviceKeys.getColor(icH.getCurrentTextColor(), null, "H"));
            icH.setOnClickListener(new OnClickListenerStartkey("H"));
            icH.setVisibility(View.VISIBLE);
            findViewById(R.id.ic_h).setVisibility(View.GONE);
        } else {
            ImageView icH = findViewById(R.id.ic_h);
            icH.setImageResource(R.drawable.logo);
            icH.setOnClickListener(new OnClickListenerStartkey("H"));
        }
        TextView icM = findViewById(R.id.ic_m);
        icM.setText(DeviceKeys.getKeyLabel(null, "M"));
        icM.setTextColor(DeviceKeys.getColor(icM.getCurrentTextColor(), null, "M"));
        icM.setOnClickListener(new OnClickListenerStartkey("M"));
        TextView icExt1 = findViewById(R.id.ic_ext1);
        icExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
        icExt1.setTextColor(DeviceKeys.getColor(icExt1.getCurrentTextColor(), null, "EXT1"));
        icExt1.setOnClickListener(new OnClickListenerStartkey("EXT1"));

        // Closes without choosing a key; the null check makes a repeated tap harmless.
        findViewById(R.id.btn_gyroscope_fps_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayManager miniInfoView = OverlayManager.miniInfoView();
                if (miniInfoView.startKeyView != null) {
                    miniInfoView.removeView(miniInfoView.startKeyView);
                    miniInfoView.startKeyView = null;
                }
            }
        });

    }

    public static void onKeySelected(GyroscopeStartKeyView v, String key) {
        v.setStartKey(key);
    }

    private void setStartKey(String key) {
        // An unsupported key is ignored entirely: nothing is stored, nothing is sent and the panel
        // stays open.
        if (!DeviceKeys.isKeySupported(null, key)) {
            return;
        }
        // Stored before the broadcast, since the intent carries no extras and the chosen key is
        // only found here.
        DeviceState.getInstance().deviceState.gyroscopeFpsStartKey = key;

        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewGyroscopeFpsStartKeySelect");
        this.context.sendBroadcast(intent);

        OverlayManager miniInfoView = OverlayManager.miniInfoView();
        if (miniInfoView.startKeyView != null) {
            miniInfoView.removeView(miniInfoView.startKeyView);
            miniInfoView.startKeyView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();
        // Back is consumed on both down and up so it goes no further; the panel closes only on up,
        // once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ev.getAction() == KeyEvent.ACTION_UP) {
                OverlayManager miniInfoView = OverlayManager.miniInfoView();
                if (miniInfoView.startKeyView != null) {
                    miniInfoView.removeView(miniInfoView.startKeyView);
                    miniInfoView.startKeyView = null;
                }
            }
            return true;
        }

        return super.dispatchKeyEvent(ev);
    }

    /**
     * Binds one fixed key name to a button so all the fixed buttons share one listener class.
     */
    private final class OnClickListenerStartkey
            implements View.OnClickListener {
        private final String key;

        public final void onClick(View view) {
            GyroscopeStartKeyView.onKeySelected(GyroscopeStartKeyView.this, this.key);
        }

        OnClickListenerStartkey(String key) {
            this.key = key;
        }
    }

}
