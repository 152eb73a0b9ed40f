/*
 * Shows a full-size overlay where the user drags a target icon to pick a screen point for a
 * simulated key, with a SimulatorKeyView preview moving alongside it. initKeyViews builds the icon
 * and preview at the point saved in DeviceState, or at its origin if none is saved. onTouchEvent
 * drags both by the same offset and shows crosshair lines meanwhile. Save writes the icon centre,
 * in screen coordinates, back to DeviceState and broadcasts an update with type 2; Cancel
 * broadcasts type 1 without writing. rootLocation converts between those screen points and
 * keyLayout-local positions.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

public final class MappingSimulatorView extends FloatViewMappingKey {

    public final RelativeLayout rootLayout;
    public final RelativeLayout keyLayout;
    public final View hLine; // 水平线
    public final View vLine; // 垂直线
    public SimulatorKeyView keyView;
    public final DeviceState state;
    public FloatViewMappingKey icon; // 位置坐标图标
    public final int touchSlop; // 触发滑动的有效移动距离
    public float downRawX;
    public float downRawY;
    public float keyStartX;
    public float keyStartY;
    public float iconStartX;
    public float iconStartY;
    /**
     * Screen position of keyLayout, filled once after the first layout pass; until then it stays
     * {0,0}, so positions computed earlier treat the layout as starting at the screen corner.
     */
    public final int[] rootLocation = {0, 0};
    /**
     * Set on ACTION_DOWN only when the press lands on the icon; moved then latches true once the
     * finger passes touchSlop.
     */
    public Boolean dragging = false;
    public boolean moved = false;

    public MappingSimulatorView(Context context) {
        super(context, R.layout.floatview_mapping_simulator);
        state = DeviceState.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        // Two density-independent pixels, e.g. 4 px at a density of 2.0; smaller moves after a
        // press do not start a drag.
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        rootLayout = findViewById(R.id.root_layout);
        keyLayout = findViewById(R.id.rl_key);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the offset is read once, not on every later layout.
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        keyLayout.getLocationOnScreen(rootLocation);
                    }
                });

        hLine = findViewById(R.id.h_line);
        // Both crosshair lines start parked off-screen at -100 and go back there on ACTION_UP.
        hLine.setY(-100);
        vLine = findViewById(R.id.v_line);
        vLine.setX(-100);

        final TextView cancel = findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
                intent.putExtra("type", 1);
                MappingSimulatorView.this.context.sendBroadcast(intent);
            }
        });

        final TextView save = findViewById(R.id.tv_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewMappingSimulator.update");
                intent.putExtra("type", 2);
                // Icon centre in screen coordinates: with icon x 100, width 40 and rootLocation x
                // 20, the saved x is 100 + 20 + 20 = 140.
                state.deviceState.simulatorPosition = new Point(
                        (int) (icon.getX() + icon.getWidth() / 2) + rootLocation[0],
                        (int) (icon.getY() + icon.getHeight() / 2 ) + rootLocation[1]);
                MappingSimulatorView.this.context.sendBroadcast(intent);
            }
        });
        findViewById(R.id.title).setVisibility(View.GONE);
    }

    /**
     * Sizes reported by this view are those of the root layout.
     */
    @Override
    public int getViewWidth() {
        return rootLayout.getWidth();
    }

    @Override
    public int getViewHeight() {
        return rootLayout.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = x;
                downRawY = y;
                moved = false;
                // A press outside the icon starts no drag, so the later moves and release of that
                // gesture change nothing.
                if (AppHelper.isTouchInside(icon, event)) {
                    dragging = true;
                    iconStartX = icon.getX();
                    iconStartY = icon.getY();
                    keyStartX = keyView.getX();
                    keyStartY = keyView.getY();
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Once moved is set, every later move is applied even if the finger drifts
                    // back inside the slop.
                    if (moved || Math.abs(downRawX - x) > touchSlop || Math.abs(downRawY - y) > touchSlop) {
                        moved = true;
                        // New position is the start position plus the total finger offset since
                        // ACTION_DOWN, so rounding does not build up across move events.
                        x = iconStartX + x - downRawX;
                        y = iconStartY + y - downRawY;
                        icon.setX(x);
                        icon.setY(y);

                        // hLine is centred on the icon's vertical middle and vLine on its
                        // horizontal middle.
                        x += (icon.getViewWidth() / 2);
                        hLine.setY(y + icon.getViewHeight() / 2 - hLine.getHeight() / 2);
                        vLine.setX(x - vLine.getWidth() / 2);

                        // keyView moves by the same raw offset from its own start, keeping its
                        // distance to the icon fixed.
                        x = keyStartX + event.getRawX() - downRawX;
                        y = keyStartY + event.getRawY() - downRawY;
                        keyView.setX(x);
                        keyView.setY(y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    hLine.setY(-100 - hLine.getHeight() / 2);
                    vLine.setX(-100 - vLine.getWidth() / 2);
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the MOVE and UP events of a gesture keep arriving here.
        return true;
    }

    public final void initKeyViews() {
        MouseConfig deviceState = state.deviceState;
        // Without a device config nothing is rebuilt and the existing child views stay.
        if (null == deviceState) return;
        keyLayout.removeAllViews();

        TextView title = findViewById(R.id.title);
        title.setText(context.getString(R.string.simulator_set_position_title, DeviceKeys.getKeyLabel(null, deviceState.title)));

        icon = new FloatViewMappingKey(context);
        icon.setTextBackgroundResource(R.drawable.target);
        icon.setShowPressed(false);
        // height holds the icon's view width and width the press-height dimension; addView takes
        // them as layout width and height in that order.
        int height = icon.getViewWidth();
        int width = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
        // laid out at that size, so the centre Save reads is the point
        keyLayout.addView(icon, height, width);
        // A simulatorPosition of (-1, -1) means none saved, so origin is used; subtracting half
        // the size and rootLocation turns the screen point into a top-left position inside
        // keyLayout.
        if (deviceState.simulatorPosition.x == -1 && deviceState.simulatorPosition.y == -1) {
            icon.setX(deviceState.origin.x - height / 2 - rootLocation[0]);
            icon.setY(deviceState.origin.y - width / 2 - rootLocation[1]);
        } else {
            icon.setX(deviceState.simulatorPosition.x - height / 2 - rootLocation[0]);
            icon.setY(deviceState.simulatorPosition.y - width / 2 - rootLocation[1]);
        }

        final GameSettings settings = GameSettings.getInstance();
        // The alpha setting is a percentage: 60 gives 0.6.
        float alpha = (float) settings.getSimulatorAlpha() / 100f;
        // A size of 0 falls back to the global simulator size; the value is in dp, e.g. 48 dp
        // becomes 96 px at density 2.0.
        int size = deviceState.size == 0 ? settings.getSimulatorSize() : deviceState.size;
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
        keyView = new SimulatorKeyView(context, state.getDeviceConfig(), size, size);
        keyView.setAlpha(alpha);

        keyLayout.addView(keyView);
        // The preview is centred on the same point as the icon, using half its square size.
        if (deviceState.simulatorPosition.x == -1 && deviceState.simulatorPosition.y == -1) {
            keyView.setX(deviceState.origin.x - size / 2f - rootLocation[0]);
            keyView.setY(deviceState.origin.y - size / 2f - rootLocation[1]);
        } else {
            keyView.setX(deviceState.simulatorPosition.x - size / 2f - rootLocation[0]);
            keyView.setY(deviceState.simulatorPosition.y - size / 2f - rootLocation[1]);
        }
    }
}
