package app.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.Version;

import java.util.ArrayList;

import app.floatview.DbManager;
import app.floatview.DetectSettingsClickListener;
import app.floatview.OverlayManager;

/**
 * The overlay main menu, opened from the logo ball. Its entries open the other overlays
 * (editor, import / export, intensity, detection settings, calibration, guides) and hold the
 * settings toggles (allow bond, auto upgrade, public storage, force swap XY), logout, the debug
 * mode (long press on the account line) and the version input (long press on the version line).
 */
public final class BaseOverlay extends LinearLayout {
    public final Context context;
    public final TextView accountView;
    public final TextView debugView;
    public final TextView versionView;
    public final MenuAdapter adapter;
    public final VersionPanel versionPanel;

    public BaseOverlay(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_menu, this);
        accountView = findViewById(R.id.fv_menu_account);
        debugView = findViewById(R.id.fv_menu_debug);
        versionView = findViewById(R.id.fv_menu_version);
        DeviceInfo info = DeviceInfo.getInstance();
        debugView.setVisibility(info.tempChecked ? VISIBLE : GONE);
        accountView.setOnLongClickListener(new DebugModeLongClickListener(this, info, debugView));
        versionPanel = new VersionPanel(this);
        versionView.setOnLongClickListener(new VersionEditLongClickListener(versionPanel));
        adapter = new MenuAdapter(this);
        ((ListView) findViewById(R.id.fv_menu_list)).setAdapter(adapter);
        refreshAccount();
        refreshView();
    }

    /** Re-reads the account line after login or logout. */
    public void refreshAccount() {
        AccountManager account = AccountManager.getInstance();
        accountView.setText(account.isLoggedIn() && account.getDisplayName() != null
                ? account.getDisplayName() : context.getString(R.string.fv_menu_login_none));
        adapter.notifyDataSetChanged();
    }

    /** Redraws the entries after a setting changed. */
    public void refreshView() {
        adapter.notifyDataSetChanged();
        versionView.setText(context.getString(R.string.fv_menu_version,
                Version.getInstance().hasNewVersion() ? Version.getInstance().getName()
                        : Version.getVersionName(context)));
    }

    /** The debug line: what the input server last reported. */
    public void updateDebugInfo() {
        DeviceInfo info = DeviceInfo.getInstance();
        debugView.setText("fps " + info.fps + "  cpu " + info.cpuTemp);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                OverlayManager.getInstance().showSettings(false, false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** The version line and its input (VersionEditLongClickListener). */
    public static final class VersionPanel {
        public final BaseOverlay overlay;

        public VersionPanel(BaseOverlay overlay) {
            this.overlay = overlay;
        }
    }

    /** One menu entry: a label and what a tap does. */
    public static final class Entry {
        public final int label;
        public final View.OnClickListener action;
        /** 0 plain, 1 allow bond, 2 auto upgrade, 3 public storage, 4 force swap XY. */
        public final int toggle;

        public Entry(int label, int toggle, View.OnClickListener action) {
            this.label = label;
            this.toggle = toggle;
            this.action = action;
        }
    }

    public static final class MenuAdapter extends BaseAdapter {
        public final BaseOverlay overlay;
        public final ArrayList<Entry> entries = new ArrayList<>();

        public MenuAdapter(final BaseOverlay overlay) {
            this.overlay = overlay;
            final OverlayManager manager = OverlayManager.getInstance();
            entries.add(new Entry(R.string.fv_menu_key_mapping, 0, v -> manager.showPanel(false, -1, -1, -1, -1)));
            entries.add(new Entry(R.string.fv_menu_devices, 0, v -> manager.showDevicePicker(1)));
            entries.add(new Entry(R.string.my_configs, 0, v -> manager.showConfigList()));
            entries.add(new Entry(R.string.fv_menu_config_import, 0, v -> manager.showConfigImport()));
            entries.add(new Entry(R.string.fv_menu_config_export, 0, v -> manager.showConfigExport(currentConfigId(), false, false)));
            entries.add(new Entry(R.string.config_upload, 0, v -> manager.showConfigExport(currentConfigId(), true, false)));
            entries.add(new Entry(R.string.config_share, 0, v -> manager.showConfigExport(currentConfigId(), true, true)));
            entries.add(new Entry(R.string.fv_menu_intensity_import, 0, v -> manager.showIntensityImport()));
            entries.add(new Entry(R.string.fv_menu_intensity_export, 0, v -> manager.showIntensityExport(false, false)));
            entries.add(new Entry(R.string.intensity_upload, 0, v -> manager.showIntensityExport(true, false)));
            entries.add(new Entry(R.string.intensity_share, 0, v -> manager.showIntensityExport(true, true)));
            entries.add(new Entry(R.string.fv_menu_weapon_intensity, 0, v -> app.floatview.WeaponIntensityPanel.show(overlay.context)));
            entries.add(new Entry(R.string.fv_menu_detect_settings, 0, new DetectSettingsClickListener(overlay,
                    GameConfig.getInstance().currentName, GameConfig.getInstance().mode)));
            entries.add(new Entry(R.string.fv_menu_calibration, 0, v -> manager.showCalibration()));
            entries.add(new Entry(R.string.fv_menu_sight_calibration, 0, v -> manager.showSightCalibration()));
            entries.add(new Entry(R.string.fv_menu_identify_guide, 0, v -> {
                // as the editor's link: only with a weapon rect for the phone profile
                WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                if (client.getWeaponRect(client.getPhoneInfoId(), -1.0F, 0) != null) {
                    // quick setting: the guide's results go to the editor, opened hidden under it
                    manager.showPanel(false, -1, -1, -1, -1);
                    manager.setFloatVisibility(View.GONE);
                    manager.showIdentifyGuide(overlay.context, true);
                }
            }));
            entries.add(new Entry(R.string.fv_menu_faq, 0, v -> manager.showFaq()));
            entries.add(new Entry(R.string.fv_menu_allow_bond, 1, null));
            entries.add(new Entry(R.string.fv_menu_auto_upgrade, 2, null));
            entries.add(new Entry(R.string.fv_menu_public_storage, 3, null));
            entries.add(new Entry(R.string.fv_menu_force_swap_xy, 4, null));
            entries.add(new Entry(R.string.fv_menu_logout, 0, new LogoutClickListener(overlay, AccountManager.getInstance())));
            entries.add(new Entry(R.string.fv_menu_close, 0, v -> manager.showSettings(false, false)));
        }

        /** The id of the config bound to the current device for the current game. */
        private static int currentConfigId() {
            DeviceState state = DeviceState.getInstance();
            return DbManager.getInstance().resolveConfigId(state.getConfigId(), state.getDeviceName(),
                    GameConfig.getInstance().currentName);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(overlay.context);
            int pad = (int) (10 * overlay.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            Entry entry = entries.get(position);
            row.setText(entry.label);
            GameSettings settings = GameSettings.getInstance();
            Resources res = overlay.getResources();
            boolean on;
            View.OnClickListener action = entry.action;
            switch (entry.toggle) {
                case 1:
                    on = settings.isAllowBond();
                    action = new AllowBondClickListener(overlay, settings, row, res);
                    break;
                case 2:
                    on = settings.isAllowUpgrade();
                    action = new AutoUpgradeClickListener(overlay, settings, row, res);
                    break;
                case 3:
                    on = settings.usePublicStorageOnAndroidData();
                    action = new PublicStorageClickListener(overlay, settings, row, res);
                    break;
                case 4:
                    on = settings.isForceSwapXY();
                    action = new ForceSwapXYClickListener(overlay, settings, row, res);
                    break;
                default:
                    on = true;
            }
            row.setTextColor(res.getColor(on ? R.color.colorAccent : R.color.lib_color_9));
            if (entry.toggle == 0) {
                row.setTextColor(0xFFFFFFFF);
            }
            row.setOnClickListener(action);
            return row;
        }
    }
}
