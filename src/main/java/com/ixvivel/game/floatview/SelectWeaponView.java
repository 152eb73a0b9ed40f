/*
 * Shows the weapon list overlay in one of two modes, fixed when it is built. Given an array, it
 * acts as a picker: rows toggle ids in selectedIds, and OK removes the overlay and sends the ids
 * to the handler. Given null, it manages the detector client's weapons: create, delete, rename,
 * macros, pinch, favorite, fixed weapon and shortcuts. Shortcuts are bound through keyGridLayout:
 * while it is visible, deviceReceiver turns key broadcasts into onKeyAssigned calls, which check
 * and store keys for BindKeyOkListener to save.
 */
package com.ixvivel.game.floatview;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.input.api.WeaponConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.floatview.DbManager;
import app.floatview.MappingModeClickListener;
import app.floatview.OverlayManager;
import app.floatview.HideModeClickListener;
import app.floatview.ResetModeClickListener;
import app.floatview.ShowModeClickListener;
import app.floatview.WeaponShortcutSelectListener;

public final class SelectWeaponView extends RelativeLayout {
    /**
     * Raw list of Integer weapon ids picked in picker mode. OK sends this same list object to the
     * handler.
     */
    public final ArrayList selectedIds = new ArrayList();
    /**
     * When true, a row tap clears selectedIds before toggling, so at most one id stays selected.
     */
    public boolean singleMode = false;
    /**
     * True when the constructor received a weapon array. It decides which buttons are shown and
     * whether refreshWeapons reloads from the detector client.
     */
    public final boolean selectMode;
    /**
     * Rows shown by the adapter, one element per row. It may be null until a refresh loads it;
     * getItemCount treats null as zero rows.
     */
    public WeaponConfig.WeaponInfo[] weapons;
    public final WeaponAdapter adapter;
    public final TextView emptyView;
    public final SmartRefreshLayout refreshLayout;
    public final Handler handler;
    public final WeaponDetectorClient detectorClient;
    public final Context context;

    /**
     * bindingSide 0 binds a single key and any other value binds a pair. bindingStage 0 means the
     * next key fills leftKey; otherwise it fills rightKey.
     */
    public int bindingSide = 0, bindingStage = 0;
    /**
     * Keys picked on the panel, stored by name. When pendingKey is set, BindKeyOkListener saves it
     * instead of these.
     */
    public String leftKey = null, rightKey = null, pendingKey;
    /**
     * Names of the simulated keys, in the same order as their labels after the no-config entry in
     * keyLabels, so spinner position p matches keyNames index p - 1.
     */
    public final ArrayList keyNames = new ArrayList();
    public RelativeLayout keyGridLayout;
    public TextView hintView, firstKeyView, plusKeyView, secondKeyView;
    /**
     * Stays null unless at least two simulated keys exist, and every use checks for null.
     */
    public Spinner simulatorSpinner = null;
    /**
     * Prevents deviceReceiver from being registered twice, or unregistered when it was never
     * registered.
     */
    public boolean registered;

    /**
     * Feeds physical key presses from the device into the binding panel.
     */
    public final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.ixvivel.input.api.action.HANDLE_ACTION")) {
                // Broadcasts are ignored unless the binding panel is visible.
                if (keyGridLayout.getVisibility() != VISIBLE) {
                    return;
                }
                // Only broadcasts whose action name extra is 23 and whose device id equals the
                // current device index are handled.
                if (intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_NAME", 0) == 23) {
                    int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                    if (devId == DeviceState.getInstance().deviceIndex) {
                        Device device = Device.getInstance();
                        // The key id is turned into a name and a label through the device config
                        // found by entry name. A key without a label is dropped.
                        String deviceName = device.getEntryName(devId);
                        Device.DeviceConfig config = device.findConfigByName(deviceName);
                        int keyId = intent.getIntExtra("com.ixvivel.input.api.extra.ACTION_DATA", 0);
                        String keyLabel = config.getLabel(keyId);
                        String key = config.getName(keyId);
                        if (keyLabel != null) {
                            onKeyAssigned(SelectWeaponView.this, key, keyLabel);
                        }
                    }
                }
            }
        }
    };

    /**
     * A non-null weaponInfos selects picker mode and copies initialSelectedIds; null selects
     * manage mode with weapons loaded from the detector client. handler receives the result
     * messages and may be null.
     */
    public SelectWeaponView(Context context, WeaponConfig.WeaponInfo[] weaponInfos, List<Integer> initialSelectedIds, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        // The layout is inflated into this view, so every findViewById below searches the
        // overlay's own layout.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_select_weapon, this);

        detectorClient = WeaponDetectorClient.getInstance();

        this.findViewById(R.id.select_back).setOnClickListener(new BackClickListener());
        emptyView = (TextView) this.findViewById(R.id.select_empty);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        // Only pull-to-refresh is enabled; load-more is disabled because the whole list is loaded
        // at once.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshWeapons(SelectWeaponView.this);
            }
        });
        // selectMode is final, so it is assigned in both branches and never changes afterwards.
        if (weaponInfos != null) {
            this.weapons = weaponInfos;
            this.selectedIds.addAll(initialSelectedIds);
            selectMode = true;
        } else {
            this.weapons = detectorClient.getWeapons(false);
            selectMode = false;
        }

        // A null array means nothing has been loaded yet. autoRefresh starts a refresh, and its
        // listener calls refreshWeapons, which loads the array and sets the empty view.
        if (weapons == null) {
            refreshLayout.autoRefresh();
        } else if (weapons.length == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }

        // The adapter reads weapons and selectedIds directly, so it is created only after both are
        // set.
        adapter = new WeaponAdapter(context);
        final RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // Picker mode shows select-all, select-none and OK and hides create and delete-all; manage
        // mode does the reverse.
        if (selectMode) {
            View view = this.findViewById(R.id.select_all);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIds.clear();
                    // Select all replaces the selection with every id in the current array, in
                    // order. For weapons with ids 4, 7 and 9, the selection becomes [4, 7, 9].
                    for (WeaponConfig.WeaponInfo weapon : weapons) {
                        selectedIds.add(weapon.id);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            view = this.findViewById(R.id.select_none);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIds.clear();
                    adapter.notifyDataSetChanged();
                }
            });

            view = this.findViewById(R.id.select_ok);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK closes the overlay first, then sends a message with what 0, arg1 0, arg2
                    // -1 and selectedIds as obj.
                    OverlayManager overlayManager = OverlayManager.getInstance();
                    SelectWeaponView selectWeaponView = overlayManager.selectWeaponView;
                    if (selectWeaponView != null) {
                        overlayManager.removeView(selectWeaponView);
                        overlayManager.selectWeaponView = null;
                    }
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, 0, -1, selectedIds));
                    }
                }
            });

            this.findViewById(R.id.create).setVisibility(GONE);
            this.findViewById(R.id.delete_all).setVisibility(GONE);
        } else {
            this.findViewById(R.id.select_all).setVisibility(GONE);
            this.findViewById(R.id.select_none).setVisibility(GONE);
            this.findViewById(R.id.select_ok).setVisibility(GONE);

            View view = this.findViewById(R.id.create);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds a weapon and reloads the list, then scrolls to the last row. With five
                    // weapons after the add, the position is 4.
                    detectorClient.addWeapon();
                    refreshWeapons(SelectWeaponView.this);
                    int position = weapons.length - 1;
                    recyclerView.scrollToPosition(position);
                }
            });
            view = this.findViewById(R.id.delete_all);
            view.setVisibility(VISIBLE);
            view.setOnClickListener(new DeleteAllClickListener(this));
        }

        // The binding panel's views are looked up once here. BindKeyClickListener later clicks the
        // left mapping tab to start each binding.
        keyGridLayout = this.findViewById(R.id.select_key_grid);
        hintView = keyGridLayout.findViewById(R.id.tv_hint);
        firstKeyView = keyGridLayout.findViewById(R.id.ic_first_key);
        plusKeyView = keyGridLayout.findViewById(R.id.ic_plus_key);
        secondKeyView = keyGridLayout.findViewById(R.id.ic_second_key);
        firstKeyView.setOnClickListener(new ResetModeClickListener(this));
        secondKeyView.setOnClickListener(new MappingModeClickListener(this));
        TextView tv_left = keyGridLayout.findViewById(R.id.tv_keymouse_mapping_left);
        TextView tv_right = keyGridLayout.findViewById(R.id.tv_keymouse_mapping_right);
        tv_left.setOnClickListener(new HideModeClickListener(this, tv_left, tv_right));
        tv_right.setOnClickListener(new ShowModeClickListener(this, tv_left, tv_right));

        // configId stays -1 unless the current game exists in the database, and -1 skips the mouse
        // factor step.
        int configId = -1;

        DeviceState deviceState = DeviceState.getInstance();
        int deviceIndex = deviceState.deviceIndex;

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The current device's touch state is reset with NONE before any mouse factors are set.
        deviceInfo.resetTouch(deviceIndex, "NONE");

        String game = GameConfig.getInstance().currentName;
        if (DbManager.getInstance().gameExists(game)) {
            configId = DbManager.getInstance().resolveConfigId(deviceState.getConfigId(), deviceState.getDeviceName(), GameConfig.getInstance().currentName);
        }

        if (configId >= 0) {
            ArrayList<MouseConfig> keyInfos = DbManager.getInstance().getKeyInfos(configId);
            // The first key info whose protocol keys are exactly the single code 0x38 sets the
            // device's mouse factors; mouseSensitivity fills both of the first two values. Later
            // matches are ignored.
            for (MouseConfig item : keyInfos) {
                List<Byte> scanCodes = DeviceKeys.getProtocolKeys(deviceIndex, item.title);
                if (scanCodes.size() == 1 && scanCodes.get(0) == 0x38) {
                    deviceInfo.setMouseFactor(deviceIndex, item.mouseSensitivity, item.mouseSensitivity, item.mouseSpeedHorizontalSensitivity, item.mouseSpeedVerticalSensitivity, item.origin);
                    break;
                }
            }
        }

        Device.DeviceConfig deviceConfig = deviceState.getDeviceConfig();

        // Writes a mark frame to the current device with empty lists and the fixed byte values
        // shown.
        deviceInfo.writeMarkFrame(deviceIndex, new ArrayList<>(), (byte) 2, (byte) 23, (byte) 0, new ArrayList<>(), (byte) 0);

        ArrayList<String> keyLabels = new ArrayList<>();
        // keyLabels starts with the no-config entry, so spinner position 0 means no simulated key.
        // onKeyAssigned and BindKeyClickListener both reset the spinner to this entry.
        keyLabels.add(context.getString(R.string.no_config));

        Iterator<String> iterator = deviceConfig.getKeyNames().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Only keys that the device config marks as simulated are offered, and keyLabels and
            // keyNames grow together.
            if (deviceConfig.isSimulated(next)) {
                String label = deviceConfig.getLabel(next);
                keyLabels.add(label);
                keyNames.add(next);
            }
        }

        // The spinner and its row appear only with two or more simulated keys. With zero or one,
        // simulatorSpinner stays null.
        if (keyNames.size() > 1) {
            simulatorSpinner = keyGridLayout.findViewById(R.id.simulator_key_spinner);
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, R.layout.settings_spinner_item, R.id.text, keyLabels);
            simulatorSpinner.setAdapter(arrayAdapter);
            simulatorSpinner.setOnItemSelectedListener(new WeaponShortcutSelectListener(this));
            keyGridLayout.findViewById(R.id.ll_simulator).setVisibility(VISIBLE);
        }
    }

    /**
     * Ends the pull-to-refresh animation after 250 ms. In manage mode it reloads the current
     * game's config and then the weapon array; picker mode keeps the array it was given. In both
     * modes it redraws the list and shows the empty view when the array is null or empty.
     */
    public static void refreshWeapons(SelectWeaponView selectWeaponView) {
        selectWeaponView.refreshLayout.finishRefresh(250);
        if (!selectWeaponView.selectMode) {
            String game = GameConfig.getInstance().currentName;
            selectWeaponView.detectorClient.loadConfig(game, false, false);
            selectWeaponView.weapons = selectWeaponView.detectorClient.getWeapons(false);
        }
        selectWeaponView.adapter.notifyDataSetChanged();
        if (selectWeaponView.weapons != null && selectWeaponView.weapons.length != 0) {
            selectWeaponView.emptyView.setVisibility(GONE);
        } else {
            selectWeaponView.emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * Enabling single mode hides select-all and select-none, since at most one id can then be
     * selected. Disabling only clears the flag, and the buttons stay hidden.
     */
    public void setSingleMode(boolean enabled) {
        singleMode = enabled;
        if (enabled) {
            findViewById(R.id.select_all).setVisibility(GONE);
            findViewById(R.id.select_none).setVisibility(GONE);
        }
    }

    /**
     * Checks a key reported by deviceReceiver against the binding rules and stores it in leftKey
     * or rightKey, updating the key views and the hint. A rejected key clears the slot being
     * filled and sets a hint giving the reason. Stage 0 of a pair moves on by clicking
     * secondKeyView.
     */
    public static void onKeyAssigned(SelectWeaponView weaponView, String keyName, String keyLabel) {
        // A real key press resets the simulator spinner to position 0, its no-config entry.
        if (keyName != null && weaponView.simulatorSpinner != null) {
            weaponView.simulatorSpinner.setSelection(0);
        }

        // the left mouse button only counts when pressed twice within 200 ms
        if ("M1".equals(keyName)) {
            // Example: a first M1 at t = 1000 stores 1000 and returns. A second M1 at 1150 is 150
            // ms later and passes. A second at 1300 is over 200 ms later, so it is stored as a new
            // first press instead.
            if (weaponView.lastClickTime == 0 || System.currentTimeMillis() - weaponView.lastClickTime > 200) {
                weaponView.lastClickTime = System.currentTimeMillis();
                return;
            }
        } else {
            // Any other key resets the timer, so the next M1 starts a new pair of presses.
            weaponView.lastClickTime = 0;
        }

        DeviceState deviceState = DeviceState.getInstance();
        // lockKey is the label of the MOUSE entry in the current key config, or null when there is
        // none.
        String lockKey = weaponView.getMouseLockKey();
        if (weaponView.bindingSide == 0) {
            //仅仅设置一个键绑定
            if (DeviceKeys.isNavigate(deviceState.configIndex, keyName)) {
                // In single-key mode, navigation keys are refused unless configIndex is 2.
                if (deviceState.configIndex != 2) {
                    weaponView.leftKey = null;
                    weaponView.firstKeyView.setText("");
                    weaponView.hintView.setText(R.string.navigatekey_disable);
                    return;
                }
            }

            // The mouse lock key cannot be used as a shortcut.
            if (keyName != null && keyName.equals(lockKey)) {
                weaponView.leftKey = null;
                weaponView.firstKeyView.setText("");
                weaponView.hintView.setText(R.string.mouselockkey_cannot_set);
                return;
            }

            // A key already stored as any weapon's whole shortcut is refused. The check includes
            // the weapon being edited, so picking its own current key again is refused too.
            for (WeaponConfig.WeaponInfo weaponInfo : weaponView.weapons) {
                if (weaponInfo != null) {
                    if (weaponInfo.shortcut != null && weaponInfo.shortcut.equals(keyName)) {
                        weaponView.leftKey = null;
                        weaponView.firstKeyView.setText("");
                        weaponView.hintView.setText(R.string.weapon_shortcut_exist);
                        return;
                    }
                }
            }

            // On success leftKey is set, the label is shown only when present, and the hint is
            // cleared at the end of the method.
            weaponView.leftKey = keyName;
            if (keyLabel != null) {
                weaponView.firstKeyView.setText(keyLabel);
            }
        } else {
            // For a pair, stage 0 fills leftKey. The checks are the same as for a single key, plus
            // a clash with an already chosen rightKey; the shortcut clash check waits for the
            // second key.
            if (weaponView.bindingStage == 0) {
                //设置第一个键
                if (DeviceKeys.isNavigate(deviceState.configIndex, keyName) && deviceState.configIndex != 2) {
                    weaponView.leftKey = null;
                    weaponView.firstKeyView.setText("");
                    weaponView.hintView.setText(R.string.navigatekey_disable);
                } else if (keyName != null && keyName.equals(weaponView.rightKey)) {
                    weaponView.leftKey = null;
                    weaponView.firstKeyView.setText("");
                    weaponView.hintView.setText(R.string.key_cannot_same);
                } else if (keyName != null && keyName.equals(lockKey)) {
                    weaponView.leftKey = null;
                    weaponView.firstKeyView.setText("");
                    weaponView.hintView.setText(R.string.mouselockkey_cannot_set);
                } else {
                    weaponView.leftKey = keyName;
                    weaponView.hintView.setText("");
                    if (keyLabel != null) {
                        weaponView.firstKeyView.setText(keyLabel);
                        // Once the first key is accepted with a label, a click on secondKeyView
                        // passes control to its MappingModeClickListener.
                        weaponView.secondKeyView.performClick();
                    }
                }

                // Repeats the same-key check on the final leftKey. Returning here skips the hint
                // reset at the end, so any hint set above stays visible.
                if (weaponView.leftKey != null && weaponView.leftKey.equals(weaponView.rightKey)) {
                    weaponView.leftKey = null;
                    weaponView.firstKeyView.setText("");
                    weaponView.hintView.setText(R.string.key_cannot_same);
                }
                return;
            } else {
                //设置第二个键

                if (DeviceKeys.isNavigate(deviceState.configIndex, keyName)) {
                    // Stage 1 fills rightKey, and navigation keys are again refused unless
                    // configIndex is 2.
                    if (deviceState.configIndex != 2) {
                        weaponView.rightKey = null;
                        weaponView.secondKeyView.setText("");
                        weaponView.hintView.setText(R.string.navigatekey_disable);
                        return;
                    }
                }

                // The second key must differ from the first.
                if (keyName != null && keyName.equals(weaponView.leftKey)) {
                    weaponView.rightKey = null;
                    weaponView.secondKeyView.setText("");
                    weaponView.hintView.setText(R.string.key_cannot_same);
                    return;
                }

                if (keyName != null && keyName.equals(lockKey)) {
                    weaponView.rightKey = null;
                    weaponView.secondKeyView.setText("");
                    weaponView.hintView.setText(R.string.mouselockkey_cannot_set);
                    return;
                }

                // Pairs are stored as leftKey_keyName. With leftKey A and key B, any weapon whose
                // shortcut is A_B causes the pair to be refused.
                for (WeaponConfig.WeaponInfo weaponInfo : weaponView.weapons) {
                    if (weaponInfo != null) {
                        if (weaponInfo.shortcut != null && weaponInfo.shortcut.equals(weaponView.leftKey + "_" + keyName)) {
                            weaponView.rightKey = null;
                            weaponView.secondKeyView.setText("");
                            weaponView.hintView.setText(R.string.weapon_shortcut_exist);
                            return;
                        }
                    }
                }

                // Accepting sets rightKey, and BindKeyOkListener joins both keys when OK is
                // pressed.
                weaponView.rightKey = keyName;
                if (keyLabel != null) {
                    weaponView.secondKeyView.setText(keyLabel);
                }
            }
        }
        // Reached only after an accepted single key or an accepted second key, and clears any
        // earlier rejection hint.
        weaponView.hintView.setText("");
    }

    /**
     * Resolves the key config from the current device entry's name and address and the current
     * game, then returns the label of the first non-null key info titled MOUSE. Returns null when
     * no config resolves or no entry matches.
     */
    private String getMouseLockKey() {
        DeviceState deviceState = DeviceState.getInstance();
        Device.DeviceEntry deviceEntry = Device.getInstance().getEntryById(deviceState.deviceIndex);
        int configId = DbManager.getInstance().resolveConfigId(deviceEntry.name, deviceEntry.address, GameConfig.getInstance().currentName);

        String lockKey = null;
        if (configId >= 0) {
            ArrayList<MouseConfig> keyInfos = DbManager.getInstance().getKeyInfos(configId);

            if (keyInfos.size() > 0) {
                for (int i = 0; i < keyInfos.size(); ++i) {
                    MouseConfig item = keyInfos.get(i);
                    if (item == null) {
                        continue;
                    }

                    if ("MOUSE".equals(item.title)) {
                        lockKey = item.label;
                        break;
                    }
                }
            }
        }

        return lockKey;
    }

    /**
     * Binds weapons to rows and attaches the row listeners. Every listener reads and writes the
     * enclosing view's fields, and most edits end with notifyDataSetChanged, so all rows are
     * rebound.
     */
    public final class WeaponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Exposes the enclosing view to the separate listener classes, which reach its fields
         * through adapter.selectView.
         */
        final SelectWeaponView selectView = SelectWeaponView.this;

        public WeaponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.floatview_property_select_weapon_list_item, parent, false);
            return new WeaponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WeaponViewHolder viewHolder = (WeaponViewHolder) holder;
            // The weapon is read from the array at bind time. Listeners capture this object, so
            // they keep acting on it even after the array is replaced.
            final WeaponConfig.WeaponInfo weapon = weapons[position];
            if (weapon != null) {
                viewHolder.titleView.setText(weapon.name);
                // A shortcut with a label of its own is shown as that label. Otherwise an
                // underscore marks a pair, whose two labels are joined with a plus; anything else
                // is passed through getKeyLabel again.
                if (!TextUtils.isEmpty(weapon.shortcut)) {
                    String shortcut = weapon.shortcut;
                    String shortcutName = DeviceKeys.getKeyLabel(null, shortcut);
                    if (!TextUtils.isEmpty(shortcutName)) {
                        shortcut = context.getResources().getString(R.string.weapon_shortcut, shortcutName);
                    } else if (weapon.shortcut.contains("_")) {
                        shortcutName = weapon.shortcut;
                        // For A_B with labels LA and LB, the text is weapon_shortcut formatted
                        // with LA  +  LB. A string like A_ splits into a single part, so the raw
                        // shortcut is shown unformatted.
                        String[] keyName = shortcutName.split("_");
                        if (keyName.length > 1) {
                            shortcut = DeviceKeys.getKeyLabel(null, keyName[0]);
                            shortcut += "  +  ";
                            shortcut += DeviceKeys.getKeyLabel(null, keyName[1]);
                            shortcut = context.getResources().getString(R.string.weapon_shortcut, shortcut);
                        }
                    } else {
                        shortcut = context.getResources().getString(R.string.weapon_shortcut, DeviceKeys.getKeyLabel(null, weapon.shortcut));
                    }
                    viewHolder.shortcutView.setText(shortcut);
                    viewHolder.shortcutView.setVisibility(VISIBLE);
                } else {
                    viewHolder.shortcutView.setVisibility(GONE);
                }

                // Picker mode: a row tap toggles selection, edit buttons are hidden, and the pinch
                // icon shows the selection state instead of the pinch flag, its word saying so.
                viewHolder.pinchWord.setText(selectMode ? R.string.weapon_row_select_word : R.string.weapon_row_pinch_word);
                // selectMode is final, so a holder is always bound in the same branch, and the
                // views hidden here never need to be shown again.
                if (selectMode) {
                    View.OnClickListener selectListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In single mode the clear happens first. With [3] selected, tapping 3
                            // gives [] and then [3] again, and tapping 5 gives [5].
                            if (singleMode) {
                                selectedIds.clear();
                            }

                            if (selectedIds.contains(weapon.id)) {
                                // The cast makes remove drop the id by value; without it, the int
                                // would be read as a list index.
                                selectedIds.remove((Integer) weapon.id);
                            } else {
                                selectedIds.add(weapon.id);
                            }
                            notifyDataSetChanged();
                        }
                    };

                    viewHolder.itemView.setOnClickListener(selectListener);

                    ((View) viewHolder.deleteButton.getParent()).setVisibility(GONE);
                    ((View) viewHolder.macroButton.getParent()).setVisibility(GONE);
                    viewHolder.renameButton.setVisibility(GONE);
                    viewHolder.selectKeyButton.setVisibility(GONE);
                    // In picker mode the pinch icon shows whether the row's id is in selectedIds.
                    if (selectedIds.contains(weapon.id)) {
                        viewHolder.pinchButton.setImageResource(R.drawable.pinch_added);
                    } else {
                        viewHolder.pinchButton.setImageResource(R.drawable.pinch);
                    }
                    ((View) viewHolder.favoriteButton.getParent()).setVisibility(GONE);
                    viewHolder.selectButton.setVisibility(GONE);
                } else {
                    // In manage mode the pinch and favorite icons show the weapon's own flags.
                    if (weapon.pinch) {
                        viewHolder.pinchButton.setImageResource(R.drawable.pinch_added);
                    } else {
                        viewHolder.pinchButton.setImageResource(R.drawable.pinch);
                    }

                    if (weapon.favorite) {
                        viewHolder.favoriteButton.setImageResource(R.drawable.favorite_added);
                    } else {
                        viewHolder.favoriteButton.setImageResource(R.drawable.favorite);
                    }

                    // Only editable weapons show the rename button.
                    if (weapon.editable) {
                        viewHolder.renameButton.setVisibility(VISIBLE);
                    } else {
                        viewHolder.renameButton.setVisibility(GONE);
                    }

                    // The delete container is shown and wired only for removable weapons. It is
                    // hidden otherwise, because the holder may have shown it for an earlier row.
                    if (weapon.removable) {
                        ((View) viewHolder.deleteButton.getParent()).setVisibility(VISIBLE);
                        viewHolder.deleteButton.setOnClickListener(new DeleteWeaponClickListener(this, weapon));
                    } else {
                        ((View) viewHolder.deleteButton.getParent()).setVisibility(GONE);
                    }
                }
            }

            // The macro icon and the macro, rename and bind listeners are set for every row,
            // including null ones. RenameClickListener and BindKeyClickListener ignore a null
            // weapon.
            if (weapon == null || TextUtils.isEmpty(weapon.macroData)) {
                viewHolder.macroButton.setImageResource(R.drawable.macro);
            } else {
                viewHolder.macroButton.setImageResource(R.drawable.macro_added);
            }
            viewHolder.macroButton.setOnClickListener(new MacroClickListener(this, weapon));

            RenameClickListener renameClickListener = new RenameClickListener(this, weapon);
            viewHolder.renameButton.setOnClickListener(renameClickListener);

            BindKeyClickListener listener = new BindKeyClickListener(this, weapon);
            viewHolder.selectKeyButton.setOnClickListener(listener);

            View.OnClickListener pinchListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weapon != null) {
                        // In picker mode the pinch button toggles selection the same way a row tap
                        // does.
                        if (selectMode) {
                            if (singleMode) {
                                selectedIds.clear();
                            }
                            if (selectedIds.contains(weapon.id)) {
                                selectedIds.remove((Integer) weapon.id);
                            } else {
                                selectedIds.add(weapon.id);
                            }
                        } else {
                            // In manage mode it flips pinch on the entry with the same id in the
                            // live config, saves, and reloads the array.
                            int id = weapon.id;
                            boolean enabled = !weapon.pinch;
                            WeaponConfig weaponConfig = detectorClient.weaponConfig;
                            if (weaponConfig != null) {
                                // Only the first entry with a matching id is changed and saved.
                                // With no match nothing is saved, but the array is still reloaded.
                                for (WeaponConfig.WeaponInfo item : weaponConfig.weapons) {
                                    if (item.id == id) {
                                        item.pinch = enabled;
                                        detectorClient.saveConfig();
                                        break;
                                    }
                                }
                            }
                            weapons = detectorClient.getWeapons(false);
                        }
                        notifyDataSetChanged();
                    }
                }
            };
            viewHolder.pinchButton.setOnClickListener(pinchListener);

            View.OnClickListener favoriteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weapon != null) {
                        // Same flow as pinch in manage mode, applied to favorite. Picker mode
                        // hides this button.
                        int id = weapon.id;
                        boolean favorite = !weapon.favorite;
                        WeaponConfig weaponConfig = detectorClient.weaponConfig;
                        if (weaponConfig != null) {
                            for (WeaponConfig.WeaponInfo item : weaponConfig.weapons) {
                                if (item.id == id) {
                                    item.favorite = favorite;
                                    detectorClient.saveConfig();
                                    break;
                                }
                            }
                        }
                        weapons = detectorClient.getWeapons(false);
                        notifyDataSetChanged();
                    }
                }
            };
            viewHolder.favoriteButton.setOnClickListener(favoriteListener);

            View.OnClickListener selectKeyListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weapon != null) {
                        // Makes this weapon the fixed weapon for the current game, both in the
                        // database and on the device, then closes the overlay.
                        String game = GameConfig.getInstance().currentName;
                        DbManager.getInstance().setFixedWeaponId(weapon.id, game);
                        DeviceInfo.getInstance().setFixedWeaponId(weapon.id);

                        OverlayManager overlayManager = OverlayManager.getInstance();
                        SelectWeaponView selectWeaponView = overlayManager.selectWeaponView;
                        if (selectWeaponView != null) {
                            overlayManager.removeView(selectWeaponView);
                            overlayManager.selectWeaponView = null;
                        }
                        if (handler != null) {
                            // Sends what 0 with the weapon id as arg1 and -1 as arg2. The picker's
                            // OK sends arg1 0 with the id list as obj instead.
                            handler.sendMessage(handler.obtainMessage(0, weapon.id, -1));
                        }
                    }
                }
            };
            viewHolder.selectButton.setOnClickListener(selectKeyListener);
        }

        @Override
        public int getItemCount() {
            // A null array yields zero rows instead of failing.
            return weapons == null ? 0 : weapons.length;
        }

        /**
         * Looks up each row's views once, so binding does not repeat findViewById.
         */
        public final class WeaponViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final TextView titleView, shortcutView;
            public final TextView pinchWord;
            public final ImageView deleteButton, macroButton, favoriteButton;
            public final TextView renameButton, selectKeyButton;
            public ImageView pinchButton;
            public final TextView selectButton;

            public WeaponViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleView = itemView.findViewById(R.id.title);
                shortcutView = itemView.findViewById(R.id.shortcut);
                deleteButton = itemView.findViewById(R.id.delete);
                macroButton = itemView.findViewById(R.id.macro);
                renameButton = itemView.findViewById(R.id.rename);
                pinchButton = itemView.findViewById(R.id.pinch);
                pinchWord = itemView.findViewById(R.id.pinch_word);
                selectKeyButton = itemView.findViewById(R.id.select_key);
                favoriteButton = itemView.findViewById(R.id.favorite);
                selectButton = itemView.findViewById(R.id.select);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On removal, the current game's config is applied to the current device again, and then
        // the receiver is unregistered if it was registered.
        GameConfig.getInstance().applyConfig(context, DeviceState.getInstance().deviceIndex, GameConfig.getInstance().currentName);
        if (registered) {
            context.unregisterReceiver(deviceReceiver);
            registered = false;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for HANDLE_ACTION broadcasts. The flag prevents repeated attaches from
        // registering again.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.input.api.action.HANDLE_ACTION");
            context.registerReceiver(deviceReceiver, filter);
        }
    }

    /**
     * Time of the last unpaired M1 press in milliseconds, or 0 when none is pending.
     */
    public long lastClickTime = 0;
}
