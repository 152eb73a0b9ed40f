/*
 * Builds and shows the import dialog for one intensity row. It scans the intensity's per-weapon
 * data to collect the weapons it covers and to count how many intensity, adjustment and figure
 * values it holds. It then fills the dialog's labels, three checkboxes and a 0 to 300 ratio seek
 * bar. The checkbox flags, weapon list and selected ids live on this object, and each child
 * listener reads or writes them through its parent field. The seek bar is stored on the shared
 * adapter, so the apply buttons read whichever dialog set it last.
 */
package app.floatview;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;
import java.util.List;

public final class ImportClickListener implements View.OnClickListener {
    public final IntensityImportView.IntensityAdapter adapter;
    public final WeaponDetectorClient.Intensity intensity;
    /**
     * Config name captured when the row was bound; ExportThenApplyListener uses it to name the
     * backup.
     */
    public final String backupName;

    /**
     * Weapons found in the intensity's data, rebuilt each time the dialog opens. Its length is
     * compared with the selection size to tell the "all" text from a subset.
     */
    public WeaponConfig.WeaponInfo[] weaponInfos;
    /**
     * Ids to apply. The list is filled with every collected weapon id on open and replaced by
     * WeaponListHandler when the picker replies.
     */
    public List<Integer> selectedWeaponIds;
    /**
     * Import flags read by the apply and interactive listeners; each is set to true while the
     * dialog is being built.
     */
    public boolean intensityChecked;
    public boolean adjustmentChecked;
    public boolean figureChecked;

    public ImportClickListener(IntensityImportView.IntensityAdapter adapter, WeaponDetectorClient.Intensity intensity, String backupName) {
        super();
        this.adapter = adapter;
        this.intensity = intensity;
        this.backupName = backupName;
        this.selectedWeaponIds = new ArrayList<Integer>();
    }

    @Override
    public void onClick(final View view) {
        // The positive button exports a backup first, the negative one applies directly, and the
        // neutral one just dismisses.
        final AlertDialog dialog = new AlertDialog.Builder(adapter.outerView().context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.intensity_import_s)

                .setPositiveButton(R.string.intensity_export_then_apply_s, new ExportThenApplyListener(this))
                .setNegativeButton(R.string.apply, new ApplyImportListener(this))
                .setNeutralButton(android.R.string.cancel, new NoOpDismissListener())
                .create();

        Window dialogWindow = dialog.getWindow();
        // The custom view, counts, flags and seek bar are set up only when a window exists and an
        // intensity is present; otherwise the bare dialog with its three buttons is shown.
        if(dialogWindow!=null && intensity != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(dialogWindow);

            IntensityImportView importView = adapter.outerView();

            View dialogView = LayoutInflater.from(importView.context).inflate(R.layout.apply_intensity_ratio, null);

            // Totals shown in brackets on the three checkbox labels.
            int intensityCount = 0, adjustmentCount = 0, figureCount = 0;
            dialog.setView(dialogView, 0, 0, 0, 0);

            WeaponDetectorClient client = WeaponDetectorClient.getInstance();

            List<WeaponConfig.WeaponInfo> weapons = new ArrayList<>();
            // Entries with a negative id are skipped entirely: they add no weapon and no counts.
            for (int i = 0, size = intensity.data.length; i < size; i++) {
                if (intensity.data[i].id >= 0) {
                    // Ids from 1000 upwards are custom weapons that are not in the client's weapon list
                    WeaponConfig.WeaponInfo weaponInfo = intensity.data[i].id >= 1000 ? new WeaponConfig.WeaponInfo() : client.findWeaponInfo(intensity.data[i].id);
                    // A custom weapon gets a fresh WeaponInfo filled from the entry's id and name,
                    // plus fixed defaults such as continuous and removable.
                    if (intensity.data[i].id >= 1000) {
                        weaponInfo.id = intensity.data[i].id;
                        weaponInfo.name = intensity.data[i].name;
                        weaponInfo.shot = 0;
                        weaponInfo.switchable = false;
                        weaponInfo.continuous = true;
                        weaponInfo.editable = true;
                        weaponInfo.removable = true;
                    }
                    // findWeaponInfo may return null for an unknown id. The weapon is then left
                    // out of the list, but its values below are still counted.
                    if (weaponInfo != null) {
                        weapons.add(weaponInfo);
                    }

                    if (!intensity.data[i].ignoreIntensity) {
                        int[][][][][] settings = null;
                        float[][][][] adjustments2 = null;
                        try {
                            com.google.gson.Gson codec = new com.google.gson.Gson();
                            // The five-level integer table is tried first. A parse failure leaves
                            // settings null and falls through to the float forms.
                            settings = (int[][][][][]) codec.fromJson(intensity.data[i].intensity, int[][][][][].class);
                        } catch (Exception e) {
                        }
                        if (settings == null) {
                            // Older data stores the intensity as floats; a failure just stops the count
                            try {
                                adjustments2 = (float[][][][]) new com.google.gson.Gson().fromJson(intensity.data[i].intensity, float[][][][].class);
                                if (adjustments2 != null) {
                                    for (float[][][] g : adjustments2) {
                                        for (float[][] h : g) {
                                            for (float[] f : h) {
                                                for (float t : f) {
                                                    // Only non-negative cells count: a table holding -1,
                                                    // 0 and 3 adds 2.
                                                    if (t >= 0) {
                                                        intensityCount++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A weapon without an accessory table is exported as a plain number,
                                // which the apply takes as its one intensity
                                try {
                                    // For example, the text " 1.5 " trims and parses to 1.5 and
                                    // adds 1, while a negative value or a non-number adds nothing.
                                    if (Float.parseFloat(intensity.data[i].intensity.trim()) >= 0) {
                                        intensityCount++;
                                    }
                                } catch (Exception notNumber) {
                                }
                            }
                        } else {
                            for (int[][][][] f : settings) {
                                for (int[][][] g : f) {
                                    for (int[][] h : g) {
                                        for (int[] t : h) {
                                            for (int a : t) {
                                                // The same rule as the float table applies: each
                                                // non-negative integer cell adds one.
                                                if (a >= 0) {
                                                    intensityCount++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each of the two adjustment tables adds one when it parses to a non-empty
                    // array, so one weapon contributes at most 2 here.
                    if (!intensity.data[i].ignoreAdjustment) {
                        com.google.gson.Gson codec = new com.google.gson.Gson();
                        int[][] va = (int[][]) codec.fromJson(intensity.data[i].adjustment, int[][].class);
                        if (va != null && va.length > 0)
                            adjustmentCount++;
                        va = (int[][]) new com.google.gson.Gson().fromJson(intensity.data[i].horizontalAdjustment, int[][].class);
                        if (va != null && va.length > 0)
                            adjustmentCount++;
                    }

                    if (!intensity.data[i].ignoreFigure) {
                        float[][][][] figureFactors;
                        // A parsed factor table counts its non-negative cells. When the table
                        // string is null or parses to null, a single positive squatFactor counts
                        // as one instead.
                        if (intensity.data[i].squatFactors != null
                                && (figureFactors = (float[][][][]) new com.google.gson.Gson().fromJson(intensity.data[i].squatFactors, float[][][][].class)) != null) {
                            for (float[][][] g : figureFactors) {
                                for (float[][] h : g) {
                                    for (float[] f : h) {
                                        for (float t : f) {
                                            if (t >= 0) {
                                                figureCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (intensity.data[i].squatFactor > 0) {
                            figureCount++;
                        }
                        // The second factor pair follows the same rule: the table is used first,
                        // then the single value.
                        if (intensity.data[i].voldemortFactors != null
                                && (figureFactors = (float[][][][]) new com.google.gson.Gson().fromJson(intensity.data[i].voldemortFactors, float[][][][].class)) != null) {
                            for (float[][][] g : figureFactors) {
                                for (float[][] h : g) {
                                    for (float[] f : h) {
                                        for (float t : f) {
                                            if (t >= 0) {
                                                figureCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (intensity.data[i].voldemortFactor > 0) {
                            figureCount++;
                        }
                    }
                }
            }
            // The collected weapons are copied into the array that SelectWeaponListener hands to
            // the picker.
            weaponInfos = new WeaponConfig.WeaponInfo[weapons.size()];
            weapons.toArray(weaponInfos);

            // Every collected weapon starts out selected, so the label below first shows the "all"
            // text with the full count.
            selectedWeaponIds.clear();
            for (WeaponConfig.WeaponInfo weaponInfo : weaponInfos) {
                selectedWeaponIds.add(weaponInfo.id);
            }

            TextView selectWeaponView = dialogView.findViewById(R.id.select_weapon);
            selectWeaponView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            selectWeaponView.getPaint().setAntiAlias(true);
            // The picker is given the dialog view so its handler can update the weapon label
            // inside it.
            selectWeaponView.setOnClickListener(new SelectWeaponListener(this, dialogView));

            TextView nameView = dialogView.findViewById(R.id.import_weapon_name);
            nameView.setText(weaponInfos.length == selectedWeaponIds.size() ? importView.context.getString(R.string.export_weapon_all, selectedWeaponIds.size()) : importView.context.getString(R.string.export_weapon_selected, selectedWeaponIds.size()));

            final TextView interactiveModeView = dialogView.findViewById(R.id.interactive_mode);
            interactiveModeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            interactiveModeView.getPaint().setAntiAlias(true);
            // Interactive mode receives the dialog so it can dismiss it before opening the
            // interactive overlay.
            interactiveModeView.setOnClickListener(new InteractiveModeListener(this, dialog));

            // Flags are reset here on every open, so choices from a previous dialog do not carry
            // over.
            intensityChecked = true;
            Button intensityCheckButton = dialogView.findViewById(R.id.checkbox_import_intensity);
            View intensityOptionView = dialogView.findViewById(R.id.ll_checkbox_import_intensity);
            // The whole option row takes the tap that toggles the flag, not just the checkbox.
            intensityOptionView.setOnClickListener(new IntensityToggleListener(this, intensityCheckButton));

            intensityCheckButton.setBackground(intensityChecked ? importView.context.getDrawable(R.drawable.float_setting_checkbox_yes) : importView.context.getDrawable(R.drawable.float_setting_checkbox_no));

            TextView intensityLabel = dialogView.findViewById(R.id.label_import_intensity);
            // The label shows its count in brackets; a total of 12 becomes the import_intensity
            // text followed by (12).
            intensityLabel.setText(importView.context.getString(R.string.import_intensity) + "(" + intensityCount + ")");

            adjustmentChecked = true;

            Button adjustmentCheckButton = dialogView.findViewById(R.id.checkbox_import_adjustment);
            View adjustmentOptionView = dialogView.findViewById(R.id.ll_checkbox_import_adjustment);
            adjustmentOptionView.setOnClickListener(new AdjustmentToggleListener(this, adjustmentCheckButton));

            adjustmentCheckButton.setBackground(adjustmentChecked ? importView.context.getDrawable(R.drawable.float_setting_checkbox_yes) : importView.context.getDrawable(R.drawable.float_setting_checkbox_no));

            TextView adjustmentLabel = dialogView.findViewById(R.id.label_import_adjustment);
            adjustmentLabel.setText(importView.context.getString(R.string.import_adjustment) + "(" + adjustmentCount + ")");

            figureChecked = true;

            Button figureCheckButton = dialogView.findViewById(R.id.checkbox_import_figure);
            View figureOptionView = dialogView.findViewById(R.id.ll_checkbox_import_figure);
            figureOptionView.setOnClickListener(new FigureToggleListener(this, figureCheckButton));
            figureCheckButton.setBackground(figureChecked ? importView.context.getDrawable(R.drawable.float_setting_checkbox_yes) : importView.context.getDrawable(R.drawable.float_setting_checkbox_no));

            TextView figureLabel = dialogView.findViewById(R.id.label_import_figure);
            figureLabel.setText(importView.context.getString(R.string.import_figure) + "(" + figureCount + ")");

            final TextView ratioView = dialogView.findViewById(R.id.ratio);

            // The seek bar is kept on the adapter, where ApplyImportListener and
            // ExportThenApplyListener read it for the ratio.
            adapter.seekBar = dialogView.findViewById(R.id.seekbar);

            // The range is 0 to 300 with 100 as the start, so after dividing by 100 the ratio runs
            // from 0.0 to 3.0 with 1.0 as the default.
            adapter.seekBar.setMax(300);
            adapter.seekBar.setProgress(100);
            ratioView.setText(adapter.seekBar.getProgress() + "%");
            adapter.seekBar.setOnSeekBarChangeListener(new RatioSeekListener(ratioView));

            Button minusButton = dialogView.findViewById(R.id.btn_minus);
            minusButton.setOnClickListener(new RatioMinusListener(this, ratioView));

            Button plusButton = dialogView.findViewById(R.id.btn_plus);
            plusButton.setOnClickListener(new RatioPlusListener(this, ratioView));

            // This is registered before showDialog so the button colouring runs on the first show.
            dialog.setOnShowListener(new DialogShowListener(this, dialog));
        }
        app.ui.ViewUtils.showDialog(dialog);
    }

    /**
     * The handler is bound to the looper of the thread that creates it, which then delivers the
     * picker's result. A message with what 0 carries the new id list in obj.
     */
    public final class WeaponListHandler extends Handler {
        public final View view;

        public WeaponListHandler(View view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                @SuppressWarnings("unchecked")
                List<Integer> ids = (List<Integer>)msg.obj;
                // The list from the message replaces the selection outright and the label is
                // rewritten. Equal sizes, such as 3 of 3, show the "all" text, while 2 of 3 shows
                // the "selected" text.
                selectedWeaponIds = ids;

                TextView nameView = view.findViewById(R.id.import_weapon_name);
                nameView.setText(weaponInfos.length == selectedWeaponIds.size() ? adapter.outerView().context.getString(R.string.export_weapon_all, selectedWeaponIds.size()) : adapter.outerView().context.getString(R.string.export_weapon_selected, selectedWeaponIds.size()));
            }
        }
    }
}
