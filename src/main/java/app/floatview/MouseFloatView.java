/*
 * Draws an on-screen mouse cursor overlay. The look comes from a style table chosen by the saved
 * mouse_id preference, and style 0 is swapped for defaultStyle when a mouse is found among the
 * devices. moveTo centers the cursor on a screen point. It does this by moving the whole window
 * through WindowManager when Device is not in normal mode, or otherwise by translating the image
 * inside a full-size view. A MouseBlinker posted every 250 ms flips between a style's two icons
 * while the view is shown.
 */
package app.floatview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;

public final class MouseFloatView extends LinearLayout {

    /**
     * Cursor appearance: iconIds holds two frames, and a 0 in the second slot keeps the first
     * frame showing. animated decides whether size is taken from the first icon.
     */
    public static final class MouseStyle {

        public final int id;

        public final int[] iconIds;

        public final boolean animated;

        public final String name;

        public MouseStyle(int id, int[] iconIds, boolean animated, String name) {
            this.id = id;
            this.iconIds = iconIds;
            this.animated = animated;
            this.name = name;
        }
    }

    /**
     * findStyle looks styles up by id, not by position; here each id equals its array index.
     */
    public static final MouseStyle[] styles = new MouseStyle[]{
            new MouseStyle(0, new int[]{R.drawable.mouse, R.drawable.mouse1}, false, "默认"),
            new MouseStyle(1, new int[]{R.drawable.mouse_ipad, 0}, true, "iStyle"),
            new MouseStyle(2, new int[]{R.drawable.mouse_summoner, 0}, false, "Summoner"),
            new MouseStyle(3, new int[]{R.drawable.mouse_geometry_dash, 0}, false, "Geometry Dash"),
            new MouseStyle(4, new int[]{R.drawable.mouse_eggplant, 0}, false, "Eggplant"),
            new MouseStyle(5, new int[]{R.drawable.mouse_edge, 0}, false, "Edge"),
            new MouseStyle(6, new int[]{R.drawable.mouse_paragon, 0}, false, "Paragon"),
            new MouseStyle(7, new int[]{R.drawable.mouse_tiktok, 0}, false, "Tiktok"),
            new MouseStyle(8, new int[]{R.drawable.mouse_stain_of_paint, 0}, false, "Stain of Paint"),
            new MouseStyle(9, new int[]{R.drawable.mouse_starter_abstract_space, 0}, false, "Starter Abstract Space"),
            new MouseStyle(10, new int[]{R.drawable.mouse_material_meteorite, 0}, false, "Material Meteorite"),
            new MouseStyle(11, new int[]{R.drawable.mouse_super_smash_bros_master_hand, 0}, false, "Super Smash Bros Master Hand"),
            new MouseStyle(12, new int[]{R.drawable.mouse_infinity_gauntlet, 0}, false, "Infinity Gauntlet"),
            new MouseStyle(13, new int[]{R.drawable.mouse_transparent, 0}, true, "Transparent"),
    };

    /**
     * Its id of -1 matches no entry of styles, so it is returned only by the mouse check in
     * findStyle.
     */
    public static final MouseStyle defaultStyle = new MouseStyle(-1, new int[]{R.drawable.mouse_knife, 0}, false, "默认");

    /**
     * Returns the style with a matching id, falling back to styles[0] for an unknown id.
     */
    public static MouseStyle findStyle(int id) {
        if (id == 0) {
            // With style 0, a connected mouse switches the cursor to defaultStyle
            Device device = Device.getInstance();
            AccountManager am = AccountManager.getInstance();
            // A bound device counts only if Device has a config under its name and that config
            // reports isMouse.
            for (AccountManager.BoundDevice boundDevice : (java.util.List<AccountManager.BoundDevice>) am.boundDevices) {
                Device.DeviceConfig dc = device.findConfigByName(boundDevice.name);
                if (dc != null && dc.isMouse())
                    return defaultStyle;
            }
            // Second source: the first mouse among these entries ends the search.
            ArrayList<Device.DeviceEntry> ardeBt = (ArrayList<Device.DeviceEntry>) device.filterEntries(2, false);
            for (Device.DeviceEntry it : ardeBt) {
                if (it.isMouse())
                    return defaultStyle;
            }
        }
        for (MouseStyle style : styles)
            if (style.id == id)
                return style;
        // Unknown id, e.g. 42, gives the first style.
        return styles[0];
    }

    public final WindowManager windowManager;

    public final WindowManager.LayoutParams layoutParams;

    /**
     * Decided once in the constructor; it picks both the layout and how moveTo positions the
     * cursor.
     */
    public final boolean useWindowManager;

    public final View container;

    public MouseStyle currentStyle;

    public final ImageView mouseImage;

    public final ImageView clickedImage;

    public final PointF lastPosition = new PointF(-1, -1);

    /**
     * Used to center the cursor on the target point; it is (0,0) for non-animated styles, which
     * are therefore placed by their top-left corner.
     */
    public Size size;

    /**
     * 0 or 1, an index into currentStyle.iconIds that MouseBlinker toggles.
     */
    public int frameIndex = 0;

    public final MouseBlinker blinker = new MouseBlinker(this);

    /**
     * Read from mouse_alpha with a default of 100 and divided by 100 for setAlpha, e.g. 60 gives
     * 0.6.
     */
    public int alphaPercent;

    public MouseFloatView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        useWindowManager = !Device.isNormalMode();
        // Full-size when the image is moved by translation; wrap-content when the window itself is
        // moved.
        int matchParentOrWrap = LinearLayout.LayoutParams.MATCH_PARENT;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (useWindowManager) {
            matchParentOrWrap = LinearLayout.LayoutParams.WRAP_CONTENT;
            inflater.inflate(R.layout.floatview_mouse2, this);
        } else {
            inflater.inflate(R.layout.floatview_mouse, this);
        }
        layoutParams.width = matchParentOrWrap;
        layoutParams.height = matchParentOrWrap;
        container = findViewById(R.id.container);
        mouseImage = findViewById(R.id.mouse);
        clickedImage = findViewById(R.id.clicked);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once layout is done, the last requested point is replayed. lastPosition is
                // zeroed so that moveTo's change check passes, unless the saved point is exactly
                // (0,0).
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float x = lastPosition.x;
                float y = lastPosition.y;
                lastPosition.x = lastPosition.y = 0;
                moveTo(x, y);
            }
        });
        // Starts the blink loop; a tick that finds the view not shown ends the loop, and this is
        // the only place in the class that starts it.
        mouseImage.postDelayed(blinker, 250);
        currentStyle = findStyle(GameSettings.getInstance().preferences.getInt("mouse_id", 0));
        alphaPercent = GameSettings.getInstance().preferences.getInt("mouse_alpha", 100);
        if (currentStyle.animated) {
            Drawable drawable = getResources().getDrawable(currentStyle.iconIds[0]);
            size = new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            size = new Size(0, 0);
        }
        // A zero icon id leaves the layout's own image in place.
        int iconId = currentStyle.iconIds[frameIndex];
        if (iconId != 0) {
            mouseImage.setImageResource(iconId);
        }
        mouseImage.setAlpha(alphaPercent / 100.0f);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    /**
     * Does nothing when (x,y) equals the last point applied.
     */
    public final void moveTo(float x, float y) {
        if (this.lastPosition.x != x || this.lastPosition.y != y) {
            int[] c = new int[2];
            getLocationOnScreen(c);
            if (useWindowManager) {
                OverlayManager om = OverlayManager.getInstance();
                PointF offset;
                // overlayOffset is read under the OverlayManager monitor.
                synchronized (om) {
                    offset = om.overlayOffset;
                }
                // Window origin is the point minus the overlay offset minus half the size, plus 1.
                // E.g. x 500, offset 20, width 32 gives 500-20-16+1 = 465.
                int newX = (int) (x - offset.x - (size.getWidth() / 2.0f)) + 1;
                int newY = (int) (y - offset.y - (size.getHeight() / 2.0f)) + 1;
                layoutParams.x = newX;
                layoutParams.y = newY;
                windowManager.updateViewLayout(this, layoutParams);
            } else {
                float tx = x - (size.getWidth() / 2.0f);
                mouseImage.setTranslationX(tx);
                // c[1] is this view's top on screen. When it is not negative, y is made relative
                // to the view: top 24, y 300, height 32 gives 300-24-16 = 260. Otherwise y is used
                // as it is.
                if (c[1] >= 0) {
                    float ty = y - c[1] - (size.getHeight() / 2.0f);
                    mouseImage.setTranslationY(ty);
                } else {
                    float ty = y - (size.getHeight() / 2.0f);
                    mouseImage.setTranslationY(ty);
                }
            }
            // Recorded in both branches so that repeated calls with the same point are skipped.
            this.lastPosition.x = x;
            this.lastPosition.y = y;
        }
    }

    /**
     * Self-reposting tick on mouseImage every 250 ms.
     */
    public final class MouseBlinker implements Runnable {

        public final MouseFloatView owner;

        public MouseBlinker(MouseFloatView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (owner.isShown()) {
                // Alternate between the style's two frames
                owner.frameIndex = 1 - owner.frameIndex;
                int iconId = owner.currentStyle.iconIds[owner.frameIndex];
                // Single-icon styles have 0 as their second id, so the first frame stays on screen
                // while frameIndex still toggles.
                if (iconId != 0) {
                    owner.mouseImage.setImageResource(iconId);
                }
                owner.mouseImage.postDelayed(this, 250);
            }
        }
    }

    /**
     * Runnable that sets the click indicator image to GONE.
     */
    public final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            clickedImage.setVisibility(GONE);
        }
    };

}
