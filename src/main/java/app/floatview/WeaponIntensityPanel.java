package app.floatview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import java.util.ArrayList;

/**
 * The weapon-intensity panel (also called SettingsView and FloatSettingsView): the weapons of the
 * current game's weapon config, the picked weapon's intensity, and the reset, sight-off and
 * squat/prone factor dialogs. Changes go into WeaponDetectorClient's weapon config and are saved.
 */
public final class WeaponIntensityPanel extends LinearLayout {
    public final Context context;
    public final WeaponDetectorClient client;
    public final TextView titleView;
    public final ListView weaponList;
    public final SeekBar intensityBar;
    public final Button valueText;
    public final Button valueLabel;
    public final Button sightOffLabel;
    /** The id of the weapon shown. */
    public int weaponIndex = -1;
    public WeaponConfig.WeaponInfo[] weapons = new WeaponConfig.WeaponInfo[0];

    public WeaponIntensityPanel(Context context) {
        super(context);
        this.context = context;
        this.client = WeaponDetectorClient.getInstance();
        LayoutInflater.from(context).inflate(R.layout.device_intensity_panel, this);
        titleView = findViewById(R.id.devtab_panel_title);
        weaponList = findViewById(R.id.devtab_panel_weapons);
        intensityBar = findViewById(R.id.devtab_panel_intensity);
        valueText = findViewById(R.id.devtab_panel_value);
        valueLabel = findViewById(R.id.devtab_panel_label);
        sightOffLabel = findViewById(R.id.devtab_panel_sight_off);
        weaponList.setOnItemClickListener(new WeaponPanelItemClickListener(this));
        valueLabel.setOnClickListener(new ResetIntensityClickListener(this, client, valueText, valueLabel,
                GameConfig.getInstance().currentName));
        sightOffLabel.setOnClickListener(new SightOffDialogClickListener(this, client, sightOffLabel));
        findViewById(R.id.devtab_panel_factors).setOnClickListener(new FactorDialogClickListener(this, client));
        findViewById(R.id.devtab_panel_close).setOnClickListener(v -> close());
        // The intensity value opens the shown weapon's assist curve: a tap the vertical one
        // (adjustMode 0), a long press the horizontal one (1).
        valueText.setOnClickListener(v -> OverlayManager.getInstance().showAssistAdjust(weaponIndex, 0));
        valueText.setOnLongClickListener(v -> {
            OverlayManager.getInstance().showAssistAdjust(weaponIndex, 1);
            return true;
        });
        // The title opens the weapon list editor (SelectWeaponView with no weapons given).
        titleView.setOnClickListener(v -> OverlayManager.getInstance().bindWeapons(null, null, null));
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setIntensity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                client.commitChanges();
            }
        });
        loadWeapons();
        syncWeaponConfig();
    }

    /** Shows the panel as an overlay (the panel's opener). */
    public static WeaponIntensityPanel show(Context context) {
        OverlayManager manager = OverlayManager.getInstance();
        if (manager.intensityPanel == null) {
            manager.intensityPanel = new WeaponIntensityPanel(context);
            manager.addView(manager.intensityPanel, OverlayManager.createParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false));
        }
        return manager.intensityPanel;
    }

    public final void close() {
        OverlayManager manager = OverlayManager.getInstance();
        if (manager.intensityPanel == this) {
            manager.removeView(this);
            manager.intensityPanel = null;
        }
    }

    private void loadWeapons() {
        weapons = client.getWeaponInfos(true);
        ArrayList<String> names = new ArrayList<>();
        for (WeaponConfig.WeaponInfo w : weapons) {
            names.add(w.name);
        }
        weaponList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        if (weapons.length > 0) {
            int position = 0;
            for (int i = 0; i < weapons.length; i++) {
                if (weapons[i].id == client.currentWeapon) {
                    position = i;
                }
            }
            weaponList.setItemChecked(position, true);
        }
    }

    /** Sets the shown weapon's intensity in the weapon config. */
    public final void setIntensity(int value) {
        WeaponConfig.WeaponInfo info = client.findWeaponInfo(weaponIndex);
        if (info != null) {
            info.assistIntensity = value;
            updateTitle();
        }
    }

    /** Reads the picked weapon's values from the weapon config into the panel. */
    public final void syncWeaponConfig() {
        int position = weaponList.getCheckedItemPosition();
        if (position >= 0 && position < weapons.length) {
            weaponIndex = weapons[position].id;
        }
        WeaponConfig.WeaponInfo info = client.findWeaponInfo(weaponIndex);
        int value = info == null ? 0 : info.assistIntensity;
        intensityBar.setProgress(value);
        valueText.setText(String.valueOf(value));
        updateTitle();
    }

    /** The title: the weapon's name and intensity, marked when it differs from the default. */
    public final void updateTitle() {
        WeaponConfig.WeaponInfo info = client.findWeaponInfo(weaponIndex);
        if (info == null) {
            titleView.setText(R.string.fv_menu_weapon_intensity);
            return;
        }
        WeaponConfig.WeaponInfo defaults = client.defaultConfig == null ? null : client.defaultConfig.getWeaponInfo(weaponIndex);
        boolean changed = defaults != null && defaults.assistIntensity != info.assistIntensity;
        titleView.setText(info.name + " " + info.assistIntensity + (changed ? "*" : ""));
        valueText.setText(String.valueOf(info.assistIntensity));
    }
}
