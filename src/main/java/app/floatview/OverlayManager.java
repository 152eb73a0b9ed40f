package app.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.AssistAdjustFloatView;
import com.ixvivel.game.floatview.ConfigExportView;
import com.ixvivel.game.floatview.ConfigImportView;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.MacroExportView;
import com.ixvivel.game.floatview.MacroImportView;
import com.ixvivel.game.floatview.SelectWeaponView;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import java.util.List;

import app.settings.BaseOverlay;
import overlay.FloatPanel;

/**
 * The overlay singleton (also reached as AssistEditSession). It creates every overlay window,
 * adds it to the WindowManager, keeps it in its slot and removes it. Each overlay has one slot
 * and its own LayoutParams.
 */
public final class OverlayManager {
    public static OverlayManager instance;

    public Context context;
    public WindowManager windowManager;
    public final Handler handler = new Handler(Looper.getMainLooper());

    // floating logo ball (C1)
    public FloatLogoView logoView;
    public WindowManager.LayoutParams logoParams;
    // main menu: the settings overlay (C14)
    public BaseOverlay settingsView;
    /** The weapon-intensity panel (WeaponIntensityPanel.show). */
    public WeaponIntensityPanel intensityPanel;
    public WindowManager.LayoutParams settingsParams;
    // device picker, and the side panel currently open (device picker or FloatPanel)
    public DeviceSelectPanel devicePanel;
    public View currentPanel;
    public String currentPanelTag;
    public ConfigImportView pendingView;
    // key-mapping editor (C2)
    public CurrentConfigView currentConfigView;
    public WindowManager.LayoutParams configParams;
    public SaveConfigView saveConfigView;
    /** The key popup of the editor: KeyPropertyView (stuck, simulator, detect size of the key). */
    public KeyPropertyView infoView;
    public WindowManager.LayoutParams infoParams;
    public StepMoveView[] arrowViews;
    public WindowManager.LayoutParams[] arrowParams;
    // key property windows (C3)
    public PropertyView propertyView;
    public WindowManager.LayoutParams propertyParams;
    public JoystickPropertyView joystickView;
    public WindowManager.LayoutParams joystickParams;
    public MacroPropertyPanel mouseView;
    public WindowManager.LayoutParams mouseParams;
    public WheelPropertyView wheelView;
    public WindowManager.LayoutParams wheelParams;
    public KeyCombinationView combinationKeyView;
    public WindowManager.LayoutParams combinationKeyParams;
    public KeySelectView stopKeyView;
    public WindowManager.LayoutParams stopKeyParams;
    public GyroscopeStartKeyView startKeyView;
    public WindowManager.LayoutParams startKeyParams;
    public FingerSpeedInputView speedInputView;
    public WindowManager.LayoutParams speedInputParams;
    // macros (C4)
    public MacroEditView macroEditView;
    public WindowManager.LayoutParams macroEditParams;
    public MacroPropertyLayout macroPropertyView;
    public WindowManager.LayoutParams macroPropertyParams;
    // import / export (C5, C6)
    public MacroImportView macroImportView;
    public ConfigExportView exportView;
    public MacroExportView macroExportView;
    public WindowManager.LayoutParams exportParams;
    public IntensityImportView importView;
    public WindowManager.LayoutParams importParams;
    public IntensityImportView2 interactiveImportView;
    public WindowManager.LayoutParams interactiveImportParams;
    public IntensityExportView intensityExportView;
    // weapons (C7)
    public SelectWeaponView selectWeaponView;
    public WindowManager.LayoutParams selectWeaponParams;
    public AssistAdjustFloatView floatView;
    // calibration (C9)
    public AccessoryCalibrationView calibrationView;
    public WindowManager.LayoutParams calibrationParams;
    public AccessoryReferView referView;
    public WindowManager.LayoutParams referParams;
    public CalibrateTargetView targetView;
    public SightCalibrateView calibrateView;
    public SightChooserView sightView;
    // guides (C10, C11)
    public IdentifyGuideView identifyGuide;
    public View identifyView;
    public SpotlightView spotlightView;
    public View spotlightTarget;
    public ActivationGuideView guideView;
    public FaqView faqView;
    public View anchorView;
    public final Point anchorLocation = new Point();
    // HUD and small overlays (C12)
    public MiniInfoView miniInfoView;
    public PrivateModeMaskView privateModeMask;
    public CrosshairsFloatView crosshairsView;
    public CountdownView countdownView;
    public LockVisionRegionView lockVisionView;
    public ToastView toastView;
    public DebuggerFloatView debugView;
    public MouseFloatView mouseCursor;
    public WindowManager.LayoutParams mouseCursorParams;
    public SimulatorQuickPauseView quickPauseView;
    /** Full-screen, untouchable window holding the stop-key marker (pauseKeyView). */
    public FrameLayout rootView;
    public View pauseKeyView;
    public boolean autoPause;
    public View markersView;
    public boolean pausePromptShowing;
    public boolean applyCooldown;
    public final PointF overlayOffset = new PointF();
    public boolean shown = true;
    public boolean suspended;
    public View progressView;

    public static OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    /** The same singleton as getInstance(). */
    public static OverlayManager miniInfoView() {
        return getInstance();
    }

    /** Window type of every overlay window and dialog. */
    public static int getWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** Layout params of an overlay window; flags FLAG_NOT_FOCUSABLE unless focusable. */
    public static WindowManager.LayoutParams createParams(int width, int height, int gravity, boolean focusable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = getWindowType();
        params.format = PixelFormat.RGBA_8888;
        params.flags = focusable ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.gravity = gravity;
        params.width = width;
        params.height = height;
        return params;
    }

    /** Binds the manager to the application context (once) and its window manager. */
    public void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // The masks name connected devices (PrivateModeMaskView): none is made without one, as
        // AppHelper.launchPackage expects when it finds no mask after this call.
        boolean privateMode = GameSettings.getInstance().preferences.getBoolean("private_mode", false);
        if (privateModeMask == null && privateMode
                && com.ixvivel.game.util.Device.getInstance().hasConnectedDevice(false)) {
            privateModeMask = new PrivateModeMaskView(context);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, false);
            // the game under the masks keeps its touches; MiniInfoView's switch steps the masks
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            addView(privateModeMask, params);
        } else if (privateModeMask != null && !privateMode) {
            removeView(privateModeMask);
            privateModeMask = null;
        }
    }

    // ------------------------------------------------------------------ windows

    /** Adds an overlay window. */
    public void addView(View view, WindowManager.LayoutParams params) {
        if (view == null || view.getParent() != null) return;
        windowManager.addView(view, params);
    }

    /** Removes an overlay window; a view that is not added is left alone. */
    public void removeView(View view) {
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    public boolean isViewAdded(View view) {
        return view != null && view.getParent() != null;
    }

    public void updateView(View view, WindowManager.LayoutParams params) {
        if (view != null && view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }

    /**
     * Called after a window or dialog was added: puts the logo ball back on top of the windows
     * added after it.
     */
    public void refresh() {
        if (suspended) return;
        if (logoView != null && logoView.getParent() != null && shown) {
            windowManager.removeView(logoView);
            windowManager.addView(logoView, logoParams);
        }
    }

    // ------------------------------------------------------------------ messages

    /** Overlay toast; a second one replaces the first. */
    public void showToast(Context ctx, String msg, boolean showIcon) {
        if (toastView != null) {
            removeView(toastView);
            toastView = null;
        }
        toastView = new ToastView(context != null ? context : ctx, msg, showIcon);
        WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false);
        // display-only: the windows under it keep their touches
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        addView(toastView, params);
    }

    /** The countdown popup with a value; it removes itself after a second. */
    public void showCountdown(int value, boolean tip) {
        if (countdownView == null) {
            countdownView = new CountdownView(context, value, tip);
            addView(countdownView, createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
        } else {
            countdownView.setInfo(value);
        }
    }

    /**
     * A command key of a device, forwarded by the input server as HANDLE_ACTION (ACTION_DATA the
     * key code or lock source, DEV_ID the device); 23 (loopback key) goes to the open editor.
     */
    public void handleAction(int action, int data, int devId) {
        switch (action) {
            case 3: { // QUICK SETTING: macro import for the config's key pressed with it
                com.ixvivel.game.util.Device dev = com.ixvivel.game.util.Device.getInstance();
                com.ixvivel.game.util.Device.DeviceConfig config = dev.findConfigByName(dev.getEntryName(devId));
                DeviceState state = DeviceState.getInstance();
                int configId = DbManager.getInstance().resolveConfigId(state.getConfigId(), state.getDeviceName(),
                        GameConfig.getInstance().currentName);
                for (com.ixvivel.game.device.MouseConfig key : DbManager.getInstance().getKeyInfos(configId)) {
                    if (config != null && key.title.equals(config.getName(data))) {
                        state.deviceState = key;
                        showMacroImport();
                        // with the editor open the result goes to it, else into the saved config
                        macroImportView.setSelectedKey(config.getLabel(data), currentConfigView != null);
                        return;
                    }
                }
                // a key of no binding (the quick key, which the editor never binds): pick the key
                showStopKeySelect();
                break;
            }
            case 14: // INCREASE / DECREASE INTENSITY of the current weapon
            case 15: {
                com.ixvivel.game.device.WeaponDetectorClient client = com.ixvivel.game.device.WeaponDetectorClient.getInstance();
                WeaponConfig.WeaponInfo weapon = client.findWeaponInfo(client.currentWeapon);
                if (weapon != null) {
                    weapon.assistIntensity = Math.max(0, weapon.assistIntensity + (action == 14 ? 1 : -1));
                    client.commitChanges();
                    showCountdown(weapon.assistIntensity, true);
                }
                break;
            }
            case 7: // LOCK VISION ON / OFF / TOGGLE
            case 8:
            case 25: {
                boolean on = action == 7 || (action == 25 && lockVisionView == null);
                removeView(lockVisionView);
                lockVisionView = on ? new LockVisionRegionView(context, data) : null;
                if (on) {
                    WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, false);
                    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    addView(lockVisionView, params);
                }
                break;
            }
            case 18: // CHOOSE SIGH: the sight chooser steps on, as a tap on it does
                showSightChooser();
                sightView.cycleSight();
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ C1: logo, menu, picker

    /** Shows the floating logo ball. Called from RaApplication. */
    public void start() {
        init(context);
        if (logoView == null) {
            logoView = new FloatLogoView(context);
            logoParams = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false);
            logoParams.x = DbManager.getInstance().logoPosX(GameConfig.getInstance().currentName);
            logoParams.y = 0;
            logoView.setParams(logoParams);
        }
        if (GameSettings.getInstance().preferences.getBoolean("hide_logo", false)) {
            removeView(logoView);
        } else if (shown) {
            addView(logoView, logoParams);
        }
        // The HUD windows show what the current game's saved settings say.
        reloadSettings();
    }

    /** Shows or hides the logo ball and every open overlay. */
    public void setShown(boolean shown) {
        this.shown = shown;
        if (logoView != null) {
            logoView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        setOverlayVisible(shown);
    }

    /** Shows or hides the open editor and side panel without closing them. */
    public void setOverlayVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        if (currentConfigView != null) currentConfigView.setVisibility(v);
        if (currentPanel != null) currentPanel.setVisibility(v);
        if (settingsView != null) settingsView.setVisibility(v);
    }

    /** Device picker: side 0 from the logo (then the main menu), 1 from the editor. */
    public void showDevicePicker(int side) {
        closePanel();
        devicePanel = new DeviceSelectPanel(context, side);
        currentPanel = devicePanel;
        addView(devicePanel, createParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, false));
        refresh();
    }

    /** Closes the side panel that is open. */
    public void closePanel() {
        if (currentPanel != null) {
            removeView(currentPanel);
            currentPanel = null;
            currentPanelTag = null;
            pendingView = null;
        }
        devicePanel = null;
    }

    /** The main menu: the settings overlay. */
    public void showMainMenu() {
        if (settingsView == null) {
            settingsView = new BaseOverlay(context);
            settingsParams = createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, true);
        }
        addView(settingsView, settingsParams);
        refresh();
    }

    /** Opens (visible) or closes the main menu. */
    public void showSettings(boolean visible, boolean refreshAccount) {
        if (visible) {
            showMainMenu();
            if (refreshAccount) settingsView.refreshAccount();
        } else if (settingsView != null) {
            removeView(settingsView);
            settingsView = null;
        }
    }

    /** A device was picked from the logo's picker (side 0): the main menu opens, as a logo tap opens it. */
    public void hideOverlay() {
        showMainMenu();
    }

    /** Closes the menu, the side panel and the editor; the logo stays. */
    public void hideOverlay(boolean closeEditor) {
        showSettings(false, false);
        closePanel();
        if (closeEditor) {
            closeEditor();
        }
        closeAll();
    }

    // ------------------------------------------------------------------ C2: editor

    /** Opens the key-mapping editor of the current game and device. */
    public void showPanel(boolean mirrored, int x, int y, int width, int height) {
        showSettings(false, false);
        if (currentConfigView == null) {
            currentConfigView = new CurrentConfigView(context);
            configParams = createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, false);
        }
        currentConfigView.setVisibility(View.VISIBLE);
        addView(currentConfigView, configParams);
        refresh();
    }

    public void closeEditor() {
        closeProperties();
        hide();
        if (saveConfigView != null) {
            removeView(saveConfigView);
            saveConfigView = null;
        }
        if (arrowViews != null) {
            for (View v : arrowViews) removeView(v);
            arrowViews = null;
        }
        if (currentConfigView != null) {
            removeView(currentConfigView);
            currentConfigView = null;
        }
    }

    /**
     * The save dialog of the editor. From close (closeOnSave) it saves the current config and
     * then applies and closes the editor; otherwise it saves as a new config. A null handler means
     * the editor's own result handler.
     */
    public void showSaveDialog(java.util.ArrayList<com.ixvivel.game.device.MouseConfig> bindings,
                               boolean closeOnSave, boolean applyAfterSave,
                               CurrentConfigView.SaveResultHandler handler) {
        if (saveConfigView != null) removeView(saveConfigView);
        if (handler == null && currentConfigView != null) {
            handler = new CurrentConfigView.SaveResultHandler(currentConfigView);
        }
        if (currentConfigView != null && applyAfterSave) {
            currentConfigView.applyAfterSave = true;
        }
        saveConfigView = new SaveConfigView(context, !closeOnSave, handler);
        // With no stored config to save into, close offers the save-as dialog
        if (saveConfigView.titlePair == null) saveConfigView.isNewConfig = true;
        saveConfigView.closeOnSave = closeOnSave;
        saveConfigView.gameList = bindings;
        addView(saveConfigView, createParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER, true));
        refresh();
    }

    /** Removes the key popup (KeyPropertyView) of the editor. */
    public void hide() {
        if (infoView != null) {
            removeView(infoView);
            infoView = null;
        }
    }

    /** Closes the editor and opens it again, so it shows the config now bound. */
    public void reloadEditor() {
        if (currentConfigView != null) {
            closeEditor();
            showPanel(false, -1, -1, -1, -1);
        }
    }

    /** Called once the key popup is added: it titles itself from the key, so only the logo goes back on top. */
    public void updateInfoView() {
        refresh();
    }

    /** Moves the arrow windows with the key they surround. */
    public void nudge(int dx, int dy) {
        if (arrowViews == null) return;
        for (int i = 0; i < arrowViews.length; i++) {
            if (arrowParams[i] == null) continue;
            arrowParams[i].x += dx;
            arrowParams[i].y += dy;
            updateView(arrowViews[i], arrowParams[i]);
        }
    }

    public boolean isPropertyShown(View view) {
        return isViewAdded(view);
    }

    /** Closes the windows that float over the editor (property windows, popup, arrows). */
    public void hideFloatWindows() {
        closeProperties();
        hide();
        if (arrowViews != null) {
            for (View v : arrowViews) removeView(v);
            arrowViews = null;
            arrowParams = null;
        }
    }

    /** Shows or hides the editor window without closing it. */
    public void setFloatVisibility(int visibility) {
        if (currentConfigView != null) {
            currentConfigView.setVisibility(visibility);
        }
    }

    /** Called once the editor has laid out its keys: runs the one-time identify tip. */
    public void onMappingShown() {
        identifyView = currentConfigView;
        handler.post(new IdentifyGuideTask(this));
    }

    /** Removes the overlay toast at once. */
    public void resetMessage() {
        if (toastView != null) {
            removeView(toastView);
            toastView = null;
        }
    }

    /** Stops the pending overlay tasks. */
    public void stopTimers() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Back to the idle state after the editor closed: the logo ball only. */
    public void restoreState() {
        setShown(true);
        start();
    }

    /** True while a key property window is open over the editor. */
    public boolean isEditing() {
        return propertyView != null || joystickView != null || mouseView != null
                || wheelView != null || combinationKeyView != null || stopKeyView != null;
    }

    // ------------------------------------------------------------------ C3: property windows

    private WindowManager.LayoutParams centerParams(boolean focusable) {
        return createParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER, focusable);
    }

    /** The key property window for the key being edited (DeviceState.deviceState). */
    public void showProperty() {
        if (propertyView == null) {
            propertyView = new PropertyView(context);
            if (propertyParams == null) propertyParams = centerParams(false);
            addView(propertyView, propertyParams);
            refresh();
        }
    }

    public void showKeyCombination() {
        if (combinationKeyView == null) {
            combinationKeyView = new KeyCombinationView(context);
            if (combinationKeyParams == null) combinationKeyParams = centerParams(false);
            addView(combinationKeyView, combinationKeyParams);
            refresh();
        }
    }

    /** The FPS quick stop-key picker. */
    public void showStopKeySelect() {
        if (stopKeyView == null) {
            stopKeyView = new KeySelectView(context);
            if (stopKeyParams == null) stopKeyParams = centerParams(false);
            addView(stopKeyView, stopKeyParams);
            refresh();
        }
    }

    /** Closes every key property window. */
    public void closeProperties() {
        View[] views = {propertyView, joystickView, mouseView, wheelView, combinationKeyView,
                stopKeyView, startKeyView, speedInputView, macroEditView, macroPropertyView, macroImportView};
        for (View v : views) removeView(v);
        propertyView = null;
        joystickView = null;
        mouseView = null;
        wheelView = null;
        combinationKeyView = null;
        stopKeyView = null;
        startKeyView = null;
        speedInputView = null;
        macroEditView = null;
        macroPropertyView = null;
        macroImportView = null;
    }

    /** Closes the guides, pickers and transient windows. */
    public void closeAll() {
        if (spotlightView != null) {
            removeView(spotlightView);
            spotlightView = null;
        }
        spotlightTarget = null;
        if (selectWeaponView != null) {
            removeView(selectWeaponView);
            selectWeaponView = null;
        }
        if (targetView != null) {
            removeView(targetView);
            targetView = null;
        }
        if (referView != null) {
            removeView(referView);
            referView = null;
        }
    }

    // ------------------------------------------------------------------ C4: macros

    /** Opens the macro import list for the key being edited. */
    public void showMacroImport() {
        if (macroImportView == null) {
            macroImportView = new MacroImportView(context);
            addView(macroImportView, centerParams(true));
            refresh();
        }
    }

    /** Macro lock: export (upload / share) the macro of the key being edited. */
    public void setMacroLock(boolean upload, boolean share) {
        showUploadDialog(upload, share);
    }

    /** The macro export / upload / share form. */
    public void showUploadDialog(boolean upload, boolean share) {
        if (macroExportView != null) removeView(macroExportView);
        macroExportView = new MacroExportView(context, upload, share);
        addView(macroExportView, centerParams(true));
        refresh();
    }

    /**
     * Selects (binds to the current device) or unselects the config with this id for the current
     * game, and applies the device's configs when asked.
     */
    public void selectMacro(int configId, boolean select, boolean apply) {
        DeviceState state = DeviceState.getInstance();
        String game = GameConfig.getInstance().currentName;
        DbManager.getInstance().bindDevice(select ? configId : -1, state.getConfigId(),
                state.getDeviceName(), game);
        if (apply) {
            GameConfig.getInstance().applyConfig(context, state.deviceIndex, game);
        }
        // the detector reads the detection areas (V1 to V5) of the config now in force
        WeaponDetectorClient.getInstance().startDetector(WeaponDetectorClient.getInstance().detectConfig);
        refreshLockState();
    }

    /** The config list of the current game and device, whose rows enable and disable the configs. */
    public void showConfigList() {
        closePanel();
        FloatPanel panel = new FloatPanel(context);
        android.widget.ListView list = new android.widget.ListView(context);
        list.setBackgroundColor(0xCC000000);
        list.setAdapter(new ConfigListAdapter(context));
        panel.setContent(list);
        currentPanel = panel;
        addView(panel, centerParams(true));
        refresh();
    }

    /** Re-reads the lock state shown by the open property window. */
    public void refreshLockState() {
        if (propertyView != null) {
            propertyView.invalidate();
        }
    }

    // ------------------------------------------------------------------ C5, C6: import / export

    /** The config import panel. */
    public void showConfigImport() {
        closePanel();
        FloatPanel panel = new FloatPanel(context);
        pendingView = new ConfigImportView(context, panel.handler);
        panel.setContent(pendingView);
        currentPanel = panel;
        addView(panel, centerParams(true));
        refresh();
    }

    /** The config export / upload / share form. */
    public void showConfigExport(int configType, boolean upload, boolean share) {
        if (exportView != null) removeView(exportView);
        exportView = new ConfigExportView(context, configType, upload, share);
        if (exportParams == null) exportParams = centerParams(true);
        addView(exportView, exportParams);
        refresh();
    }

    /** The intensity import list. */
    public void showIntensityImport() {
        if (importView == null) {
            importView = new IntensityImportView(context);
            importParams = centerParams(false);
        }
        if (!isViewAdded(importView)) {
            addView(importView, importParams);
            refresh();
        }
    }

    /** The intensity export / upload / share form. */
    public void showIntensityExport(boolean exportMode, boolean shareMode) {
        if (intensityExportView != null) removeView(intensityExportView);
        intensityExportView = new IntensityExportView(context, exportMode, shareMode);
        addView(intensityExportView, centerParams(true));
        refresh();
    }

    /** Turns the interactive import on: the other intensity windows step aside. */
    public void setInteractive(boolean interactive) {
        if (logoView != null) {
            logoView.setVisibility(interactive ? View.GONE : View.VISIBLE);
        }
    }

    // ------------------------------------------------------------------ C7: weapons

    /** The weapon list editor. */
    public void bindWeapons(WeaponConfig.WeaponInfo[] weapons, List<Integer> selected, Handler handler) {
        if (selectWeaponView != null) removeView(selectWeaponView);
        selectWeaponView = new SelectWeaponView(context, weapons, selected, handler);
        if (selectWeaponParams == null) selectWeaponParams = centerParams(true);
        addView(selectWeaponView, selectWeaponParams);
        refresh();
    }

    /** The assist-curve editor of a weapon. */
    public void showAssistAdjust(int weaponId, int adjustMode) {
        if (floatView != null) removeView(floatView);
        floatView = new AssistAdjustFloatView(context, weaponId, adjustMode);
        WindowManager.LayoutParams params = centerParams(false);
        floatView.setParams(params);
        addView(floatView, params);
        refresh();
    }

    // ------------------------------------------------------------------ C9: calibration

    public void showCalibration() {
        if (calibrationView == null) {
            calibrationView = new AccessoryCalibrationView(context);
            calibrationParams = createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false);
            addView(calibrationView, calibrationParams);
            refresh();
        }
    }

    /** Shows the detected rect of the calibration (a second call moves it). */
    public void showTarget(Context ctx, Rect rect, boolean square, boolean resetFirst) {
        if (resetFirst && targetView != null) {
            removeView(targetView);
            targetView = null;
        }
        if (targetView == null) {
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false);
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.x = rect.left;
            params.y = rect.top;
            targetView = new CalibrateTargetView(ctx, rect, square, windowManager, params);
            addView(targetView, params);
        } else {
            targetView.setPos(rect);
        }
    }

    public void showSightCalibration() {
        if (calibrateView == null) {
            calibrateView = new SightCalibrateView(context);
            calibrateView.setParams(createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
            addView(calibrateView, calibrateView.params);
            refresh();
        }
    }

    public void showSightChooser() {
        if (sightView == null) {
            sightView = new SightChooserView(context);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false);
            // The spot saved by the last drag; none saved reads back with y -1.
            Point pos = DbManager.getInstance().sightChooserPos(GameConfig.getInstance().currentName);
            if (pos.y >= 0) {
                params.x = pos.x;
                params.y = pos.y;
            } else {
                // None saved: just below the logo ball's band at the top, clear of it.
                params.y = context.getResources().getDimensionPixelOffset(
                        com.miracletek.game.R.dimen.float_logo_icon_height);
            }
            sightView.setParams(params);
            addView(sightView, params);
        }
    }

    // ------------------------------------------------------------------ C10, C11: guides

    /** The 8-step identify guide with its spotlight. */
    public void showIdentifyGuide(Context ctx, boolean quickSetting) {
        if (spotlightView == null) {
            spotlightView = new SpotlightView(context);
            addView(spotlightView, createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, false));
        }
        if (identifyGuide == null) {
            identifyGuide = new IdentifyGuideView(context, quickSetting);
            identifyGuide.setParams(createParams(identifyGuide.getViewWidth(),
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
            addView(identifyGuide, identifyGuide.layoutParams);
        }
        refresh();
    }

    /** The rect inside the spotlight. */
    public Rect captureRect() {
        return spotlightView != null ? spotlightView.getRect() : new Rect();
    }

    /** Shows or hides the spotlight while the guide detects. */
    public void setVisibility(int visibility) {
        if (spotlightView != null) {
            spotlightView.setVisibility(visibility);
        }
    }

    /** Hides the one-time tip on the identify text. */
    public void hideIdentifyHint() {
        identifyView = null;
    }

    /** Called when the identify tip ends: the pause-simulator tip may follow. */
    public void onIdentifyGuideDone() {
        identifyView = null;
        handler.post(new PausePromptTask(this));
    }

    /** The ADB activation guide. */
    public void showGuide(Context ctx, String title, boolean wirelessAvailable) {
        dismissTip();
        guideView = new ActivationGuideView(context, title, wirelessAvailable);
        guideView.setParams(createParams(guideView.getViewWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, true));
        addView(guideView, guideView.layoutParams);
        // the guide's status notification and its remote-input reply live in NotificationService
        androidx.core.content.ContextCompat.startForegroundService(context,
                new android.content.Intent(context, com.ixvivel.game.device.NotificationService.class));
        refresh();
    }

    /** The activation guide as a tip over another screen (USB debugging). */
    public void showTip(Context ctx, String title, boolean wirelessAvailable) {
        showGuide(ctx, title, wirelessAvailable);
    }

    /** Brings the activation guide's ADB states up to date, if it is shown. */
    public void refreshState() {
        if (guideView != null) {
            guideView.refreshAdbStates();
        }
    }

    public void dismissTip() {
        if (guideView != null) {
            removeView(guideView);
            guideView = null;
        }
    }

    public void showFaq() {
        if (faqView == null) {
            faqView = new FaqView(context);
            addView(faqView, centerParams(true));
            refresh();
        }
    }

    // ------------------------------------------------------------------ C12: HUD

    /** The mini-info HUD, with the private-mode masks and the crosshair when enabled. */
    public void showMiniInfo() {
        if (miniInfoView == null) {
            miniInfoView = new MiniInfoView(context, "", 0, 0, 0, 0, "", "", "", "", 0, 0);
            // MiniInfoView drags y upwards (y = start - finger travel): y counts from the bottom.
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, false);
            Point pos = DbManager.getInstance().miniInfoPos(GameConfig.getInstance().currentName);
            params.x = pos.x;
            params.y = pos.y;
            miniInfoView.setParams(params);
            addView(miniInfoView, params);
        }
        refreshMiniInfo();
    }

    public void refreshMiniInfo() {
        if (miniInfoView != null) {
            miniInfoView.refresh();
        }
    }

    public void hideMiniInfo() {
        if (miniInfoView != null) {
            removeView(miniInfoView);
            miniInfoView = null;
        }
    }

    public void showCrosshairs() {
        if (crosshairsView == null) {
            crosshairsView = new CrosshairsFloatView(context);
            WindowManager.LayoutParams params = createParams(crosshairsView.getViewWidth(),
                    crosshairsView.getViewHeight(), Gravity.CENTER, false);
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            addView(crosshairsView, params);
        }
    }

    public void hideCrosshairs() {
        if (crosshairsView != null) {
            removeView(crosshairsView);
            crosshairsView = null;
        }
    }

    public void showDebugView() {
        if (debugView == null) {
            debugView = new DebuggerFloatView(context);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false);
            debugView.setParams(params);
            addView(debugView, params);
        }
    }

    public void hideDebugView() {
        if (debugView != null) {
            removeView(debugView);
            debugView = null;
        }
    }

    /** The mouse cursor overlay with the chosen style and alpha. */
    public void updateMouse(int mouseId, int alpha) {
        if (mouseCursor == null) {
            mouseCursorParams = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false);
            mouseCursorParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mouseCursor = new MouseFloatView(context, windowManager, mouseCursorParams);
            addView(mouseCursor, mouseCursorParams);
        }
        mouseCursor.currentStyle = MouseFloatView.findStyle(mouseId);
        mouseCursor.alphaPercent = alpha;
        mouseCursor.mouseImage.setAlpha(alpha / 100f);
    }

    /** The simulator quick-pause marker. */
    public void showPauseKey() {
        if (quickPauseView == null) {
            quickPauseView = new SimulatorQuickPauseView(context);
            quickPauseView.setParams(createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, false));
        }
        // Placed at the current game's place, when made and when the game changes.
        WindowManager.LayoutParams params = quickPauseView.layoutParams;
        // The view saves its centre: the window corner is that point less half its size.
        String game = GameConfig.getInstance().currentName;
        int x = DbManager.getInstance().simulatorQuickPauseX(game);
        int y = DbManager.getInstance().simulatorQuickPauseY(game);
        if (x < 0 || y < 0) {
            // None saved: the screen's centre, clear of the logo and the sight chooser at its top left.
            x = quickPauseView.screenSize.x / 2;
            y = quickPauseView.screenSize.y / 2;
        }
        quickPauseView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        params.x = x - quickPauseView.getMeasuredWidth() / 2;
        params.y = y - quickPauseView.getMeasuredHeight() / 2 - quickPauseView.windowLocation[1];
        updateView(quickPauseView, params);
        addView(quickPauseView, params);
    }

    /**
     * Marks the FPS quick stop key at the device's probe point (when the probe is ready), then
     * runs the one-time pause-simulator tip on it.
     */
    public void showStopKey(boolean ready, int x, int y, int rotation, int mode) {
        if (rootView == null) {
            rootView = new FrameLayout(context);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, false);
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            addView(rootView, params);
        }
        clearStopKey();
        if (!ready) return;
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        android.widget.ImageView marker = new android.widget.ImageView(context);
        marker.setImageResource(com.miracletek.game.R.drawable.logo);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.leftMargin = x - size / 2;
        lp.topMargin = y - size / 2;
        pauseKeyView = marker;
        rootView.addView(marker, lp);
        handler.post(new PausePromptTask(this));
    }

    public void clearStopKey() {
        if (pauseKeyView != null && rootView != null) {
            rootView.removeView(pauseKeyView);
        }
        pauseKeyView = null;
    }

    /**
     * A tap on the mini-info HUD outside its switches, once the device is chosen: opens the main
     * menu, as a tap on the logo ball does.
     */
    public void applyWeaponSlot(int mode, int slot, int x, int y, int weaponMode) {
        showMainMenu();
    }

    /** Auto pause of the simulator by the quick stop key. */
    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    /** Keeps the windows still while a dialog is built over them (see resumeOverlay). */
    public void suspendOverlay() {
        suspended = true;
    }

    public void resumeOverlay() {
        suspended = false;
        refresh();
    }

    /** Re-reads the current game's detection settings into the HUD windows: at the start, on a game change, after a save. */
    public void reloadSettings() {
        String game = GameConfig.getInstance().currentName;
        // Mini-info bit 512 turns the panel on (see SaveSettingsClickListener).
        if (GameSettings.hasFeatureFlag(512, game)) {
            showMiniInfo();
        } else {
            hideMiniInfo();
        }
        if (DbManager.getInstance().showCrosshairs(game) != 0) {
            hideCrosshairs();
            showCrosshairs();
        } else {
            hideCrosshairs();
        }
        // The quick-pause marker follows its switch, a row of simulator devices only, for a current game, at its place.
        com.ixvivel.game.util.Device.DeviceConfig device = DeviceState.getInstance().getDeviceConfig();
        if (!game.isEmpty() && GameSettings.isSimulatorQuickPause(game) && device != null && device.hasSimulated()) {
            showPauseKey();
        } else if (quickPauseView != null) {
            removeView(quickPauseView);
            quickPauseView = null;
        }
        // The sight chooser (which the save may have closed) is back while its switch is on.
        if (GameSettings.getInstance().preferences.getBoolean("sight_chooser", true)) {
            showSightChooser();
        } else if (sightView != null) {
            removeView(sightView);
            sightView = null;
        }
        showMarkers();
    }

    /**
     * The range markers of the current weapon (its markers, the heights of its default sight's
     * row) while their switch is on, made again when the weapon changes; updateMarkers removes them.
     */
    public void showMarkers() {
        removeView(markersView);
        markersView = null;
        com.ixvivel.game.device.WeaponDetectorClient client = com.ixvivel.game.device.WeaponDetectorClient.getInstance();
        WeaponConfig.WeaponInfo weapon = client.findWeaponInfo(client.currentWeapon);
        if (DbManager.getInstance().showMarkers(GameConfig.getInstance().currentName) != 0
                && weapon != null && weapon.markers != null) {
            markersView = new ScaleMarkersView(0, context, weapon.markers[0]);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, false);
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            addView(markersView, params);
        }
    }

    /** Removes the range markers when they were turned off. */
    public void updateMarkers() {
        if (markersView != null && DbManager.getInstance().showMarkers(GameConfig.getInstance().currentName) == 0) {
            removeView(markersView);
            markersView = null;
        }
    }

    /** A busy indicator over the screen while an upload runs. */
    public void showProgress() {
        if (progressView == null) {
            progressView = new android.widget.ProgressBar(context);
            WindowManager.LayoutParams params = createParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false);
            // It only shows that something runs: touches go to what lies under it.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            addView(progressView, params);
        }
    }

    public void dismissProgress() {
        if (progressView != null) {
            removeView(progressView);
            progressView = null;
        }
    }

    /** Rebuilds the windows that depend on the screen size after a rotation. */
    public void onOrientationChanged() {
        if (logoView != null) {
            updateView(logoView, logoParams);
        }
    }
}
