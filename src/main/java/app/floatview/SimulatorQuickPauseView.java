/*
 * A draggable pause button in its own overlay window. After the first layout it measures where the
 * view actually landed on screen and shifts the window's y to compensate. Touches then move the
 * window, clamped to the screen. On release the button's centre is written to the game table for
 * the current game name, cached in DbManager's maps, and device info is refreshed. setParams must
 * be called with the window's layout params before the first layout or touch, because both use
 * them.
 */
package app.floatview;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

public final class SimulatorQuickPauseView extends LinearLayout {

    public WindowManager.LayoutParams layoutParams;

    public final WindowManager windowManager;
    /**
     * Filled once from the default display at construction, and used as the drag bounds.
     */
    public final Point screenSize = new Point();
    /**
     * After the first layout, index 1 holds the vertical gap between the requested window y and
     * the view's on-screen y.
     */
    public final int[] windowLocation = new int[2];
    public final View rootView;
    /**
     * The raw touch position at press time, re-anchored whenever a drag hits a screen edge.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * The window position when the press began.
     */
    public float dragStartX;
    public float dragStartY;

    public SimulatorQuickPauseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_simulator_paused, this);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (this.windowManager != null) {
            this.windowManager.getDefaultDisplay().getSize(screenSize);
        }
        this.rootView = findViewById(R.id.root_layout);
        // Runs only once, since it unregisters itself on the first layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rootView.getLocationOnScreen(windowLocation);
                // Keep the offset between the window origin and the view's screen position, then shift the window by it
                layoutParams.y -= (windowLocation[1] = windowLocation[1] - layoutParams.y);
                // Example: params.y 100 with the view drawn at screen y 160 stores 60 and moves
                // the window to y 40, so the view appears at 100.
                windowManager.updateViewLayout(SimulatorQuickPauseView.this, layoutParams);
            }
        });
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public void setShape(int shapeType) {
        rootView.setBackgroundResource(shapeType == 0 ? R.drawable.simulator_paused_bg : R.drawable.simulator_paused_rect_bg);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so they stay stable while the window under the
        // finger moves.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        GameSettings.getInstance();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.currentTimeMillis();
                touchOffsetX = eventX;
                touchOffsetY = eventY;
                dragStartX = layoutParams.x;
                dragStartY = layoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                String gameName = GameConfig.getInstance().currentName;
                // The saved X is the button's horizontal centre: x 200 with width 80 stores 240.
                int pauseX = (int) (layoutParams.x + getWidth() / 2f);
                DbManager gameDatabase = DbManager.getInstance();
                SQLiteDatabase database = gameDatabase.getWritableDb();
                ContentValues values = new ContentValues();
                values.put("simulatorQuickPauseX", Integer.valueOf(pauseX));
                // Rows are matched by gameName. The in-memory map is updated whether or not any
                // row matched.
                database.update("game", values, "gameName = ?", new String[]{gameName});
                gameDatabase.closeDatabase();
                gameDatabase.quickPauseXMap.put(gameName, pauseX);
                // The measured layout offset is added back, so Y is the centre in screen terms: y
                // 40, height 80 and offset 60 give 140.
                int pauseY = (int) (layoutParams.y + getHeight() / 2f + windowLocation[1]);
                DbManager gameDatabase1 = DbManager.getInstance();
                SQLiteDatabase database1 = gameDatabase1.getWritableDb();
                ContentValues values1 = new ContentValues();
                values1.put("simulatorQuickPauseY", Integer.valueOf(pauseY));
                database1.update("game", values1, "gameName = ?", new String[]{gameName});
                gameDatabase1.closeDatabase();
                gameDatabase1.quickPauseYMap.put(gameName, pauseY);
                DeviceInfo.getInstance().setSimulatorParam(gameName);
                break;
            case MotionEvent.ACTION_MOVE:
                // The new x is the start x plus how far the finger has moved since the press.
                layoutParams.x = (int) (dragStartX + eventX - touchOffsetX);
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    // Re-anchoring here makes the current finger position map to x 0, so dragging
                    // back right responds at once instead of after retracing the overshoot.
                    touchOffsetX = dragStartX + eventX;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    // Same re-anchoring at the right edge: the current finger position now maps
                    // exactly to the largest allowed x.
                    touchOffsetX = dragStartX + eventX - layoutParams.x;
                }
                layoutParams.y = (int) (dragStartY + eventY - touchOffsetY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    touchOffsetY = dragStartY + eventY;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchOffsetY = dragStartY + eventY - layoutParams.y;
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        // Returning true consumes every event, so the move and up events of the gesture keep
        // arriving here.
        return true;
    }
}
