/*
 * A single on-screen simulator key, sized by its creator, that shows a key label, an optional
 * description and a paused marker. The label text and colour come from DeviceKeys, looked up by
 * the bound device config and the key name. shapeType picks between two background families, one
 * for 0 and one for any other value, in both normal and pressed states. setShape stores the type
 * that later setPressed calls read.
 */
package app.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;

public final class SimulatorKeyView extends RelativeLayout {

    public final RelativeLayout rootLayout;
    public final Device.DeviceConfig deviceConfig;
    public final TextView descText;
    public final TextView keyText;
    public final TextView pausedText;
    /**
     * Read from the inflated layout before setText can recolour the label, and restored on
     * release.
     */
    public final int normalTextColor;
    public final int pressedTextColor;
    public String keyName = "";
    /**
     * Stays -1 until setDeviceId is called.
     */
    public int deviceId = -1;
    public int shapeType = 0;

    public SimulatorKeyView(Context context, Device.DeviceConfig deviceConfig, int width, int height) {
        super(context);
        this.deviceConfig = deviceConfig;
        LayoutInflater.from(context).inflate(R.layout.floatview_simulator, this);
        this.keyText = findViewById(R.id.tv_key);
        this.descText = findViewById(R.id.ic_desc);
        this.pausedText = findViewById(R.id.tv_paused);
        this.rootLayout = findViewById(R.id.root_layout);
        // The inner root layout takes the requested width and height, not this wrapper view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        rootLayout.setLayoutParams(layoutParams);
        normalTextColor = keyText.getCurrentTextColor();
        pressedTextColor = context.getResources().getColor(R.color.colorAccent);
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setDesc(String desc) {
        if (descText != null) {
            // Null or empty input hides the description and clears its text.
            if (TextUtils.isEmpty(desc)) {
                desc = "";
                descText.setVisibility(GONE);
            } else {
                descText.setVisibility(VISIBLE);
            }
            descText.setText(desc);
        }
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setPaused(boolean paused) {
        pausedText.setVisibility(paused ? VISIBLE : GONE);
        // The key and description texts are hidden whether paused is true or false.
        keyText.setVisibility(GONE);
        descText.setVisibility(GONE);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressing switches the label to the accent colour and picks the pressed background
        // matching the current shapeType.
        if (pressed) {
            keyText.setTextColor(pressedTextColor);
            rootLayout.setBackgroundResource(shapeType == 0 ? R.drawable.simulator_key_bg_pressed : R.drawable.simulator_key_rect_bg_pressed);
        } else {
            keyText.setTextColor(normalTextColor);
            rootLayout.setBackgroundResource(shapeType == 0 ? R.drawable.simulator_key_bg : R.drawable.simulator_key_rect_bg);
        }
    }

    public void setShape(int shapeType) {
        this.shapeType = shapeType;
        rootLayout.setBackgroundResource(shapeType == 0 ? R.drawable.simulator_key_bg : R.drawable.simulator_key_rect_bg);
        pausedText.setBackgroundResource(shapeType == 0 ? R.drawable.simulator_paused_bg : R.drawable.simulator_paused_rect_bg);
    }

    public void setText(String keyName) {
        if (keyText != null) {
            keyText.setText(DeviceKeys.getKeyLabel(deviceConfig, keyName));
            // DeviceKeys gets the label's current colour as its input, so the result depends on
            // whatever colour was applied last.
            keyText.setTextColor(DeviceKeys.getColor(keyText.getCurrentTextColor(), deviceConfig, keyName));
        }
        this.keyName = keyName;
    }
}
