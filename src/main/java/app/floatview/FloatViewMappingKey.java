/*
 * Builds one on-screen key marker: a label, an icon, pressed-state copies of both, a description
 * line and small badges, all inflated from a layout into this RelativeLayout. The one-argument
 * constructor looks up every child view and offsets both labels so they line up with the wider
 * pressed icon. setShowPressed switches between the normal and pressed pairs, and getViewWidth
 * measures the label and description text to size the whole marker. The layout-id constructor only
 * inflates, so every child field stays null and methods that use them without a null check must be
 * overridden by subclasses that call it.
 */
package app.floatview;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

/**
 * This class manages the view for a mapping key UI.
 *
 */

public class FloatViewMappingKey extends RelativeLayout {
    public final Context context;
    public TextView keyText;
    public ImageView keyIcon;
    public TextView keyPressText;
    public TextView descText;
    public ImageView keyPressIcon;
    public TextView indexText;
    public TextView weaponDetectText;
    public TextView assistText;
    public TextView relockMouseText;
    /**
     * Stored by setRadius only; nothing in this class reads it.
     */
    public int radius = 0;
    public boolean pressed = false;
    public boolean focused = false;
    /**
     * Stays 0 until setShowIndex accepts a value in 1..20.
     */
    public int showIndex = 0;

    public String shadowKeyName = null;

    public FloatViewMappingKey(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_mapping_key, this);

        keyText = findViewById(R.id.ic_key);
        descText = findViewById(R.id.ic_desc);
        keyIcon = findViewById(R.id.ic_key_icon);
        keyPressText = findViewById(R.id.ic_key_press);
        keyPressIcon = findViewById(R.id.ic_key_icon_press);
        indexText = findViewById(R.id.tv_index);
        weaponDetectText = findViewById(R.id.tv_weapon_detect);
        assistText = findViewById(R.id.tv_assist);
        relockMouseText = findViewById(R.id.tv_relock_mouse);

        // Half of the pressed-minus-normal width difference goes on each side, which centres the
        // normal label inside the pressed footprint. For example, a pressed width of 60 px and a
        // normal width of 48 px give a balance of 12 and a 6 px margin on each side.
        int balance = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)
            - context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        LayoutParams layoutParams = (LayoutParams)keyText.getLayoutParams();
        layoutParams.leftMargin = balance/2;
        layoutParams.rightMargin = balance/2;
        keyText.setLayoutParams(layoutParams);
        LayoutParams layoutParams1 = (LayoutParams)keyPressText.getLayoutParams();
        layoutParams1.leftMargin = balance/2;
        layoutParams1.rightMargin = balance/2;
        keyPressText.setLayoutParams(layoutParams1);
    }

    /**
     * Only inflates the given layout; keyText, keyIcon, descText and the other child fields remain
     * null on instances built this way.
     */
    public FloatViewMappingKey(Context context, int layoutId) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(layoutId, this);
    }

    /**
     * Both labels get the shadow circle background; a later setImageShade call replaces it.
     */
    public void setShadowKeyName(String name) {
        shadowKeyName = name;
        if (keyText != null) {
            keyText.setBackground(context.getResources().getDrawable(R.drawable.bg_point_shadow_circle));
        }
        if (keyPressText != null) {
            keyPressText.setBackground(context.getResources().getDrawable(R.drawable.bg_point_shadow_circle));
        }
    }

    public void setFocused(boolean focus) {
        focused = focus;
    }

    public void setGray(boolean gray) {
    }

    public void setTextBackgroundResource(int resid) {
        keyText.setBackgroundResource(resid);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden pair in the layout, so swapping states does not
     * shift the neighbouring views.
     */
    public void setShowPressed(boolean press) {
        pressed = press;
        if (press) {
            keyText.setVisibility(View.INVISIBLE);
            keyIcon.setVisibility(View.INVISIBLE);
            keyPressText.setVisibility(View.VISIBLE);
            keyPressIcon.setVisibility(View.VISIBLE);
        } else {
            keyText.setVisibility(View.VISIBLE);
            keyIcon.setVisibility(View.VISIBLE);
            keyPressText.setVisibility(View.INVISIBLE);
            keyPressIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has a side effect: when the measured label is narrower than the icon width, both labels are
     * widened to that width. The label width then grows by the pressed-minus-normal difference,
     * and the larger of that and the description width is returned. Example: icon 48, pressed 60,
     * label text 30 px gives 48 + 60 - 48 = 60; with an 80 px description the result is 80.
     */
    public int getViewWidth() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int width = (int)Layout.getDesiredWidth(keyText.getText().toString(), keyText.getPaint());
        width += keyText.getPaddingStart();
        width += keyText.getPaddingEnd();
        if (width < margin) {
            LayoutParams layoutParams = (LayoutParams)keyText.getLayoutParams();
            layoutParams.width = margin;
            keyText.setLayoutParams(layoutParams);
            LayoutParams layoutParams1 = (LayoutParams)keyPressText.getLayoutParams();
            layoutParams1.width = margin;
            keyPressText.setLayoutParams(layoutParams1);
        } else {
            margin = width;
        }
        // Turns the label width into the width of the pressed footprint by adding the
        // pressed-minus-normal difference.
        margin = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press)+margin-context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        width = (int)Layout.getDesiredWidth(descText.getText().toString(), descText.getPaint());
        width += descText.getPaddingStart();
        width += descText.getPaddingEnd();
        return width>margin ? width : margin;
    }

    public int getViewHeight() {
        // Fixed at the pressed icon height, whatever the text content.
        return context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
    }

    /**
     * Shaded sets the brown circle on both labels; unshaded restores the normal and pressed front
     * backgrounds.
     */
    public void setImageShade(boolean shade) {
        if (keyText != null) {
            keyText.setBackground(shade ? context.getResources().getDrawable(
                R.drawable.bg_point_brown_circle) : context.getResources().getDrawable(
                R.drawable.float_mapping_gp_front));
        }
        if (keyPressText != null) {
            keyPressText.setBackground(shade ? context.getResources().getDrawable(
                R.drawable.bg_point_brown_circle) : context.getResources().getDrawable(
                R.drawable.float_mapping_gp_front_press));
        }
    }

    public final void setKeyAndDesc(String key, String desc) {
        // For "H", when the mouse is not supported and the key is not simulated, only the two
        // icons and the description change; the label texts keep their earlier values.
        if ("H".equals(key)) {
            DeviceState util = DeviceState.getInstance();
            if (!util.isMouseSupported() && !DeviceKeys.isSimulated(key)) {
                keyIcon.setImageResource(R.drawable.logo);
                keyPressIcon.setImageResource(R.drawable.logo);
                setDesc(desc);
                return;
            }
        }
        String title = DeviceKeys.getKeyLabel(null, key);
        if (keyText != null) {
            keyText.setText(title);
            // The colour is derived from the label's current text colour, so the result may depend
            // on colours set by earlier calls.
            keyText.setTextColor(DeviceKeys.getColor(keyText.getCurrentTextColor(), null, key));
        }
        if (keyPressText != null) {
            keyPressText.setText(title);
            keyPressText.setTextColor(DeviceKeys.getColor(keyPressText.getCurrentTextColor(), null, key));
        }
        setDesc(desc);
    }

    public void setDesc(String desc) {
        if (descText != null) {
            // Null or empty input hides the view with GONE and stores "", so getDesc then returns
            // "".
            if (TextUtils.isEmpty(desc)) {
                descText.setVisibility(View.GONE);
                desc = "";
            } else {
                descText.setVisibility(View.VISIBLE);
            }
            descText.setText(desc);
        }
    }

    public String getDesc() {
        return descText != null ? descText.getText().toString() : "";
    }

    public void setString(String keyString) {
        if (keyText != null) {
            keyText.setText(keyString);
        }
        if (keyPressText != null) {
            keyPressText.setText(keyString);
        }
    }

    public void setRadius(int length) {
        this.radius = length;
    }

    public String getShadowKeyName() {
        return shadowKeyName;
    }

    public boolean getFocused() {
        return this.focused;
    }

    public final void setShowIndex(int index, boolean longClick) {
        // Values outside 1..20 are ignored completely, leaving the earlier showIndex and badge
        // unchanged.
        if (index < 1 || index > 20) {
            return;
        }
        showIndex = index;
        indexText.setVisibility(View.VISIBLE);
        indexText.setText(String.valueOf(index));
        // The badge background depends on longClick: one drawable for a long click and another
        // otherwise.
        if (longClick) {
            indexText.setBackgroundResource(R.drawable.float_mapping_gp_index_after2);
        } else {
            indexText.setBackgroundResource(R.drawable.float_mapping_gp_index_after3);
        }
    }

    public int getShowIndex() {
        return showIndex;
    }

    public boolean getShowPressed() {
        return pressed;
    }

}
