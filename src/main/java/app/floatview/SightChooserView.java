/*
 * Shows the current sight magnification as a draggable floating label in a WindowManager window.
 * The starting value comes from WeaponDetectorClient: the saved sight for the current weapon, or a
 * default derived from the detected sight when nothing is saved. A short tap cycles the value
 * through a fixed list that depends on that default. A drag moves the window within the screen
 * bounds and writes each new position to the game table and to DbManager's cache. setParams must
 * be called with the window's layout params before any touch, since onTouchEvent reads and changes
 * them.
 */
package app.floatview;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;

public final class SightChooserView extends LinearLayout {
    public final Context context;
    public final Point screenSize = new Point();
    public final TextView sightText;
    public final WindowManager windowManager;

    public final int sightId;
    /**
     * Chooses which cycle cycleSight uses; a default other than 8 or 6 leaves the value fixed.
     */
    public final int defaultSight;
    public int sightValue;

    public long downTime;
    public float touchOffsetX;
    public float touchOffsetY;
    public float downViewX;
    public float downViewY;
    public WindowManager.LayoutParams windowParams;

    public SightChooserView(final Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_sight_chooser, this);

        sightText = (TextView) findViewById(R.id.sight);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null)
            windowManager.getDefaultDisplay().getSize(screenSize);

        WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
        sightId = detectorClient.weaponId;
        defaultSight = WeaponDetectorClient.toDefaultSight(detectorClient.getSightValue(sightId));
        // A negative saved value counts as none and falls back to the default.
        sightValue = detectorClient.getSavedSight(sightId);
        if (sightValue < 0) {
            sightValue = defaultSight;
        }

        sightText.setText(String.valueOf(sightValue));

        GameSettings settings = GameSettings.getInstance();
        // Label opacity is a stored percentage with a default of 75, so 75 becomes alpha 0.75.
        int alpha = settings.preferences.getInt("sight_chooser_alpha", 75);
        sightText.setAlpha(alpha / 100F);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the raw touch point, the time and the window origin; later events
                // measure from these.
                downTime = System.currentTimeMillis();
                touchOffsetX = x;
                touchOffsetY = y;
                downViewX = windowParams.x;
                downViewY = windowParams.y;
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within touch slop of the down point and under 500 ms. For
                // example, moving 3 by 4 pixels gives a distance of 5; with a slop of 8, 5 - 8 is
                // negative, so a quick release cycles the sight.
                float tanennt = (touchOffsetX - x) * (touchOffsetX - x) +
                (touchOffsetY - y) * (touchOffsetY - y);
                float check = (float)(Math.sqrt(tanennt) - ViewConfiguration.get(context).getScaledTouchSlop());
                long time = System.currentTimeMillis() - downTime;
                if (check <= 0 && time < 500) {
                    cycleSight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The window keeps the same offset from the finger that it had at the down point,
                // clamped so the view stays on screen.
                windowParams.x = (int) (downViewX + x - touchOffsetX);
                if (windowParams.x < 0) {
                    windowParams.x = 0;
                    // After clamping, the stored down point shifts, so the window moves back as
                    // soon as the finger reverses instead of first making up the overshoot.
                    touchOffsetX = downViewX + x - windowParams.x;
                } else if (windowParams.x > screenSize.x - getWidth()) {
                    windowParams.x = screenSize.x - getWidth();
                    touchOffsetX = downViewX + x - windowParams.x;
                }

                windowParams.y = (int) (downViewY + y - touchOffsetY);
                if (windowParams.y < 0) {
                    windowParams.y = 0;
                    touchOffsetY = downViewY + y - windowParams.y;
                } else if (windowParams.y > screenSize.y - getHeight()) {
                    windowParams.y = screenSize.y - getHeight();
                    touchOffsetY = downViewY + y - windowParams.y;
                }

                // Every move event writes the position, opening a writable database and closing it
                // again each time.
                String name = GameConfig.getInstance().currentName;
                Point position = new Point(windowParams.x, windowParams.y);
                DbManager db = DbManager.getInstance();
                SQLiteDatabase database = db.getWritableDb();
                // x must stay below 65536 so its bits do not reach y. For example, x 100 and y 200
                // pack to 200 * 65536 + 100 = 13107300.
                ContentValues values = new ContentValues();
                // 高16位存y，低16位存x
                values.put("sightChooserPos", Integer.valueOf(position.y << 16 | position.x));
                database.update("game", values, "gameName = ?", new String[]{name});
                db.closeDatabase();
                // The in-memory map keyed by game name gets a copy of the point, so it matches the
                // stored row.
                db.sightChooserPositions.put(name, new Point(position));

                // This call is what actually moves the floating window.
                windowManager.updateViewLayout(this, windowParams);
                break;
        }

        return true;
    }

    public void cycleSight() {
        // Any value outside the current cycle, a saved one for example, restarts at the default.
        // For other defaults sightValue stays the same, though the label is still refreshed.
        if (defaultSight == 8) {
            // 8倍镜：8 → 6 → 4 循环
            if (sightValue == 8) {
                sightValue = 6;
            } else if (sightValue == 6) {
                sightValue = 4;
            } else {
                sightValue = 8;
            }
        } else if (defaultSight == 6) {
            // 6倍镜：6 → 4 → 3 循环
            if (sightValue == 6) {
                sightValue = 4;
            } else if (sightValue == 4) {
                sightValue = 3;
            } else {
                sightValue = 6;
            }
        }
        sightText.setText(String.valueOf(sightValue));
        // The new value is saved for the weapon only in bag mode; otherwise it is not saved here.
        if (GameSettings.getInstance().isBagMode()) {
            WeaponDetectorClient.getInstance().saveSight(sightId, sightValue);
        }
    }
}
