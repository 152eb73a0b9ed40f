/*
 * Builds an overlay form that collects a name, author, description and, when locked, an address,
 * then passes them with the key infos stored for configType to GameConfig.addConfig for export or
 * upload. The OK handler checks the name, reads key infos from DbManager, and calls addConfig with
 * an ExportUploadCallback. It then closes the form by removing OverlayManager's exportView and
 * nulling that field, and cancel and the back key close it the same way. In upload mode a true
 * result opens a progress dialog, while a false result shows a failure toast. Two toggle rows keep
 * their state in oneTimeChecked and lockedChecked, which OK reads.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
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

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

import app.floatview.DbManager;
import app.floatview.OverlayManager;

public final class ConfigExportView extends RelativeLayout {
    public final EditText nameEdit, authorEdit, descEdit, addressEdit;
    public final Context context;
    /**
     * Category of key infos requested from DbManager.getKeyInfos.
     */
    public final int configType;
    /**
     * Chooses upload or export wording for toasts, shows the option rows and sets the title; share
     * only changes the title and is passed on to addConfig.
     */
    public final boolean uploadMode;
    public final boolean share;

    public final TextView noticeText;
    /**
     * Created on the first upload whose addConfig returns true, and reused after that.
     */
    public AlertDialog progressDialog = null;
    /**
     * Toggle states; both start false and are passed to addConfig.
     */
    public boolean oneTimeChecked, lockedChecked;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both key down and key up are consumed so back goes no further, and the form closes
            // only on release, once per press.
            if (event.getAction() != KeyEvent.ACTION_UP) return true;
            OverlayManager overlayManager = OverlayManager.getInstance();
            ConfigExportView exportView = overlayManager.exportView;
            // Removes whatever view OverlayManager holds as exportView and clears the field, so a
            // second close finds null and does nothing.
            if (exportView != null) {
                overlayManager.removeView(exportView);
                overlayManager.exportView = null;
            }
            return true;
        } else return super.dispatchKeyEvent(event);
    }

    public ConfigExportView(Context context, int configType, boolean uploadMode, boolean share) {
        super(context);
        this.context = context;
        this.configType = configType;
        this.uploadMode = uploadMode;
        this.share = share;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates into this layout so the findViewById calls below find the form's children.
        layoutInflater.inflate(R.layout.floatview_property_config_export, this);

        final EditText nameEdit = findViewById(R.id.edit_name);
        this.nameEdit = nameEdit;
        nameEdit.addTextChangedListener(new NameTextWatcher());
        findViewById(R.id.btn_name_clear).setOnClickListener(view -> nameEdit.setText(""));

        final EditText authorEdit = findViewById(R.id.edit_author);
        this.authorEdit = authorEdit;
        findViewById(R.id.btn_author_clear).setOnClickListener(view -> authorEdit.setText(""));

        final EditText descEdit = findViewById(R.id.edit_desc);
        this.descEdit = descEdit;
        findViewById(R.id.btn_desc_clear).setOnClickListener(view -> descEdit.setText(""));

        final EditText addressEdit = findViewById(R.id.edit_address);
        this.addressEdit = addressEdit;
        findViewById(R.id.btn_address_clear).setOnClickListener(view -> addressEdit.setText(""));

        View addressLayout = findViewById(R.id.ll_address);
        // The address row starts hidden and is shown only while the locked toggle is on.
        addressLayout.setVisibility(View.GONE);

        noticeText = (TextView) findViewById(R.id.tv_notice);

        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(view -> {
            OverlayManager overlayManager = OverlayManager.getInstance();
            ConfigExportView exportView = overlayManager.exportView;
            if (exportView != null) {
                overlayManager.removeView(exportView);
                overlayManager.exportView = null;
            }
        });

        TextView okView = (TextView) findViewById(R.id.tv_ok);
        okView.setOnClickListener(view -> {

            // An empty name shows a notice and leaves the form open.
            if (TextUtils.isEmpty(nameEdit.getText())) {
                noticeText.setText(R.string.intensity_export_please_input_name);
                return;
            }

            // The current name is read before addConfig and is also given to the callback.
            String currentName = GameConfig.getInstance().currentName;
            ArrayList intensities = DbManager.getInstance().getKeyInfos(configType);
            // With no key infos for configType nothing is saved: a failure toast in export or
            // upload wording appears and the form stays open.
            if (intensities.isEmpty()) {
                OverlayManager.getInstance().showToast(
                        context, uploadMode
                                ? context.getString(R.string.config_upload_failed, nameEdit.getText().toString())
                                : context.getString(R.string.config_export_failed, nameEdit.getText().toString()),
                        true);
                return;
            }

            GameConfig gameConfig = GameConfig.getInstance();
            boolean result = gameConfig.addConfig(context, currentName, intensities, nameEdit.getText().toString(),
                    authorEdit.getText().toString(), descEdit.getText().toString(),
                    lockedChecked ? addressEdit.getText().toString() : "",
                    DeviceState.getInstance().getConfigId(), uploadMode, share,
                    oneTimeChecked, lockedChecked, false, false,
                    new ExportUploadCallback(this, currentName, gameConfig));
            // The form closes whatever addConfig returns, before any toast or dialog appears.
            OverlayManager overlayManager = OverlayManager.getInstance();
            ConfigExportView exportView = overlayManager.exportView;
            if (exportView != null) {
                overlayManager.removeView(exportView);
                overlayManager.exportView = null;
            }
            if (!result) {
                OverlayManager.getInstance().showToast(
                        context, uploadMode
                                ? context.getString(R.string.config_upload_failed, nameEdit.getText().toString())
                                : context.getString(R.string.config_export_failed, nameEdit.getText().toString()),
                        true);
            } else {
                // Export mode needs nothing further on success.
                if (uploadMode) {
                    // 开启进度条，等待回调
                    if (progressDialog == null) {
                        progressDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
                    }
                    // A fresh content view is inflated and set on each upload. It has no padding,
                    // and a touch outside does not dismiss it.
                    final View progressView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);

                    progressDialog.setView(progressView, 0, 0, 0, 0);
                    progressDialog.setCanceledOnTouchOutside(false);

                    Window dialogWindow = progressDialog.getWindow();
                    if (null != dialogWindow) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(dialogWindow);
                    }

                    app.ui.ViewUtils.showDialog(progressDialog);
                }
            }
        });

        oneTimeChecked = false;
        Button oneTimeCheckBox = findViewById(R.id.checkbox_onetime);
        View ll_onetime = findViewById(R.id.ll_checkbox_onetime);
        // Each tap flips the flag and swaps the checkbox drawable to match.
        ll_onetime.setOnClickListener(view -> {
            oneTimeChecked = !oneTimeChecked;
            oneTimeCheckBox.setBackground(oneTimeChecked ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                    : context.getDrawable(R.drawable.float_setting_checkbox_no));
        });

        lockedChecked = false;
        Button lockedCheckBox = findViewById(R.id.checkbox_locked);
        View checkbox_locked = findViewById(R.id.ll_checkbox_locked);
        checkbox_locked.setOnClickListener(view -> {
            lockedChecked = !lockedChecked;
            lockedCheckBox.setBackground(lockedChecked ? context.getDrawable(R.drawable.float_setting_checkbox_yes)
                    : context.getDrawable(R.drawable.float_setting_checkbox_no));
            addressLayout.setVisibility(lockedChecked ? View.VISIBLE : View.GONE);
        });

        // Export mode hides the option rows and keeps the layout's title, so both toggles stay
        // false there.
        if (uploadMode) {
            ((TextView) findViewById(R.id.tv_title)).setText(share ? R.string.config_share : R.string.config_upload);
            findViewById(R.id.options).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.options).setVisibility(View.GONE);
        }
    }

    /**
     * Only afterTextChanged acts: once the name field holds text, the notice is blanked.
     */
    public final class NameTextWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(nameEdit.getText()))
                noticeText.setText("");
        }
    }
}
