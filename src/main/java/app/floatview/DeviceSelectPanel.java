/*
 * Overlay panel that lists devices in a two-column grid and lets the user pick one. Tapping a
 * connected device stores its id in DeviceState, then either hides the overlay (panelSide 0) or
 * calls showPanel with the grid captured from WeaponDetectorClient (panelSide 1). Every tap then
 * closes the current panel. Once the list is laid out, and after the slide-in animation for any
 * panelSide other than 1, placeDeviceKeys sends one probe command per key of each bound device,
 * aimed at the center of that device's cell. The placed and animating flags make this happen once
 * and not while the panel is still moving. On detach the panel reapplies the current GameConfig to
 * every device.
 */
package app.floatview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

public final class DeviceSelectPanel
extends RelativeLayout {

    // ------------------------------------------------------------
    // Members
    public final Context context;
    /**
     * 1 selects the right-hand layout with no slide-in. On a tap, 0 hides the overlay and 1
     * reopens a panel; any other value only closes this one.
     */
    public int panelSide = 0;
    /**
     * Grid bounds copied from WeaponDetectorClient at the end of the constructor; they are passed
     * unchanged to showPanel when panelSide is 1.
     */
    public final int gridX;
    public final int gridY;
    public final int gridWidth;
    public final int gridHeight;
    public final boolean mirrored;
    /**
     * Raw list of DeviceItem, rebuilt by getDeviceList; the adapter indexes it by position and
     * placeDeviceKeys walks it.
     */
    public final ArrayList deviceItems = new ArrayList();
    /**
     * Set on the first run of placeDeviceKeys so later layout passes do not send the probes again.
     */
    public boolean placed = false;
    /**
     * True while the slide-in runs. Screen positions of the cells change during the translation,
     * so placeDeviceKeys waits until the animation ends or is cancelled.
     */
    public boolean animating = false;

    // ------------------------------------------------------------
    // Nested Class
    public final class DeviceItem {
        public int deviceId = -1;
        public String label = null;
        public Drawable icon = null;
        /**
         * Filled in onBindViewHolder; stays null for items that were never bound, and
         * placeDeviceKeys skips those.
         */
        public DeviceListAdapter.DeviceViewHolder holder = null;
    }

    // ------------------------------------------------------------
    // Nested Class
    public final class DeviceListAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // ------------------------------------------------------------
        // Members
        public final LayoutInflater inflater;

        // ------------------------------------------------------------
        // Constructor
        public DeviceListAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        // ------------------------------------------------------------
        // Nested Class
        public final class DeviceViewHolder extends RecyclerView.ViewHolder {

            public final LinearLayout root;
            public final ImageView iconView;
            public final TextView titleView;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                // The whole row is the click target, and it is also the view whose on-screen
                // position is measured for the probes.
                root = (LinearLayout) itemView.findViewById(R.id.list_item);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
            }

        }

        // ------------------------------------------------------------
        // Adapter Overrides
        public final int getItemCount() {
            return deviceItems.size();
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View itemView = inflater.inflate(R.layout.floatview_property_device_select_list_item, parent, false);
            return new DeviceViewHolder(itemView);
        }

        public final void onBindViewHolder(final RecyclerView.ViewHolder rvHolder, int position) {
            final DeviceViewHolder holder = (DeviceViewHolder) rvHolder;
            final DeviceItem item = (DeviceItem) deviceItems.get(position);
            // Keeping the holder on the item is what lets placeDeviceKeys find the row on screen
            // later.
            item.holder = holder;
            holder.iconView.setBackground(item.icon);
            holder.titleView.setText(item.label);
            holder.root.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    Device device = Device.getInstance();
                    // Only a connected device becomes the selected index; tapping a disconnected
                    // one skips straight to closing the panel.
                    if (device.isStateConnected(item.deviceId)) {
                        final DeviceState deviceState = DeviceState.getInstance();
                        deviceState.deviceIndex = item.deviceId;
                        int state = getPanel().panelSide;
                        final DeviceSelectPanel panel = getPanel();
                        // panelSide is read from the outer panel through getPanel because this
                        // code runs inside an anonymous listener.
                        if (state == 0) {
                            final OverlayManager overlayMgr = OverlayManager.getInstance();
                            overlayMgr.hideOverlay();
                        } else if (state == 1) {
                            final OverlayManager overlayMgr = OverlayManager.getInstance();
                            overlayMgr.showPanel(panel.mirrored, panel.gridX, panel.gridY, panel.gridWidth, panel.gridHeight);
                        }
                    }
                    // Runs whether or not the device was selected, and closes the panel the same
                    // way BackClickListener does.
                    final OverlayManager overlayMgr = OverlayManager.getInstance();
                    if (overlayMgr.currentPanel != null) {
                        overlayMgr.removeView(overlayMgr.currentPanel);
                        overlayMgr.currentPanel = null;
                        overlayMgr.pendingView = null;
                    }
                }
            });
        }

        final DeviceSelectPanel getPanel() {
            return DeviceSelectPanel.this;
        }
    }

    // ------------------------------------------------------------
    // Constructors
    public DeviceSelectPanel(final Context context, final int panelSide) {
        super(context);
        this.context = context;
        this.panelSide = panelSide;
        // The right-hand variant has no animation, so animating stays false and the first onLayout
        // places the keys.
        if (panelSide == 1) {
            LayoutInflater.from(context).inflate(R.layout.floatview_property_device_select_right, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.floatview_property_device_select, this);
            // If no WindowManager is returned, no animation is started and animating stays false,
            // so placement happens on layout as well.
            final WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                Display disp = mgr.getDefaultDisplay();
                disp.getRealMetrics(metrics);
                AnimatorSet set = new AnimatorSet();
                // Slides ll_main down from one full real screen height above its place to 0 over
                // 250 ms; on a 2400-pixel-tall display it starts at translationY -2400.
                set.playTogether(ObjectAnimator.ofFloat(findViewById(R.id.ll_main), "translationY", new float[]{-metrics.heightPixels, 0.0F}).setDuration(250L));
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new Animator.AnimatorListener() {
                    // Cancel and end both clear the flag and retry placement, so the probes are
                    // still sent if the animation is interrupted.
                    public final void onAnimationCancel(Animator animation) {
                        animating = false;
                        placeDeviceKeys();
                    }

                    public final void onAnimationEnd(Animator animation) {
                        animating = false;
                        placeDeviceKeys();
                    }

                    public final void onAnimationRepeat(Animator animation) {
                    }

                    public final void onAnimationStart(Animator animation) {
                    }
                });
                set.start();
                // While this is true, the placeDeviceKeys call from onLayout returns early; the
                // animation listener makes the real call.
                animating = true;
            }
        }
        final View backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new BackClickListener());

        // list
        getDeviceList();
        // The list is filled before the adapter is attached so that getItemCount sees the entries
        // on the first layout.
        final DeviceListAdapter adapter = new DeviceListAdapter(context);
        final RecyclerView view = (RecyclerView)findViewById(R.id.list);
        final int columnCount = 2;
        view.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        view.setAdapter(adapter);

        // retrieve grid
        final WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
        // Read last; the click listener only uses these after construction has finished.
        gridX = detector.gridX;
        gridY = detector.gridY;
        gridWidth = detector.gridWidth;
        gridHeight = detector.gridHeight;
        mirrored = detector.isMirrored();
    }

    // ------------------------------------------------------------
    // Implementation
    private void getDeviceList() {
        // Cleared first so that a repeated call does not duplicate rows.
        deviceItems.clear();
        final Device device = Device.getInstance();
        // Each entry from filterEntries(2, true) becomes one row with the device's display name
        // and icon; the result is cast to ArrayList.
        final ArrayList<Device.DeviceEntry> list = (ArrayList<Device.DeviceEntry>) device.filterEntries(2, true);
        for (Device.DeviceEntry entry : list) {
            final DeviceItem item = new DeviceItem();
            item.deviceId = entry.id;
            item.label = device.getDisplayName(item.deviceId);
            item.icon = new BitmapDrawable(device.getEntryIcon(item.deviceId));
            deviceItems.add(item);
        }
    }

    /**
     * Sends probe commands for every key of every bound device. The guard means it runs once, and
     * only after the list has rows bound and no animation is running.
     */
    public final void placeDeviceKeys() {
        if (placed || animating) {
            return;
        }
        // Set before the loop, so a layout pass triggered while probing returns at the guard.
        placed = true;
        final int[] v = new int[2];
        final Device device = Device.getInstance();
        for (DeviceItem item : (ArrayList<DeviceItem>) deviceItems) {
            final DeviceListAdapter.DeviceViewHolder holder = item.holder;
            if (holder == null) continue;
            holder.root.getLocationOnScreen(v);
            // Origin is the row's top-left on screen plus half its size; a 200×120 row at (100,
            // 400) gives the point (200, 460).
            final int xCenter = holder.root.getWidth() / 2;
            final int yCenter = holder.root.getHeight() / 2;
            final String name = device.getEntryName(item.deviceId);
            // The config is looked up by the entry's name, and its key names drive one probe per
            // key.
            final Device.DeviceConfig deviceConfig = device.findConfigByName(name);
            for (final String keyName : deviceConfig.getKeyNames()) {
                // ignore joystick
                if("JOYSTICK".equalsIgnoreCase(keyName)) {
                    continue;
                }
                // A new MouseConfig and Point are made per key, so no two probes share an object,
                // even though all keys of one device aim at the same center.
                final MouseConfig config = new MouseConfig();
                config.title = keyName;
                final Point origin = new Point(v[0] + xCenter, v[1] + yCenter);
                config.origin = origin;
                GameConfig.sendProbeCommands(context, config, 0, item.deviceId);
            }
        }
    }

       // ------------------------------------------------------------
    // Listener
    public final void onDetachedFromWindow() {
        // When the panel leaves the window, the configuration named by currentName is applied to
        // every device.
        super.onDetachedFromWindow();
        final GameConfig gameConfig = GameConfig.getInstance();
        gameConfig.applyToAllDevices(context, gameConfig.currentName);
    }

    /*
     * place the device keys once the list has been laid out
     */
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This is cheap after the first successful run because placed short-circuits it.
        placeDeviceKeys();
    }
}
