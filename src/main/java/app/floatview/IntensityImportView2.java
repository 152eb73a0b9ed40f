/*
 * Draggable floating panel for applying a received intensity set to the weapon client at an
 * adjustable ratio. It shows the current weapon's name and intensity and keeps them fresh through
 * a weapon-changed broadcast receiver. That receiver is registered in the constructor and
 * unregistered on detach. Apply passes the intensity data and the slider value divided by 100 to
 * the client, then saves, syncs and notifies it. Close removes the panel and, if apply was used,
 * uploads the applied ratio with the intensity's md5 and the phone id.
 */
package app.floatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.ResultCache;

import java.util.List;


import org.json.JSONObject;

public final class IntensityImportView2 extends LinearLayout {
    public final Context context;
    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Filled once from the default display and used to keep drags on screen; it stays at 0,0 when
     * no WindowManager is available.
     */
    public final Point screenSize = new Point();

    public final boolean showRatio, showName, showIntensity;
    public final List<Integer> intensityList;
    public final WeaponDetectorClient.Intensity intensity;
    public final WeaponDetectorClient client;

    /**
     * -1 means nothing has been applied yet. Apply stores the slider value here, and close only
     * uploads when it is 0 or more.
     */
    public int ratio = -1;

    public float downX, downY;
    public float startX, startY;
    public boolean moved;
    public final TextView nameView, intensityView;
    public final Button applyButton;

    public IntensityImportView2(Context context, boolean showRatio, boolean showName, boolean showIntensity, List<Integer> intensityList, WeaponDetectorClient.Intensity intensity) {
        super(context);
        this.context = context;
        this.showRatio = showRatio;
        this.showName = showName;
        this.showIntensity = showIntensity;
        this.intensityList = intensityList;
        this.intensity = intensity;

        LayoutInflater.from(context).inflate(R.layout.floatview_interactive_import_intensity, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        }

        client = WeaponDetectorClient.getInstance();
        final OverlayManager overlayManager = OverlayManager.miniInfoView();

        nameView = findViewById(R.id.weapon_name);
        nameView.setText(client.getWeaponName(client.currentWeapon));
        intensityView = findViewById(R.id.weapon_intensity);
        intensityView.setText(String.valueOf(client.getWeaponIntensity(client.currentWeapon)));

        applyButton = findViewById(R.id.btn_apply);

        final SeekBarRow ratioBar = new SeekBarRow(findViewById(R.id.raseekbar), 0, 300, 100, 0, new SeekBarRow.ValueListener() {
            @Override
            public void onValueChanged(int from, int to) {
                // Any slider change re-enables the apply button and turns it green, undoing the
                // gray state set after an apply.
                applyButton.setEnabled(true);
                applyButton.setBackgroundResource(R.drawable.bg_green_7);
            }

            @Override
            public String formatValue(int i) {
                return null;
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel removes itself through the overlay manager and clears the manager's
                // reference to it.
                if (overlayManager.interactiveImportView != null) {
                    overlayManager.removeView(overlayManager.interactiveImportView);
                    overlayManager.interactiveImportView = null;
                }

                // report the applied ratio once the view is closed
                if (ratio >= 0) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("ratio", ratio);
                        params.put("md5", intensity.md5);
                        params.put("phone_id", WeaponDetectorClient.getInstance().getPhoneId());
                        // A ResultCache is created here if none exists yet.
                        if (ResultCache.instance == null) {
                            ResultCache.instance = new ResultCache();
                        }
                        ResultCache resultCache = ResultCache.instance;
                        String path = client.apiPath;
                        String body = params.toString();
                        // An upload starts only while the cache is not already uploading, so
                        // closing during a running upload sends nothing.
                        if (!resultCache.uploading) {
                            // Runs on the shared thread pool with two arguments: the URL that
                            // ApiUrls.buildResUrl builds for the client's apiPath, and the JSON
                            // body.
                            new ResultCache.UploadTask(resultCache)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new String[]{ApiUrls.buildResUrl(context, path), body});
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without intensity data the click does nothing and the button stays enabled.
                if (intensity == null || intensity.data == null) {
                    return;
                }

                // The slider value is scaled by 100, so a value of 150 applies a ratio of 1.5. The
                // locked flag is true only when locked equals 1.
                client.applyIntensity(intensity.data, intensityList, showRatio, showName, showIntensity, ratioBar.getValue() / 100f, intensity.locked == 1, intensity.boundAddress, intensity.expiry);
                client.saveConfig();
                client.sync(context);
                client.notifyWeaponChanged();
                // The labels are refreshed after save, sync and notify, so they show the weapon
                // state as it stands after applying.
                nameView.setText(client.getWeaponName(client.currentWeapon));
                intensityView.setText(String.valueOf(client.getWeaponIntensity(client.currentWeapon)));

                // Stays disabled and gray until the slider moves again, so the same setting is not
                // applied twice.
                applyButton.setEnabled(false);
                applyButton.setBackgroundResource(R.drawable.bg_gray_5);
                // Remembers the applied slider value, not the scaled ratio, for the upload on
                // close.
                ratio = ratioBar.getValue();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.WEAPON_CHANGED");
        // Field initializers run before this constructor body, so weaponReceiver already exists
        // here. It is paired with the unregister in onDetachedFromWindow.
        getContext().registerReceiver(weaponReceiver, filter);
    }

    public final BroadcastReceiver weaponReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.ixvivel.input.api.action.WEAPON_CHANGED":
                    nameView.setText(client.getWeaponName(client.currentWeapon));
                    intensityView.setText(String.valueOf(client.getWeaponIntensity(client.currentWeapon)));
                    break;
            }
        }
    };

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each new touch must pass the slop again before the panel moves.
                moved = false;
                downX = x;
                downY = y;
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Until the finger is farther than the system touch slop from the down point,
                // moves are consumed without moving the panel. With a slop of 24, moving 10 right
                // and 10 down (about 14.1) is ignored. Once moved is true, small moves drag too.
                if (!moved
                        && Math.sqrt((downY - y) * (downY - y) + (downX - x) * (downX - x)) <= ViewConfiguration
                        .get(context).getScaledTouchSlop()) {
                    return true;
                }
                moved = true;
                // keep the view inside the screen bounds
                layoutParams.x = (int) (startX + x - downX);
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    downX = startX + x - 0;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    downX = startX + x - layoutParams.x;
                }
                // y is clamped to the top and bottom edges in the same way.
                layoutParams.y = (int) (startY + y - downY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    downY = startY + y - 0;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    downY = startY + y - layoutParams.y;
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
            }
        }
        // All events are consumed, including up, which this panel does not otherwise handle.
        return true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregisters the receiver registered in the constructor.
        getContext().unregisterReceiver(weaponReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Must be called with the window params before the first drag, since onTouchEvent reads and
     * updates them.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
