/*
 * Builds the floating form that exports or uploads a weapon config through WeaponDetectorClient.
 * The constructor inflates the layout and wires the clear buttons, checkbox rows and weapon
 * picker, which fill the boolean fields and selectedWeaponIds that the OK handler later passes to
 * exportConfig. The back key, Cancel and OK each close the form the same way: they remove the view
 * held in OverlayManager.miniInfoView().intensityExportView and set that field to null. Weapon
 * choices come back later through WeaponSelectHandler, which replaces the id list and refreshes
 * the count label. Only with exportMode set are the extra options shown and a progress dialog
 * opened after a successful start.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.DebugUtils;


import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;
import java.util.List;

public final class IntensityExportView extends RelativeLayout {
    public final EditText authorEdit;
    public final EditText nameEdit;
    public final EditText descEdit;
    public final EditText addressEdit;
    public final EditText expiryEdit;
    public final TextView noticeView;

    /**
     * Created on the first successful export in exportMode, then reused by later exports from this
     * same view.
     */
    public AlertDialog progressDialog = null;

    public final WeaponConfig.WeaponInfo[] weapons;
    /**
     * Starts as every weapon id below 1000. WeaponSelectHandler replaces the whole list object, so
     * other code must not hold on to the old list.
     */
    public List<Integer> selectedWeaponIds = new ArrayList<>();
    public boolean exportIntensity;
    public boolean exportAdjustment;
    public boolean exportFigure;
    public boolean exportOnetime;
    /**
     * When locked is set, the address and expiry rows are shown. Only then does OK read them.
     */
    public boolean locked;

    public final Context context;
    public final boolean exportMode;
    public final boolean shareMode;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, so it never reaches super. Only the up event
        // closes the form, so one press closes it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                OverlayManager session = OverlayManager.miniInfoView();
                IntensityExportView current = session.intensityExportView;
                // If the session no longer holds a form, closing does nothing, so a repeated close
                // is harmless.
                if (current != null) {
                    session.removeView(current);
                    session.intensityExportView = null;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public IntensityExportView(Context context, boolean exportMode, boolean shareMode) {
        super(context);
        this.context = context;
        this.exportMode = exportMode;
        this.shareMode = shareMode;

        // Inflating with this view as root attaches the layout's children here, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.floatview_property_intensity_export, this);

        nameEdit = findViewById(R.id.edit_name);
        nameEdit.addTextChangedListener(new NameWatcher());
        Button clearName = findViewById(R.id.btn_name_clear);
        clearName.setOnClickListener(v -> nameEdit.setText(""));

        authorEdit = findViewById(R.id.edit_author);
        Button clearAuthor = findViewById(R.id.btn_author_clear);
        clearAuthor.setOnClickListener(v -> authorEdit.setText(""));

        descEdit = findViewById(R.id.edit_desc);
        Button clearDesc = findViewById(R.id.btn_desc_clear);
        clearDesc.setOnClickListener(v -> descEdit.setText(""));

        addressEdit = findViewById(R.id.edit_address);
        Button clearAddress = findViewById(R.id.btn_address_clear);
        clearAddress.setOnClickListener(v -> addressEdit.setText(""));
        View addressLayout = findViewById(R.id.ll_address);
        // Address and expiry stay hidden until the locked row is toggled on.
        addressLayout.setVisibility(View.GONE);

        expiryEdit = findViewById(R.id.edit_expiry);
        Button clearExpiry = findViewById(R.id.btn_expiry_clear);
        clearExpiry.setOnClickListener(v -> expiryEdit.setText(""));
        View expiryLayout = findViewById(R.id.ll_expiry);
        expiryLayout.setVisibility(View.GONE);

        noticeView = findViewById(R.id.tv_notice);

        TextView btnCancel = findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(v -> {
            OverlayManager session = OverlayManager.miniInfoView();
            IntensityExportView current = session.intensityExportView;
            if (current != null) {
                session.removeView(current);
                session.intensityExportView = null;
            }
        });

        TextView btnOk = findViewById(R.id.tv_ok);
        btnOk.setOnClickListener(v -> {
            // The name is the only required field. If it is empty, the form stays open and the
            // notice asks for a name.
            if (TextUtils.isEmpty(nameEdit.getText())) {
                noticeView.setText(R.string.intensity_export_please_input_name);
                return;
            }
            WeaponDetectorClient client = WeaponDetectorClient.getInstance();
            // The current game's package (GameConfig.currentName) names the intensity's game.
            String deviceName = GameConfig.getInstance().currentName;
            // expire stays 0, meaning no expiry, when the form is not locked or the field is not a
            // number.
            long expire = 0L;
            try {
                if (locked) {
                    String num = expiryEdit.getText().toString();
                    // parseInt throws on empty or non-digit text. The catch below then leaves
                    // expire at 0.
                    int day = Integer.parseInt(num);
                    expire = day;
                }
            } catch (Exception e) {
                // not a number: no expiry
            }
            // Negative days are clamped to 0. Example: 3 days becomes 3 × 86400 = 259200 seconds,
            // plus the server time. The multiply is on a long, so even the largest int day count
            // does not overflow.
            if (expire < 0) {
                expire = 0;
            } else if (expire > 0) {
                // days to seconds, counted from the server time
                expire *= 24 * 60 * 60;
                expire += AccountManager.getInstance().getServerTime();
            }
            // The address is sent only when locked, otherwise an empty string. The callback gets
            // the same deviceName and client.
            boolean r = client.exportConfig(context, deviceName, nameEdit.getText().toString(), authorEdit.getText().toString(), descEdit.getText().toString(), locked ? addressEdit.getText().toString() : "", expire, exportMode, shareMode, exportOnetime, locked, exportIntensity, exportAdjustment, exportFigure, selectedWeaponIds, new ExportResultCallback(this, deviceName, client));
            // The dialog is closed whether or not exportConfig returned true. The result is then
            // shown through the session message or the progress dialog instead of this view.
            OverlayManager session = OverlayManager.miniInfoView();
            IntensityExportView current = session.intensityExportView;
            if (current != null) {
                session.removeView(current);
                session.intensityExportView = null;
            }
            // A false return means the export did not start. The toast picks the upload or export
            // failure text and fills in the entered name.
            if (!r) {
                OverlayManager.miniInfoView().showToast(context, exportMode ? context.getString(R.string.intensity_upload_failed, nameEdit.getText().toString()) : context.getString(R.string.intensity_export_failed, nameEdit.getText().toString()), true);
            } else {
                // A progress dialog is shown only for uploads. A local export shows nothing more
                // from this view.
                if (exportMode) {
                    if (progressDialog == null) {
                        progressDialog = (new AlertDialog.Builder(context, R.style.CustomProgressDialog)).create();
                    }
                    View loadingView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
                    // Zero spacing lets the loading layout fill the dialog's content area.
                    progressDialog.setView(loadingView, 0, 0, 0, 0);
                    progressDialog.setCanceledOnTouchOutside(false);
                    Window window = progressDialog.getWindow();
                    // getWindow can return null, so the window type is set only when a window
                    // exists.
                    if (window != null) {
                        DebugUtils.setOverlayWindowType(window);
                    }
                    app.ui.ViewUtils.showDialog(progressDialog);
                }
            }
        });

        // Ids below 1000 are preselected and all others start unselected. Example: with 5 weapons
        // and 4 ids below 1000, the label reads as 4 selected rather than all.
        weapons = WeaponDetectorClient.getInstance().getWeapons();
        for (WeaponConfig.WeaponInfo weapon : weapons) {
            if (weapon.id < 1000) {
                selectedWeaponIds.add(weapon.id);
            }
        }

        TextView selectWeapon = findViewById(R.id.select_weapon);
        // Flag value 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces every paint flag, so
        // anti-aliasing is turned back on on the next line.
        selectWeapon.getPaint().setFlags(8);
        selectWeapon.getPaint().setAntiAlias(true);
        selectWeapon.setOnClickListener(v -> {
            // The picker gets the current ids and a handler. The new selection returns to it as a
            // message with what 0.
            OverlayManager.miniInfoView().bindWeapons(weapons, selectedWeaponIds, new IntensityExportView.WeaponSelectHandler(this));
        });

        TextView exportWeaponName = findViewById(R.id.export_weapon_name);
        // "All" is chosen by comparing counts only, not ids, so the label assumes the list holds
        // no duplicates.
        exportWeaponName.setText(weapons.length == selectedWeaponIds.size() ? context.getString(R.string.export_weapon_all, selectedWeaponIds.size()) : context.getString(R.string.export_weapon_selected, selectedWeaponIds.size()));

        // Intensity, adjustment and figure start on. Each row click flips its field and swaps the
        // checkbox drawable to match.
        exportIntensity = true;
        Button exportIntensityButton = findViewById(R.id.checkbox_export_intensity);
        View layoutExportIntensity = findViewById(R.id.ll_checkbox_export_intensity);
        layoutExportIntensity.setOnClickListener(v -> {
            exportIntensity = !exportIntensity;
            exportIntensityButton.setBackground(exportIntensity ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));
        });
        exportIntensityButton.setBackground(exportIntensity ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));

        exportAdjustment = true;
        Button exportAdjustmentButton = findViewById(R.id.checkbox_export_adjustment);
        View layoutExportAdjustment = findViewById(R.id.ll_checkbox_export_adjustment);
        layoutExportAdjustment.setOnClickListener(v -> {
            exportAdjustment = !exportAdjustment;
            exportAdjustmentButton.setBackground(exportAdjustment ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));
        });
        exportAdjustmentButton.setBackground(exportAdjustment ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                : context.getDrawable(R.drawable.float_setting_checkbox_no));
        exportFigure = true;

        Button exportFigureButton = findViewById(R.id.checkbox_export_figure);
        View layoutExportFigure = findViewById(R.id.ll_checkbox_export_figure);
        layoutExportFigure.setOnClickListener(v -> {
            exportFigure = !exportFigure;
            exportFigureButton.setBackground(exportFigure ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                    : context.getDrawable(R.drawable.float_setting_checkbox_no));
        });
        exportFigureButton.setBackground(exportFigure ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                : context.getDrawable(R.drawable.float_setting_checkbox_no));

        // One-time starts off. Its drawable is not set here, so the layout's own default image
        // shows until the first click.
        exportOnetime = false;
        Button onetimeButton = findViewById(R.id.checkbox_onetime);
        View layoutOnetime = findViewById(R.id.ll_checkbox_onetime);
        layoutOnetime.setOnClickListener(v -> {
            exportOnetime = !exportOnetime;
            onetimeButton.setBackground(exportOnetime ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                    : context.getDrawable(R.drawable.float_setting_checkbox_no));
        });

        locked = false;
        Button lockedButton = findViewById(R.id.checkbox_locked);
        View layoutLocked = findViewById(R.id.ll_checkbox_locked);
        layoutLocked.setOnClickListener(v -> {
            // Toggling locked also shows or hides the address and expiry rows. Text left in them
            // while hidden is kept but ignored by OK.
            locked = !locked;
            lockedButton.setBackground(locked ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                    : context.getDrawable(R.drawable.float_setting_checkbox_no));
            addressLayout.setVisibility(locked ? View.VISIBLE : View.GONE);
            expiryLayout.setVisibility(locked ? View.VISIBLE : View.GONE);
        });

        // The options block and the share/upload title appear only in exportMode. Otherwise the
        // flags keep their defaults and are still passed to exportConfig.
        if (exportMode) {
            TextView title = findViewById(R.id.tv_title);
            title.setText(shareMode ? R.string.intensity_share : R.string.intensity_upload);
            View options = findViewById(R.id.options);
            options.setVisibility(View.VISIBLE);
        } else {
            View options = findViewById(R.id.options);
            options.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the notice once the name becomes non-empty. Setting the notice is left to the OK
     * handler.
     */
    public final class NameWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                noticeView.setText("");
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Static, so it holds its form only through owner. It is built inside a click listener, so it
     * uses that thread's looper.
     */
    public static final class WeaponSelectHandler extends Handler {
        public final IntensityExportView owner;

        public WeaponSelectHandler(IntensityExportView owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 0) {
                // msg.obj is cast without a check and stored as is, so the picker's list becomes
                // this form's list.
                List<Integer> selected = (List) msg.obj;
                owner.selectedWeaponIds = selected;
                TextView exportWeaponName = owner.findViewById(R.id.export_weapon_name);
                exportWeaponName.setText(owner.weapons.length == owner.selectedWeaponIds.size() ? owner.context.getString(R.string.export_weapon_all, owner.selectedWeaponIds.size()) : owner.context.getString(R.string.export_weapon_selected, owner.selectedWeaponIds.size()));
            }
        }
    }
}
