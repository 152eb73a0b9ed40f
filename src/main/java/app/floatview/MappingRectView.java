/*
 * Mapping-key view drawn as a rectangular icon with a title and an optional outline. It inflates
 * floatview_mapping_rect through FloatViewMappingKey, reports the icon's size as its own, and
 * swaps icon backgrounds depending on whether a bitmap is set and on GameConfig.mode.
 */
package app.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.detect.ColorResources;
import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class MappingRectView
extends FloatViewMappingKey {

    // ------------------------------------------------------------
    // Members
    public final Context context2;
    public final ImageView iconView;
    public final TextView titleView;
    public final View outlineView;
    
    // ------------------------------------------------------------
    // Constructors
    public MappingRectView(final Context context) {
        super(context, R.layout.floatview_mapping_rect);
        context2 = context;
        iconView = (ImageView)findViewById(R.id.ic_rect);
        titleView = (TextView)findViewById(R.id.title);
        outlineView = findViewById(R.id.v_outline);
        final GameConfig gameConfig = GameConfig.getInstance();
        // Checked only at construction; a later setIcon or showOutline replaces this round
        // background.
        if (gameConfig.mode == 26) {
            iconView.setBackgroundResource(R.drawable.float_mapping_firearms_transparent_round_bg);
        }
    }

    // ------------------------------------------------------------
    // Overrides
    public int getViewHeight() {
        return iconView.getHeight();
    }

    public int getViewWidth() {
        return iconView.getWidth();
    }

    public void setGray(final boolean gray) {
        // Only the title's text color changes: gray when disabled, the identify color otherwise.
        final int color = gray ? MappingColors.getGrayColor(context2) : ColorResources.getIdentifyColor(context2);
        titleView.setTextColor(color);
    }

    public void setShowPressed(final boolean pressed) {
        // nothing for now
    }

    // ------------------------------------------------------------
    // Public API
    public void setIcon(final Bitmap bitmap) {
        // A null bitmap gets the default opaque background and clears the image; a non-null one
        // gets the transparent background so the bitmap shows. Both cases blank the title.
        int icon = R.drawable.float_mapping_firearms_bg;
        if (bitmap != null) {
            icon = R.drawable.float_mapping_firearms_transparent_bg;
        }
        iconView.setBackgroundResource(icon);
        ((ImageView)findViewById(R.id.iv_icon)).setImageBitmap(bitmap);
        titleView.setText(null);
    }

    public void setTitle(final int title) {
        titleView.setText(title);
    }

    public void setTitleString(final String title) {
        titleView.setText(title);
    }

    public final void setIconSize(final int iconWidth, final int iconHeight) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, so the resized icon stays centered.
        layoutParams.addRule(13);
        iconView.setLayoutParams(layoutParams);
    }

    public final void showOutline(final int width, final int height) {
        // The icon turns transparent so the outline, sized width×height and centered, is what
        // shows; nothing in this class hides it again.
        iconView.setBackgroundResource(R.drawable.float_mapping_firearms_transparent_bg);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(13);
        outlineView.setLayoutParams(layoutParams);
        outlineView.setVisibility(View.VISIBLE);
    }
}
