/*
 * Floating logo that can be dragged around the screen and tapped to open the device picker or the
 * main menu. On touch down the half-hidden ball slides fully into view, and moves shift the window
 * by the finger's travel. One second after the last release, LogoHandler slides the window to y 0,
 * tucks the ball away again and stores the window's x for the current game. Touch handling and
 * LogoHandler share layoutParams, so it must be supplied through setParams before any touch
 * arrives.
 */
package app.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;

public final class FloatLogoView extends LinearLayout {
    public final WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;
    public final int viewWidth, viewHeight;
    /**
     * Default only; the constructor replaces it with a density-based value.
     */
    public int touchSlop = 6;
    public long lastTouchTime;
    public float startParamX, startParamY, downX, downY;
    public float rawDownX, rawDownY;

    public final ImageView ballView;
    public final LogoHandler handler = new LogoHandler(this);

    public FloatLogoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_logo, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Two dp converted to pixels, e.g. 6 px on a screen with density 3.
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        viewWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_logo_icon_width);
        viewHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_logo_icon_height);

        ballView = findViewById(R.id.float_ball);
        // Starts with the ball shifted up by 80% of the view height, so it is mostly hidden; a 50
        // px height gives -40 px.
        ballView.setTranslationY(0 - viewHeight * 0.8f);

        // The stored x for the current game is only passed to DeviceInfo here; the window params
        // are not changed.
        int x = DbManager.getInstance().logoPosX(GameConfig.getInstance().currentName);
        DeviceInfo.getInstance().setLogoPos(x);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Kept to measure how long the press lasts when deciding whether the release is a
                // tap.
                lastTouchTime = System.currentTimeMillis();
                // Window position and finger position at touch down; each move is computed from
                // these, not from the previous move.
                startParamX = layoutParams.x;
                startParamY = layoutParams.y;
                downX = x;
                downY = y;
                // Slides the ball from wherever it is to fully visible over 150 ms while the
                // finger is down.
                ObjectAnimator anim = ObjectAnimator.ofFloat(ballView, "translationY", ballView.getTranslationY(), 0)
                        .setDuration(150);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
                // Stops a pending tuck so the logo does not slide away during a new touch.
                handler.removeMessages(1001);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Start position plus total finger travel: start x 100, down at 300, finger now at
                // 340 gives x 140.
                layoutParams.x = (int) (x - downX + startParamX);
                layoutParams.y = (int) (y - downY + startParamY);
                // updateViewLayout is only called while the view is attached to a window.
                if (isAttachedToWindow()) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The release point is compared with the down point. A release after 300 ms that
                // is 1 px from the down point is a tap. One after 600 ms, or one touchSlop pixels
                // away, is not.
                rawDownX = x;
                rawDownY = y;
                // a short tap without movement counts as a click
                if (System.currentTimeMillis() - lastTouchTime < 500
                        && Math.abs(downX - rawDownX) < touchSlop
                        && Math.abs(downY - rawDownY) < touchSlop) {
                    // With more than one entry from filterEntries(2, true) the device picker
                    // opens. Otherwise a connected device's first entry becomes the selected
                    // device index, the weapon client reloads and the main menu opens.
                    if (Device.getInstance().filterEntries(2, true).size() > 1) {
                        OverlayManager.miniInfoView().showDevicePicker(0);
                    } else {
                        if (Device.getInstance().hasConnectedDevice(true)) {
                            DeviceState.getInstance().deviceIndex = ((Device.DeviceEntry) Device.getInstance()
                                    .filterEntries(2, true).get(0)).id;
                        }
                        WeaponDetectorClient weapon = WeaponDetectorClient.getInstance();
                        weapon.reload();
                        OverlayManager.miniInfoView().showMainMenu();
                    }
                }
                // Every release, tap or drag, restarts the one-second timer that tucks the logo
                // and saves its position.
                handler.removeMessages(1001);
                handler.sendEmptyMessageDelayed(1001, 1000);
                break;
            }
        }
        // Every event is consumed, so the drag keeps receiving moves.
        return true;
    }

    /**
     * Acts only on message 1001, which the logo sends one second after a release.
     */
    public static final class LogoHandler extends Handler {
        public final FloatLogoView logoView;

        public LogoHandler(FloatLogoView logoView) {
            this.logoView = logoView;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what != 1001) return;
            FloatLogoView v = logoView;
            int paramY = v.layoutParams.y;

            // Moves the window's y from its current value to 0 over 150 ms, pinning the logo to
            // the top edge.
            ValueAnimator anim = ValueAnimator.ofInt(paramY, 0).setDuration(150);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each animation frame writes the new y into the shared params and re-lays out
                    // the window while it is attached.
                    logoView.layoutParams.y = (Integer) valueAnimator.getAnimatedValue();
                    if (logoView.isAttachedToWindow()) {
                        logoView.windowManager.updateViewLayout(logoView, logoView.layoutParams);
                    }
                }
            });

            // Tucks the ball back up by 80% of the view height, the same offset the constructor
            // starts with.
            ObjectAnimator ball = ObjectAnimator
                    .ofFloat(v.ballView, "translationY", 0, 0 - v.viewHeight * 0.8f)
                    .setDuration(150);

            AnimatorSet set = new AnimatorSet();
            // Playing sequentially makes the ball tuck only after the window has reached the top.
            // The interpolator set below applies to both animations.
            set.playSequentially(anim, ball);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();

            // persist the logo's horizontal position for the current game
            DbManager dbManager = DbManager.getInstance();
            String gameName = GameConfig.getInstance().currentName;
            int x = v.layoutParams.x;
            SQLiteDatabase database = dbManager.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("logoPosX", Integer.valueOf(x));
            // Updates only the row whose gameName matches the current game; when no row matches,
            // nothing is written, but the cache below still receives x.
            database.update("game", values, "gameName = ?", new String[]{gameName});
            dbManager.closeDatabase();
            // Keeps the cached value for this game equal to the x just written.
            dbManager.logoPosXCache.put(gameName, x);
            DeviceInfo.getInstance().setLogoPos(dbManager.logoPosX(GameConfig.getInstance().currentName));
        }
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Must receive the params used when adding this view to the window before any touch or message
     * 1001, since both read layoutParams.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
