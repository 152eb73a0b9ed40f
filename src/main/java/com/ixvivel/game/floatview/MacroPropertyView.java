/*
 * Builds the floating panel that edits macro settings: it shows how many macro items are stored,
 * lets the user pick, replace or clear a macro stop key, and offers an import page listing macros
 * fetched through GameConfig. The stop key and the items go to the SettingsGroup macroConfig when
 * it exists, otherwise to the shared DeviceState's deviceState. A stop key comes from a fixed
 * gamepad key row, from a generated key grid for mice, or, in simple-mapping mode, from key events
 * delivered by a broadcast receiver that is registered while the view is attached. The import list
 * lives in the macros field. It is reloaded from GameConfig and then narrowed by filterMacros
 * whenever the hero filter, a favourite, a refresh or a deletion changes it. Applying a macro
 * replaces the stored items and, on success, switches back to the main page.
 */
package com.ixvivel.game.floatview;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.floatview.MacroBuilder;
import app.floatview.OverlayManager;
import app.floatview.PropertyView;
import app.floatview.SettingsGroup;
import app.floatview.ShapeItem;

public final class MacroPropertyView extends RelativeLayout {
    /**
     * Shared singleton state; its deviceState is the fallback store for the stop key and macro
     * items when macroConfig is null.
     */
    public final com.ixvivel.game.util.DeviceState appState;
    /**
     * Page template taken once at construction; every read and write of the stop key or items
     * checks it first and only falls back to deviceState when it is null.
     */
    public final SettingsGroup macroConfig;
    public final RelativeLayout keyMouseKeyGrid;
    public final TextView macroCountView;
    /**
     * Not final because a mouse in simple-mapping mode swaps it for the second grid layout; every
     * later visibility check and listener uses whichever grid was chosen.
     */
    public RelativeLayout stopKeyGrid;
    public final TextView stopKeyValueView;
    public final ImageView stopKeyIconView;
    public final TextView addStopKeyButton;
    /**
     * Colour of the stop-key value text as inflated, captured before any key colour is applied so
     * DeviceKeys.getColor always starts from the layout's own colour.
     */
    public final int defaultTextColor;

    public final Context context;
    /**
     * Key name captured by the input receiver and held until the OK button commits it; null means
     * nothing usable has been pressed yet.
     */
    public String pendingStopKey = null;
    /**
     * Only assigned in the mouse simple-mapping branch, so the receiver and the add button touch
     * it only in that mode.
     */
    public TextView stopKeyNameView;
    public TextView stopKeyHintView;
    /**
     * Tracks registration of inputReceiver so attach never registers twice and detach never
     * unregisters a receiver that was not registered.
     */
    public boolean receiverRegistered;

    public MacroPropertyView(Context context) {
        super(context);
        this.context = context;
        appState = com.ixvivel.game.util.DeviceState.getInstance();
        // Must be read before the count text is set, because getMacroCount chooses between
        // macroConfig and deviceState.
        macroConfig = appState.deviceState.pageTemplate;
        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro, this);
        macroCountView = (TextView) findViewById(R.id.tv_macro_number);
        // Shows the current item count followed by the localized count suffix, for example 5 items
        // give "5" plus that string.
        macroCountView.setText(getMacroCount() + context.getResources().getString(R.string.property_setting_count));
        stopKeyGrid = (RelativeLayout) findViewById(R.id.rl_stopkey_grid);
        LinearLayout keySelectLayout = (LinearLayout) findViewById(R.id.ll_key_select);
        LinearLayout keyMouseSelectLayout = (LinearLayout) findViewById(R.id.ll_keymouse_key_select);
        keyMouseKeyGrid = (RelativeLayout) findViewById(R.id.rl_keymouse_key_grid);
        // Without a mouse only the fixed gamepad key row below is used; with a mouse the setting
        // decides between capture-by-press and a tappable key grid.
        if (AppHelper.hasMouse()) {
            if (com.ixvivel.game.util.GameSettings.getInstance().isSimpleMappingKey()) {
                // Simple-mapping mode uses the second grid, whose name and hint views are filled
                // by inputReceiver as keys are pressed.
                stopKeyGrid = (RelativeLayout) findViewById(R.id.rl_stopkey_grid2);
                stopKeyNameView = (TextView) stopKeyGrid.findViewById(R.id.tv_key);
                stopKeyHintView = (TextView) stopKeyGrid.findViewById(R.id.tv_hint);
                TextView titleView = (TextView) stopKeyGrid.findViewById(R.id.tv_title);
                titleView.setText(R.string.property_setting_macro_stopkey_edit);
                View cancelView = stopKeyGrid.findViewById(R.id.tv_cancel);
                cancelView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        stopKeyGrid.setVisibility(GONE);
                    }
                });
                View okView = stopKeyGrid.findViewById(R.id.tv_ok);
                okView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // OK with nothing captured just closes the grid and leaves the saved stop
                        // key unchanged.
                        if (TextUtils.isEmpty(pendingStopKey)) {
                            stopKeyGrid.setVisibility(View.GONE);
                            return;
                        }
                        // setStopKey stores the key and hides the grid itself, so no explicit hide
                        // is needed here.
                        setStopKey(pendingStopKey);
                    }
                });
            } else {
                // The gamepad key row is swapped for a grid built from the device's key names, one
                // tappable cell per key.
                keySelectLayout.setVisibility(GONE);
                keyMouseSelectLayout.setVisibility(VISIBLE);
                int width = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width);
                int height = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Real metrics include system bars, so the orientation test compares the full
                // screen width and height.
                wm.getDefaultDisplay().getRealMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                int disableTextColor = context.getResources().getColor(R.color.color_gray_80);
                int col = 0;
                int row = 0;
                // Spacing between cells is a quarter of the gap between pressed and normal icon
                // widths; portrait doubles it and uses 8 columns, landscape keeps it and uses 12.
                int delta = ((context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width_press) -
                        context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_width)) / 4);
                if (screenWidth < screenHeight) {
                    col = 8;
                    delta = 2 * delta;
                } else {
                    col = 12;
                }
                List<String> keys = com.ixvivel.game.util.DeviceState.getInstance().getDeviceConfig().getKeyNames();
                for (int i = 0; i < keys.size(); i++) {
                    final String key = keys.get(i);
                    // Joystick and NONE entries get no cell, but their index i is still counted
                    // when placing later cells.
                    if ("JOYSTICK".equals(key)) {
                        continue;
                    } else if ("NONE".equals(key)) {
                        continue;
                    }
                    TextView button = new TextView(this.context);
                    button.setLayoutParams(new LayoutParams(width, height));
                    // The hint stores the raw key name while the text shows its label.
                    button.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, key));
                    button.setHint(keys.get(i));
                    // Navigation keys, MOUSE and WHEEL are drawn grey and disabled so they cannot
                    // become the stop key; every other key is cyan and clickable.
                    if (com.ixvivel.game.util.DeviceKeys.isNavigate(appState.configIndex, key) || "MOUSE".equals(key) || "WHEEL".equals(key)) {
                        button.setEnabled(false);
                        button.setTextColor(disableTextColor);
                    } else {
                        button.setEnabled(true);
                        button.setTextColor(Color.CYAN);
                    }
                    button.setBackground(this.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    button.setGravity(Gravity.CENTER);
                    button.setTypeface(null, Typeface.BOLD);
                    button.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            setStopKey(key);
                        }
                    });
                    keyMouseKeyGrid.addView(button);
                    // Placement comes from the key's index in the full list: in landscape index 13
                    // gives column 13 % 12 = 1 and row 13 / 12 = 1, so x = width + delta and y =
                    // height + delta.
                    row = i / col;
                    button.setX((width + delta) * (i % col));
                    button.setY((height + delta) * row);
                }
                // the grid takes the room of its columns and rows (its row scrolls sideways)
                keyMouseKeyGrid.setMinimumWidth(col * (width + delta));
                // Height covers every row up to the last placed key; with the last key in row 2
                // the grid is at least 3 * (height + delta) tall.
                keyMouseKeyGrid.setMinimumHeight((row + 1) * (height + delta));
            }
        }
        // The fixed gamepad keys below are wired in every mode; each tap goes through setStopKey,
        // which ignores keys the device does not support.
        TextView keyA = (TextView) findViewById(R.id.ic_a);
        keyA.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, "A"));
        // Each key's colour is derived from the view's own current text colour, so the layout's
        // colour is the base.
        keyA.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(keyA.getCurrentTextColor(), null, "A"));
        keyA.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("A");
            }
        });
        TextView keyB = (TextView) findViewById(R.id.ic_b);
        keyB.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, "B"));
        keyB.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(keyB.getCurrentTextColor(), null, "B"));
        keyB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("B");
            }
        });
        TextView keyLB = (TextView) findViewById(R.id.ic_lb);
        keyLB.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, "LB"));
        keyLB.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(keyLB.getCurrentTextColor(), null, "LB"));
        keyLB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("LB");
            }
        });
        TextView keyLT = (TextView) findViewById(R.id.ic_lt);
        keyLT.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, "LT"));
        keyLT.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(keyLT.getCurrentTextColor(), null, "LT"));
        keyLT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("LT");
            }
        });
        // The H key has no text label; it shows the logo image instead.
        ImageView keyIcLogo = (ImageView) findViewById(R.id.ic_h);
        keyIcLogo.setImageResource(R.drawable.logo);
        keyIcLogo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("H");
            }
        });
        TextView keyIcM = (TextView) findViewById(R.id.ic_m);
        keyIcM.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, "M"));
        keyIcM.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(keyIcM.getCurrentTextColor(), null, "M"));
        keyIcM.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("M");
            }
        });
        TextView keyExt1 = (TextView) findViewById(R.id.ic_ext1);
        keyExt1.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, "EXT1"));
        keyExt1.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(keyExt1.getCurrentTextColor(), null, "EXT1"));
        keyExt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setStopKey("EXT1");
            }
        });
        // Closes the key grid without changing the saved stop key.
        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopKeyGrid.setVisibility(GONE);
            }
        });
        stopKeyValueView = (TextView) findViewById(R.id.value_stop_key);
        defaultTextColor = stopKeyValueView.getCurrentTextColor();
        stopKeyIconView = (ImageView) findViewById(R.id.value_stop_key_icon);
        addStopKeyButton = (TextView) findViewById(R.id.add_stop_key);
        // One button both adds and deletes: its current text decides the action, and every path
        // that sets or clears a stop key also resets this text.
        addStopKeyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = addStopKeyButton.getText().toString();
                if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_add, text)) {
                    // In capture mode the previous capture is cleared so an old key cannot be
                    // committed by OK.
                    if (AppHelper.hasMouse() && com.ixvivel.game.util.GameSettings.getInstance().isSimpleMappingKey()) {
                        pendingStopKey = null;
                        stopKeyNameView.setText("");
                        stopKeyHintView.setText("");
                    }
                    stopKeyGrid.setVisibility(VISIBLE);
                } else if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_delete, text)) {
                    stopKeyValueView.setVisibility(GONE);
                    stopKeyIconView.setVisibility(GONE);
                    String txt = context.getResources().getString(R.string.property_setting_macro_add);
                    addStopKeyButton.setText(txt);
                    if (macroConfig != null) {
                        macroConfig.stopKey = null;
                    } else {
                        appState.deviceState.macroStopKey = null;
                    }
                }
            }
        });
        // Restores the saved stop key display with the same rules as setStopKey, so opening the
        // panel shows what was last chosen.
        String stopKey = macroConfig != null ? macroConfig.stopKey : appState.deviceState.macroStopKey;
        String value = null;
        if (stopKey != null) {
            // When mouse support is absent, H is shown as the logo icon rather than a text label.
            if ("H".equals(stopKey) && !com.ixvivel.game.util.DeviceState.getInstance().isMouseSupported()) {
                stopKeyIconView.setImageResource(R.drawable.logo);
                stopKeyIconView.setVisibility(View.VISIBLE);
            } else {
                stopKeyValueView.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, stopKey));
                stopKeyValueView.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(defaultTextColor, null, stopKey));
                stopKeyValueView.setVisibility(View.VISIBLE);
            }
            // With a stop key present the button offers deletion; otherwise it offers adding.
            value = context.getResources().getString(R.string.property_setting_macro_delete);
        } else {
            stopKeyValueView.setVisibility(View.GONE);
            stopKeyIconView.setVisibility(View.GONE);
            value = context.getResources().getString(R.string.property_setting_macro_add);
        }
        addStopKeyButton.setText(value);
        String packageName = GameConfig.getInstance().currentName;
        Button pasteMacroButton = (Button) findViewById(R.id.btn_paste_macro);
        // The paste handler is bound to the package name current at construction time.
        pasteMacroButton.setOnClickListener(new MacroPasteDialogListener(this, packageName));
        // Paste is only shown for packages MacroBuilder accepts.
        if (MacroBuilder.isSupportedPackage(GameConfig.getInstance().currentName)) {
            pasteMacroButton.setVisibility(VISIBLE);
        } else {
            pasteMacroButton.setVisibility(GONE);
        }
        Button editMacroButton = (Button) findViewById(R.id.btn_edit_macro);
        editMacroButton.setOnClickListener(new FloatViewShowClickListener());
        Button exportMacroButton = (Button) findViewById(R.id.btn_export_macro);
        // The export button uses the lock-off listener and the share button below the lock-on
        // listener, each given this panel.
        exportMacroButton.setOnClickListener(new MacroLockOffClickListener(this));
        Button uploadMacro = (Button) findViewById(R.id.btn_upload_macro);
        uploadMacro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the stop-key grid is open, so the grid must be closed first.
                if (stopKeyGrid.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Uploading needs at least one stored item; with zero a hint toast is shown
                // instead of the dialog.
                if (getMacroCount() == 0) {
                    OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.property_setting_marco_min_hint), true);
                    return;
                }
                OverlayManager.getInstance().showUploadDialog(true, false);
            }
        });
        // Upload is hidden outside the default mode.
        if (!AppHelper.isDefaultMode()) {
            uploadMacro.setVisibility(GONE);
        }
        Button importMacroButton = (Button) findViewById(R.id.btn_import_macro);
        // The import button also ignores taps while the grid is open, and triggers a refresh first
        // when GameConfig reports the downloaded list as stale for the current package.
        importMacroButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopKeyGrid.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (GameConfig.getInstance().isDownloadStale(GameConfig.getInstance().currentName)) {
                    refreshLayout.autoRefresh();
                }
                // mainLayout and importLayout are assigned further down in the constructor; this
                // is safe because the listener only runs after construction ends.
                mainLayout.setVisibility(GONE);
                importLayout.setVisibility(VISIBLE);
            }
        });
        Button shareMacroButton = (Button) findViewById(R.id.btn_share_macro);
        shareMacroButton.setOnClickListener(new MacroLockOnClickListener(this));
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        importLayout = (LinearLayout) findViewById(R.id.ll_import);
        TextView importBack = (TextView) findViewById(R.id.import_back);
        importBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setVisibility(VISIBLE);
                importLayout.setVisibility(GONE);
            }
        });
        importEmptyView = (TextView) findViewById(R.id.import_empty);
        importEmptyView.setVisibility(GONE);
        // Pull-to-refresh only refreshes; loading more is disabled.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Fetches the list for the current package; macroChangeListener reloads the list
                // and ends the refresh animation when the result arrives.
                GameConfig.getInstance().fetchConfigList(context, GameConfig.getInstance().currentName, macroChangeListener);
            }
        });
        // Initial load; a null result means nothing is cached yet, so a refresh is started, while
        // an empty array shows the empty-list view.
        macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, true);
        // No filter is set yet at this point, so this leaves the list unchanged.
        filterMacros();
        if (macros == null) {
            refreshLayout.autoRefresh();
        } else {
            if (macros.length == 0) {
                importEmptyView.setVisibility(VISIBLE);
            } else {
                importEmptyView.setVisibility(GONE);
            }
        }
        View filterLayout = findViewById(R.id.filterLayout);
        filteredNameView = (TextView) findViewById(R.id.filteredName);
        filterToggleView = (TextView) findViewById(R.id.filterToggle);
        filterToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no filter set the toggle opens a hero picker; with a filter set it clears
                // it.
                if (TextUtils.isEmpty(filterHeroName)) {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.recyclerview, null);
                    final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.property_setting_select_hero)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // The dialog window is given the overlay type so it can appear from this
                        // floating view; the view spacing is only applied when a window exists.
                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        dialog.setView(dialogView, 50, 25, 50, 0);
                    }
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface d) {
                            // Tints the cancel button once the dialog is shown, when the button
                            // exists.
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                    .setTextColor(context.getResources().getColor(R.color.colorAccent));
                        }
                    });
                    dialog.show();
                    // The overlay is refreshed after showing the dialog.
                    OverlayManager.getInstance().refresh();
                    // Rebuilds the hero list from the full, unfiltered macro list: the hero is the
                    // name part before the first hyphen, so "Ana-Combo" gives "Ana", while names
                    // without a hyphen or starting with one give an empty group and are skipped.
                    heroGroups.clear();
                    GameConfig.Macro[] allMacros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, true);
                    if (allMacros != null) {
                        for (GameConfig.Macro macro : allMacros) {
                            int index = macro.name.indexOf("-");
                            String group = "";
                            if (index >= 0) {
                                group = macro.name.substring(0, index);
                            }
                            boolean found = false;
                            // Linear search keeps the groups unique and in first-seen order.
                            for (int i = 0; i < heroGroups.size(); i++) {
                                if (heroGroups.get(i).name.equals(group)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found && !TextUtils.isEmpty(group)) {
                                heroGroups.add(new HeroGroup(group));
                            }
                        }
                    }
                    RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
                    recyclerView.setAdapter(new MacroPropertyView.HeroFilterAdapter(MacroPropertyView.this, dialog, heroGroups));
                    // Heroes are laid out five per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
                } else {
                    setFilterHeroName(null);
                }
            }
        });
        // The adapter reads the outer macros array directly, so it must exist before
        // setFilterHeroName loads the list.
        macroAdapter = new MacroPropertyView.MacroListAdapter(context);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(macroAdapter);
        // Fills the list, the toggle text and the filter label in one place.
        setFilterHeroName(null);
        // The filter row is hidden for packages MacroBuilder does not support.
        if (!MacroBuilder.isSupportedPackage(GameConfig.getInstance().currentName)) {
            filterLayout.setVisibility(GONE);
        }
    }

    /**
     * Hero prefix used by filterMacros; null or empty means no filtering.
     */
    public String filterHeroName = null;
    public final TextView filteredNameView;
    public final TextView filterToggleView;
    public final MacroListAdapter macroAdapter;
    public final LinearLayout mainLayout;
    public final LinearLayout importLayout;
    public final TextView importEmptyView;
    public final SmartRefreshLayout refreshLayout;
    /**
     * List currently shown on the import page, already filtered; null when GameConfig returned
     * nothing.
     */
    public GameConfig.Macro[] macros;
    /**
     * Reused and cleared each time the hero picker opens.
     */
    public final ArrayList<HeroGroup> heroGroups = new ArrayList<HeroGroup>();
    /**
     * Called by GameConfig.fetchConfigList; it runs the same reload, filter and redraw steps as
     * the other list changes, whether or not the request succeeded.
     */
    public final GameConfig.ConfigListener macroChangeListener = new GameConfig.ConfigListener() {
        @Override
        public void onResult(String requestType, boolean success) {
            // Ends the pull-to-refresh animation after a 750 ms delay.
            refreshLayout.finishRefresh(750);

            macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, true);
            filterMacros();
            // Expanded rows are keyed by position, so they are reset whenever the list contents
            // may have shifted.
            macroAdapter.expandedPositions.clear();
            macroAdapter.notifyDataSetChanged();
            if (macros == null || macros.length == 0) {
                importEmptyView.setVisibility(VISIBLE);
            } else {
                importEmptyView.setVisibility(GONE);
            }
        }
    };

    /**
     * Time of the last press of a key with an empty name, or 0 after any named key; used for the
     * repeat check below.
     */
    public long lastEmptyKeyTime = 0;
    /**
     * Receives device input broadcasts and, only while the stop-key grid is open, turns a key
     * press into the pending stop key.
     */
    public final BroadcastReceiver inputReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                return;
            }
            // Presses outside the picker are ignored, so normal play never changes pendingStopKey.
            if (stopKeyGrid.getVisibility() != View.VISIBLE) {
                return;
            }
            int name = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0);
            switch (name) {
                case 23: {
                    // Only events from the device index the shared state is using are handled;
                    // others are dropped.
                    int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                    if (devId != com.ixvivel.game.util.DeviceState.getInstance().deviceIndex) {
                        break;
                    }
                    com.ixvivel.game.util.Device device = com.ixvivel.game.util.Device.getInstance();
                    // Looks up the key table for the device's entry name so the raw code can be
                    // turned into a label and a key name.
                    com.ixvivel.game.util.Device.DeviceConfig entry = device.findConfigByName(device.getEntryName(devId));
                    int keyCode = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                    final String keyLabel = entry.getLabel(keyCode);
                    final String keyName = entry.getName(keyCode);
                    // Codes without a label in that table are ignored.
                    if (keyLabel == null) {
                        break;
                    }
                    // An empty key name only counts when it repeats within 200 ms
                    if ("".equals(keyName)) {
                        // For example a first empty-name press at time t only records t; a second
                        // one at t + 150 ms goes on to be captured, while one at t + 300 ms just
                        // records the new time.
                        if (lastEmptyKeyTime == 0
                                || System.currentTimeMillis() - lastEmptyKeyTime > 200) {
                            lastEmptyKeyTime = System.currentTimeMillis();
                            break;
                        }
                    } else {
                        lastEmptyKeyTime = 0L;
                    }
                    // Navigation keys cannot be stop keys: the capture is cleared and the hint
                    // explains why, so OK will close without saving.
                    if (com.ixvivel.game.util.DeviceKeys.isNavigate(appState.configIndex, keyName)) {
                        pendingStopKey = null;
                        stopKeyNameView.setText("");
                        stopKeyHintView.setText(R.string.navigatekey_disable);
                    } else {
                        // Captures the key for OK while showing its label; the hint is cleared.
                        pendingStopKey = keyName;
                        stopKeyNameView.setText(keyLabel);
                        stopKeyHintView.setText("");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the mouse's simple-mapping grid has the name and hint views the receiver fills.
        if (!AppHelper.hasMouse() || !com.ixvivel.game.util.GameSettings.getInstance().isSimpleMappingKey()) {
            return;
        }
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            // Registered on the context passed in at construction and removed again in
            // onDetachedFromWindow.
            context.registerReceiver(inputReceiver, filter);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing to remove when attach skipped registration.
        if (!receiverRegistered) {
            return;
        }
        context.unregisterReceiver(inputReceiver);
        receiverRegistered = false;
    }

    /**
     * Stores a chosen stop key, closes the picker and updates the display and the add/delete
     * button, mirroring the constructor's display rules.
     */
    private void setStopKey(String keyName) {
        // Keys the device does not support are ignored entirely, leaving the picker open and the
        // stored key unchanged.
        if ((!com.ixvivel.game.util.DeviceKeys.isKeySupported(null, keyName))) {
            return;
        }
        if (macroConfig != null) {
            macroConfig.stopKey = keyName;
        } else {
            appState.deviceState.macroStopKey = keyName;
        }
        stopKeyGrid.setVisibility(GONE);
        // Without mouse support H is shown as the logo icon and the method returns before the text
        // display is touched.
        if ("H".equals(keyName) && !com.ixvivel.game.util.DeviceState.getInstance().isMouseSupported()) {
            stopKeyIconView.setImageResource(R.drawable.logo);
            stopKeyIconView.setVisibility(View.VISIBLE);
            String value = context.getResources().getString(R.string.property_setting_macro_delete);
            addStopKeyButton.setText(value);
            return;
        }
        stopKeyValueView.setText(com.ixvivel.game.util.DeviceKeys.getKeyLabel(null, keyName));
        stopKeyValueView.setTextColor(com.ixvivel.game.util.DeviceKeys.getColor(defaultTextColor, null, keyName));
        stopKeyValueView.setVisibility(View.VISIBLE);
        String value = context.getResources().getString(R.string.property_setting_macro_delete);
        addStopKeyButton.setText(value);
    }

    public static final class HeroGroup {
        /**
         * Hero prefix taken from macro names before the first hyphen.
         */
        public final String name;

        public HeroGroup(String name) {
            this.name = name;
        }
    }

    /**
     * Sets or clears the hero filter, then reloads the full list from GameConfig before filtering,
     * so clearing the filter brings back every macro.
     */
    private void setFilterHeroName(String hero) {
        this.filterHeroName = hero;
        if (TextUtils.isEmpty(filterHeroName)) {
            // The toggle reads as the hero picker when no filter is set and as the clear action
            // when one is.
            filterToggleView.setText(R.string.property_setting_select_hero);
        } else {
            filterToggleView.setText(R.string.property_setting_filter_none);
        }
        macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, true);
        filterMacros();
        macroAdapter.expandedPositions.clear();
        macroAdapter.notifyDataSetChanged();
        // Empty view is shown both for a null list and for a filter that matches nothing.
        if (macros == null || macros.length == 0) {
            importEmptyView.setVisibility(VISIBLE);
        } else {
            importEmptyView.setVisibility(GONE);
        }
        String value = filterHeroName;
        if (TextUtils.isEmpty(filterHeroName)) {
            // The label shows "-" when no hero is selected.
            value = "-";
        }
        filteredNameView.setText(value);
    }

    /**
     * Replaces macros in place with only the entries whose prefix before the first hyphen equals
     * filterHeroName; with the filter "Ana", "Ana-Combo" is kept while "Bob-Combo" and "Combo" are
     * dropped. It has no effect when the filter is empty or the list is null, and callers reload
     * from GameConfig first.
     */
    public final void filterMacros() {
        if (TextUtils.isEmpty(filterHeroName) || macros == null) {
            return;
        }
        ArrayList<GameConfig.Macro> filtered = new ArrayList<GameConfig.Macro>();
        for (int i = 0; i < macros.length; i++) {
            GameConfig.Macro macro = macros[i];
            int index = macro.name.indexOf("-");
            String hero = "";
            if (index >= 0) {
                hero = macro.name.substring(0, index);
            }
            if (filterHeroName.equals(hero)) {
                filtered.add(macros[i]);
            }
        }
        // The result can be an empty array, which callers show as the empty-list view.
        macros = new GameConfig.Macro[filtered.size()];
        filtered.toArray(macros);
    }

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    /**
     * Fills the hero picker dialog; tapping a hero closes the dialog and applies that hero as the
     * filter on the owning panel.
     */
    public static final class HeroFilterAdapter extends RecyclerView.Adapter<HeroFilterAdapter.HeroItemHolder> {
        public final List<MacroPropertyView.HeroGroup> heroes;
        public final AlertDialog dialog;
        public final MacroPropertyView owner;
        public final LayoutInflater inflater;

        public HeroFilterAdapter(MacroPropertyView owner, AlertDialog dialog, ArrayList<HeroGroup> heroes) {
            this.owner = owner;
            this.dialog = dialog;
            // Shares the panel's heroGroups list, which the panel rebuilds before creating this
            // adapter.
            this.heroes = heroes;
            this.inflater = LayoutInflater.from(owner.context);
        }

        public static final class HeroItemHolder extends RecyclerView.ViewHolder {
            public final LinearLayout listItemView;
            public final TextView titleView;

            public HeroItemHolder(View view) {
                super(view);
                listItemView = view.findViewById(R.id.list_item);
                titleView = view.findViewById(R.id.title);
            }
        }

        @Override
        public final HeroItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without a parent, so the root's layout parameters from the layout
            // file are not applied.
            View rowView = inflater.inflate(R.layout.hero_list_item, null);
            HeroItemHolder holder = new HeroItemHolder(rowView);
            return holder;
        }

        @Override
        public final void onBindViewHolder(HeroItemHolder holder, final int position) {
            final HeroGroup group = heroes.get(position);
            holder.titleView.setText(group.name);
            holder.listItemView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed before the filter reloads the list.
                    dialog.dismiss();
                    owner.setFilterHeroName(group.name);
                }
            });
        }

        @Override
        public final int getItemCount() {
            return heroes.size();
        }
    }


    /**
     * Binds each entry of the panel's macros array to a row with its title, expandable
     * description, favourite star, delete or downloaded marker and apply action.
     */
    public final class MacroListAdapter extends RecyclerView.Adapter<MacroListAdapter.MacroItemHolder> {
        /**
         * Expanded rows keyed by adapter position; a missing entry means collapsed.
         */
        public final SparseArray<Boolean> expandedPositions = new SparseArray<>();
        public final LayoutInflater inflater;

        /**
         * Gives nested static listeners access to the panel that owns this adapter.
         */
        final MacroPropertyView getPanel() {
            return MacroPropertyView.this;
        }

        public MacroListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public final class MacroItemHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView applyView;
            public final TextView descView;
            public final View titleLayout;
            public final ImageView descArrow;
            public final View downloadedView;
            public final View deleteView;
            public final ImageView favoriteIcon;

            public MacroItemHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                applyView = view.findViewById(R.id.apply);
                descView = view.findViewById(R.id.desc);
                titleLayout = view.findViewById(R.id.title_layout);
                descArrow = view.findViewById(R.id.desc_arrow_drop_down);
                downloadedView = view.findViewById(R.id.downloaded);
                deleteView = view.findViewById(R.id.delete);
                favoriteIcon = view.findViewById(R.id.favorite);
            }
        }

        @Override
        public final MacroItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = inflater.inflate(R.layout.floatview_property_key_macro_import_list_item, parent, false);
            MacroItemHolder holder = new MacroItemHolder(rowView);
            return holder;
        }

        @Override
        public final void onBindViewHolder(final MacroItemHolder holder, final int position) {
            // A null entry leaves the row's texts and icons as they were, but its arrow and
            // listeners are still set below.
            final GameConfig.Macro macro = macros[position];
            if (macro != null) {
                final String subject = macro.name;
                // Locked macros get an extra symbol appended to the title.
                String title = macro.locked == 1 ? app.ui.ViewUtils.concatTwo(subject, "\uD83D\uDD12") : subject;
                holder.titleView.setText(title);
                String desc = macro.description;
                // With anchored text the description becomes the description, a blank line, then
                // the anchor label and text; with no description only the anchor part remains.
                if (!TextUtils.isEmpty(macro.anchored)) {
                    desc = TextUtils.isEmpty(macro.description) ? "" : macro.description + "\n\n";
                    desc = desc + context.getString(R.string.macro_anchor_text) + "：" + macro.anchored;
                }
                holder.descView.setText(desc);
                // Downloaded macros show a marker instead of the delete action.
                if (macro.downloaded) {
                    holder.downloadedView.setVisibility(VISIBLE);
                    holder.deleteView.setVisibility(GONE);
                } else {
                    holder.downloadedView.setVisibility(GONE);
                    holder.deleteView.setVisibility(VISIBLE);
                }
                holder.favoriteIcon.setImageResource(macro.favorite ? R.drawable.favorite_added : R.drawable.favorite);
            }
            final Drawable upArrow = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            // Bounds are set from each arrow's minimum size before use.
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
            final Drawable downArrow = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
            // Restores the saved expanded state, since recycled holders may come from other
            // positions.
            if (expandedPositions.get(position, Boolean.FALSE)) {
                holder.descArrow.setImageDrawable(upArrow);
                holder.descView.setVisibility(VISIBLE);
            } else {
                holder.descArrow.setImageDrawable(downArrow);
                holder.descView.setVisibility(GONE);
            }
            holder.titleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored state for this position and redraws only this row.
                    expandedPositions.put(position, !expandedPositions.get(position, Boolean.FALSE));
                    if (expandedPositions.get(position, Boolean.FALSE)) {
                        holder.descArrow.setImageDrawable(upArrow);
                        holder.descView.setVisibility(VISIBLE);
                    } else {
                        holder.descArrow.setImageDrawable(downArrow);
                        holder.descView.setVisibility(GONE);
                    }
                }
            });

            final OnClickListener favoriteClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (macro != null) {
                        GameConfig config = GameConfig.getInstance();
                        String packageName = config.currentName;
                        // Toggles the favourite through GameConfig, then reloads, refilters and
                        // resets expansion, since the order of the list may change.
                        boolean newFavorite = !macro.favorite;
                        config.setFavorite(macro, newFavorite);
                        getPanel().macros = config.getMacros(config.currentName, true, true);
                        getPanel().filterMacros();
                        expandedPositions.clear();
                        MacroListAdapter.this.notifyDataSetChanged();
                    }
                }
            };
            holder.favoriteIcon.setOnClickListener(favoriteClick);
            // Each bind creates fresh listeners holding this row's macro.
            holder.deleteView.setOnClickListener(new MacroDeleteClickListener(this, macro));
            holder.applyView.setOnClickListener(new MacroItemClickListener(this, macro));
        }

        @Override
        public final int getItemCount() {
            // A null list shows no rows.
            return macros == null ? 0 : macros.length;
        }

        /** Asks before deleting a downloaded-list macro (was MacroPropertyView$MacroListAdapter$MacroDeleteClickListener). */
        public static final class MacroDeleteClickListener implements View.OnClickListener {
            /**
             * Adapter and macro for the row whose delete action was tapped.
             */
            public final MacroPropertyView.MacroListAdapter adapter;
            public final GameConfig.Macro macro;

            public MacroDeleteClickListener(MacroPropertyView.MacroListAdapter adapter, GameConfig.Macro macro) {
                this.adapter = adapter;
                this.macro = macro;
            }

            @Override
            public final void onClick(View view) {
                // Deletion only happens after the user confirms in this dialog.
                AlertDialog dlg = new AlertDialog.Builder(this.adapter.getPanel().context, 4).setTitle(R.string.warning).setMessage(R.string.property_setting_macro_delete_confirm).setPositiveButton(R.string.property_setting_macro_delete, new MacroDeleteConfirmListener(this)).setNegativeButton(android.R.string.cancel, null).create();
                Window window = dlg.getWindow();
                if (window != null) {
                    // Overlay window type lets the dialog show from the floating view.
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                app.ui.ViewUtils.showDialog(dlg);
            }

            public static final class MacroDeleteConfirmListener implements DialogInterface.OnClickListener {
                public final MacroDeleteClickListener deleteClickListener;

                public MacroDeleteConfirmListener(MacroDeleteClickListener deleteClickListener) {
                    this.deleteClickListener = deleteClickListener;
                }

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    GameConfig gameConfig = GameConfig.getInstance();
                    // The list is reloaded and the empty view updated only when GameConfig reports
                    // the deletion as done, after which a toast names the deleted macro.
                    if (gameConfig.deleteMacro(gameConfig.currentName, this.deleteClickListener.macro)) {
                        this.deleteClickListener.adapter.getPanel().macros = gameConfig.getMacros(gameConfig.currentName, true, true);
                        this.deleteClickListener.adapter.getPanel().macroAdapter.notifyDataSetChanged();
                        MacroPropertyView macroPropertyView = this.deleteClickListener.adapter.getPanel();
                        GameConfig.Macro[] macroArr = macroPropertyView.macros;
                        if (macroArr == null || macroArr.length == 0) {
                            macroPropertyView.importEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            macroPropertyView.importEmptyView.setVisibility(View.GONE);
                        }
                        OverlayManager.miniInfoView().showToast(this.deleteClickListener.adapter.getPanel().context, this.deleteClickListener.adapter.getPanel().context.getString(R.string.property_setting_macro_deleted, new Object[]{this.deleteClickListener.macro.name}), true);
                    }
                }
            }
        }

        /** Applies a macro, offering its anchored text first (was MacroPropertyView$MacroListAdapter$MacroItemClickListener). */
        public static final class MacroItemClickListener implements View.OnClickListener {
            /**
             * Adapter and macro for the row whose apply action was tapped.
             */
            public final MacroPropertyView.MacroListAdapter adapter;
            public final GameConfig.Macro macro;

            public MacroItemClickListener(MacroPropertyView.MacroListAdapter adapter, GameConfig.Macro macro) {
                this.adapter = adapter;
                this.macro = macro;
            }

            @Override
            public final void onClick(View view) {
                // Without anchored text the macro's data is applied directly; otherwise the user
                // chooses between the anchored text and the key data.
                if (TextUtils.isEmpty(this.macro.anchored)) {
                    MacroPropertyView.applyMacro(this.adapter.getPanel(), this.macro);
                    return;
                }
                // Item 0 is the anchored text option and item 1 the key option, matching the which
                // test in ApplyMacroDialogListener.
                String[] items = new String[]{this.adapter.getPanel().context.getString(R.string.macro_anchor_text) + this.adapter.getPanel().context.getString(R.string.macro_anchor_text_preferred), this.adapter.getPanel().context.getString(R.string.macro_anchor_key)};
                AlertDialog dlg = new AlertDialog.Builder(this.adapter.getPanel().getContext(), 4).setTitle(R.string.macro_anchor_select_import_type).setItems(items, new ApplyMacroDialogListener(this)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
                Window window = dlg.getWindow();
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                app.ui.ViewUtils.showDialog(dlg);
            }

            public static final class ApplyMacroDialogListener implements DialogInterface.OnClickListener {
                public final MacroItemClickListener itemClickListener;

                public ApplyMacroDialogListener(MacroItemClickListener itemClickListener) {
                    this.itemClickListener = itemClickListener;
                }

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Choice 0 applies the anchored text; any other choice applies the key data
                    // through applyMacro.
                    if (which == 0) {
                        MacroPropertyView propertyView = this.itemClickListener.adapter.getPanel();
                        GameConfig.Macro macro = this.itemClickListener.macro;
                        Context context = propertyView.context;
                        // A locked macro bound to a device can only be applied while that device is usable
                        if (macro.locked == 1 && !TextUtils.isEmpty(macro.boundAddress)) {
                            Device device = Device.getInstance();
                            Device.DeviceEntry state = device.findEntryByAddress(macro.boundAddress);
                            // The warning is shown and nothing is applied when the bound device is
                            // not found, not connected or unbound.
                            if (state == null || !device.isStateConnected(state.id) || state.unbound) {
                                AlertDialog warningDialog = new AlertDialog.Builder(context, 4).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).create();
                                Window window = warningDialog.getWindow();
                                if (window != null) {
                                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                                }
                                warningDialog.setOnShowListener(new ButtonAccentListener5(propertyView, warningDialog));
                                warningDialog.show();
                                OverlayManager.miniInfoView().refresh();
                                return;
                            }
                        }
                        String anchored = macro.anchored;
                        // Anchored text is parsed by MacroBuilder for the current package; an
                        // empty parse result falls through to the failure toast.
                        if (anchored != null) {
                            ArrayList list = MacroBuilder.parseMacro(GameConfig.getInstance().currentName, anchored);
                            if (list.size() > 0) {
                                // Replaces the items in whichever store is active, skipping null
                                // entries, then shows the new count.
                                SettingsGroup settingsGroup = propertyView.macroConfig;
                                int count;
                                if (settingsGroup != null) {
                                    settingsGroup.clearItems();
                                    for (int i = 0; i < list.size(); i++) {
                                        ShapeItem item = (ShapeItem) list.get(i);
                                        if (item != null) {
                                            settingsGroup.addItem(item);
                                        }
                                    }
                                    count = settingsGroup.getItemCount();
                                } else {
                                    propertyView.appState.deviceState.clearItems();
                                    for (int i = 0; i < list.size(); i++) {
                                        ShapeItem item = (ShapeItem) list.get(i);
                                        if (item != null) {
                                            propertyView.appState.deviceState.addItem(item);
                                        }
                                    }
                                    count = propertyView.appState.deviceState.getItemCount();
                                }
                                propertyView.macroCountView.setText(count + context.getResources().getString(R.string.property_setting_count));
                                // The lock state of the applied macro is copied to the shared
                                // state.
                                propertyView.appState.deviceState.locked = macro.locked;
                                OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_success), true);
                                // A locked macro additionally shows a warning dialog after the
                                // success toast.
                                if (macro.locked == 1) {
                                    AlertDialog lockedDialog = new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning).setPositiveButton(android.R.string.ok, null).create();
                                    Window window = lockedDialog.getWindow();
                                    if (window != null) {
                                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                                    }
                                    lockedDialog.setOnShowListener(new ButtonAccentListener6(propertyView, lockedDialog));
                                    lockedDialog.show();
                                    OverlayManager.miniInfoView().refresh();
                                }
                                // On success the panel returns from the import page to the main
                                // page.
                                propertyView.mainLayout.setVisibility(View.VISIBLE);
                                propertyView.importLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                        OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_fail), true);
                    } else {
                        MacroPropertyView.applyMacro(this.itemClickListener.adapter.getPanel(), this.itemClickListener.macro);
                    }
                }
            }
        }
    }

    /**
     * Replaces the stored macro items with those parsed from the macro's data, updates the count
     * and style, then shows a success or failure toast.
     */
    public static void applyMacro(final MacroPropertyView panel, GameConfig.Macro macro) {
        final Context context = panel.context;
        // A locked macro tied to a device address is only applied when that device is found,
        // connected and still bound; otherwise a warning dialog is shown and nothing changes.
        if (macro.locked == 1 && !TextUtils.isEmpty(macro.boundAddress)) {
            Device device = Device.getInstance();
            Device.DeviceEntry entry = device.findEntryByAddress(macro.boundAddress);
            if (entry == null || !device.isStateConnected(entry.id) || entry.unbound) {
                final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.apply_with_bound_address_warning)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                Window window = dialog.getWindow();
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                dialog.setOnShowListener(new DialogColorShowListener(panel, dialog));
                dialog.show();
                OverlayManager.getInstance().refresh();
                return;
            }
        }
        String text = macro.data;
        boolean applyFail = true;
        if (text != null) {
            // The data text is parsed with the macro's style; a null result, missing items or an
            // empty list all end in the failure toast.
            MouseConfig entry = GameConfig.parseEntryFromText(text, macro.style);
            if (entry != null) {
                ArrayList<ShapeItem> items = entry.items;
                if (items != null && items.size() > 0) {
                    // The page template branch stores flags 0 and the style in selected, while the
                    // device-state branch stores flags 2 and the style in macroStyle; null items
                    // are skipped in both.
                    if (panel.macroConfig != null) {
                        panel.macroConfig.clearItems();
                        panel.macroConfig.flags = 0;
                        panel.macroConfig.selected = entry.macroStyle;
                        for (int i = 0; i < items.size(); i++) {
                            ShapeItem item = items.get(i);
                            if (item != null) {
                                panel.macroConfig.addItem(item);
                            }
                        }
                        panel.macroCountView.setText(panel.macroConfig.getItemCount() + context.getResources().getString(R.string.property_setting_count));
                    } else {
                        panel.appState.deviceState.clearItems();
                        panel.appState.deviceState.flags = 2;
                        panel.appState.deviceState.macroStyle = entry.macroStyle;
                        for (int i = 0; i < items.size(); i++) {
                            ShapeItem item = items.get(i);
                            if (item != null) {
                                panel.appState.deviceState.addItem(item);
                            }
                        }
                        panel.macroCountView.setText(panel.appState.deviceState.getItemCount() + context.getResources().getString(R.string.property_setting_count));
                    }
                    // The macro's lock state is copied to the shared state in both branches.
                    panel.appState.deviceState.locked = macro.locked;
                    PropertyView propertyView = OverlayManager.getInstance().propertyView;
                    if (propertyView != null) {
                        // The property view, when present, is switched to the parsed style.
                        propertyView.selectList2Style(entry.macroStyle);
                    }
                    // Cleared only here, so any earlier exit from the parsing path leaves it true
                    // and shows the failure toast.
                    applyFail = false;
                    OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_success), true);
                    if (macro.locked == 1) {
                        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.warning)
                                .setMessage(R.string.macro_locked_warning)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        dialog.setOnShowListener(new ColorDialogShowListener(panel, dialog));
                        dialog.show();
                        OverlayManager.getInstance().refresh();
                    }
                    // After applying, the panel goes back from the import list to the main page.
                    panel.mainLayout.setVisibility(VISIBLE);
                    panel.importLayout.setVisibility(GONE);
                }
            }
        }
        if (applyFail) {
            OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_fail), true);
        }
    }

    /**
     * Item count from the active store: the page template when present, otherwise the shared
     * device state.
     */
    public final int getMacroCount() {
        return (macroConfig != null) ? macroConfig.getItemCount() : appState.deviceState.getItemCount();
    }

    /**
     * Deletes a macro by id at once, without a confirmation dialog, then reloads and refilters the
     * panel's list; a null macro is ignored.
     */
    final static class MacroDeleteClickListener implements OnClickListener {
        private final MacroListAdapter parent;
        private final GameConfig.Macro macro;

        public MacroDeleteClickListener(MacroListAdapter parent, GameConfig.Macro macro) {
            this.parent = parent;
            this.macro = macro;
        }

        @Override
        public void onClick(View v) {
            if (macro == null) {
                return;
            }
            GameConfig config = GameConfig.getInstance();
            // Deletion is by the macro's id for the current package.
            config.deleteMacro(GameConfig.getInstance().currentName, macro.id);
            parent.getPanel().macros = config.getMacros(config.currentName, true, true);
            parent.getPanel().filterMacros();
            parent.notifyDataSetChanged();
        }
    }

    /**
     * Applies the row's macro directly through applyMacro without the anchored-text choice; a null
     * macro is ignored.
     */
    final static class MacroItemClickListener implements OnClickListener {
        private final MacroListAdapter parent;
        private final GameConfig.Macro macro;

        public MacroItemClickListener(MacroListAdapter parent, GameConfig.Macro macro) {
            this.parent = parent;
            this.macro = macro;
        }

        @Override
        public void onClick(View v) {
            if (macro == null) {
                return;
            }
            applyMacro(parent.getPanel(), macro);
        }
    }
}
