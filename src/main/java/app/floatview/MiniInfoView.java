/*
 * A floating overlay panel that shows status values (weapon, assist intensity, sight, stance,
 * attachments, movement, auto click, temperature, fps, apm, detector state and up to five weapon
 * entries) and reacts to drags and taps. The constructor stores those values and calls refresh.
 * refresh combines them with the GameSettings, GameConfig, DeviceInfo, Device and
 * WeaponDetectorClient singletons and per-game feature flags to set text, color and visibility on
 * the child views. The broadcast receiver runs refresh again on status actions, and it is
 * registered only while the view is attached. onTouchEvent moves the window inside the screen,
 * stores its packed position per game, and routes a short tap to whichever region was hit. A
 * save-weapon broadcast loads a screenshot into backgroundBitmap and opens a dialog;
 * WeaponImageHandler later crops that bitmap, so the broadcast has to arrive before the handler's
 * message.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DialogButtonColorizer;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import app.ui.ViewUtils;
import com.ixvivel.input.api.WeaponConfig;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Inflates its own layout into itself and is moved through a WindowManager, so the caller must
 * hand over the window's LayoutParams with setParams before the first touch, because ACTION_DOWN
 * reads layoutParams.x and y.
 */
public final class MiniInfoView extends LinearLayout {

    /**
     * Kept for resources, ViewConfiguration lookups and as the context of the save-weapon dialog.
     */
    public final Context context;
    /**
     * Can be null if the service lookup fails; the screen-size reads check for that.
     */
    public final WindowManager windowManager;
    /**
     * Bounds for the drag clamp. The constructor fills it with getSize, and every refresh replaces
     * it with getRealSize.
     */
    public final Point screenSize = new Point();
    /**
     * Its x and y are rewritten on every ACTION_MOVE and pushed back with updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Status fields are public and mutable, so a caller can change them and call refresh again. A
     * null weaponName makes refresh hide the whole weapon-related group.
     */
    public String weaponName;
    public int killCount;
    public int sessionCount;
    /**
     * Only the value 1 counts as sight on in refresh.
     */
    public int scopeMode;
    /**
     * 1 shows squat, 2 shows prone, and any other value shows stand in the dim color.
     */
    public int stance;
    public String attachmentName;
    public String buttName;
    public String gripName;
    public String muzzleName;
    /**
     * 0 and 1 show walking, 2 and 3 show running, with 0 and 2 in the active color; any other
     * value hides the view.
     */
    public int walkState;
    /**
     * Negative hides the auto-click view, 1 draws it active, and other non-negative values draw it
     * dim.
     */
    public int burstMode;

    /**
     * The two colors mark each indicator as on or off, and the two strings are the sight label for
     * each state.
     */
    public final int dimColor;
    public final int activeColor;
    public final String sightOnText;
    public final String sightOffText;

    /**
     * Holds weapon1 to weapon5 in that order, so index i shows weaponInfos[i]. onTouchEvent
     * rebuilds the same id order for hit testing, so the two arrays must stay in step.
     */
    public final ArrayList<TextView> weaponNameViews = new ArrayList<>();
    public final TextView weaponNameLabel;
    public final TextView assistIntensityView;
    public final TextView assistIntensityAppliedView;
    public final TextView sightOnView;
    public final TextView buttView;
    public final TextView gripView;
    public final TextView muzzleView;
    public final TextView figureView;
    public final ImageView detectorView;
    public final ImageView coolerView;
    public final TextView cpuTempView;
    public final TextView fpsView;
    public final TextView apmView;
    public final TextView walkingView;
    public final TextView autoClickView;
    public final View assistIntensityLayout;
    public final ImageView simulatorView;
    public final TextView bagRegionView;
    public final TextView privateModeView;

    /**
     * Listens for the status actions registered in onAttachedToWindow; everything runs on the
     * thread that delivers the broadcast.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public static final int DEFAULT_VALUE = 0;
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored rather than compared.
            if(action == null) {
                return;
            }
            // These four actions only change values that refresh reads from DeviceInfo, so a full
            // refresh is enough.
            if(action.equals("com.ixvivel.input.api.action.CPU_TEMP_CHANGED")
                    || action.equals("com.ixvivel.input.api.action.FPS_CHANGED")
                    || action.equals("com.ixvivel.input.api.action.APM_CHANGED")
                    || action.equals("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED")){
                refresh();
            } else if(action.equals("com.ixvivel.input.api.action.SAVE_WEAPON_FINISHED")){
                final OverlayManager overlayManager = OverlayManager.getInstance();
                final DeviceInfo deviceInfo = DeviceInfo.getInstance();
                final WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
                // The path depends on the current package and the screen size, for example a 1080
                // by 2340 screen gives weapons/<package>/1080x2340 under the weapon dir.
                File weaponsDir = new File(weaponDetector.getWeaponDir(), "weapons/" + weaponDetector.currentPackageName
                        + "/" + deviceInfo.screenWidth + "x" + deviceInfo.screenHeight);
                File convertedDir = new File(weaponsDir, "converted/");
                FileInputStream tin = null;
                try {
                    // On any failure backgroundBitmap becomes null. The dialog then shows an empty
                    // image, and WeaponImageHandler later stops without writing a file.
                    tin = new FileInputStream(new File(convertedDir, "t.png"));
                    backgroundBitmap = BitmapFactory.decodeStream(tin);
                } catch (Exception e) {
                    backgroundBitmap = null;
                } finally {
                    if (tin != null){
                        try {
                            tin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The dialog is built on the view's context, not on the receiver's context
                // argument.
                final Context viewContext = MiniInfoView.this.context;
                AlertDialog dialog = new AlertDialog.Builder(viewContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.save_weapon_title)
                        .setPositiveButton(R.string.select_weapon, new WeaponDialogClickListener(MiniInfoView.this, overlayManager, weaponDetector))
                        .setNegativeButton(R.string.cancel, null).create();
                Window window = dialog.getWindow();
                // If the dialog has no window, it is still shown, but without the custom view, the
                // image or the overlay window type.
                if(window != null){
                    // The window type from OverlayManager has to be set before show() so the
                    // dialog can appear from this floating view's context.
                    window.setType(OverlayManager.getWindowType());
                    View view = LayoutInflater.from(viewContext).inflate(R.layout.save_weapon, null);
                    // Zero spacing lets the inflated layout fill the dialog body edge to edge.
                    dialog.setView(view, 0, 0, 0, 0);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    imageView.setImageBitmap(backgroundBitmap);
                    dialog.setOnShowListener(new DialogButtonColorizer(this, dialog, 1));
                }
                dialog.show();
                // The overlay is hidden after the dialog is shown, and the argument false is
                // passed unchanged to OverlayManager.
                overlayManager.hideOverlay(false);
            }
        }
    };

    /**
     * Recomputes every indicator from the fields and singletons. Visibility is decided one section
     * at a time, and later sections (the null-weapon block) can override earlier ones, so the
     * order of the blocks matters.
     */
    public final void refresh() {
        GameSettings settings = GameSettings.getInstance();
        String gameName = GameConfig.getInstance().currentName;
        int mode = GameConfig.getInstance().mode;
        DeviceInfo deviceInfo = DeviceInfo.getInstance();

        // weapon detector
        if (settings.hasFeatureFlag(2048, gameName)) {
            // Detector status -1, 0, 1 and 2 map to the gray, yellow, green and red dots. Any
            // other value keeps the previous image but still makes the view visible.
            switch (deviceInfo.detectorStatus) {
                case -1:
                    detectorView.setImageResource(R.drawable.gray_point);
                    break;
                case 1:
                    detectorView.setImageResource(R.drawable.green_point);
                    break;
                case 0:
                    detectorView.setImageResource(R.drawable.yellow_point);
                    break;
                case 2:
                    detectorView.setImageResource(R.drawable.red_point);
                    break;
            }
            detectorView.setVisibility(View.VISIBLE);
        } else {
            detectorView.setVisibility(View.GONE);
        }

        // weapon name
        weaponNameLabel.setText(weaponName);
        // applied assist intensity
        assistIntensityAppliedView.setText(String.valueOf(killCount));
        // assist intensity
        if(sessionCount < 0){
            sessionCount = 0;
        }
        // The bracketed count appears only when it differs: killCount 5 and sessionCount 3 give
        // "5" and "(3)", while 5 and 5 hide the bracket view.
        if(sessionCount != killCount){
            assistIntensityView.setText("(" + sessionCount + ")");
            assistIntensityView.setVisibility(View.VISIBLE);
        } else {
            assistIntensityView.setVisibility(View.GONE);
        }
        // sight on
        if(scopeMode == 1 || !GameSettings.isSightMode()){
            sightOnView.setTextColor(activeColor);
            sightOnView.setText(TextUtils.isEmpty(attachmentName) ? sightOnText : app.ui.ViewUtils.appendAndBuild(app.ui.ViewUtils.startBuilder(sightOnText, "("), attachmentName, ")"));
        } else {
            sightOnView.setTextColor(dimColor);
            sightOnView.setText(TextUtils.isEmpty(attachmentName) ? sightOffText : app.ui.ViewUtils.appendAndBuild(app.ui.ViewUtils.startBuilder(sightOffText, "("), attachmentName, ")"));
        }
        // figure
        if(stance == 1) {
            // squat
            figureView.setTextColor(activeColor);
            figureView.setText(R.string.squat);
        } else if(stance == 2) {
            // prone
            figureView.setTextColor(activeColor);
            figureView.setText(R.string.voldemort);
        } else {
            // stand
            figureView.setTextColor(dimColor);
            figureView.setText(R.string.stand);
        }
        // cpu or battery temperature
        Device device = Device.getInstance();
        // hasDevice becomes true at the first entry that is connected, is a cooler, and does not
        // have an unbound config; a null config counts as bound.
        List<Device.DeviceEntry> entries = device.filterEntries(2, false);
        boolean hasDevice = false;
        for (Device.DeviceEntry entry : entries) {
            if (device.isStateConnected(entry.id) && entry.isCooler() && !(entry.getConfig() != null && entry.getConfig().isUnbound())) {
                hasDevice = true;
                break;
            }
        }
        // Flag 1 selects the CPU temperature and takes priority; flag 256 selects the battery
        // temperature only when flag 1 is off; with neither, both views are hidden.
        if(settings.hasFeatureFlag(1, gameName)){
            // Float.MAX_VALUE serves as "no reading" and hides both the temperature and the cooler
            // icon.
            if(deviceInfo.cpuTemp == Float.MAX_VALUE){
                cpuTempView.setVisibility(View.GONE);
                coolerView.setVisibility(View.GONE);
            } else {
                // Locale.US keeps a dot as the decimal separator, so 41.27 is shown as "41.3℃"
                // whatever the device language is.
                cpuTempView.setText(String.format(Locale.US, "%.1f\u2103", deviceInfo.cpuTemp));
                if (!GameSettings.isPowerSavingMode()) {
                    cpuTempView.setVisibility(View.VISIBLE);
                    coolerView.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
                } else {
                    cpuTempView.setVisibility(View.GONE);
                    coolerView.setVisibility(View.GONE);
                }
            }
        } else {
            if(settings.hasFeatureFlag(256, gameName)){
                if(deviceInfo.batteryTemp == Float.MAX_VALUE){
                    cpuTempView.setVisibility(View.GONE);
                    coolerView.setVisibility(View.GONE);
                } else {
                    // Same rules as the CPU branch: power-saving mode hides the text, and the
                    // cooler icon appears only when hasDevice is true.
                    cpuTempView.setText(String.format(Locale.US, "%.1f\u2103", deviceInfo.batteryTemp));
                    if (!GameSettings.isPowerSavingMode()) {
                        cpuTempView.setVisibility(View.VISIBLE);
                        coolerView.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
                    } else {
                        cpuTempView.setVisibility(View.GONE);
                        coolerView.setVisibility(View.GONE);
                    }
                }
            } else {
                cpuTempView.setVisibility(View.GONE);
                coolerView.setVisibility(View.GONE);
            }
        }

        // A negative fps or apm hides its view even when its feature flag is on; otherwise the
        // value is shown as, for example, "60fps".
        if (deviceInfo.fps >= 0) {
            fpsView.setText(String.format(Locale.getDefault(), "%dfps", deviceInfo.fps));
            if (settings.hasFeatureFlag(64, gameName) && !GameSettings.isPowerSavingMode()) {
                fpsView.setVisibility(View.VISIBLE);
            } else {
                fpsView.setVisibility(View.GONE);
            }
        } else {
            fpsView.setVisibility(View.GONE);
        }
        if (deviceInfo.apm >= 0) {
            apmView.setText(String.format(Locale.getDefault(), "%dapm", deviceInfo.apm));
            if (settings.hasFeatureFlag(128, gameName) && !GameSettings.isPowerSavingMode()) {
                apmView.setVisibility(View.VISIBLE);
            } else {
                apmView.setVisibility(View.GONE);
            }
        } else {
            apmView.setVisibility(View.GONE);
        }

        // auto detection
        final WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
        // Only visibility is changed here, and the text set above is kept. The view shows only
        // when sight or bag mode is on, the detector supports the current mode, and flag 4 is set.
        if((!settings.isSightMode() && !settings.isBagMode()) || !weaponDetector.isModeSupported(mode) || !settings.hasFeatureFlag(4, gameName)){
            sightOnView.setVisibility(View.GONE);
        } else {
            sightOnView.setVisibility(View.VISIBLE);
        }
        if(settings.isFigureMode() && settings.hasFeatureFlag(8, gameName)){
            figureView.setVisibility(View.VISIBLE);
        } else {
            figureView.setVisibility(View.GONE);
        }
        // attachments
        if(!GameSettings.canUseSimpleAccessory(gameName) && settings.hasFeatureFlag(1024, gameName)) {
            if(TextUtils.isEmpty(buttName)){
                buttView.setVisibility(View.GONE);
            } else {
                buttView.setText(buttName);
                buttView.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(gripName)){
                gripView.setVisibility(View.GONE);
            } else {
                gripView.setText(gripName);
                gripView.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(muzzleName)){
                muzzleView.setVisibility(View.GONE);
            } else {
                muzzleView.setText(muzzleName);
                muzzleView.setVisibility(View.VISIBLE);
            }
        } else {
            buttView.setVisibility(View.GONE);
            gripView.setVisibility(View.GONE);
            muzzleView.setVisibility(View.GONE);
        }

        // assist intensity
        if (settings.hasFeatureFlag(16, gameName)) {
            assistIntensityLayout.setVisibility(View.VISIBLE);
        } else {
            assistIntensityLayout.setVisibility(View.GONE);
        }

        // weapon name
        if (settings.hasFeatureFlag(2, gameName)) {
            weaponNameLabel.setVisibility(View.VISIBLE);
        } else {
            weaponNameLabel.setVisibility(View.GONE);
        }

        // walking
        if (walkState == 0 || walkState == 2) {
            walkingView.setTextColor(activeColor);
        } else {
            walkingView.setTextColor(dimColor);
        }
        // The flag stops the default branch's GONE from being overwritten by the VISIBLE call
        // below.
        boolean walkingVisible = true;
        switch (walkState) {
            case 0:
            case 1:
                walkingView.setText(R.string.walking);
                break;
            case 2:
            case 3:
                walkingView.setText(R.string.running);
                break;
            default:
                walkingView.setVisibility(View.GONE);
                walkingVisible = false;
                break;
        }
        if (walkingVisible) {
            walkingView.setVisibility(View.VISIBLE);
        }

        // auto click
        if (settings.hasFeatureFlag(4096, gameName)) {
            if (burstMode >= 0) {
                if (burstMode == 1) {
                    autoClickView.setTextColor(activeColor);
                } else {
                    autoClickView.setTextColor(dimColor);
                }
                autoClickView.setVisibility(View.VISIBLE);
            } else {
                autoClickView.setVisibility(View.GONE);
            }
        } else {
            autoClickView.setVisibility(View.GONE);
        }

        // simulated
        boolean hasSimulated = false;
        boolean available = false;
        // Stops at the first entry whose config reports a simulated entry. The simulator icon
        // needs both that and a paused simulator in DeviceInfo.
        List<Device.DeviceEntry> allEntries = device.filterEntries(2, false);
        for (Device.DeviceEntry entry : allEntries) {
            hasSimulated = hasSimulated || device.findConfigByName(entry.name).hasSimulated();
            if (hasSimulated) {
                break;
            }
        }
        if(hasSimulated && deviceInfo.simulatorPaused){
            available = true;
        }
        simulatorView.setVisibility(available ? View.VISIBLE : View.GONE);

        // bag region mode 2
        if (settings.hasFeatureFlag(8192, gameName)) {
            if (settings.isBagRegionMode2(gameName)) {
                bagRegionView.setTextColor(activeColor);
            } else {
                bagRegionView.setTextColor(dimColor);
            }
            bagRegionView.setVisibility(View.VISIBLE);
        } else {
            bagRegionView.setVisibility(View.GONE);
        }

        // private mode
        if (settings.preferences.getBoolean("private_mode", false)) {
            boolean visible = false;
            PrivateModeMaskView privateModeMask = OverlayManager.getInstance().privateModeMask;
            if(privateModeMask != null) {
                visible = privateModeMask.maskHome.isShown() || privateModeMask.maskRanking.isShown()
                        || privateModeMask.maskKill.isShown();
            }
            if(visible) {
                privateModeView.setVisibility(View.VISIBLE);
            } else {
                privateModeView.setVisibility(View.GONE);
            }
        } else {
            privateModeView.setVisibility(View.GONE);
        }

        // Has to come after all sections above: without a weapon name these views are forced
        // hidden whatever their flags decided.
        if(weaponName == null) {
            weaponNameLabel.setVisibility(View.GONE);
            sightOnView.setVisibility(View.GONE);
            buttView.setVisibility(View.GONE);
            gripView.setVisibility(View.GONE);
            muzzleView.setVisibility(View.GONE);
            figureView.setVisibility(View.GONE);
            assistIntensityLayout.setVisibility(View.GONE);
            walkingView.setVisibility(View.GONE);
            autoClickView.setVisibility(View.GONE);
            bagRegionView.setVisibility(View.GONE);
        }

        // Fills weapon rows up to the smaller of the info count and the five views, so extra infos
        // are dropped and extra views are hidden by the next loop.
        WeaponConfig.WeaponInfo[] weaponInfos = weaponDetector.getWeaponInfos(true);
        int i = 0;
        for(; i < weaponInfos.length && i < weaponNameViews.size(); ++i){
            // If the detector stops running, the loop breaks early and the second loop hides this
            // row and all rows after it.
            if(!weaponDetector.running) {
                break;
            }
            String name = weaponDetector.weaponName(weaponInfos[i].id);
            if(!TextUtils.isEmpty(weaponInfos[i].shortcut)) {
                String shortcutLabel = DeviceKeys.getKeyLabel(null, weaponInfos[i].shortcut);
                if(!TextUtils.isEmpty(shortcutLabel)) {
                    name = context.getResources().getString(R.string.weapon_name_with_shortcut, name, shortcutLabel);
                } else if(weaponInfos[i].shortcut.contains("_")) {
                    String[] keyCodes = weaponInfos[i].shortcut.split("_");
                    if(keyCodes.length > 1) {
                        name = context.getResources().getString(R.string.weapon_name_with_shortcut, name, DeviceKeys.getKeyLabel(null, keyCodes[0])
                                + "  +  " + DeviceKeys.getKeyLabel(null, keyCodes[1]));
                    }
                }
            }
            TextView nameView = weaponNameViews.get(i);
            // The name is parsed as HTML, so markup in the weapon name or the string resource is
            // rendered instead of shown as text.
            nameView.setText(Html.fromHtml(name));
            nameView.setVisibility(View.VISIBLE);
        }
        // Continues from the index where the filling loop stopped.
        for(; i < weaponNameViews.size(); ++i){
            TextView nameView = weaponNameViews.get(i);
            nameView.setVisibility(View.GONE);
        }

        if(windowManager != null) {
            // The real display size includes system decorations, and the next drag is clamped
            // against it.
            windowManager.getDefaultDisplay().getRealSize(screenSize);
        }
    }
    
    /**
     * Raw screen point of the press. It is rebased whenever the window hits an edge, so that point
     * always maps to the current window position.
     */
    public float touchOffsetX, touchOffsetY;
    /**
     * Window position at the moment of the press; each move is applied as an offset from it.
     */
    public float windowStartX, dragStartY;
    /**
     * Press time, used on ACTION_UP to tell a long press from a tap.
     */
    public long pressTime;

    /**
     * Consumes every event by returning true. Down records the start, move drags and saves the
     * position, and up dispatches a tap to the first matching region in a fixed order.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Local copies of the long-press task and label keep the post and both removeCallbacks
        // calls pointed at the same pair.
        final ResetStateRunnable longPressTask = this.longPressTask;
        final View weaponNameLabel = this.weaponNameLabel;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                touchOffsetX = x;
                touchOffsetY = y;
                windowStartX = layoutParams.x;
                dragStartY = layoutParams.y;
                // The long-press task is posted only when the press lands on the visible weapon
                // label; a move beyond the slop or the finger lifting removes it.
                if(weaponNameLabel.isShown() && AppHelper.isTouchInside(weaponNameLabel, event)){
                    weaponNameLabel.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal position follows the finger. Clamping at an edge rebases
                // touchOffsetX, so the window moves again as soon as the finger turns back.
                layoutParams.x = (int) (windowStartX + x - touchOffsetX);
                if(layoutParams.x < 0) {
                    layoutParams.x = 0;
                    touchOffsetX = windowStartX + x - layoutParams.x;
                } else if(layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    touchOffsetX = windowStartX + x - layoutParams.x;
                }
                // Vertical position is inverted: y grows as the finger moves up. For example,
                // dragStartY 200, press at 500 and finger at 450 give 200 - (450 - 500) = 250.
                layoutParams.y = (int) (dragStartY - (y - touchOffsetY));
                if(layoutParams.y < 0) {
                    layoutParams.y = 0;
                    // Solving dragStartY - (y - offset) = layoutParams.y for the offset makes the
                    // current finger point map to the clamped edge.
                    touchOffsetY = y + layoutParams.y - dragStartY;
                } else if(layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchOffsetY = y + layoutParams.y - dragStartY;
                }
                // save info view position
                final DbManager dbManager = DbManager.getInstance();
                final String gameName = GameConfig.getInstance().currentName;
                Point point = new Point(layoutParams.x, layoutParams.y);
                SQLiteDatabase db = dbManager.getWritableDb();
                ContentValues values = new ContentValues();
                // The position is packed as y in the high bits and x in the low 16 bits, for
                // example x 100 and y 300 give 300 * 65536 + 100 = 19660900, so x must stay below
                // 65536 to read back unchanged.
                values.put("miniInfoPos", point.y << 16 | point.x);
                // This runs on every move event, writing the row for the current game and closing
                // the database again each time.
                db.update("game", values, "gameName = ?", new String[] { gameName });
                dbManager.closeDatabase();
                // The cache gets its own copy of the point.
                dbManager.miniInfoPosCache.put(gameName, new Point(point));
                // Applies the clamped position to the live window after it has been saved.
                windowManager.updateViewLayout(this, layoutParams);
                // prevent long press
                if(Math.sqrt(Math.pow(touchOffsetX - x, 2) + Math.pow(touchOffsetY - y, 2)) > ViewConfiguration.get(context).getScaledTouchSlop()){
                    weaponNameLabel.removeCallbacks(longPressTask);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any pending long-press task is removed on lift, whatever the tap does next.
                weaponNameLabel.removeCallbacks(longPressTask);

                // a drag is not a click
                if(Math.sqrt(Math.pow(touchOffsetX - x, 2) + Math.pow(touchOffsetY - y, 2)) > ViewConfiguration.get(context).getScaledTouchSlop()){
                    return true;
                }

                final WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
                final OverlayManager overlayManager = OverlayManager.getInstance();
                final Device device = Device.getInstance();
                final DeviceState deviceState = DeviceState.getInstance();

                // long press
                long duration = System.currentTimeMillis() - pressTime;
                int longPress = ViewConfiguration.getLongPressTimeout();
                if(duration >= longPress){
                    return true;
                }
                // Tapping the private-mode indicator steps through the masks. With the ranking
                // mask up and maskMode not 0, it switches to the home mask. With the home mask up
                // and maskMode not 1, it hides the home mask. With neither up, it shows the kill
                // mask.
                if(privateModeView.isShown() && AppHelper.isTouchInside(privateModeView, event)){
                    PrivateModeMaskView privateModeMask = overlayManager.privateModeMask;
                    if(privateModeMask != null) {
                        final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                        if(privateModeMask.maskRanking.isShown()) {
                            if (weaponDetectorClient.maskMode != 0) {
                                privateModeMask.setMaskHomeVisible(true);
                                privateModeMask.setMaskRankingVisible(false);
                            }
                        } else if(privateModeMask.maskHome.isShown()) {
                            if (weaponDetectorClient.maskMode != 1) {
                                privateModeMask.setMaskHomeVisible(false);
                            }
                        } else {
                            privateModeMask.setMaskKillVisible(true);
                        }
                    }
                    return true;
                }
                // auto click
                if(autoClickView.isShown() && AppHelper.isTouchInside(autoClickView, event)){
                    final int selectedSlot = weaponDetector.selectedSlot;
                    if(weaponDetector.isSlotValid(selectedSlot) && (!GameSettings.getInstance().isAutoWeaponCanAutoClick(GameConfig.getInstance().currentName) || weaponDetector.isSlotLocked(selectedSlot) || !weaponDetector.isSlotAvailable(selectedSlot))){
                        return true;
                    }
                    // Toggle, reload, then save: the saved state reflects the slot after the
                    // reload.
                    weaponDetector.setSlotEnabled(selectedSlot, !weaponDetector.isSlotEnabled(selectedSlot));
                    weaponDetector.reloadWeapons(context);
                    weaponDetector.saveWeapons();
                    return true;
                }
                // bag region mode 2
                if (bagRegionView.isShown() && AppHelper.isTouchInside(bagRegionView, event)) {
                    GameSettings settings = GameSettings.getInstance();
                    String currentGame = GameConfig.getInstance().currentName;
                    // Flips the per-game bag-region setting, saves, then re-applies the detector's
                    // current running state so the change takes effect at once.
                    settings.setBagRegionMode2(currentGame, !settings.isBagRegionMode2(currentGame));
                    weaponDetector.saveWeapons();
                    weaponDetector.applyRunning(weaponDetector.running);
                    return true;
                }
                // Sight Off
                if(weaponDetector.sightEnabled && weaponNameLabel.isShown() && AppHelper.isTouchInside(weaponNameLabel, event)){
                    weaponDetector.setSightEnabled(false);
                    return true;
                }
                // touch views
                final int[] weaponNameViewIds = new int[] {
                        R.id.weapon1, R.id.weapon2, R.id.weapon3, R.id.weapon4, R.id.weapon5 };
                // The ids must match the order used for weaponNameViews in the constructor.
                WeaponConfig.WeaponInfo[] weaponInfos = weaponDetector.getWeaponInfos(true);
                // -2 means no row was hit, which keeps -1 free as a weapon id that can still be
                // fixed.
                int currentWeaponId = -2;   // -2: no weapon view touched
                // Every row is tested, so if rows overlap, the last one hit wins.
                for (int i = 0; i < weaponInfos.length && i < weaponNameViewIds.length; ++i) {
                    TextView nameView = (TextView) findViewById(weaponNameViewIds[i]);
                    if (nameView.isShown() && AppHelper.isTouchInside(nameView, event)) {
                        currentWeaponId = weaponInfos[i].id;
                    }
                }
                // weapon fixation
                if(currentWeaponId >= -1){
                    DbManager.getInstance().setFixedWeaponId(currentWeaponId, GameConfig.getInstance().currentName);
                    DeviceInfo.getInstance().setFixedWeaponId(currentWeaponId);
                    return true;
                }
                // more than one device
                if(device.filterEntries(2, true).size() > 1){
                    overlayManager.showDevicePicker(1);
                    return true;
                }
                // select device
                if(device.hasConnectedDevice(true)) {
                    deviceState.deviceIndex = ((Device.DeviceEntry) device.filterEntries(2, true).get(0)).id;
                }
                // Fallback for a tap on any other area: re-applies the detector's current mode,
                // slot, last point and weapon mode.
                overlayManager.applyWeaponSlot(weaponDetector.getMode(), weaponDetector.selectedSlot, weaponDetector.lastX, weaponDetector.lastY, weaponDetector.weaponMode);
                break;
        }
        return true;
    }

    /**
     * Must be called before the first touch; the same object is later mutated in place during
     * drags.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    /**
     * Posted on the weapon label with the long-press timeout and removed on a drag beyond the slop
     * or on lift.
     */
    public final ResetStateRunnable longPressTask = new ResetStateRunnable();
    /**
     * Written by the save-weapon broadcast and read by WeaponImageHandler; null means the
     * screenshot could not be loaded.
     */
    public Bitmap backgroundBitmap = null;

    /**
     * Inflates, caches the child views, stores the status values and refreshes once, in that
     * order, because refresh reads the views and the fields.
     */
    public MiniInfoView(Context context, String weaponName,
                        int killCount, int sessionCount,
                        int scopeMode, int stance,
                        String attachmentName, String buttName,
                        String gripName, String muzzleName,
                        int walkState, int burstMode) {
        super(context);

        this.context = context;
        // Inflating into this must come before the findViewById calls below, which search this
        // view's own children.
        LayoutInflater.from(context).inflate(R.layout.floatview_mini_info, this);
        // White at alpha 0x60, about 38 percent opacity, used for inactive indicators.
        dimColor = Color.parseColor("#60ffffff");
        activeColor = getResources().getColor(R.color.colorAccent);
        sightOnText = getResources().getString(R.string.sight_on);
        sightOffText = getResources().getString(R.string.sight_off);

        int[] weaponNameViewIds = new int[] {
                R.id.weapon1, R.id.weapon2, R.id.weapon3, R.id.weapon4, R.id.weapon5 };
        // Each row view is added in id order, so the list index is the weapon index that refresh
        // uses.
        for (int i = 0; i < weaponNameViewIds.length; ++i) {
            TextView nameView = (TextView) findViewById(weaponNameViewIds[i]);
            weaponNameViews.add(nameView);
        }
        weaponNameLabel = ((TextView) findViewById(R.id.weapon_name));
        assistIntensityAppliedView = ((TextView) findViewById(R.id.assist_intensity_applied));
        assistIntensityView = ((TextView) findViewById(R.id.assist_intensity));
        sightOnView = ((TextView) findViewById(R.id.sight_on));
        buttView = ((TextView) findViewById(R.id.butt));
        gripView = ((TextView) findViewById(R.id.grip));
        muzzleView = ((TextView) findViewById(R.id.muzzle));
        figureView = ((TextView) findViewById(R.id.figure));
        detectorView = ((ImageView) findViewById(R.id.detector));
        coolerView = ((ImageView) findViewById(R.id.cooler));
        cpuTempView = ((TextView) findViewById(R.id.cpu_temp));
        fpsView = ((TextView) findViewById(R.id.fps));
        apmView = ((TextView) findViewById(R.id.apm));
        walkingView = ((TextView) findViewById(R.id.walking));
        autoClickView = ((TextView) findViewById(R.id.auto_click));
        assistIntensityLayout = findViewById(R.id.ll_assist_intensity);
        simulatorView = (ImageView) findViewById(R.id.simulator);
        bagRegionView = ((TextView) findViewById(R.id.bag_region_mode2));
        privateModeView = (TextView) findViewById(R.id.private_mode);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null) {
            // A first size for the drag bounds; refresh soon replaces it with the real size.
            windowManager.getDefaultDisplay().getSize(screenSize);
        }

        this.weaponName = weaponName;
        this.killCount = killCount;
        this.sessionCount = sessionCount;
        this.scopeMode = scopeMode;
        this.stance = stance;
        this.attachmentName = attachmentName;
        this.buttName = buttName;
        this.gripName = gripName;
        this.muzzleName = muzzleName;
        this.walkState = walkState;
        this.burstMode = burstMode;

        // The constructor's only refresh; later refreshes come from the receiver or from callers.
        refresh();
    }

    /**
     * Registers for the five actions only while attached, so a detached panel receives no updates.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.CPU_TEMP_CHANGED");
        filter.addAction("com.ixvivel.input.api.action.FPS_CHANGED");
        filter.addAction("com.ixvivel.input.api.action.APM_CHANGED");
        filter.addAction("com.ixvivel.input.api.action.SIMULATOR_STATUS_CHANGED");
        filter.addAction("com.ixvivel.input.api.action.SAVE_WEAPON_FINISHED");
        getContext().registerReceiver(statusReceiver, filter);
    }

    /**
     * Paired with the registration above; unregistering a receiver that is not registered would
     * throw.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(statusReceiver);
    }

    /**
     * Builds a weapon image for a slot from the last saved screenshot. It holds a direct reference
     * to its owning view.
     */
    public static final class WeaponImageHandler extends Handler {
        
        /**
         * Source of backgroundBitmap and of the context used for the success toast.
         */
        public final MiniInfoView owner;
        
        public WeaponImageHandler(MiniInfoView owner) {
            this.owner = owner;
        }
        
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final OverlayManager overlayManager = OverlayManager.getInstance();
                    final DeviceInfo deviceInfo = DeviceInfo.getInstance();
                    final WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
                    File weaponsDir = new File(weaponDetector.getWeaponDir(), "weapons/" + weaponDetector.currentPackageName
                            + "/" + deviceInfo.screenWidth + "x" + deviceInfo.screenHeight);
                    @SuppressWarnings("unchecked")
                    List<Integer> weaponId = (List<Integer>) msg.obj;
                    if(weaponId.size() == 0){
                        break;
                    }
                    int slot = weaponId.get(0);
                    FileInputStream tin = null;
                    Bitmap transBitmap = null;
                    try {
                        // Loads the template image from the weapon dir; if loading fails, it is
                        // treated as missing and the message ends.
                        tin = new FileInputStream(new File(weaponsDir, "3.pngx"));
                        transBitmap = BitmapFactory.decodeStream(tin);
                    } catch (Exception e) {
                        transBitmap = null;
                    } finally {
                        if (tin != null){
                            try {
                                tin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Both the template and the screenshot are required, so this message has to
                    // follow a save-weapon broadcast that loaded the screenshot.
                    if(transBitmap == null || owner.backgroundBitmap == null) {
                        break;
                    }
                    int w = transBitmap.getWidth();
                    int h = transBitmap.getHeight();

                    // Crops a template-sized area from the center of the screenshot, for example a
                    // 400 by 300 screenshot and a 100 by 50 template start at (150, 125). The copy
                    // is mutable so setPixel can write to it. The template must fit inside the
                    // screenshot.
                    Bitmap b = Bitmap.createBitmap(owner.backgroundBitmap, (owner.backgroundBitmap.getWidth() - w) / 2, (owner.backgroundBitmap.getHeight() - h) / 2, w, h).copy(Bitmap.Config.ARGB_8888, true);

                    // copy the transparent pixels of the template onto the crop
                    int pix = 0;
                    int sw = transBitmap.getWidth();
                    int sh = transBitmap.getHeight();
                    for (int y = 0; y < sh; y++) {
                        for (int x = 0; x < sw; x++) {
                            pix = transBitmap.getPixel(x, y);
                            // Only fully transparent template pixels are copied over, which
                            // punches the template's transparent areas into the crop and leaves
                            // the rest as screenshot pixels.
                            if (Color.alpha(pix) == 0) {
                                b.setPixel(x, y, pix);
                            }
                        }
                    }

                    FileOutputStream os = null;
                    boolean saved = false;
                    try {
                        // The output is named after the slot, for example slot 2 writes 2.pngx,
                        // and any existing file with that name is overwritten.
                        os = new FileOutputStream(new File(weaponsDir, slot + ".pngx"));
                        // PNG is lossless, so the quality argument of 100 has no effect, and saved
                        // reports whether compression succeeded.
                        saved = b.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } catch (Exception e) {
                        saved = false;
                    } finally {
                        if(os != null){
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Both bitmaps are recycled whether or not the save worked; backgroundBitmap
                    // stays alive for later messages.
                    b.recycle();
                    transBitmap.recycle();
                    if (!saved) {
                        break;
                    }
                    // Only a successful save reloads the weapons and shows the success toast.
                    deviceInfo.reloadWeapon();
                    overlayManager.showToast(owner.context, owner.context.getString(R.string.save_success), true);
                    break;
            }
        }
    }

}
