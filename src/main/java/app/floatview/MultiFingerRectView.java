/*
 * Shows a rectangle overlay that the user can move by dragging its body, or resize by dragging one
 * of four edge handles, and reports the result by broadcast. On touch-down, onTouchEvent first
 * gives way to any mapping key of the current config view that covers the touch, then picks a
 * handle. Move events rebuild rect from the startRect snapshot plus the drag offset. Up or cancel
 * packs rect's center and size into two ints and broadcasts them. The rect field is the shared
 * state that updateRectLayout and updateIconPositions both draw from, and centerRectAt decodes the
 * same packed form back into it.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

import java.util.HashMap;

public final class MultiFingerRectView extends FloatViewMappingKey {
    /**
     * Raw screen coordinates of the ACTION_DOWN that started the current gesture. Every move
     * measures its total offset from here rather than from the previous event.
     */
    public float touchStartY;
    public float touchStartX;
    /**
     * Current rectangle in screen pixels. The rect view and the four handle icons are placed from
     * it, and its center and size are what the up event broadcasts.
     */
    public final Rect rect = new Rect();
    /**
     * Copy of rect taken at ACTION_DOWN, so a drag applies its total offset to a fixed base
     * instead of adding up per-event deltas.
     */
    public final Rect startRect = new Rect();
    /**
     * Which part the gesture grabbed: 0 none, 1 left, 2 right, 3 up and 4 down handle, 5 the rect
     * body. Move, up and cancel events return false while it is 0.
     */
    public int activeHandle = 0;
    public final int screenWidth, screenHeight, ballWidth, ballHeight;
    public final RelativeLayout rectLayout;
    /**
     * Handle icons that are hit-tested on touch-down and re-centered on rect's edges after each
     * layout update.
     */
    public final ImageView leftIcon, rightIcon, upIcon, downIcon;

    public MultiFingerRectView(Context context) {
        super(context, R.layout.floatview_mapping_multi_finger_rect);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm); // 使用真实的屏幕尺寸
        // Screen size bounds body drags in case 5, and screenHeight/4 is the minimum width and
        // height that edge drags allow.
        screenWidth = dm.widthPixels; screenHeight = dm.heightPixels;
        // Half of these sizes is subtracted in updateIconPositions so that each handle icon sits
        // centered on its edge.
        ballWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_width);
        ballHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_height);
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        rectLayout = findViewById(R.id.rl_rect); leftIcon = findViewById(R.id.ic_left); rightIcon = findViewById(R.id.ic_right); upIcon = findViewById(R.id.ic_up); downIcon = findViewById(R.id.ic_down);
        WeaponDetectorClient.init();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Raw coordinates are used so the touch point compares directly with getLocationOnScreen
        // results and with rect, which are all in screen pixels.
        float x = ev.getRawX(), y = ev.getRawY();
        // Only DOWN (down=1) and UP or CANCEL (down=0 plus packed x and y) reach the broadcast.
        // MOVE returns before it.
        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingMultiFingerRect.update");
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                int[] loc = new int[2];
                // With no current config view, keys is null and the key checks are skipped, so the
                // touch goes straight to handle detection.
                CurrentConfigView mappingView = OverlayManager.getInstance().currentConfigView;
                HashMap<String, FloatViewMappingKey> keys = mappingView != null ? mappingView.getMappingKeyHashMap() : null;
                // Reset on each down, so a gesture that hits nothing leaves 0 in place and its
                // later events are refused.
                activeHandle = 0;
                boolean overKey = false;
                // A touch on a mapping key that lies over the rect is left to that key
                if(keys != null) {
                    // Each key is hit-tested against its on-screen bounds, edges included. V1 and
                    // V2 are always checked, the others only when their GameSettings mode is on,
                    // and after the first hit no later key is checked.
                    FloatViewMappingKey v1 = keys.get("V1");
                    if(v1 != null) {
                        v1.getLocationOnScreen(loc);
                        if(x>=loc[0] && x<=loc[0]+v1.getWidth() && y>=loc[1] && y<=loc[1]+v1.getHeight())
                            overKey = true;
                    }
                    if(!overKey) {
                        FloatViewMappingKey v2 = keys.get("V2");
                        if(v2 != null) {
                            v2.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+v2.getWidth() && y>=loc[1] && y<=loc[1]+v2.getHeight())
                                overKey = true;
                        }
                    }
                    if(!overKey && GameSettings.getInstance().isSightMode()) {
                        FloatViewMappingKey v3 = keys.get("V3");
                        if(v3 != null) {
                            v3.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+v3.getWidth() && y>=loc[1] && y<=loc[1]+v3.getHeight())
                                overKey = true;
                        }
                    }
                    if(!overKey && GameSettings.getInstance().isFigureMode()) {
                        FloatViewMappingKey v4 = keys.get("V4");
                        if(v4 != null) {
                            v4.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+v4.getWidth() && y>=loc[1] && y<=loc[1]+v4.getHeight())
                                overKey = true;
                        }
                        if(!overKey) {
                            FloatViewMappingKey v5 = keys.get("V5");
                            if(v5 != null) {
                                v5.getLocationOnScreen(loc);
                                if(x>=loc[0] && x<=loc[0]+v5.getWidth() && y>=loc[1] && y<=loc[1]+v5.getHeight())
                                    overKey = true;
                            }
                        }
                    }
                    if(!overKey && GameSettings.getInstance().isProbeSightMode()) {
                        FloatViewMappingKey v7 = keys.get("V7");
                        if(v7 != null) {
                            v7.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+v7.getWidth() && y>=loc[1] && y<=loc[1]+v7.getHeight())
                                overKey = true;
                        }
                        if(!overKey) {
                            FloatViewMappingKey v8 = keys.get("V8");
                            if(v8 != null) {
                                v8.getLocationOnScreen(loc);
                                if(x>=loc[0] && x<=loc[0]+v8.getWidth() && y>=loc[1] && y<=loc[1]+v8.getHeight())
                                    overKey = true;
                            }
                        }
                    }
                    if(!overKey && GameSettings.getInstance().isSightSwitcherMode()) {
                        FloatViewMappingKey v9 = keys.get("V9");
                        if(v9 != null) {
                            v9.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+v9.getWidth() && y>=loc[1] && y<=loc[1]+v9.getHeight())
                                overKey = true;
                        }
                    }
                    if(!overKey && GameSettings.getInstance().isSmartDetect(GameConfig.getInstance().currentName)) {
                        FloatViewMappingKey v10 = keys.get("V10");
                        if(v10 != null) {
                            v10.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+v10.getWidth() && y>=loc[1] && y<=loc[1]+v10.getHeight())
                                overKey = true;
                        }
                        if(!overKey) {
                            FloatViewMappingKey v11 = keys.get("V11");
                            if(v11 != null) {
                                v11.getLocationOnScreen(loc);
                                if(x>=loc[0] && x<=loc[0]+v11.getWidth() && y>=loc[1] && y<=loc[1]+v11.getHeight())
                                    overKey = true;
                            }
                        }
                        if(!overKey) {
                            FloatViewMappingKey v12 = keys.get("V12");
                            if(v12 != null) {
                                v12.getLocationOnScreen(loc);
                                if(x>=loc[0] && x<=loc[0]+v12.getWidth() && y>=loc[1] && y<=loc[1]+v12.getHeight())
                                    overKey = true;
                            }
                        }
                    }
                }
                // Handles are tested before the body, in the order left, right, up, down. Where a
                // handle icon overlaps the rect, the handle wins and the drag resizes instead of
                // moving.
                if(!overKey) {
                    leftIcon.getLocationOnScreen(loc);
                    if(x>=loc[0] && x<=loc[0]+leftIcon.getWidth() && y>=loc[1] && y<=loc[1]+leftIcon.getHeight())
                        activeHandle = 1;
                    else {
                        rightIcon.getLocationOnScreen(loc);
                        if(x>=loc[0] && x<=loc[0]+rightIcon.getWidth() && y>=loc[1] && y<=loc[1]+rightIcon.getHeight())
                            activeHandle = 2;
                        else {
                            upIcon.getLocationOnScreen(loc);
                            if(x>=loc[0] && x<=loc[0]+upIcon.getWidth() && y>= loc[1] && y<=loc[1]+upIcon.getHeight())
                                activeHandle = 3;
                            else {
                                downIcon.getLocationOnScreen(loc);
                                if(x>=loc[0] && x<=loc[0]+downIcon.getWidth() && y>=loc[1] && y<=loc[1]+downIcon.getHeight())
                                    activeHandle = 4;
                                else {
                                    rectLayout.getLocationOnScreen(loc);
                                    if(x>=loc[0] && x<=loc[0]+rectLayout.getWidth() && y>=loc[1] && y<=loc[1]+rectLayout.getHeight())
                                        activeHandle = 5;
                                }
                            }
                        }
                    }
                }
                // A miss reports the event as not handled and sends no broadcast.
                if(activeHandle == 0) return false;
                // Snapshot rect so each move can recompute from the gesture's start.
                startRect.left = rect.left;
                startRect.right = rect.right;
                startRect.top = rect.top;
                startRect.bottom = rect.bottom;
                intent.putExtra("down",1);
                break;

            case MotionEvent.ACTION_MOVE:
                if(activeHandle == 0) return false;
                switch (activeHandle) {
                    case 1:
                        // Left handle: a positive dx1 moves the left edge right and shrinks the
                        // width. Example with screenHeight 1080, so the minimum is 270: a start
                        // width of 400 and dx1 of 150 give w = 250, at or below 270, so left
                        // becomes right minus 270.
                        int dx1 = (int) (x-touchStartX);
                        int w = startRect.right - startRect.left - dx1, minW = screenHeight/4;
                        // When the new width is at or below the minimum, a shrinking drag snaps the
                        // edge to exactly the minimum and returns early, skipping the layout update.
                        if (w <= minW && dx1 > 0) {
                            rect.left = rect.right - minW;
                            return true;
                        }
                        rect.left = startRect.left + dx1;
                        break;
                    case 2:
                        // The right handle mirrors the left: a negative dx2 shrinks the width, and
                        // at the minimum the right edge snaps to left plus screenHeight/4.
                        int dx2 = (int) (x-touchStartX);
                        int w2 = startRect.right + dx2 - startRect.left, minW2 = screenHeight/4;
                        if (w2 <= minW2 && dx2 < 0) {
                            rect.right = rect.left + minW2;
                            return true;
                        }
                        rect.right = startRect.right + dx2;
                        break;
                    case 3:
                        // The up and down handles apply the same rule on the vertical axis, with
                        // the minimum height also screenHeight/4.
                        int dy1 = (int) (y-touchStartY);
                        int h = startRect.bottom - startRect.top - dy1, minH = screenHeight/4;
                        if (h <= minH && dy1 > 0) {
                            rect.top = rect.bottom - minH;
                            return true;
                        }
                        rect.top = startRect.top + dy1;
                        break;
                    case 4:
                        int dy2 = (int) (y-touchStartY);
                        int h2 = startRect.bottom + dy2 - startRect.top, minH2 = screenHeight/4;
                        if (h2 <= minH2 && dy2 < 0) {
                            rect.bottom = rect.top + minH2;
                            return true;
                        }
                        rect.bottom = startRect.bottom + dy2;
                        break;
                    case 5:
                        // A body drag shifts all four edges by the same offset, keeping
                        // startRect's size.
                        rect.left = startRect.left + (int) (x-touchStartX);
                        rect.right = startRect.right + (int) (x-touchStartX);
                        rect.top = startRect.top + (int) (y-touchStartY);
                        rect.bottom = startRect.bottom + (int) (y-touchStartY);
                        // An edge that crosses the screen border is pinned to it, and the opposite
                        // edge is set from startRect's size, so the rect keeps its size. Example
                        // with screenWidth 2340 and width 400: a drag that puts right at 2400
                        // gives left 1940 and right 2340.
                        if(rect.left <= 0) {
                            rect.left = 0;
                            rect.right = startRect.width() + rect.left;
                        }
                        if(rect.right >= screenWidth) {
                            rect.left = screenWidth - startRect.width();
                            rect.right = screenWidth;
                        }
                        if(rect.top <= 0) {
                            rect.top = 0;
                            rect.bottom = startRect.height() + rect.top;
                        }
                        if(rect.bottom >= screenHeight) {
                            rect.top = screenHeight - startRect.height();
                            rect.bottom = screenHeight;
                        }
                        break;
                }
                // Both calls are needed: the first resizes and moves the rect view, the second
                // re-centers the handles on its new edges.
                updateRectLayout(); updateIconPositions();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(activeHandle == 0) return false;
                // Layout and icons are refreshed from rect before its final values are packed and
                // sent.
                updateRectLayout(); updateIconPositions();
                // Center in the low 16 bits, size in the high 16 bits
                int width = rect.width(), height = rect.height();
                int cx = rect.centerX(), cy = rect.centerY();
                intent.putExtra("down",0);
                // Example: center x 500 and width 300 give 500 + (300 << 16) = 19661300.
                intent.putExtra("x",cx + (width<<16));
                intent.putExtra("y",cy + (height<<16));
                break;

            // Other actions are consumed without changing rect or broadcasting.
            default:
                return true;
        }
        // Reached only from a down or an up/cancel that had a handle; moves and misses return
        // earlier.
        context.sendBroadcast(intent);
        return true;
    }

    // The point holds the center in the low 16 bits and the size in the high 16 bits of each coordinate
    public final void centerRectAt(Point location) {
        // Decodes the packing that the up event sends. For x = 19661300, cx is 500 and the size
        // field is 300. Halving it gives 150, so left becomes 350 and right 650.
        int cx = location.x & 0xffff, cy = location.y & 0xffff;
        int width = ((location.x & ~0xffff) >> 16)/2, height = ((location.y & ~0xffff) >> 16)/2;
        rect.left = cx-width; rect.right = cx+width;
        rect.top = cy-height; rect.bottom = cy+height;
        // Both updates run, so the rect view and its handles move to the decoded position
        // together.
        updateRectLayout();
        updateIconPositions();
    }

    /**
     * New layout params give the rect view rect's size, then setX and setY place it at rect's
     * top-left corner.
     */
    public final void updateRectLayout() {
        int w = rect.width(), h= rect.height();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        rectLayout.setLayoutParams(lp);
        rectLayout.setX(rect.left);
        rectLayout.setY(rect.top);
    }

    /**
     * Each icon's center lands on the midpoint of its edge, shifted by half the ball size. Example
     * with rect 350..650 by 100..300 and a 40 by 40 ball: leftIcon goes to x 330 and y 180, and
     * upIcon to x 480 and y 80.
     */
    public final void updateIconPositions() {
        leftIcon.setX(rect.left - ballWidth/2);
        leftIcon.setY(rect.top + rect.height()/2 - ballHeight/2);
        rightIcon.setX(rect.right - ballWidth/2);
        rightIcon.setY(rect.top + rect.height()/2 - ballHeight/2);
        upIcon.setX(rect.left + rect.width()/2 - ballWidth/2);
        upIcon.setY(rect.top - ballHeight/2);
        downIcon.setX(rect.left + rect.width()/2 - ballWidth/2);
        downIcon.setY(rect.bottom - ballHeight/2);
    }

    /**
     * Reports the rect view's laid-out width, which follows the last updateRectLayout once layout
     * has run.
     */
    @Override
    public int getViewWidth() {
        return rectLayout.getWidth();
    }

    @Override
    public int getViewHeight() {
        return rectLayout.getHeight();
    }

    /**
     * Left empty, so a press shows no pressed state on this view.
     */
    @Override
    public void setShowPressed(boolean isShow) {
    }
}
