/*
 * Marker for one mapped key on the overlay, showing the key's label or a logo image plus an
 * optional numbered badge. setText picks between the label and the image from the key code and the
 * device configuration. getViewWidth sizes the marker from dimension resources and the label's
 * measured width, so the marker widens for long labels. The margin setup in the constructor
 * centres the key view within the wider pressed-icon width.
 */
package app.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

public final class LocationView extends RelativeLayout {
    public final Context context;
    public final Device.DeviceConfig deviceConfig;
    public final TextView keyView, indexView, assistView, weaponView;
    public final ImageView keyIconView;

    public LocationView(Context context, Device.DeviceConfig deviceConfig) {
        super(context);
        this.context = context;
        this.deviceConfig = deviceConfig;
        LayoutInflater.from(context).inflate(R.layout.floatview_location, this);

        keyView = findViewById(R.id.ic_key);
        keyIconView = findViewById(R.id.ic_key_icon);
        indexView = findViewById(R.id.tv_index);
        weaponView = findViewById(R.id.tv_weapon_detect);
        assistView = findViewById(R.id.tv_assist);

        // Half the difference between the pressed icon width and the location icon width goes on
        // each side. With 60 and 40 px, each margin is 10 px.
        int min = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) - context.getResources().getDimensionPixelOffset(R.dimen.float_location_icon_width);
        int margin = min / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyView.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        keyView.setLayoutParams(layoutParams);
    }

    public void setText(String code) {
        // For code "H", when the mouse is not supported and the key is not simulated, the logo
        // image replaces the text label.
        if ("H".equals(code) && !DeviceState.isMouseSupported() && !deviceConfig.isSimulated(code)) {
            keyIconView.setImageResource(R.drawable.logo);
        } else if (keyView != null) {
            keyView.setText(DeviceKeys.getKeyLabel(deviceConfig, code));
            // The colour comes from DeviceKeys, which is given the view's current text colour.
            keyView.setTextColor(DeviceKeys.getColor(keyView.getCurrentTextColor(), deviceConfig, code));
        }
    }

    public final void setIndex(int index, boolean fire) {
        int sel;
        if (indexView != null) {
            // Indexes below 1 hide the badge; INVISIBLE keeps its space in the layout.
            if (index < 1) {
                indexView.setVisibility(INVISIBLE);
            } else {
                indexView.setVisibility(VISIBLE);
                indexView.setText(String.valueOf(index));
                // The fire flag chooses between the two badge backgrounds.
                sel = fire ? R.drawable.float_mapping_gp_index_after2 : R.drawable.float_mapping_gp_index_after3;
                indexView.setBackgroundResource(sel);
            }
        }
    }

    public int getViewHeight() {
        // The height is a fixed resource, independent of the label.
        return context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
    }

    public int getViewWidth() {
        Resources resources = context.getResources();
        int minWidth = resources.getDimensionPixelOffset(R.dimen.float_location_icon_width);
        // 文字大于控件宽度，则以文字宽度为view宽度
        int textWidth = (int) Layout.getDesiredWidth(keyView.getText().toString(), keyView.getPaint()) + keyView.getPaddingStart() + keyView.getPaddingEnd();
        // A label narrower than the minimum pins the key view to the minimum width.
        if (textWidth < minWidth) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyView.getLayoutParams();
            layoutParams.width = minWidth;
            keyView.setLayoutParams(layoutParams);
        }
        // Pressed icon width plus any excess of the text over the minimum. With pressed 60,
        // minimum 40 and text 55, the result is 75; text of 30 gives 60.
        return resources.getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) + Math.max(minWidth, textWidth) - minWidth;
    }
}
