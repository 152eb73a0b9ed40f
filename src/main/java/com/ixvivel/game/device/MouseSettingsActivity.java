package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.List;

import app.floatview.DbManager;
import app.floatview.MacroItem;
import app.floatview.SeekBarRow;
import app.ui.ToastHelper;

/**
 * Settings of one mouse or keyboard (the DEV_ID extra): its configs (create, save as, delete,
 * select, import from the server list, share), the CPI table with the X/Y sliders and lock, the
 * report rate, the game mode, the key actions, the macro lock, and reboot / restore of the device.
 * CPI and rate changes go to the device at once; the key actions are kept in the DB config.
 */
public class MouseSettingsActivity extends BaseActivity {
    public static final String PACKAGE = "MOUSE_GAME_PACKAGE_NAME";
    public static final int requestCode = 0;
    public static final int pendingFlag = 0;
    public static final int defaultValue = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int deviceId = -1;
    public int deviceIndex = -1;
    public Device.DeviceEntry entry;
    public Device.DeviceConfig cpiConfig;
    public boolean isMouse;
    /** The device's name, under which its configs are kept. */
    public String packageName = "";
    /** The device's address, to which a config is bound. */
    public String configName = "";

    public Spinner configSpinner;
    public ArrayList<Pair<Integer, String>> configPairs = new ArrayList<>();
    /** The config bound to the device. */
    public Pair<Integer, String> selectedConfig;
    /** The config being edited. */
    public Pair<Integer, String> selectedMacro;
    public Pair<Integer, String> savedPair;
    /** The keys of the config being edited. */
    public ArrayList<MouseConfig> keyItems = new ArrayList<>();
    public boolean keyItemsChanged = false;
    public boolean suppressChanges = false;
    public boolean settingsChanged = false;
    public int savedValue;
    public int lastSavedValue;
    public AlertDialog progressDialog;

    public int currentCpi;
    public int[] cpiValues = new int[0];
    public final ArrayList<OptionItem> cpiItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public View emptyView;
    public SeekBarRow sliderX;
    public SeekBarRow sliderY;
    public int currentSpeed;
    public final ArrayList<OptionItem> speedItems = new ArrayList<>();
    public String gameMode = "";
    public final ArrayList<OptionItem> gameModeItems = new ArrayList<>();
    /** The device's keys; the selected one gets the action picked below it. */
    public final ArrayList<OptionItem> options = new ArrayList<>();
    public final ArrayList<OptionItem> actionItems = new ArrayList<>();
    public boolean inputMode;
    public boolean macroLocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devscreens_mouse_settings);
        setupHomeButton();
        setNavigationClickListener(new ToolbarSaveAsClickListener(this, 0));
        deviceId = getIntent().getIntExtra("com.ixvivel.game.util.device.extra.DEV_ID", -1);
        deviceIndex = deviceId;
        final Device device = Device.getInstance();
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        entry = device.getEntryById(deviceId);
        packageName = device.getEntryName(deviceId);
        configName = device.getEntryAddress(deviceId);
        cpiConfig = device.findConfigByName(packageName);
        isMouse = cpiConfig == null || cpiConfig.isMouse();
        setTitle(packageName);
        DbManager db = DbManager.getInstance();

        configSpinner = findViewById(R.id.devscreens_config_spinner);
        configSpinner.setOnItemSelectedListener(new ConfigSelectListener(this));
        findViewById(R.id.devscreens_config_create).setOnClickListener(new ActivityClickListener(this, 1));
        findViewById(R.id.devscreens_config_save_as).setOnClickListener(new ToolbarSaveAsClickListener(this, 1));
        findViewById(R.id.devscreens_config_delete).setOnClickListener(new ConfigDeleteConfirmClickListener(this, db, packageName, configName));
        findViewById(R.id.devscreens_config_import).setOnClickListener(new ImportConfigClickListener(this, this));
        findViewById(R.id.devscreens_config_share).setOnClickListener(new ShareClickListener(this));

        // CPI table: the device's steps, else the model's levels.
        int step = cpiStep();
        int[] range = cpiRange();
        if (entry != null && entry.inputParams.cpiSteps != null) {
            cpiValues = entry.inputParams.cpiSteps.clone();
        } else if (cpiConfig != null && cpiConfig.getCpiLevels() != null) {
            cpiValues = cpiConfig.getCpiLevels().clone();
        }
        currentCpi = entry != null ? entry.inputParams.resolution : (cpiValues.length > 0 ? cpiValues[0] : 0);
        savedValue = currentCpi;
        recyclerView = findViewById(R.id.devscreens_cpi_list);
        emptyView = findViewById(R.id.devscreens_cpi_empty);
        boolean dual = (currentCpi & ~0xffff) != 0;
        recyclerView.setLayoutManager(new GridLayoutManager(this, dual ? 3 : 4));
        recyclerView.setAdapter(new ModeAdapter(this, 0, cpiItems));
        sliderX = new SeekBarRow(findViewById(R.id.devscreens_slider_x), range[0] / step, range[1] / step,
                Math.max(range[0], currentCpi & 0xffff) / step, 0, new ResolutionXListener(step, deviceInfo, this));
        sliderY = new SeekBarRow(findViewById(R.id.devscreens_slider_y), range[0] / step, range[1] / step,
                Math.max(range[0], (currentCpi >> 16) & 0xffff) / step, 1, new ResolutionYListener(step, deviceInfo, this));
        sliderY.rowView.setVisibility(dual ? View.VISIBLE : View.GONE);
        CheckBox xyLock = findViewById(R.id.devscreens_cpi_xy_lock);
        xyLock.setChecked(dual);
        xyLock.setOnCheckedChangeListener(new ResolutionLockListener(step, deviceInfo, this));
        xyLock.setVisibility(cpiConfig == null || cpiConfig.getCpiXy() ? View.VISIBLE : View.GONE);
        reloadCpiItems(this);
        CheckBox toastBox = findViewById(R.id.devscreens_resolution_toast);
        GameSettings settings = GameSettings.getInstance();
        toastBox.setChecked(settings.preferences.getBoolean("mouse_resolution_toast", true));
        toastBox.setOnCheckedChangeListener(new ResolutionToastListener(settings));

        // Report rate.
        currentSpeed = entry != null ? entry.inputParams.pollingRate : 0;
        int[] rates = cpiConfig != null ? cpiConfig.getPollingRates() : null;
        if (rates != null) {
            for (int rate : rates) {
                OptionItem item = new OptionItem(String.valueOf(rate), rate, String.valueOf(rate));
                item.selected = rate == currentSpeed;
                speedItems.add(item);
            }
        }
        RecyclerView speedList = findViewById(R.id.devscreens_speed_list);
        speedList.setLayoutManager(new GridLayoutManager(this, 4));
        speedList.setAdapter(new ModeAdapter(this, 1, speedItems));

        // Game mode.
        gameMode = settings.preferences.getString("mouse_game_mode_" + configName, "");
        String[] modes = cpiConfig != null ? cpiConfig.getModes() : new String[0];
        for (int i = 0; i < modes.length; i++) {
            OptionItem item = new OptionItem(modes[i], i, modes[i]);
            item.selected = modes[i].equals(gameMode);
            gameModeItems.add(item);
        }
        RecyclerView modeList = findViewById(R.id.devscreens_game_mode_list);
        modeList.setLayoutManager(new GridLayoutManager(this, 3));
        modeList.setAdapter(new ModeAdapter(this, 2, gameModeItems));

        // Key actions: pick a key, then what it does.
        List<String> keyNames = cpiConfig != null ? cpiConfig.getKeyNames() : new ArrayList<String>();
        for (String name : keyNames) {
            String label = cpiConfig.getLabel(name);
            options.add(new OptionItem(name, 0, label != null ? label : name));
        }
        RecyclerView keyList = findViewById(R.id.devscreens_key_list);
        keyList.setLayoutManager(new GridLayoutManager(this, 4));
        keyList.setAdapter(new ModeAdapter(this, 4, options));
        int[] actionNames = {R.string.mouse_key_mapping_function_press_cpi, R.string.mouse_key_mapping_function_next_cpi,
                R.string.mouse_key_mapping_function_toggle_assist, R.string.mouse_key_mapping_function_previous_cpi,
                R.string.mouse_key_mapping_function_choose_assist};
        for (int i = 0; i < actionNames.length; i++) {
            actionItems.add(new OptionItem(String.valueOf(i), i, getString(actionNames[i])));
        }
        RecyclerView actionList = findViewById(R.id.devscreens_action_mode_list);
        actionList.setLayoutManager(new LinearLayoutManager(this));
        actionList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        actionList.setAdapter(new ModeAdapter(this, 3, actionItems));
        findViewById(R.id.devscreens_key_by_pc).setOnClickListener(new KeyMappingClickListener(this, 0));
        findViewById(R.id.devscreens_key_input).setOnClickListener(new KeyMappingClickListener(this, 1));

        findViewById(R.id.devscreens_macro_lock).setOnClickListener(new MacroRecordLockListener(this, db, this));
        findViewById(R.id.devscreens_macro_unlock).setOnClickListener(new MacroEditLockListener(this, db, this));
        findViewById(R.id.devscreens_reboot).setOnClickListener(new RebootClickListener(this, deviceInfo, entry));
        findViewById(R.id.devscreens_restore).setOnClickListener(new RestoreClickListener(this, deviceInfo, entry));
        findViewById(R.id.devscreens_reset_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MouseSettingsActivity.this).setMessage(R.string.devscreens_reset)
                        .setPositiveButton(android.R.string.ok, new ResetDialogClickListener(MouseSettingsActivity.this, 1))
                        .setNegativeButton(android.R.string.cancel, null).create().show();
            }
        });
        findViewById(R.id.devscreens_save_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings(MouseSettingsActivity.this);
            }
        });

        selectedConfig = db.resolveConfig(packageName, configName, PACKAGE);
        if (selectedConfig == null) {
            // No stored config yet: a default one named after the device, as the overlay makes.
            db.bindDevice((int) db.insertConfig(packageName, PACKAGE, getString(R.string.default_config) + "-" + packageName, 0, "", ""),
                    packageName, configName, PACKAGE);
            selectedConfig = db.resolveConfig(packageName, configName, PACKAGE);
        }
        selectedMacro = new Pair<>(selectedConfig.first, selectedConfig.second);
        configPairs = db.listConfigPairs(packageName, PACKAGE);
        reloadItems();
        updateViews();
        registerReceiver(pcKeyReceiver, new IntentFilter("com.ixvivel.game.util.action.PC_LOG_KEY_CHANGED"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pcKeyReceiver);
        super.onDestroy();
    }

    /** A key typed on the PC while "key by PC keyboard" waits selects that key of the device. */
    public final BroadcastReceiver pcKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                return;
            }
            int code = intent.getIntExtra("com.ixvivel.game.util.extra.KEY_CODE", 0);
            for (KeyMap.KeyEntry key : KeyMap.getInstance().keys) {
                for (int i = 0; key.keyCode == code && i < options.size(); i++) {
                    if (options.get(i).key.equals(key.identifier)) {
                        new ModeListener(MouseSettingsActivity.this, i).onClick(null);
                    }
                }
            }
            progressDialog.dismiss();
        }
    };

    /** Unsaved key actions are offered for saving before the screen closes. */
    @Override
    public void onBackPressed() {
        if (keyItemsChanged && selectedMacro != null) {
            new AlertDialog.Builder(this).setMessage(R.string.devscreens_settings_unsaved)
                    .setPositiveButton(R.string.save, new SettingsConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            keyItemsChanged = false;
                            finish();
                        }
                    }).create().show();
            return;
        }
        super.onBackPressed();
    }

    public final int cpiStep() {
        return cpiConfig != null && cpiConfig.getCpiStep() > 0 ? cpiConfig.getCpiStep() : 50;
    }

    public final int[] cpiRange() {
        return cpiConfig != null && cpiConfig.getCpiRange() != null && cpiConfig.getCpiRange().length > 1
                ? cpiConfig.getCpiRange() : new int[]{100, 26000};
    }

    /** Rebuilds the CPI rows from cpiValues: "x" for one value, "x-y" for a value with its own Y. */
    public static void reloadCpiItems(MouseSettingsActivity act) {
        act.cpiItems.clear();
        boolean removed = false;
        for (int i = 0; i < act.cpiValues.length; i++) {
            String label;
            if ((act.cpiValues[i] & 0xFFFF0000) == 0) {
                label = String.valueOf(act.cpiValues[i]);
            } else {
                label = (act.cpiValues[i] & 0xFFFF) + "-" + ((act.cpiValues[i] >> 16) & 0xFFFF);
            }
            OptionItem item = new OptionItem(String.valueOf(i), act.cpiValues[i], label);
            item.selected = act.currentCpi == item.value;
            if (item.value == 0) {
                removed = true;
            }
            act.cpiItems.add(item);
        }
        act.emptyView.setVisibility(removed ? View.VISIBLE : View.GONE);
        act.recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Loads the keys of the config being edited and the config list. */
    public final void reloadItems() {
        keyItems.clear();
        if (selectedMacro != null) {
            keyItems.addAll(DbManager.getInstance().getKeyInfos(selectedMacro.first));
        }
        keyItemsChanged = false;
        macroLocked = false;
        for (MouseConfig key : keyItems) {
            if (key.locked == 1) {
                macroLocked = true;
            }
        }
    }

    /** Shows the config list with the edited config selected. */
    public final void updateViews() {
        refreshConfigList();
        refreshMacroList();
    }

    public final void refreshConfigList() {
        ArrayList<String> names = new ArrayList<>();
        int selection = -1;
        for (int i = 0; i < configPairs.size(); i++) {
            Pair<Integer, String> pair = configPairs.get(i);
            names.add(pair.second + (selectedConfig != null && pair.first.equals(selectedConfig.first) ? " ✓" : ""));
            if (selectedMacro != null && pair.first.equals(selectedMacro.first)) {
                selection = i;
            }
        }
        configSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.settings_spinner_item, R.id.text, names));
        if (selection >= 0) {
            configSpinner.setSelection(selection);
        }
    }

    /** Marks, for the selected key, the action it has in the edited config. */
    public final void refreshMacroList() {
        String key = null;
        for (OptionItem option : options) {
            if (option.selected) {
                key = option.key;
            }
        }
        MouseConfig element = null;
        if (key != null) {
            for (MouseConfig keyItem : keyItems) {
                if (keyItem.title.equals(key)) {
                    element = keyItem;
                }
            }
        }
        for (int i = 0; i < actionItems.size(); i++) {
            actionItems.get(i).selected = element != null && actionPosition(element) == i;
        }
        RecyclerView actionList = findViewById(R.id.devscreens_action_mode_list);
        if (actionList != null && actionList.getAdapter() != null) {
            actionList.getAdapter().notifyDataSetChanged();
        }
    }

    /** The action row of a key: the inverse of ModeItemClickListener's mode 3. */
    public static int actionPosition(KeyItem element) {
        if (element.type == 2) {
            return 2;
        }
        if (element.type == -1) {
            return 4;
        }
        int code = element.actionCodes != null && element.actionCodes.length > 0 ? element.actionCodes[0] : 0;
        return code == 27 ? 0 : code == 28 ? 1 : code == 29 ? 3 : -1;
    }

    /** A key's action changed; the action list is redrawn. */
    public final void updateKeyItem(int position) {
        refreshMacroList();
    }

    public final void setGameMode(String mode) {
        gameMode = mode;
        GameSettings.getInstance().preferences.edit().putString("mouse_game_mode_" + configName, mode).apply();
        int index = 0;
        for (int i = 0; i < gameModeItems.size(); i++) {
            if (gameModeItems.get(i).key.equals(mode)) {
                index = i;
            }
        }
        DeviceInfo.getInstance().writeGridFrame(deviceId, 0, 0, index, null);
    }

    /** Key input: enabled, the next key pressed on the PC keyboard selects the key to map. */
    public final void setInputMode(boolean enabled, boolean fromPc) {
        inputMode = enabled;
    }

    /** Locks or unlocks the macros of the edited config's keys. */
    public final void setMacroLocked(boolean locked, boolean save) {
        macroLocked = locked;
        for (MouseConfig key : keyItems) {
            key.locked = locked ? 1 : 0;
        }
        keyItemsChanged = true;
        if (save) {
            saveSettings(this);
        }
    }

    /** Makes the named config the edited one (the settings dialog's choice). */
    public final void applySetting(String name) {
        for (int i = 0; i < configPairs.size(); i++) {
            if (configPairs.get(i).second.equals(name)) {
                selectItem(this, i);
                return;
            }
        }
    }

    /** Edits the config at this position of the list and binds it to the device. */
    public static void selectItem(MouseSettingsActivity act, int position) {
        if (position < 0 || position >= act.configPairs.size()) {
            return;
        }
        Pair<Integer, String> pair = act.configPairs.get(position);
        DbManager db = DbManager.getInstance();
        db.bindDevice(pair.first, act.packageName, act.configName, PACKAGE);
        act.selectedConfig = db.resolveConfig(act.packageName, act.configName, PACKAGE);
        act.selectedMacro = new Pair<>(pair.first, pair.second);
        act.reloadItems();
        act.updateViews();
        act.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }

    /** Makes the CPI row at this index the current CPI. */
    public static void applySelection(MouseSettingsActivity act, int index) {
        if (index < 0 || index >= act.cpiItems.size()) {
            return;
        }
        act.currentCpi = act.cpiItems.get(index).value;
        for (OptionItem item : act.cpiItems) {
            item.selected = act.currentCpi == item.value;
        }
        act.recyclerView.getAdapter().notifyDataSetChanged();
        DeviceInfo.getInstance().writeGridFrame(act.deviceId, act.currentCpi, 0, 0, null);
    }

    /** Asks for a name and creates an empty config (the create button). */
    public static void onAddConfigDialog(MouseSettingsActivity act) {
        new ActivityClickListener(act, 1).onClick(null);
    }

    /**
     * Saves the edited config under a name: a new DB config holding the current keys, bound to the
     * device and made the edited one.
     */
    public final void saveConfig(String name) {
        DbManager db = DbManager.getInstance();
        int locked = selectedMacro != null ? db.locked(selectedMacro.first) : 0;
        int index = (int) db.insertConfig(packageName, PACKAGE, name, locked, "", "");
        MacroItem macro = new MacroItem();
        macro.key = PACKAGE;
        macro.index = index;
        for (MouseConfig item : keyItems) {
            macro.setPosition(item);
            db.saveKeyInfo(macro);
        }
        db.bindDevice(index, packageName, configName, PACKAGE);
        savedPair = new Pair<>(index, name);
        selectedConfig = db.resolveConfig(packageName, configName, PACKAGE);
        selectedMacro = new Pair<>(index, name);
        configPairs = db.listConfigPairs(packageName, PACKAGE);
        reloadItems();
        updateViews();
        Toast toast = ToastHelper.makeSuccessToast(this, getString(R.string.save_success), true);
        toast.setGravity(48, 0, 0);
        toast.show();
        sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
    }

    /** Sends the CPI table, CPI and rate to the device and keeps the key actions in the edited config. */
    public static void saveSettings(MouseSettingsActivity act) {
        DeviceInfo info = DeviceInfo.getInstance();
        info.writeGridFrame(act.deviceId, 0, 0, 0, act.cpiValues);
        info.writeGridFrame(act.deviceId, act.currentCpi, act.currentSpeed, 0, null);
        act.savedValue = act.currentCpi;
        if (act.selectedMacro != null && act.keyItemsChanged) {
            DbManager db = DbManager.getInstance();
            int id = act.selectedMacro.first;
            db.deleteKeyInfos(id);
            MacroItem macro = new MacroItem();
            macro.key = PACKAGE;
            macro.index = id;
            for (MouseConfig item : act.keyItems) {
                macro.setPosition(item);
                db.saveKeyInfo(macro);
            }
            act.keyItemsChanged = false;
            act.sendBroadcast(new Intent("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED"));
        }
        Toast toast = ToastHelper.makeSuccessToast(act, act.getString(R.string.save_success), true);
        toast.setGravity(48, 0, 0);
        toast.show();
        if (!act.isFinishing() && act.keyItemsChanged == false && act.settingsChanged) {
            act.settingsChanged = false;
        }
    }

    /** Puts the model's CPI levels back and sends them, with the first as the current CPI. */
    public static void resetSettings(MouseSettingsActivity act) {
        if (act.cpiConfig != null && act.cpiConfig.getCpiLevels() != null) {
            act.cpiValues = act.cpiConfig.getCpiLevels().clone();
        }
        act.currentCpi = act.cpiValues.length > 0 ? act.cpiValues[0] : 0;
        reloadCpiItems(act);
        act.sliderX.setProgressValue((act.currentCpi & 0xffff) / act.cpiStep());
        DeviceInfo info = DeviceInfo.getInstance();
        info.writeGridFrame(act.deviceId, 0, 0, 0, act.cpiValues);
        info.writeGridFrame(act.deviceId, act.currentCpi, 0, 0, null);
    }

    /** One choice of a list: a CPI value, a rate, a game mode, a key or a key action. */
    public static class OptionItem {
        public String key;
        public int value;
        public String label;
        public boolean selected;

        public OptionItem(String key, int value, String label) {
            this.key = key;
            this.value = value;
            this.label = label;
        }
    }

    /** A CPI row (the CPI table's rows under the names its listeners use). */
    public static final class ModeItem extends OptionItem {
        public ModeItem(String key, int value, String label) {
            super(key, value, label);
        }
    }

    /**
     * One grid of choices. Mode 0 is the CPI table (long-press edits a row), 1 the report rate,
     * 2 the game mode, 3 the selected key's action and 4 the key choice.
     */
    public static final class ModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseSettingsActivity activity;
        public final Context context;
        public final int mode;
        public final ArrayList<OptionItem> items;

        public ModeAdapter(MouseSettingsActivity activity, int mode, ArrayList<OptionItem> items) {
            this.activity = activity;
            this.context = activity;
            this.mode = mode;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModeItemHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.devscreens_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ModeItemHolder row = (ModeItemHolder) holder;
            OptionItem item = items.get(position);
            row.title.setText(item.selected ? "● " + item.label : item.label);
            row.itemView.findViewById(R.id.devscreens_row_first).setVisibility(View.GONE);
            row.itemView.findViewById(R.id.devscreens_row_second).setVisibility(View.GONE);
            if (mode == 4) {
                row.itemView.setOnClickListener(new ModeListener(activity, position));
            } else {
                row.itemView.setOnClickListener(new ModeItemClickListener(this, position));
            }
            if (mode == 0) {
                row.itemView.setOnLongClickListener(new CpiEditListener(row, position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /** A row of a ModeAdapter. */
        public static final class ModeItemHolder extends RecyclerView.ViewHolder {
            public final ModeAdapter adapter;
            public final TextView title;

            public ModeItemHolder(ModeAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                this.title = view.findViewById(R.id.devscreens_row_title);
            }
        }
    }

    /** Selects a key of the key list; the action list then shows that key's action. */
    public static final class ModeListener implements View.OnClickListener {
        public final MouseSettingsActivity activity;
        public final int position;

        public ModeListener(MouseSettingsActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < activity.options.size(); i++) {
                activity.options.get(i).selected = i == position;
            }
            RecyclerView keyList = activity.findViewById(R.id.devscreens_key_list);
            keyList.getAdapter().notifyDataSetChanged();
            activity.refreshMacroList();
        }
    }

    /** Long-press on a CPI row: edit its value (and Y value when X/Y are separate) or delete it. */
    public static final class CpiEditListener implements View.OnLongClickListener {
        public final ModeAdapter.ModeItemHolder holder;
        public final int position;

        public CpiEditListener(ModeAdapter.ModeItemHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            MouseSettingsActivity activity = holder.adapter.activity;
            boolean dual = (activity.currentCpi & ~0xffff) != 0;
            View view = LayoutInflater.from(activity).inflate(R.layout.edittext, null);
            EditText primary = view.findViewById(R.id.editText);
            EditText secondary = new EditText(activity);
            int value = activity.cpiValues[position];
            primary.setText(String.valueOf(value & 0xffff));
            secondary.setText(String.valueOf((value >> 16) & 0xffff));
            if (dual) {
                ((ViewGroup) view).addView(secondary);
            }
            new AlertDialog.Builder(activity).setTitle(R.string.devscreens_cpi_edit).setView(view)
                    .setPositiveButton(R.string.save, new CpiInputClickListener(holder, primary, dual, secondary, position))
                    .setNeutralButton(R.string.property_setting_macro_delete, new KeyMaskClickListener(position, 1, holder))
                    .setNegativeButton(android.R.string.cancel, null).create().show();
            return true;
        }
    }

    /** The config spinner: a change of config asks first while key actions are unsaved. */
    public static final class ConfigSelectListener implements AdapterView.OnItemSelectedListener {
        public final MouseSettingsActivity activity;

        public ConfigSelectListener(MouseSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (activity.suppressChanges) {
                activity.suppressChanges = false;
                return;
            }
            // The spinner also reports each selection refreshConfigList makes (more than once
            // after a new adapter): the config already edited needs no selecting.
            if (activity.selectedMacro != null && activity.configPairs.get(position).first.equals(activity.selectedMacro.first)) {
                return;
            }
            if (activity.keyItemsChanged) {
                new AlertDialog.Builder(activity).setMessage(R.string.devscreens_settings_unsaved)
                        .setPositiveButton(android.R.string.ok, new ItemSelectDialogListener(this, position))
                        .setNegativeButton(android.R.string.cancel, null).create().show();
                return;
            }
            selectItem(activity, position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** A CPI choice made from a dialog list (KeyMaskClickListener kind 0). */
    public static final class SelectionDialogListener {
        public final MouseSettingsActivity activity;

        public SelectionDialogListener(MouseSettingsActivity activity) {
            this.activity = activity;
        }
    }

    /** Shows or hides a view with a check box (was $10). */
    public static final class VisibilityCheckListener implements CompoundButton.OnCheckedChangeListener {
        public final View view;

        public VisibilityCheckListener(View view) {
            this.view = view;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int val = (isChecked ? 0 : 8);
            this.view.setVisibility(val);
        }
    }

    /** Stores whether CPI changes are shown as toasts (was $13). */
    public static final class ResolutionToastListener implements CompoundButton.OnCheckedChangeListener {
        public final GameSettings settings;

        public ResolutionToastListener(GameSettings settings) {
            this.settings = settings;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            app.ui.ViewUtils.putBooleanPref(this.settings.preferences, "mouse_resolution_toast", isChecked);
        }
    }

    /** The reboot button: asks, then RebootConfirmListener reboots the device (was $23). */
    public static final class RebootClickListener implements View.OnClickListener {
        public final MouseSettingsActivity activity;
        public final DeviceInfo deviceInfo;
        public final Device.DeviceEntry entry;

        public RebootClickListener(MouseSettingsActivity activity, DeviceInfo deviceInfo, Device.DeviceEntry entry) {
            super();
            this.activity = activity;
            this.deviceInfo = deviceInfo;
            this.entry = entry;
        }

        @Override
        public final void onClick(View view) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
            dialog.setTitle(this.activity.isMouse ? R.string.reboot_mouse_confirm : R.string.reboot_keyboard_confirm);
            dialog.setPositiveButton(R.string.reboot_mouse_s, new RebootConfirmListener(this));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.create().show();
        }
    }

    /** A spinner listener that ignores the choice (was $24). */
    public static final class NoOpSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** Shows a slider step as its CPI value (was $25). */
    public static final class ResolutionFormat implements SeekBarRow.ValueListener {
        public final int multiplier;

        public ResolutionFormat(int multiplier) {
            this.multiplier = multiplier;
        }

        @Override
        public final String formatValue(int progress) {
            return String.valueOf(progress * this.multiplier);
        }

        @Override
        public final void onValueChanged(int progress, int previous) {
        }
    }

    /** The X slider: sets the low 16 bits of the current CPI and sends it (was $27). */
    public static final class ResolutionXListener implements SeekBarRow.ValueListener {
        public final int multiplier;
        public final DeviceInfo deviceInfo;
        public final MouseSettingsActivity activity;

        public ResolutionXListener(int multiplier, DeviceInfo deviceInfo, MouseSettingsActivity activity) {
            this.activity = activity;
            this.multiplier = multiplier;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public final String formatValue(int progress) {
            return String.valueOf(progress * this.multiplier);
        }

        @Override
        public final void onValueChanged(int progress, int previous) {
            int v = this.activity.currentCpi & '\uFFFF';
            if (v != progress * this.multiplier) {
                MouseSettingsActivity act = this.activity;
                act.currentCpi = act.currentCpi & -65536 | progress * this.multiplier & '\uFFFF';
                for (OptionItem resItem : this.activity.cpiItems) {
                    resItem.selected = this.activity.currentCpi == resItem.value;
                }
                this.activity.recyclerView.getAdapter().notifyDataSetChanged();
                this.deviceInfo.writeGridFrame(this.activity.deviceId, this.activity.currentCpi, 0, 0, null);
            }
        }
    }

    /** The Y slider: the same for the high 16 bits. */
    public static final class ResolutionYListener implements SeekBarRow.ValueListener {
        public final int multiplier;
        public final DeviceInfo deviceInfo;
        public final MouseSettingsActivity activity;

        public ResolutionYListener(int multiplier, DeviceInfo deviceInfo, MouseSettingsActivity activity) {
            this.activity = activity;
            this.multiplier = multiplier;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public final String formatValue(int progress) {
            return String.valueOf(progress * this.multiplier);
        }

        @Override
        public final void onValueChanged(int progress, int previous) {
            MouseSettingsActivity act = this.activity;
            if ((act.currentCpi & -65536) == 0 || ((act.currentCpi >> 16) & '\uFFFF') == progress * this.multiplier) {
                return;
            }
            act.currentCpi = (progress * this.multiplier << 16) & -65536 | act.currentCpi & '\uFFFF';
            for (OptionItem resItem : act.cpiItems) {
                resItem.selected = act.currentCpi == resItem.value;
            }
            act.recyclerView.getAdapter().notifyDataSetChanged();
            this.deviceInfo.writeGridFrame(act.deviceId, act.currentCpi, 0, 0, null);
        }
    }

    /** Reconnects the device (was $33). */
    public static final class ReconnectRunnable implements Runnable {
        public final MouseSettingsActivity activity;
        public final DeviceInfo deviceInfo;
        public final Device.DeviceEntry entry;

        public ReconnectRunnable(MouseSettingsActivity activity, DeviceInfo deviceInfo, Device.DeviceEntry entry) {
            super();
            this.activity = activity;
            this.deviceInfo = deviceInfo;
            this.entry = entry;
        }

        @Override
        public final void run() {
            this.deviceInfo.connectDevice(this.activity.deviceId, this.entry.address);
        }
    }

    /**
     * The X/Y lock: checked, every CPI (and the current one) gets a Y equal to its X and the table
     * shows "x-y"; unchecked, the Y parts are dropped (was $39).
     */
    public static final class ResolutionLockListener implements CompoundButton.OnCheckedChangeListener {
        public final int divisor;
        public final DeviceInfo deviceInfo;
        public final MouseSettingsActivity activity;

        public ResolutionLockListener(int divisor, DeviceInfo deviceInfo, MouseSettingsActivity activity) {
            this.activity = activity;
            this.deviceInfo = deviceInfo;
            this.divisor = divisor;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean lock) {
            if (lock) {
                MouseSettingsActivity act = this.activity;
                act.currentCpi = act.currentCpi << 16 & -65536 | act.currentCpi & '\uFFFF';
                this.deviceInfo.writeGridFrame(this.activity.deviceId, this.activity.currentCpi, 0, 0, null);
                for (int i = 0; i < this.activity.cpiValues.length; ++i) {
                    this.activity.cpiValues[i] = this.activity.cpiValues[i] << 16 & -65536 | this.activity.cpiValues[i] & '\uFFFF';
                    this.activity.cpiItems.get(i).label = (this.activity.cpiValues[i] & '\uFFFF') + "-" + (this.activity.cpiValues[i] >> 16 & '\uFFFF');
                    this.activity.cpiItems.get(i).value = this.activity.cpiValues[i];
                }
                this.activity.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 3));
                this.activity.recyclerView.getAdapter().notifyDataSetChanged();
                DeviceInfo.getInstance().writeGridFrame(this.activity.deviceId, 0, 0, 0, this.activity.cpiValues);
            } else {
                MouseSettingsActivity act = this.activity;
                act.currentCpi &= '\uFFFF';
                this.deviceInfo.writeGridFrame(this.activity.deviceId, this.activity.currentCpi, 0, 0, null);
                for (int i = 0; i < this.activity.cpiValues.length; ++i) {
                    this.activity.cpiValues[i] &= '\uFFFF';
                    this.activity.cpiItems.get(i).label = String.valueOf(this.activity.cpiValues[i]);
                    this.activity.cpiItems.get(i).value = this.activity.cpiValues[i];
                }
                this.activity.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 4));
                this.activity.recyclerView.getAdapter().notifyDataSetChanged();
                DeviceInfo.getInstance().writeGridFrame(this.activity.deviceId, 0, 0, 0, this.activity.cpiValues);
            }
            SeekBarRow sliderY = this.activity.sliderY;
            int visibility = (~0xffff & this.activity.currentCpi) == 0 ? 8 : 0;
            sliderY.rowView.setVisibility(visibility);
            this.activity.sliderY.setProgressValue((this.activity.currentCpi >> 16 & '\uFFFF') / this.divisor);
            if (lock) {
                this.activity.sliderX.setLabel("X:");
                this.activity.sliderY.setLabel("Y:");
            } else {
                this.activity.sliderX.setLabel("");
                this.activity.sliderY.setLabel("");
            }
        }
    }

    /** Hides the empty view while the server list refreshes, shows it when none came (was $6). */
    public static final class ImportEmptyListener extends SimpleMultiListener {
        public final MouseSettingsActivity activity;
        public final View view;
        public final GameConfig config;

        public ImportEmptyListener(MouseSettingsActivity activity, View view, GameConfig config) {
            super();
            this.activity = activity;
            this.view = view;
            this.config = config;
        }

        @Override
        public final void onRefresh(RefreshLayout layout) {
            this.view.setVisibility(8);
        }

        @Override
        public final void onHeaderFinish(RefreshHeader header, boolean success) {
            this.view.setVisibility(this.config.getConfigs("MOUSE_GAME_PACKAGE_NAME", this.activity.packageName, true).length == 0 ? 0 : 8);
        }
    }

    /** Pull-to-refresh of the server config list (was $7); GameConfigListener ends it. */
    public static final class ImportRefreshListener implements OnRefreshListener {
        public final GameConfig config;
        public final Context context;
        public final SmartRefreshLayout refreshLayout;
        public final ConfigListAdapter adapter;

        public ImportRefreshListener(GameConfig config, Context context, SmartRefreshLayout refreshLayout, ConfigListAdapter adapter) {
            this.config = config;
            this.context = context;
            this.refreshLayout = refreshLayout;
            this.adapter = adapter;
        }

        @Override
        public final void onRefresh(RefreshLayout layout) {
            GameConfigListener listener = new GameConfigListener(this);
            Context context = this.context;
            this.config.fetchMacros(context, "MOUSE_GAME_PACKAGE_NAME", listener);
        }
    }

    /** The server config list of the import dialog: import or delete each config. */
    public static final class ConfigListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseSettingsActivity activity;
        public final View emptyView;
        public final AlertDialog dialog;
        public GameConfig.Config[] configs;

        public ConfigListAdapter(MouseSettingsActivity activity, View emptyView, AlertDialog dialog) {
            this.activity = activity;
            this.emptyView = emptyView;
            this.dialog = dialog;
            this.configs = GameConfig.getInstance().getConfigs(PACKAGE, activity.packageName, true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MouseMacroActivity.RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.devscreens_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MouseMacroActivity.RowHolder row = (MouseMacroActivity.RowHolder) holder;
            GameConfig.Config config = configs[position];
            row.title.setText(config.name);
            row.first.setText(R.string.apply);
            row.first.setOnClickListener(new ImportClickListener(this, config));
            row.second.setText(R.string.delete_config);
            row.second.setOnClickListener(new DeleteClickListener(this, config));
        }

        @Override
        public int getItemCount() {
            return configs == null ? 0 : configs.length;
        }
    }

    /**
     * The share button: name, title and description, then the edited config is uploaded and
     * ShareDialogOwner offers it as text or QR code.
     */
    public static final class ShareClickListener implements View.OnClickListener {
        public final MouseSettingsActivity activity;
        public EditText nameInput;
        public EditText titleInput;
        public EditText descInput;

        public ShareClickListener(MouseSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(activity).inflate(R.layout.mouse_dialog_config_export, null);
            nameInput = view.findViewById(R.id.edit_name);
            titleInput = view.findViewById(R.id.edit_author);
            descInput = view.findViewById(R.id.edit_desc);
            view.findViewById(R.id.ll_address).setVisibility(View.GONE);
            if (activity.selectedMacro != null) {
                nameInput.setText(activity.selectedMacro.second);
            }
            new AlertDialog.Builder(activity).setTitle(R.string.config_share).setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = nameInput.getText().toString().trim();
                            if (name.isEmpty() || activity.keyItems.isEmpty()) {
                                ToastHelper.makeWarningToast(activity, activity.getString(R.string.please_input_config_name), true).show();
                                return;
                            }
                            GameConfig.getInstance().addConfig(activity, PACKAGE, activity.keyItems, name,
                                    titleInput.getText().toString(), descInput.getText().toString(), "",
                                    activity.packageName, true, true, false, false, false, true,
                                    new ShareDialogOwner(ShareClickListener.this));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).create().show();
        }
    }
}
