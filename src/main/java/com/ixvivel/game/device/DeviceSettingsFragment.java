package com.ixvivel.game.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PcConnection;
import com.miracletek.game.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.floatview.DbManager;
import hub.HubClient;
import app.ui.ToastHelper;

/**
 * The device tab of the main screen (also called Connection): the device list, the config list of
 * the selected device, the PC intensity editor over the PC link, the imports from an image or a
 * QR code, and the background-kill notices.
 */
public class DeviceSettingsFragment extends Fragment {
    /** The config keys a BLE mouse config is refreshed under. */
    public static final String[] CONFIG_KEYS = new String[]{"MOUSE_GAME_PACKAGE_NAME"};
    /** A shared link: host, then the type letter and the code. */
    public static final Pattern SHARE_LINK = Pattern.compile("https?://[^/\\s]+/([a-z])/(\\S+)");
    /** The screen-capture consent asked in no-activation mode. */
    public static final int REQUEST_SCREEN_CAPTURE = 102;

    public FragmentActivity activity;
    public Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AlertDialog progressDialog;
    public TextView progressText;
    /** The link to the PC program, through the connected device. */
    public PcConnection connection;
    /** A config waiting for its device model (state 3). */
    public GameConfig.Config pendingConfig;
    public final StateController stateController = new StateController();
    public ConfigEditor configEditor;
    public DeviceListAdapter deviceSelector;
    public DeviceListHolder deviceListHolder;
    public FirmwareRowHolder firmwareRow;
    public ConfigListAdapter configAdapter;
    public SlotSection slotSection;
    public GameAppAdapter gameAppAdapter;
    public final ArrayList<String> gameAppList = new ArrayList<>();
    public ViewGroup listContainer;
    public View rootView;
    public BluetoothDevice pendingBondDevice;
    public Dialog remindDialog;
    public Dialog noticeDialog;
    public boolean noticeShown;
    /** 0 QR code, 1 barcode. */
    public int importMode;
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (configEditor != null) {
                configEditor.progressView.setVisibility(View.GONE);
                configEditor.hintView.setVisibility(View.VISIBLE);
            }
        }
    };

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED".equals(action)) {
                dfuListener.onProgressUpdate(intent.getStringExtra("com.ixvivel.game.device.dfu.extra.DEV_ADDRESS"),
                        intent.getFloatExtra("com.ixvivel.game.device.dfu.extra.PROGRESS", 0));
                return;
            }
            if ("com.ixvivel.game.util.action.PC_WEAPON_CHANGED".equals(action)) {
                // the PC's weapon changed: only the editor shows it
                configEditor.refresh();
                return;
            }
            if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && pendingBondDevice != null
                        && device.getAddress().equals(pendingBondDevice.getAddress())
                        && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    pendingBondDevice = null;
                }
            }
            reloadDevices();
            if (configEditor != null) {
                configEditor.refresh();
            }
        }
    };

    /**
     * The firmware row's upgrade (FirmwareRowUpgradeClickListener), as FirmwareUpdateActivity's
     * dfuListener for its screen: the progress in the dialog, the upgrade once a download the
     * button asked for is complete, the dialog dismissed on a failed download and at the end.
     */
    public final Dfu.UpgradeListener dfuListener = new Dfu.UpgradeListener() {
        @Override
        public void onInfoReady(String address) {
        }

        @Override
        public void onDownloadResult(String address, boolean success) {
            if (success && firmwareRow.downloadRequested) {
                firmwareRow.downloadRequested = false;
                Dfu.getInstance().startUpgrade(context, Device.getInstance().getDisplayName(deviceSelector.getSelectedId()), address);
            } else if (!success && progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onProgressUpdate(String address, float percent) {
            if (progressText != null) {
                progressText.setText(String.format(Locale.getDefault(), "%.0f", percent));
            }
        }

        @Override
        public void onUpgradeEnd(String address, boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        context = activity;
        connection = PcConnection.getInstance();
        View view = inflater.inflate(R.layout.device_settings_fragment, container, false);
        rootView = view;
        listContainer = view.findViewById(R.id.devtab_list_container);

        RecyclerView deviceList = view.findViewById(R.id.devtab_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        deviceSelector = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceSelector);

        RecyclerView modelList = view.findViewById(R.id.devtab_model_list);
        deviceListHolder = new DeviceListHolder(this, modelList);
        view.findViewById(R.id.devtab_add_device).setOnClickListener(v -> deviceListHolder.show(0));

        firmwareRow = new FirmwareRowHolder(this, view.findViewById(R.id.devtab_firmware_row));

        RecyclerView slotList = view.findViewById(R.id.devtab_slot_list);
        slotSection = new SlotSection(this, slotList);

        RecyclerView configList = view.findViewById(R.id.devtab_config_list);
        configList.setLayoutManager(new LinearLayoutManager(context));
        configAdapter = new ConfigListAdapter(this);
        configList.setAdapter(configAdapter);
        SmartRefreshLayout configRefresh = view.findViewById(R.id.devtab_config_refresh);
        configRefresh.setRefreshHeader(new ClassicsHeader(context));
        configRefresh.setOnRefreshListener(new RefreshListener(configAdapter));
        view.findViewById(R.id.devtab_import).setOnClickListener(new ImportMenuClickListener(this));

        RecyclerView gameApps = view.findViewById(R.id.devtab_game_app_list);
        gameApps.setLayoutManager(new LinearLayoutManager(context));
        gameAppAdapter = new GameAppAdapter(this);
        gameApps.setAdapter(gameAppAdapter);

        configEditor = new ConfigEditor(this, view.findViewById(R.id.devtab_editor_root));
        view.findViewById(R.id.devtab_open_editor).setOnClickListener(v -> configEditor.open());
        addScreenButtons(view.findViewById(R.id.devtab_screen_buttons));

        reloadDevices();
        reloadConfigs();
        reloadGameApps();
        stateController.refresh();
        if (savedInstanceState == null && !DeviceInfo.getInstance().isUsbMode()) {
            // No-activation mode: the in-app engine's detector captures the screen, which needs
            // the user's consent; the result goes to NotificationService.
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
        return view;
    }

    /** Buttons that open the device screens for the selected device. */
    private void addScreenButtons(LinearLayout parent) {
        Class<?>[] screens = new Class<?>[]{SettingsActivity.class, CoolerSettingsActivity.class,
                KeyMappingTestActivity.class, FirmwareUpdateActivity.class, MouseSettingsActivity.class,
                MouseMacroActivity.class, QuestionActivity.class, GuideDevActivity.class};
        // Each button shows its screen's title (the mouse settings screen takes the device's name).
        int[] titles = {R.string.device_settings, R.string.cooler_settings, R.string.device_keymapping_test,
                R.string.device_firmware_upgrade, R.string.devscreens_mouse_settings, R.string.mouse_macro_edit,
                R.string.question, R.string.go_to_dev_page};
        for (int i = 0; i < screens.length; i++) {
            Class<?> screen = screens[i];
            Button button = new Button(context);
            button.setText(titles[i]);
            button.setOnClickListener(v -> openScreen(screen));
            parent.addView(button);
        }
    }

    /** Opens a device screen; the device screens get the selected device's id. */
    public final void openScreen(Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra("com.ixvivel.game.util.device.extra.DEV_ID", deviceSelector.getSelectedId());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
        filter.addAction("com.ixvivel.game.util.action.CONNECT_PC_FINISHED");
        filter.addAction("com.ixvivel.game.util.action.PC_WEAPON_CHANGED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("com.ixvivel.game.device.dfu.action.PROGRESS_CHANGED");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Only the app itself and the system send these.
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
        Dfu.getInstance().listeners.add(dfuListener);
        reloadDevices();
        configEditor.refresh();
        reloadGameApps();
        offerWeaponResource();
    }

    /** Offers the newer weapons resource once per version: download it or skip this version. */
    public final void offerWeaponResource() {
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        GameSettings settings = GameSettings.getInstance();
        if (client.resVersionInfo == null) {
            client.checkResVersion(context);
            return;
        }
        if (client.isAvailable() || settings.preferences.getInt("skipped_weapon_res_version", 0) == client.getResVersion()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.remind)
                .setMessage(client.resVersionInfo.desc)
                .setPositiveButton(android.R.string.ok, new DownloadResClickListener(client, activity))
                .setNegativeButton(android.R.string.cancel, new SkipVersionClickListener(client, settings))
                .create()
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(stateReceiver);
        Dfu.getInstance().listeners.remove(dfuListener);
    }

    /** Called by MainActivity once the storage permission is known. */
    public void updateStatus(boolean granted, boolean firstLaunch) {
        if (!granted) {
            stateController.state = 1;
        } else if (stateController.state == 1) {
            stateController.state = 0;
        }
        stateController.refresh();
        if (firstLaunch && !noticeShown && GameSettings.getInstance().preferences.getBoolean("miui_notice", true)
                && (Device.isXiaomi() || Device.isBlackShark() || Device.isHuawei() || Device.isVivo()
                || Device.isVivoIqoo() || Device.isOppo())) {
            handler.post(new ShowNoticeDialogTask(this));
        }
    }

    public final void reloadDevices() {
        if (deviceSelector != null) {
            deviceSelector.refresh();
        }
        if (firmwareRow != null) {
            refreshFirmwareRows();
        }
        if (slotSection != null) {
            slotSection.refresh();
        }
        stateController.refresh();
    }

    public final void refreshFirmwareRows() {
        firmwareRow.refresh();
    }

    public final void reloadConfigs() {
        if (configAdapter != null) {
            configAdapter.reload();
            configAdapter.notifyDataSetChanged();
        }
    }

    public final void reloadGameApps() {
        gameAppList.clear();
        gameAppList.addAll(DbManager.getInstance().listGamePackages());
        if (gameAppAdapter != null) {
            gameAppAdapter.notifyDataSetChanged();
        }
    }

    /** Reloads the device rows; with pick, the model picker is opened again for the new row. */
    public static void refreshDeviceList(DeviceSettingsFragment fragment, boolean pick) {
        fragment.reloadDevices();
        fragment.reloadConfigs();
        if (pick) {
            fragment.deviceListHolder.show(1);
        }
    }

    /** Removes the system bond of a device through the hidden removeBond; true when it worked. */
    public static boolean isBondRemoved(BluetoothDevice device) {
        try {
            Object result = device.getClass().getMethod("removeBond").invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            return false;
        }
    }

    /** Connects the entry: a USB entry asks the relay, a Bluetooth entry gets a bonded address. */
    public final void connectEntry(Device.DeviceEntry entry) {
        if (entry.channel == 1) {
            UsbRelayManager.getInstance().findAndRequestPermission(context, null);
            return;
        }
        if (TextUtils.isEmpty(entry.address)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                    if (bonded.getName() != null && entry.matchesName(bonded.getName())) {
                        entry.address = bonded.getAddress();
                        break;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(entry.address) && !DeviceInfo.getInstance().isUsbMode() && entry.channel == 0) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter == null ? null : adapter.getRemoteDevice(entry.address);
            if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // Without activation the system must hold the bond; ask once before bonding.
                GameSettings settings = GameSettings.getInstance();
                if (settings.preferences.getBoolean("without_activate_mode_bond_remind", true)) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.remind)
                            .setPositiveButton(android.R.string.ok, new BondConfirmListener(this, settings, device))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show();
                } else {
                    new BondListener(this, device).onClick(null, 0);
                }
                return;
            }
        }
        if (TextUtils.isEmpty(entry.address)) {
            Toast toast = ToastHelper.makeWarningToast(context, getString(R.string.devtab_state_disconnected), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        entry.state = 1;
        DeviceInfo.getInstance().connectDevice(entry.id, entry.address);
        reloadDevices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 101) {
            // A picked image is read as a QR share link, whatever mode the last scan left.
            importMode = 0;
            Uri uri = data.getData();
            if (uri != null) {
                importText(decodeImage(uri));
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                importText(result.getContents());
            }
        } else if (requestCode == REQUEST_SCREEN_CAPTURE) {
            startCapture(activity, resultCode, data);
        }
    }

    /** Hands the user's screen-capture consent to NotificationService, which starts the capture. */
    static void startCapture(Context context, int resultCode, Intent data) {
        ContextCompat.startForegroundService(context, new Intent(context, NotificationService.class)
                .putExtra("resultCode", resultCode).putExtra("data", data));
    }

    /** Reads a QR code or barcode from an image. */
    public final String decodeImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return decodeBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the QR code or barcode in a bitmap, null when there is none. */
    public static String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                return new MultiFormatReader().decode(image).getText();
            } catch (NotFoundException e) {
                // A code alone on the image (a share QR the app drew) whose corner marks the search misses is read whole.
                return new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Imports a scanned share link through MainActivity; a barcode is sent to the device. */
    public final void importText(String text) {
        if (text == null) {
            ToastHelper.makeErrorToast(context, getString(R.string.devtab_import_failed), true).show();
            return;
        }
        if (importMode == 1) {
            Device.DeviceEntry entry = Device.getInstance().filterEntries(2, false).get(0);
            DeviceInfo.getInstance().writeDevice(entry.id, entry.address, text.getBytes(), false);
            return;
        }
        Matcher m = SHARE_LINK.matcher(text);
        if (m.find() && activity instanceof MainActivity) {
            ((MainActivity) activity).fetchResource(m.group(1), m.group(2), false);
        } else {
            ToastHelper.makeErrorToast(context, getString(R.string.devtab_import_failed), true).show();
        }
    }

    /** What the tab shows: 0 the lists, 1 no storage permission, 3 a config waiting for its model. */
    public final class StateController {
        public int state;

        public void refresh() {
            if (rootView == null) {
                return;
            }
            TextView status = rootView.findViewById(R.id.devtab_status);
            if (state == 1) {
                status.setText(R.string.devtab_no_storage);
            } else if (state == 3 && pendingConfig != null) {
                status.setText(pendingConfig.name);
                deviceListHolder.show(3);
            } else {
                Device device = Device.getInstance();
                int id = deviceSelector.getSelectedId();
                status.setText(device.getEntryById(id) == null ? "" : device.getDisplayName(id));
            }
        }
    }

    /** The device rows: one per entry, with its state and a connect or disconnect button. */
    public static final class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceHolder> {
        public final DeviceSettingsFragment fragment;
        public final ArrayList<Device.DeviceEntry> items = new ArrayList<>();
        public ViewPager viewPager;
        public int selectedId = -1;

        public DeviceListAdapter(DeviceSettingsFragment fragment) {
            this.fragment = fragment;
        }

        public final void refresh() {
            items.clear();
            items.addAll(Device.getInstance().filterEntries(-1, false));
            boolean found = false;
            for (Device.DeviceEntry entry : items) {
                if (entry.id == selectedId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                selectedId = items.isEmpty() ? -1 : items.get(0).id;
                fragment.reloadConfigs();
            }
            notifyDataSetChanged();
        }

        public final void selectEntry(int id) {
            selectedId = id;
            refresh();
            fragment.reloadConfigs();
            fragment.stateController.refresh();
        }

        /** The id of the selected device entry, -1 for none. */
        public final int getSelectedId() {
            return selectedId;
        }

        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_settings_row, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /** One device row. */
        public static final class DeviceHolder extends RecyclerView.ViewHolder {
            public final DeviceListAdapter adapter;
            public final ImageView icon;
            public final TextView name;
            public final TextView state;
            public final Button action;
            public final Button rename;
            public Device.DeviceEntry entry;

            public DeviceHolder(DeviceListAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                icon = view.findViewById(R.id.devtab_row_icon);
                name = view.findViewById(R.id.devtab_row_name);
                state = view.findViewById(R.id.devtab_row_state);
                action = view.findViewById(R.id.devtab_row_action);
                rename = view.findViewById(R.id.devtab_row_action2);
            }

            public final void bind(Device.DeviceEntry entry, int position) {
                this.entry = entry;
                refresh();
                itemView.setOnClickListener(v -> adapter.selectEntry(entry.id));
                itemView.setOnLongClickListener(new DeviceLongClickListener(this, entry.id));
                rename.setVisibility(View.VISIBLE);
                rename.setText(R.string.device_rename);
                rename.setOnClickListener(new RenameClickListener(this, Device.getInstance(), entry));
            }

            public final void refresh() {
                Device device = Device.getInstance();
                name.setText(device.getDisplayName(entry.id));
                icon.setImageBitmap(device.getEntryIcon(entry.id));
                int s = device.getDeviceState(entry.id);
                state.setText(s == 2 ? R.string.devtab_state_connected
                        : s == 1 ? R.string.devtab_state_connecting : R.string.devtab_state_disconnected);
                itemView.setSelected(entry.id == adapter.selectedId);
                if (device.isStateConnected(entry.id)) {
                    action.setText(R.string.devtab_disconnect);
                    action.setOnClickListener(new DeviceDisconnectClickListener(new DeviceRowBinder(adapter), entry));
                } else {
                    action.setText(R.string.devtab_connect);
                    action.setOnClickListener(v -> adapter.fragment.connectEntry(entry));
                }
            }
        }

        /** Long-press on the firmware version row: type a version to install. */
        public static final class ItemHolder {
            public final DeviceListAdapter adapter;

            public ItemHolder(DeviceListAdapter adapter) {
                this.adapter = adapter;
            }

            public static final class ConfigItemLongClickHandler implements View.OnLongClickListener {
                public final ItemHolder holder;

                public ConfigItemLongClickHandler(ItemHolder holder) {
                    this.holder = holder;
                }

                @Override
                public boolean onLongClick(View v) {
                    DeviceSettingsFragment fragment = holder.adapter.fragment;
                    View dialogView = LayoutInflater.from(fragment.activity).inflate(R.layout.text_input_layout, null);
                    EditText input = dialogView.findViewById(R.id.input);
                    AlertDialog dialog = new AlertDialog.Builder(fragment.activity)
                            .setTitle(R.string.device_firmware_upgrade_input)
                            .setView(dialogView)
                            .setPositiveButton(android.R.string.ok, new FirmwareUpgradeClickListener(this, 0, input))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.show();
                    fragment.handler.postDelayed(new DeviceTaskRunnable(this, DeviceInfo.getInstance(), input, 0), 200L);
                    return true;
                }
            }
        }

        /** Binds the disconnect button of a connected row. */
        public static final class DeviceRowBinder {
            public final DeviceListAdapter adapter;

            public DeviceRowBinder(DeviceListAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }

    /**
     * The model picker: the device models from the config list. Mode 0 adds an entry, 1 changes the
     * selected entry's model, 2 only sets the default model, 3 picks the model of a pending config.
     */
    public static final class DeviceListHolder extends RecyclerView.Adapter<DeviceListHolder.DeviceItemPage> {
        public final DeviceSettingsFragment fragment;
        public final RecyclerView view;
        public final ArrayList<DeviceItem> items = new ArrayList<>();
        public int mode;

        public DeviceListHolder(DeviceSettingsFragment fragment, RecyclerView view) {
            this.fragment = fragment;
            this.view = view;
            view.setLayoutManager(new LinearLayoutManager(fragment.context));
            view.setAdapter(this);
        }

        public final void show(int mode) {
            this.mode = mode;
            items.clear();
            Device.DeviceConfig[] configs = Device.getInstance().configs;
            if (configs != null) {
                for (Device.DeviceConfig config : configs) {
                    items.add(new DeviceItem(config.getName(), config.getDisplayMame()));
                }
            }
            notifyDataSetChanged();
            setVisibility(View.VISIBLE);
        }

        public final void setVisibility(int visibility) {
            view.setVisibility(visibility);
        }

        @Override
        public DeviceItemPage onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceItemPage(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_settings_row, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceItemPage page, int position) {
            DeviceItem item = items.get(position);
            ((TextView) page.itemView.findViewById(R.id.devtab_row_name)).setText(item.displayName);
            ((ImageView) page.itemView.findViewById(R.id.devtab_row_icon))
                    .setImageBitmap(Device.getInstance().getDeviceIcon(item.name));
            page.itemView.findViewById(R.id.devtab_row_action).setVisibility(View.GONE);
            page.itemView.setOnClickListener(new DeviceItemClickListener(page, item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class DeviceItemPage extends RecyclerView.ViewHolder {
            public final DeviceListHolder holder;

            public DeviceItemPage(DeviceListHolder holder, View view) {
                super(view);
                this.holder = holder;
            }
        }

        public static final class DeviceItem {
            public final String name;
            public final String displayName;

            public DeviceItem(String name, String displayName) {
                this.name = name;
                this.displayName = displayName;
            }
        }
    }

    /** The firmware row of the selected device: its version and the upgrade button. */
    public static final class FirmwareRowHolder {
        public final DeviceSettingsFragment fragment;
        public final View row;
        public final TextView versionText;
        public boolean downloadRequested;

        public FirmwareRowHolder(DeviceSettingsFragment fragment, View row) {
            this.fragment = fragment;
            this.row = row;
            this.versionText = row.findViewById(R.id.devtab_firmware_version);
            row.findViewById(R.id.devtab_firmware_upgrade).setOnClickListener(new FirmwareRowUpgradeClickListener(this));
            versionText.setOnLongClickListener(new DeviceListAdapter.ItemHolder.ConfigItemLongClickHandler(
                    new DeviceListAdapter.ItemHolder(fragment.deviceSelector)));
        }

        public final void refresh() {
            Device device = Device.getInstance();
            Device.DeviceEntry entry = device.getEntryById(fragment.deviceSelector.getSelectedId());
            if (entry == null || !device.isStateConnected(entry.id)) {
                row.setVisibility(View.GONE);
                return;
            }
            row.setVisibility(View.VISIBLE);
            versionText.setText(entry.upperName);
            // Firmware check: asks the server once a day, and
            // the upgrade button shows only while a newer firmware is known.
            Dfu dfu = Dfu.getInstance();
            dfu.requestDownload(fragment.activity, entry.name, entry.upperName, entry.revCode, entry.hwCode, entry.address, entry.sysMode);
            row.findViewById(R.id.devtab_firmware_upgrade).setVisibility(
                    dfu.checkUpgradeAvailable(fragment.activity, entry.revCode, entry.address) ? View.VISIBLE : View.GONE);
        }
    }

    /** The config list of the selected device: the configs in the DB, then the stored ones. */
    public static final class ConfigListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final DeviceSettingsFragment fragment;
        public ArrayList<Pair<Integer, String>> pairs;
        public GameConfig.Config[] configs;
        public Pair<Integer, String> selectedPair;

        public ConfigListAdapter(DeviceSettingsFragment fragment) {
            this.fragment = fragment;
        }

        public final void reload() {
            Device device = Device.getInstance();
            int id = fragment.deviceSelector.getSelectedId();
            String deviceName = device.getEntryName(id);
            DbManager db = DbManager.getInstance();
            pairs = db.listConfigPairs(deviceName, "MOUSE_GAME_PACKAGE_NAME");
            selectedPair = null;
            Pair<Integer, String> bound = db.resolveConfig(deviceName, device.getEntryAddress(id), "MOUSE_GAME_PACKAGE_NAME");
            if (bound != null) {
                for (Pair<Integer, String> pair : pairs) {
                    if (pair.first.equals(bound.first)) {
                        selectedPair = pair;
                    }
                }
            }
            configs = GameConfig.getInstance().getConfigs("MOUSE_GAME_PACKAGE_NAME", deviceName, true);
        }

        @Override
        public int getItemCount() {
            return (pairs == null ? 0 : pairs.size()) + (configs == null ? 0 : configs.length);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_settings_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView name = holder.itemView.findViewById(R.id.devtab_row_name);
            TextView state = holder.itemView.findViewById(R.id.devtab_row_state);
            Button action = holder.itemView.findViewById(R.id.devtab_row_action);
            int pairCount = pairs == null ? 0 : pairs.size();
            if (position < pairCount) {
                Pair<Integer, String> pair = pairs.get(position);
                name.setText(pair.second);
                state.setText(pair.equals(selectedPair) ? "\u2713" : "");
                action.setVisibility(View.VISIBLE);
                action.setText(R.string.delete_config);
                action.setOnClickListener(v -> confirmDelete(position));
                holder.itemView.setOnClickListener(v -> bind(pair));
                holder.itemView.setOnLongClickListener(null);
            } else {
                GameConfig.Config config = configs[position - pairCount];
                name.setText(config.name);
                state.setText(config.author);
                action.setVisibility(View.VISIBLE);
                action.setText(R.string.property_setting_macro_import_s);
                action.setOnClickListener(new ConfirmImportClickListener(this, position));
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(v -> {
                    confirmDelete(position);
                    return true;
                });
            }
        }

        /** Binds a DB config to the selected device. */
        public final void bind(Pair<Integer, String> pair) {
            Device device = Device.getInstance();
            int id = fragment.deviceSelector.getSelectedId();
            DbManager.getInstance().bindDevice(pair.first, device.getEntryName(id), device.getEntryAddress(id),
                    "MOUSE_GAME_PACKAGE_NAME");
            selectedPair = pair;
            notifyDataSetChanged();
        }

        public final void confirmDelete(int position) {
            new AlertDialog.Builder(fragment.activity)
                    .setTitle(R.string.delete_config_confirm)
                    .setPositiveButton(R.string.delete_config, new DeleteConfigClickListener(this, position))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        }
    }

    /** The key slots of the selected device; a tap sends the slot packet {3, len, slot, value}. */
    public static final class SlotSection {
        public final DeviceSettingsFragment fragment;
        public final RecyclerView view;
        public final SlotAdapter adapter;

        public SlotSection(DeviceSettingsFragment fragment, RecyclerView view) {
            this.fragment = fragment;
            this.view = view;
            this.adapter = new SlotAdapter(this, 0);
            view.setLayoutManager(new LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false));
            view.setAdapter(adapter);
        }

        public final void refresh() {
            Device device = Device.getInstance();
            Device.DeviceEntry entry = device.getEntryById(fragment.deviceSelector.getSelectedId());
            adapter.items.clear();
            if (entry != null && device.isStateConnected(entry.id) && entry.configNum > 0) {
                for (int i = 0; i < entry.configNum; i++) {
                    adapter.items.add(new SlotItem(i + 1, false));
                }
            }
            view.setVisibility(adapter.items.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        public static final class SlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            public final SlotSection section;
            public final int slotIndex;
            public final ArrayList<SlotItem> items = new ArrayList<>();

            public SlotAdapter(SlotSection section, int slotIndex) {
                this.section = section;
                this.slotIndex = slotIndex;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new Button(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                SlotItem item = items.get(position);
                Button button = (Button) holder.itemView;
                button.setText(String.valueOf(item.value));
                button.setSelected(item.selected);
                button.setOnClickListener(new SlotSelectClickListener(this, position, DeviceInfo.getInstance()));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        }

        public static final class SlotItem {
            public final int value;
            public boolean selected;

            public SlotItem(int value, boolean selected) {
                this.value = value;
                this.selected = selected;
            }
        }
    }

    /**
     * The game apps with configs; a long press offers to remove one (the swipe menu library is
     * built on the pre-androidx RecyclerView, so the row's long press opens the same dialog).
     */
    public static final class GameAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final DeviceSettingsFragment fragment;
        public final GameAppMenuItemClickListener menuListener;

        public GameAppAdapter(DeviceSettingsFragment fragment) {
            this.fragment = fragment;
            this.menuListener = new GameAppMenuItemClickListener(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(fragment.gameAppList.get(position));
            holder.itemView.setOnLongClickListener(v -> {
                menuListener.removeAt(holder.getAdapterPosition());
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return fragment.gameAppList.size();
        }
    }

    /** Pull-to-refresh of the stored configs: downloads the list again. */
    public static final class RefreshListener implements OnRefreshListener {
        public final ConfigListAdapter parent;

        public RefreshListener(ConfigListAdapter parent) {
            this.parent = parent;
        }

        @Override
        public void onRefresh(RefreshLayout layout) {
            GameConfig.getInstance().fetchMacros(parent.fragment.context, "MOUSE_GAME_PACKAGE_NAME",
                    new RefreshConfigCallback(this, (SmartRefreshLayout) layout));
        }
    }

    /** The intensity list of the intensity page (stored intensities of the mouse game). */
    public static final class IntensityPage {
        public final DeviceSettingsFragment fragment;

        public IntensityPage(DeviceSettingsFragment fragment) {
            this.fragment = fragment;
        }

        public static final class IntensityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            public final IntensityPage page;
            public final DeviceSettingsFragment fragment;
            public final View emptyView;
            public WeaponDetectorClient.Intensity[] intensities;

            public IntensityAdapter(IntensityPage page, View emptyView) {
                this.page = page;
                this.fragment = page.fragment;
                this.emptyView = emptyView;
                this.intensities = WeaponDetectorClient.getInstance().getIntensities("MOUSE_GAME_PACKAGE_NAME");
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.device_settings_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                WeaponDetectorClient.Intensity intensity = intensities[position];
                ((TextView) holder.itemView.findViewById(R.id.devtab_row_name)).setText(intensity.name);
                Button delete = holder.itemView.findViewById(R.id.devtab_row_action);
                delete.setText(R.string.delete_config);
                delete.setOnClickListener(new IntensityDeleteClickListener(this, intensity));
            }

            @Override
            public int getItemCount() {
                return intensities == null ? 0 : intensities.length;
            }
        }
    }

    /**
     * The PC intensity editor: shows the PC program's intensity and lets the user change, reset,
     * import, export and share it over the PC link.
     */
    public static final class ConfigEditor {
        public final DeviceSettingsFragment fragment;
        public final View rootView;
        public final View editorView;
        public final View contentView;
        public final View hintView;
        public final View progressView;
        public final View assistView;
        public final View collapsedView;
        public final RecyclerView listView;
        public final SeekBar intensityBar;
        public final TextView intensityText;
        public ConfigListAdapter adapter;
        public AlertDialog progressDialog;
        /** 1 intensity, 0 left, 2 right. */
        public int assistType = 1;
        public int pendingIntensity;
        public int pendingLeft;
        public int pendingRight;

        public ConfigEditor(DeviceSettingsFragment fragment, View root) {
            this.fragment = fragment;
            this.rootView = root;
            this.editorView = root.findViewById(R.id.devtab_editor_view);
            this.contentView = root.findViewById(R.id.devtab_editor_content);
            this.hintView = root.findViewById(R.id.devtab_editor_hint);
            this.progressView = root.findViewById(R.id.devtab_editor_progress);
            this.assistView = root.findViewById(R.id.devtab_editor_assist);
            this.collapsedView = root.findViewById(R.id.devtab_editor_collapsed);
            this.listView = root.findViewById(R.id.devtab_editor_list);
            this.intensityBar = root.findViewById(R.id.devtab_intensity_bar);
            this.intensityText = root.findViewById(R.id.devtab_intensity_text);
            this.adapter = fragment.configAdapter;
            root.findViewById(R.id.devtab_intensity_minus).setOnClickListener(new MouseSettingsClickListener(1, this));
            root.findViewById(R.id.devtab_intensity_plus).setOnClickListener(new MouseIntensityClickListener(this, 2));
            root.findViewById(R.id.devtab_intensity_apply).setOnClickListener(new IntensityUploadClickListener(this, 0));
            root.findViewById(R.id.devtab_intensity_reset).setOnClickListener(new MouseDialogClickListener(this, 0));
            root.findViewById(R.id.devtab_intensity_import).setOnClickListener(new MouseDialogClickListener(this, 2));
            root.findViewById(R.id.devtab_intensity_export).setOnClickListener(new MouseSettingsClickListener(0, this));
            root.findViewById(R.id.devtab_pc_connect).setOnClickListener(new MouseSettingsClickListener(2, new HubClient(fragment.connection)));
            root.findViewById(R.id.devtab_pc_hello).setOnClickListener(new MouseIntensityClickListener(this, 1));
            root.findViewById(R.id.devtab_pc_adjust).setOnClickListener(new MouseIntensityClickListener(this, 0));
            root.findViewById(R.id.devtab_pc_activate).setOnClickListener(new ActivateCodeListener(this));
            root.findViewById(R.id.devtab_pc_save_keys).setOnClickListener(v -> userValues().onClick(v));
            root.findViewById(R.id.devtab_editor_close).setOnClickListener(v -> askClose());
        }

        /**
         * The values the user set here: the intensity, left and right as the sensitivity, with the PC
         * game's stored keys and key types, which no control of the editor sets.
         */
        public final SensitivityConfigListener userValues() {
            GameSettings settings = GameSettings.getInstance();
            String output = fragment.connection.getSelectedGameId();
            return new SensitivityConfigListener(this, new int[]{pendingIntensity, pendingLeft, pendingRight},
                    settings.getMouseKeyMapping(output), settings.getMouseKeyType(output));
        }

        /** Asks how to leave the editor: send the intensity, also save, or stay (Cancel). */
        public final void askClose() {
            AlertDialog dialog = new AlertDialog.Builder(fragment.activity)
                    .setTitle(R.string.devtab_editor_close)
                    .setPositiveButton(R.string.devtab_editor_apply_close, new ConfigEditorSaveListener(this))
                    .setNeutralButton(R.string.devtab_editor_save_close, new ConfigEditorSaveAllListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(new ButtonColorShowListener(userValues(), dialog));
            dialog.show();
        }

        /** Opens the editor. */
        public final void open() {
            rootView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            editorView.setVisibility(View.GONE);
            refresh();
        }

        public final void close() {
            rootView.setVisibility(View.GONE);
            fragment.reloadConfigs();
        }

        /** Shows the PC program's current values. */
        public final void refresh() {
            PcConnection c = fragment.connection;
            if (c == null) {
                return;
            }
            int value = assistType == 1 ? c.intensity : assistType == 0 ? c.intensityLeft : c.intensityRight;
            pendingIntensity = c.intensity;
            pendingLeft = c.intensityLeft;
            pendingRight = c.intensityRight;
            intensityBar.setProgress(value);
            intensityText.setText(String.valueOf(value));
            ((TextView) hintView).setText(c.weaponName == null ? fragment.getString(R.string.devtab_intensity_editor)
                    : fragment.getString(R.string.devtab_intensity_weapon, c.weaponName));
            if (c.connected) {
                fragment.handler.removeCallbacks(fragment.hideRunnable);
                fragment.hideRunnable.run();
            }
        }

        /** Asks for name, author and description, then exports (or uploads) the PC's intensity. */
        public final void applyIntensity(boolean upload, boolean share) {
            View view = LayoutInflater.from(fragment.activity).inflate(R.layout.mouse_dialog_config_export, null);
            EditText name = view.findViewById(R.id.edit_name);
            EditText author = view.findViewById(R.id.edit_author);
            EditText desc = view.findViewById(R.id.edit_desc);
            CheckBox boundCheck = view.findViewById(R.id.checkbox_locked);
            EditText boundInput = view.findViewById(R.id.edit_address);
            CheckBox locked = view.findViewById(R.id.checkbox_onetime);
            // The form's options show here; the address row starts hidden and follows the lock box.
            View address = view.findViewById(R.id.ll_address);
            address.setVisibility(View.GONE);
            boundCheck.setOnCheckedChangeListener(new VisibilityToggleListener(address));
            view.findViewById(R.id.options).setVisibility(View.VISIBLE);
            author.setText(AccountManager.getInstance().userName);
            new AlertDialog.Builder(fragment.activity)
                    .setTitle(upload ? R.string.intensity_upload_s : R.string.intensity_share_s)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new ExportClickListener(this, name, fragment.activity,
                            author, desc, boundCheck, boundInput, upload, share, locked))
                    .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                    .create()
                    .show();
        }

        /** Stores the values the user set for the PC's selected game and sends those that changed. */
        public final void save(String name) {
            new ConfigClickListener(userValues(), GameSettings.getInstance(), fragment.connection.getSelectedGameId(), 0)
                    .onClick(null, 0);
        }

        /** Confirms the editor's pending values; with all, the keys and key types are saved too. */
        public final void confirm(boolean apply, boolean all) {
            if (apply) {
                new IntensityUploadClickListener(this, 0).onClick(null);
            }
            if (all) {
                save(fragment.getString(R.string.app_name));
            }
            close();
        }

        /** A confirmed config name (overwrite accepted). */
        public final void handleSelection(String value) {
            save(value);
        }

        /** A stored intensity row of the import dialog. */
        public final class ImportHolder extends RecyclerView.ViewHolder {
            public final ConfigEditor configEditor = ConfigEditor.this;
            public final AlertDialog dialog;

            public ImportHolder(View view, AlertDialog dialog) {
                super(view);
                this.dialog = dialog;
            }
        }

        /** The stored intensities offered for import into the PC. */
        public final class ImportAdapter extends RecyclerView.Adapter<ImportHolder> {
            public final DeviceSettingsFragment fragment;
            public final View emptyView;
            public final AlertDialog dialog;
            public final ArrayList<WeaponDetectorClient.Intensity> items = new ArrayList<>();
            public WeaponDetectorClient.Intensity[] detected;

            public ImportAdapter(DeviceSettingsFragment fragment, View emptyView, AlertDialog dialog) {
                this.fragment = fragment;
                this.emptyView = emptyView;
                this.dialog = dialog;
                this.detected = WeaponDetectorClient.getInstance().getDetectedList("MOUSE_GAME_PACKAGE_NAME");
            }

            @Override
            public ImportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ImportHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.device_settings_row, parent, false), dialog);
            }

            @Override
            public void onBindViewHolder(ImportHolder holder, int position) {
                WeaponDetectorClient.Intensity intensity = detected[position];
                ((TextView) holder.itemView.findViewById(R.id.devtab_row_name)).setText(intensity.name);
                ((TextView) holder.itemView.findViewById(R.id.devtab_row_state)).setText(intensity.author);
                Button apply = holder.itemView.findViewById(R.id.devtab_row_action);
                apply.setText(R.string.apply);
                apply.setOnClickListener(new IntensityImportClickListener(holder, intensity));
            }

            @Override
            public int getItemCount() {
                return detected == null ? 0 : detected.length;
            }
        }

        /** Share: export the PC's intensity and offer it as text or QR code. */
        public static final class ShareClickListener implements android.content.DialogInterface.OnClickListener {
            public final ConfigEditor editor;

            public ShareClickListener(ConfigEditor editor) {
                this.editor = editor;
            }

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                editor.applyIntensity(false, true);
            }
        }

        /** Upload: export the PC's intensity to the server. */
        public static final class UploadClickListener implements android.content.DialogInterface.OnClickListener {
            public final ConfigEditor editor;

            public UploadClickListener(ConfigEditor editor) {
                this.editor = editor;
            }

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                editor.applyIntensity(true, true);
            }
        }

        /** Resets the PC's intensity. */
        public static final class ResetIntensityClickListener implements android.content.DialogInterface.OnClickListener {
            public final ConfigEditor configEditor;

            public ResetIntensityClickListener(ConfigEditor configEditor) {
                this.configEditor = configEditor;
            }

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                DeviceSettingsFragment deviceSettingsFragment = this.configEditor.fragment;
                PcConnection pc = deviceSettingsFragment.connection;
                try {
                    JSONObject object = new JSONObject();
                    object.put("cmd", "RESET_INTENSITY");
                    pc.sendString(object.toString());
                } catch (Exception e) {
                }
            }
        }

        /** Closes the dialog and does nothing else. */
        public static final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
            public DismissClickListener() {
            }

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }

        /** Pull-to-refresh of the import dialog: downloads the stored intensities again. */
        public static final class RefreshListener implements OnRefreshListener {
            public final WeaponDetectorClient client;
            public final SmartRefreshLayout refreshLayout;
            public final ImportAdapter adapter;

            public RefreshListener(WeaponDetectorClient client, SmartRefreshLayout refreshLayout, ImportAdapter adapter) {
                this.client = client;
                this.refreshLayout = refreshLayout;
                this.adapter = adapter;
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ListRefreshCallback listCallback = new ListRefreshCallback(this);
                this.client.loadWeapons("MOUSE_GAME_PACKAGE_NAME", listCallback);
            }
        }

        /** After a refresh, shows the empty view when there is nothing to import. */
        public static final class WeaponListRefreshListener extends com.scwang.smart.refresh.layout.simple.SimpleMultiListener {
            public final View view;
            public final WeaponDetectorClient client;

            public WeaponListRefreshListener(View view, WeaponDetectorClient client) {
                this.view = view;
                this.client = client;
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                this.view.setVisibility(client.listWeapons("MOUSE_GAME_PACKAGE_NAME").length == 0 ? View.VISIBLE : View.GONE);
            }
        }

        /** The mouse options of the PC program: mini info, beep, detect offset, keep screen on. */
        public static final class MouseOptionsListener implements android.content.DialogInterface.OnClickListener {
            public final ConfigEditor editor;
            public boolean keepScreenOn;
            public boolean miniInfoOn;
            public boolean beepOn;
            public boolean detectOffsetOn;
            public int detectOffsetParam;
            public int detectOffsetFactor;

            public MouseOptionsListener(ConfigEditor editor) {
                this.editor = editor;
                GameSettings settings = GameSettings.getInstance();
                keepScreenOn = settings.isMouseKeepScreenOn();
                miniInfoOn = settings.preferences.getBoolean("mouse_mini_info_on", false);
                beepOn = settings.preferences.getBoolean("mouse_beep_on", true);
                detectOffsetOn = settings.preferences.getBoolean("mouse_detect_offset", false);
                detectOffsetParam = settings.preferences.getInt("mouse_detect_offset_param", 0);
                detectOffsetFactor = settings.preferences.getInt("mouse_detect_offset_factor", 100);
            }

            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                new DialogClickListener(this, 0, GameSettings.getInstance()).onClick(dialog, which);
            }
        }

        /** Asks for a PC-game activation code; ConfigClickListener (mode 1) submits it. */
        public static final class ActivateCodeListener implements View.OnClickListener {
            public final ConfigEditor editor;

            public ActivateCodeListener(ConfigEditor editor) {
                this.editor = editor;
            }

            @Override
            public void onClick(View v) {
                DeviceSettingsFragment fragment = editor.fragment;
                View dialogView = LayoutInflater.from(fragment.activity).inflate(R.layout.text_input_layout, null);
                EditText input = dialogView.findViewById(R.id.input);
                new AlertDialog.Builder(fragment.activity)
                        .setTitle(R.string.pc_game_input_activate_code_warning)
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok,
                                new ConfigClickListener(this, input, AccountManager.getInstance(), 1))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                fragment.handler.postDelayed(new app.settings.ShowKeyboardRunnable(this, DeviceInfo.getInstance(), input, 2), 200L);
            }
        }

        /**
         * The PC's reply to an intensity export: hands the data to WeaponDetectorClient for export
         * or upload.
         */
        public static final class ExportResultCallback implements PcConnection.PcConnectionListener {
            public final ExportClickListener exportListener;

            public ExportResultCallback(ExportClickListener exportClickListener) {
                this.exportListener = exportClickListener;
            }

            @Override
            public void onIntensityData(String s, boolean locked) {
                if (this.exportListener.configEditor.progressDialog != null) {
                    this.exportListener.configEditor.progressDialog.dismiss();
                    this.exportListener.configEditor.progressDialog = null;
                }
                if (TextUtils.isEmpty(s)) {
                    DeviceSettingsFragment deviceSettingsFragment = this.exportListener.configEditor.fragment;
                    Toast toast = ToastHelper.makeToast(this.exportListener.hostContext, this.exportListener.upload ? deviceSettingsFragment.getString(R.string.intensity_upload_failed, this.exportListener.nameInput.getText().toString()) : deviceSettingsFragment.getString(R.string.intensity_export_failed, this.exportListener.nameInput.getText().toString()), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
                else {
                    if (locked) {
                        this.exportListener.configEditor.fragment.handler.post(new LockedWarningRunnable(this));
                        return;
                    }
                    WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                    boolean success = client.startTransfer("MOUSE_GAME_PACKAGE_NAME", s, this.exportListener.upload, this.exportListener.extra, this.exportListener.boundAddressCheck.isChecked(), this.exportListener.lockedCheck.isChecked(), new DetectorCallback(this, client));
                    if (!success) {
                        DeviceSettingsFragment deviceSettingsFragment = this.exportListener.configEditor.fragment;
                        Toast toast = ToastHelper.makeToast(this.exportListener.hostContext, this.exportListener.upload ? deviceSettingsFragment.getString(R.string.intensity_upload_failed, this.exportListener.nameInput.getText().toString()) : deviceSettingsFragment.getString(R.string.intensity_export_failed, this.exportListener.nameInput.getText().toString()), true);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                    }
                    else {
                        if (this.exportListener.upload) {
                            if (this.exportListener.configEditor.progressDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this.exportListener.hostContext);
                                this.exportListener.configEditor.progressDialog = builder.create();
                            }
                            LayoutInflater inflater = LayoutInflater.from(this.exportListener.hostContext);
                            View progressView = inflater.inflate(R.layout.custom_progress_dialog_view_white, null);
                            this.exportListener.configEditor.progressDialog.setView(progressView, 0, 0, 0, 0);
                            this.exportListener.configEditor.progressDialog.setCanceledOnTouchOutside(false);
                            this.exportListener.configEditor.progressDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onIntensityImportDone() {
            }
        }
    }
}
