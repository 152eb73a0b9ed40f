/*
 * Builds the floating form for saving a macro, used for export or, with the options row shown, for
 * upload or share. The constructor inflates the layout and wires the clear buttons and checkboxes.
 * For packages MacroBuilder supports, it also scans the current device state's shapes once to
 * build anchoredText, a string of per-key segments shown to the user. Tapping OK needs a name and
 * passes the fields, checkbox flags and anchoredText to GameConfig.addMacro. It then removes this
 * view from OverlayManager and reports failure by toast or, on upload, shows a progress dialog.
 * Cancel and the Back key also remove the view.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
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

import app.floatview.DbManager;
import app.floatview.MacroBuilder;
import app.floatview.OverlayManager;
import app.floatview.ShapeItem;
import app.ui.ViewUtils;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

public final class MacroExportView extends RelativeLayout {

    public final Context context;
    /**
     * True for upload or share. It shows the options row and picks the upload text in the failure
     * toast and the progress dialog after saving; shareMode only changes the title when this is
     * true.
     */
    public final boolean uploadMode;
    public final boolean shareMode;
    public final EditText nameEdit;
    public final EditText authorEdit;
    public final EditText descEdit;
    public final TextView noticeView;
    /**
     * Fixed at construction: the joined key segments when every shape matched a key, otherwise
     * empty. Later shape edits are not reflected here.
     */
    public final String anchoredText;

    /**
     * Toggled by the option rows at the end of the constructor and passed to addMacro on OK; both
     * start false.
     */
    public boolean oneTimeChecked;
    public boolean lockedChecked;
    /**
     * Created on the first successful upload and reused afterwards.
     */
    public AlertDialog progressDialog;

    public MacroExportView(Context context, boolean isUpload, boolean isShare) {
        super(context);
        this.progressDialog = null;
        this.oneTimeChecked = false;
        this.context = context;
        this.uploadMode = isUpload;
        this.shareMode = isShare;

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_export, this);

        TextView titleView = findViewById(R.id.tv_title);
        if (uploadMode) {
            titleView.setText(shareMode
                    ? R.string.property_setting_macro_share
                    : R.string.property_setting_macro_upload);
            findViewById(R.id.options).setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.property_setting_macro_export);
            findViewById(R.id.options).setVisibility(View.GONE);
        }

        nameEdit = findViewById(R.id.edit_name);
        // Only the name field clears the notice, since an empty name is the one error OK reports
        // there.
        nameEdit.addTextChangedListener(new ClearHintWatcher());
        ((android.widget.Button) findViewById(R.id.btn_name_clear)).setOnClickListener(v -> nameEdit.setText(""));

        authorEdit = findViewById(R.id.edit_author);
        ((android.widget.Button) findViewById(R.id.btn_author_clear)).setOnClickListener(v -> authorEdit.setText(""));

        descEdit = findViewById(R.id.edit_desc);
        ((android.widget.Button) findViewById(R.id.btn_desc_clear)).setOnClickListener(v -> descEdit.setText(""));

        TextView anchoredView = findViewById(R.id.anchored);
        String packageName = GameConfig.getInstance().currentName;

        if (MacroBuilder.isSupportedPackage(packageName)) {
            findViewById(R.id.ll_anchored).setVisibility(View.VISIBLE);

            ArrayList<ShapeItem> shapes = DeviceState.getInstance().deviceState.items;
            Device.DeviceEntry matchedEntry =
                    Device.getInstance().getEntryById(DeviceState.getInstance().deviceIndex);
            DbManager dbManager = DbManager.getInstance();
            int configId = dbManager.resolveConfigId(
                    matchedEntry.name, matchedEntry.address, packageName);
            // A negative config id means no stored config, so macroConfigs stays null and every
            // key's anchorRect gets a null position.
            List<MouseConfig> macroConfigs = configId >= 0
                    ? dbManager.getKeyInfos(configId) : null;

            String segments = "";
            boolean allAnchored = true;

            // Every shape must sit inside one of the game's key areas; each one adds a
            // "<key>{...}" segment describing its size and type.
            for (ShapeItem shape : shapes) {
                Point center = shape.origin;
                int matchIndex = -1;

                // For each key, a stored config whose title equals the key's title supplies the
                // origin handed to anchorRect. The first key whose rectangle contains the shape
                // origin wins, so lower key indexes take priority where areas overlap.
                for (int key = 0; key < MacroBuilder.keyCount(packageName); key++) {
                    Point overridePos = null;
                    if (macroConfigs != null) {
                        String mapped = MacroBuilder.keyTitle(key);
                        for (MouseConfig cfg : macroConfigs) {
                            if (cfg.title.equals(mapped)) {
                                overridePos = cfg.origin;
                                break;
                            }
                        }
                    }
                    if (MacroBuilder.anchorRect(packageName, key, overridePos)
                            .contains(center.x, center.y)) {
                        matchIndex = key;
                        break;
                    }
                }

                // One shape outside all key areas stops the scan, and the built segments are
                // discarded.
                if (matchIndex < 0) {
                    allAnchored = false;
                    break;
                }

                String keyLabel = MacroBuilder.keyName(matchIndex, packageName);

                if (shape.flags == 0) {
                    if (shape.group == 0) {
                        // A 150 by 75 shape takes the default branch, which writes no explicit
                        // size. Any other size is written as {width,height}: a 200 by 100 shape on
                        // key K gives K{200,100}.
                        boolean useDefault = (shape.height == 75 && shape.width == 150);
                        segments = (useDefault)
                                ? androidx.activity.result.DebugUtils.newBuilder(segments).append(keyLabel).toString()
                                : segments + keyLabel + "{" + shape.width + "," + shape.height + "}";
                        continue;
                    } else if (shape.group == 1) {
                        boolean useDefault = (shape.height == 75 && shape.width == 150);
                        // Group 1 adds a 0 marker, then radius and color. A default-size shape
                        // writes -1,-1 in place of its size, so radius 5 and color 7 give
                        // K{-1,-1,0,5,7}.
                        segments = (useDefault)
                                ? ViewUtils.startBuilder(segments, keyLabel).append("{-1,-1,0,")
                                        .append(shape.radius).append(",").append(shape.color).append("}").toString()
                                : segments + keyLabel + "{" + shape.width + "," + shape.height + ",0,"
                                        + shape.radius + "," + shape.color + "}";
                        continue;
                    }
                } else if (shape.flags == 1) {
                    boolean useDefault = (shape.height == 75 && shape.width == 150);
                    // Flag 1 uses the 1 marker with sortOrder and size. A 200 by 100 shape with
                    // sortOrder 2 and size 3 gives K{200,100,1,2,3}.
                    segments = (useDefault)
                            ? ViewUtils.startBuilder(segments, keyLabel).append("{-1,-1,1,")
                                    .append(shape.sortOrder).append(",").append(shape.size).append("}").toString()
                            : segments + keyLabel + "{" + shape.width + "," + shape.height + ",1,"
                                    + shape.sortOrder + "," + shape.size + "}";
                    continue;
                }

                // Unknown shape type: the anchored text is dropped, but the scan goes on.
                allAnchored = false;
            }

            // Segments are joined with no separator, one after another in shape order.
            String result = allAnchored ? segments : "";
            this.anchoredText = result;

            if (result.isEmpty()) {
                // An empty result shows [ ]. This covers both an unanchored shape and an empty
                // shape list.
                anchoredView.setText("[ ]");
            } else {
                anchoredView.setText(result);
            }
        } else {
            findViewById(R.id.ll_anchored).setVisibility(View.GONE);
            this.anchoredText = "";
        }

        noticeView = findViewById(R.id.tv_notice);

        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(v -> {
            // Clearing the manager's reference after removal makes later checks see no open export
            // view, and a second tap does nothing.
            OverlayManager mgr = OverlayManager.getInstance();
            if (mgr.macroExportView != null) {
                mgr.removeView(mgr.macroExportView);
                mgr.macroExportView = null;
            }
        });

        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(v -> {
            // Author and description may be empty; only the name is required, and the form stays
            // open while it is missing.
            if (TextUtils.isEmpty(nameEdit.getText())) {
                noticeView.setText(R.string.property_setting_macro_please_input_name);
                return;
            }

            String pkgName = GameConfig.getInstance().currentName;
            // The empty string and the last false are fixed arguments. The listener receives this
            // view and the package name for the share result.
            boolean savedOk = GameConfig.getInstance().addMacro(
                    context,
                    pkgName,
                    DeviceState.getInstance().deviceState,
                    nameEdit.getText().toString(),
                    authorEdit.getText().toString(),
                    descEdit.getText().toString(),
                    "",
                    anchoredText,
                    uploadMode,
                    shareMode,
                    oneTimeChecked,
                    lockedChecked,
                    false,
                    new MacroShareResultListener(this, pkgName)
            );

            // The form closes whether or not the save succeeded, so the failure toast below is
            // shown after it is gone.
            OverlayManager mgr = OverlayManager.getInstance();
            if (mgr.macroExportView != null) {
                mgr.removeView(mgr.macroExportView);
                mgr.macroExportView = null;
            }

            if (!savedOk) {
                // Share counts as upload here, so a failed share uses the upload-failed message
                // with the entered name.
                String msg = uploadMode
                        ? context.getString(R.string.property_setting_macro_upload_failed,
                        nameEdit.getText().toString())
                        : context.getString(R.string.property_setting_macro_export_failed,
                        nameEdit.getText().toString());
                OverlayManager.getInstance().showToast(context, msg, true);
            } else if (uploadMode) {
                if (progressDialog == null) {
                    progressDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog)
                            .create();
                }
                // The content view is inflated and set again on each upload, with zero spacing on
                // every side. Touches outside cannot dismiss it.
                progressDialog.setView(
                        LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null),
                        0, 0, 0, 0
                );
                progressDialog.setCanceledOnTouchOutside(false);
                Window w = progressDialog.getWindow();
                if (w != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(w);
                }
                ViewUtils.showDialog(progressDialog);
            }
        });

        // Reset after the OK listener is wired. Each tap on the row flips the flag and swaps the
        // checkbox drawable to match.
        this.oneTimeChecked = false;
        Button oneTimeCheckbox = findViewById(R.id.checkbox_onetime);
        findViewById(R.id.ll_checkbox_onetime).setOnClickListener(v -> {
            oneTimeChecked = !oneTimeChecked;
            oneTimeCheckbox.setBackground(context.getDrawable(
                    oneTimeChecked
                            ? R.drawable.float_setting_checkbox_yes
                            : R.drawable.float_setting_checkbox_no));
        });

        this.lockedChecked = false;
        Button lockedCheckbox = findViewById(R.id.checkbox_locked);
        findViewById(R.id.ll_checkbox_locked).setOnClickListener(v -> {
            lockedChecked = !lockedChecked;
            lockedCheckbox.setBackground(context.getDrawable(
                    lockedChecked
                            ? R.drawable.float_setting_checkbox_yes
                            : R.drawable.float_setting_checkbox_no));
        });
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so nothing else handles it, but the view closes
        // only on the up event. Other keys go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                OverlayManager mgr = OverlayManager.getInstance();
                if (mgr.macroExportView != null) {
                    mgr.removeView(mgr.macroExportView);
                    mgr.macroExportView = null;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the notice once the name field holds text. Emptying the field again does not bring
     * the message back.
     */
    public final class ClearHintWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads nameEdit directly rather than s; the watcher is attached only to that field,
            // so both hold the same text.
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                noticeView.setText("");
            }
        }
    }
}
