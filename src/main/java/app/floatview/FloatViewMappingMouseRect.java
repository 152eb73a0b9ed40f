/*
 * Edits a rectangle on screen. Dragging an edge handle resizes the rectangle, and dragging its
 * body moves it. Every change goes into mouseRect, and then layoutRectView and layoutArrowIcons
 * move the rectangle view and the four handles to match. setMouseRect seeds the rectangle and
 * places a label over the current config's "MOUSE" key. Save broadcasts save=1 and copies the
 * rectangle into DeviceState only when that label's centre lies inside it; otherwise it shows a
 * hint dialog. Cancel broadcasts save=0. The layout-id parent constructor leaves the parent's
 * label fields null, which is why setShowPressed and the size getters are overridden.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.DeviceState;

import java.util.HashMap;

/**
 * This class manages the view for mouse ground rectangle adjust UI.
 *
 */

public final class FloatViewMappingMouseRect extends FloatViewMappingKey {
    /**
     * Real metrics cover the whole display, including system bar areas, so edge clamping uses the
     * full screen size.
     */
    public final int screenWidth;
    public final int screenHeight;
    public final int ballWidth;
    public final int ballHeight;
    public final TextView mouseText;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final ImageView upIcon;
    public final ImageView downIcon;
    public final RelativeLayout rectLayout;
    /**
     * Smallest width or height that an edge drag may shrink the rectangle to: half the shorter
     * screen side, e.g. 540 on a 1080x2340 screen.
     */
    public int minSize = 0;
    public float startRawX = 0;
    public float startRawY = 0;
    /**
     * Live rectangle that the views follow; savedRect is its snapshot from ACTION_DOWN.
     */
    public final Rect mouseRect = new Rect();
    public final Rect savedRect = new Rect();
    /**
     * 0 means no drag, 1 the left edge, 2 the right edge, 3 the top edge, 4 the bottom edge, and 5
     * moves the whole rectangle.
     */
    public int dragMode = 0;
    public final DeviceState util;

    public FloatViewMappingMouseRect(Context context) {
        super(context, R.layout.floatview_mapping_mouse_rect);
        util = DeviceState.getInstance();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        ballWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_width);
        ballHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_joystick_ball_height);

        if (screenWidth < screenHeight) {
            minSize = screenWidth/2;
        } else {
            minSize = screenHeight/2;
        }

        RelativeLayout rootLayout = findViewById(R.id.root_layout);

        rectLayout = findViewById(R.id.rl_rect);
        leftIcon = findViewById(R.id.ic_left);
        rightIcon = findViewById(R.id.ic_right);
        upIcon = findViewById(R.id.ic_up);
        downIcon = findViewById(R.id.ic_down);
        mouseText = findViewById(R.id.ic_mouse);

        TextView btnCancel = findViewById(R.id.tv_cancle);
        // Cancel broadcasts save=0 and leaves the device state untouched.
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingMouseRect.update");
                intent.putExtra("save", 0);
                context.sendBroadcast(intent);
            }
        });

        TextView btnSave = findViewById(R.id.tv_save);
        btnSave.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatViewMappingMouseRect view = FloatViewMappingMouseRect.this;
                // Centre of the mouse label in parent coordinates. It is tested against mouseRect
                // with inclusive bounds.
                float textLeft = view.mouseText.getX()+view.mouseText.getWidth()/2;
                float textTop = view.mouseText.getY()+view.mouseText.getHeight()/2;
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingMouseRect.update");
                if ((textLeft < view.mouseRect.left) || (textLeft > view.mouseRect.right) || (textTop < view.mouseRect.top) || (textTop > view.mouseRect.bottom)) {
                    // The centre lies outside the rectangle, so only the dialog is shown; no
                    // broadcast is sent and the editor stays open.
                    final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.mouse_active_region_define_hint)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                    }

                    dialog.setOnShowListener(d -> {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(view.context.getResources().getColor(R.color.colorAccent));
                    });
                    dialog.show();
                    OverlayManager.miniInfoView().refresh();
                    return;
                } else {
                    intent.putExtra("save", 1);
                    // A copy is stored so that later drags, which change mouseRect in place, do
                    // not alter the saved region.
                    view.util.deviceState.mouseRect = new Rect(view.mouseRect);
                }
                context.sendBroadcast(intent);
            }
        });

        WeaponDetectorClient.prepare();
    }

    /**
     * Empty on purpose: this layout has no normal or pressed view pairs, and the parent version
     * would use its null fields.
     */
    @Override
    public void setShowPressed(boolean pressed) {
    }

    @Override
    public int getViewWidth() {
        // Returns the laid-out size, which is 0 until the rectangle view has been measured.
        return rectLayout.getWidth();
    }

    @Override
    public int getViewHeight() {
        return rectLayout.getHeight();
    }

    public void layoutRectView() {
        // New LayoutParams give the size, and setX/setY place the view, so each call fully
        // rebuilds the rectangle's geometry from mouseRect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mouseRect.width(), mouseRect.height());
        rectLayout.setLayoutParams(params);
        rectLayout.setX(mouseRect.left);
        rectLayout.setY(mouseRect.top);
    }

    /**
     * Each handle is centred on the midpoint of its edge. Example: a rectangle (100,200,700,600)
     * with 40x40 handles puts the left handle at (80,380) and the top handle at (380,180).
     */
    public void layoutArrowIcons() {
        leftIcon.setX(mouseRect.left-ballWidth/2);
        leftIcon.setY(mouseRect.top+mouseRect.height()/2-ballHeight/2);
        rightIcon.setX(mouseRect.right-ballWidth/2);
        rightIcon.setY(mouseRect.top+mouseRect.height()/2-ballHeight/2);
        upIcon.setX(mouseRect.left+mouseRect.width()/2-ballWidth/2);
        upIcon.setY(mouseRect.top-ballHeight/2);
        downIcon.setX(mouseRect.left+mouseRect.width()/2-ballWidth/2);
        downIcon.setY(mouseRect.bottom-ballHeight/2);
    }

    /**
     * Copies the four coordinates rather than the Rect reference, so the caller's Rect is never
     * changed by dragging.
     */
    public void setMouseRect(Rect rect) {
        mouseRect.left = rect.left;
        mouseRect.top = rect.top;
        mouseRect.right = rect.right;
        mouseRect.bottom = rect.bottom;
        layoutRectView();
        layoutArrowIcons();
        final CurrentConfigView miniInfo = OverlayManager.miniInfoView().currentConfigView;
        // If there is no config view, key map or "MOUSE" key, the method returns here and the
        // label keeps its previous position.
        if (miniInfo == null) {
            return;
        }
        HashMap<String, FloatViewMappingKey> keyViews = miniInfo.getMappingKeyHashMap();
        if (keyViews == null) {
            return;
        }
        FloatViewMappingKey keyView = keyViews.get("MOUSE");
        if (keyView == null) {
            return;
        }
        int[] screenLoc = new int[2];
        keyView.getLocationOnScreen(screenLoc);
        // Centre of the MOUSE key on screen. Calling getViewWidth on a plain key view may also
        // widen that view's labels.
        float coordinateX = screenLoc[0] + keyView.getViewWidth() / 2.0f;
        float coordinateY = screenLoc[1] + keyView.getViewHeight() / 2.0f;
        Context context = this.context;
        int baseWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
        int textWidth = (int)Layout.getDesiredWidth(mouseText.getText().toString(), mouseText.getPaint());
        textWidth += mouseText.getPaddingStart();
        textWidth += mouseText.getPaddingEnd();
        // The label is at least the icon width wide, and it is then centred on the key's centre
        // point.
        if (textWidth < baseWidth) {
            textWidth = baseWidth;
        }
        LayoutParams layoutParams = (LayoutParams)mouseText.getLayoutParams();
        layoutParams.width = textWidth;
        mouseText.setLayoutParams(layoutParams);
        int textHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
        mouseText.setX(coordinateX-textWidth/2);
        mouseText.setY(coordinateY-textHeight/2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Raw screen coordinates are used so they can be compared directly with
        // getLocationOnScreen results during hit-testing.
        final float x = motionEvent.getRawX();
        final float y = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRawX = x;
                startRawY = y;
                int[] pos = new int[2];
                leftIcon.getLocationOnScreen(pos);
                // Hit tests run in the order left, right, up, down, then body. The first match
                // wins, so a handle overlapping the rectangle takes priority over moving it.
                if (x >= pos[0] && x <= pos[0] + leftIcon.getWidth() && y >= pos[1] && y <= pos[1] + leftIcon.getHeight()) {
                    dragMode = 1;
                } else {
                    rightIcon.getLocationOnScreen(pos);
                    if (x >= pos[0] && x <= pos[0] + rightIcon.getWidth() && y >= pos[1]
                            && y <= pos[1] + rightIcon.getHeight()) {
                        dragMode = 2;
                    } else {
                        upIcon.getLocationOnScreen(pos);
                        if (x >= pos[0] && x <= pos[0] + upIcon.getWidth() && y >= pos[1]
                                && y <= pos[1] + upIcon.getHeight()) {
                            dragMode = 3;
                        } else {
                            downIcon.getLocationOnScreen(pos);
                            if (x >= pos[0] && x <= pos[0] + downIcon.getWidth() && y >= pos[1]
                                    && y <= pos[1] + downIcon.getHeight()) {
                                dragMode = 4;
                            } else {
                                rectLayout.getLocationOnScreen(pos);
                                if (x >= pos[0] && x <= pos[0]+rectLayout.getWidth() && y >= pos[1]
                                        && y <= pos[1]+rectLayout.getHeight()) {
                                    dragMode = 5;
                                } else {
                                    dragMode = 0;
                                }
                            }
                        }
                    }
                }
                // A touch outside every target records no snapshot, and the MOVE and UP branches
                // then do nothing.
                if (dragMode == 0) {
                    break;
                }
                savedRect.left = mouseRect.left;
                savedRect.right = mouseRect.right;
                savedRect.top = mouseRect.top;
                savedRect.bottom = mouseRect.bottom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    break;
                } else if (dragMode == 1) {
                    // Offsets come from the total displacement since ACTION_DOWN added to
                    // savedRect, not from step-by-step deltas.
                    int moveX = (int)(x-startRawX);
                    // Clamped only while shrinking (moveX > 0). Example: a saved span of 100..800,
                    // minSize 540 and moveX 200 leave a width of 500, so left is pinned to 800 -
                    // 540 = 260. Growing past the screen edge is not limited here.
                    if (savedRect.right - savedRect.left - moveX <= minSize && moveX > 0) {
                        mouseRect.left = mouseRect.right - minSize;
                        break;
                    }
                    mouseRect.left = savedRect.left + moveX;
                } else if (dragMode == 2) {
                    int moveX = (int)(x-startRawX);
                    // Mirror of the left-edge rule: the clamp applies only when moving left (moveX
                    // < 0), and right is pinned to left + minSize.
                    if (savedRect.right + moveX - savedRect.left <= minSize && moveX < 0) {
                        mouseRect.right = mouseRect.left + minSize;
                        break;
                    }
                    mouseRect.right = savedRect.right + moveX;
                } else if (dragMode == 3) {
                    int moveY = (int)(y-startRawY);
                    // The top edge follows the same shrink-only clamp, using moveY and the bottom
                    // edge.
                    if (savedRect.bottom - savedRect.top - moveY <= minSize && moveY > 0) {
                        mouseRect.top = mouseRect.bottom - minSize;
                        break;
                    }
                    mouseRect.top = savedRect.top + moveY;
                } else if (dragMode == 4) {
                    int moveY = (int)(y-startRawY);
                    // The bottom edge is clamped only when moving up, with bottom pinned to top +
                    // minSize.
                    if (savedRect.bottom + moveY - savedRect.top <= minSize && moveY < 0) {
                        mouseRect.bottom = mouseRect.top + minSize;
                        break;
                    }
                    mouseRect.bottom = savedRect.bottom + moveY;
                } else if (dragMode == 5) {
                    // Moves all four sides by the same offset and then pushes the rectangle back
                    // on screen, keeping the saved size. Example: screen width 2340, saved width
                    // 600 and a computed right of 2400 give left 1740 and right 2340.
                    mouseRect.left = savedRect.left + (int)(x-startRawX);
                    mouseRect.right = savedRect.right + (int)(x-startRawX);
                    mouseRect.top = savedRect.top + (int)(y-startRawY);
                    mouseRect.bottom = savedRect.bottom + (int)(y-startRawY);
                    if (mouseRect.left <= 0) {
                        mouseRect.left = 0;
                        mouseRect.right = 0 + savedRect.width();
                    }
                    if (mouseRect.right >= screenWidth) {
                        mouseRect.left = screenWidth - savedRect.width();
                        mouseRect.right = screenWidth;
                    }
                    if (mouseRect.top <= 0) {
                        mouseRect.top = 0;
                        mouseRect.bottom = 0 + savedRect.height();
                    }
                    if (mouseRect.bottom >= screenHeight) {
                        mouseRect.top = screenHeight - savedRect.height();
                        mouseRect.bottom = screenHeight;
                    }
                } else {
                    break;
                }
                layoutRectView();
                layoutArrowIcons();
                break;
            case MotionEvent.ACTION_UP:
                if (dragMode == 0) {
                    break;
                }
                // Release only lays the views out again; nothing is committed until the save
                // button is pressed.
                layoutRectView();
                layoutArrowIcons();
                break;
            default:
                break;
        }
        // Every event is consumed, including touches that hit no target.
        return true;
    }
}
