/*
 * Builds a shareable bundle from the configs the user selected and uploads it when the share
 * form's confirm button is pressed. Each selected item is exported to JSON by a type-specific
 * exporter, wrapped under its type letter, and collected into one list. The list is then written
 * with the form's name, author, description and bound address into a single JSON document. That
 * document is posted by a background task on the shared GameConfig instance. A progress dialog is
 * shown while the task runs; the result callback dismisses it and offers text or QR-code sharing
 * on success.
 */
package com.ixvivel.game.about;

import app.ui.ToastHelper;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.input.api.WeaponConfig;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.floatview.DbManager;

/**
 * Dialog click handler that holds the form widgets and the selected items, so it reads the user's
 * choices only when the button is pressed, not when the dialog is built.
 */
public final class ConfigUploadClickListener implements DialogInterface.OnClickListener {
    public final MyPrivateActivity activity;
    public final EditText nameInput;
    public final Context context;
    public final List items;
    public final CheckBox boundCheck;
    public final EditText boundInput;
    public final CheckBox lockCheck;
    public final EditText authorInput;
    public final EditText descriptionInput;

    /**
     * Only stores references; the same activity object may be passed as both activity and context.
     */
    public ConfigUploadClickListener(MyPrivateActivity activity, EditText nameInput, MyPrivateActivity context, ArrayList items, CheckBox boundCheck, EditText boundInput, CheckBox lockCheck, EditText authorInput, EditText descriptionInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.context = context;
        this.items = items;
        this.boundCheck = boundCheck;
        this.boundInput = boundInput;
        this.lockCheck = lockCheck;
        this.authorInput = authorInput;
        this.descriptionInput = descriptionInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String obj;
        final MyPrivateActivity acti = this.activity;
        String type = this.nameInput.getText().toString();
        // An empty name stops the upload before any export work, with an error toast shown at the
        // top of the screen.
        if (TextUtils.isEmpty(type)) {
            Toast toast = ToastHelper.makeErrorToast(this.context, acti.getString(R.string.intensity_export_please_input_name), true);
            toast.setGravity(48, 0, 0);
            toast.show();
        } else {
            final GameConfig firstDialog = GameConfig.getInstance();
            List arr = new ArrayList();
            String packageName = null;
            // Items whose type is not "c", "i" or "m" leave json null, so they are skipped and do
            // not affect the package check.
            for (Object element : this.items) {
                AccountManager.ConfigItem item = (AccountManager.ConfigItem) element;
                String json = null;
                String type1 = item.type;
                String str;
                if (type1.equals("c")) {
                    DbManager dbManager = DbManager.getInstance();
                    // Downloaded configs are parsed from the data carried in the item's tag. Local
                    // ones are loaded from the database by the item's key, which must parse as an
                    // int or the exception leaves onClick.
                    ArrayList arraysCompatible = item.downloaded == 1
                            ? GameConfig.parseConfig(((GameConfig.Config) item.tag).data)
                            : dbManager.getKeyInfos(Integer.parseInt(item.key));
                    MyPrivateActivity activity = this.activity;
                    String str2 = item.packageName;
                    String str3 = item.name;
                    String str4 = item.author;
                    String str5 = item.description;
                    // The bound address is used only while the bound box is checked; otherwise an
                    // empty string is passed.
                    str = this.boundCheck.isChecked() ? this.boundInput.getText().toString() : "";
                    this.lockCheck.isChecked();
                    json = GameConfig.exportJson(activity, str2, arraysCompatible, str3, str4, str5, str, item.deviceName, this.boundCheck.isChecked(), false);
                } else if (item.type.equals("i")) {
                    // The tag must be a WeaponConfig for "i" items, or the cast throws.
                    WeaponConfig weaponConfig = (WeaponConfig) item.tag;
                    WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                    MyPrivateActivity acts = this.activity;
                    String packageNames = item.packageName;
                    String titles = item.name;
                    String origins = item.author;
                    String devices = item.description;
                    str = this.boundCheck.isChecked() ? this.boundInput.getText().toString() : "";
                    this.lockCheck.isChecked();
                    json = weaponDetectorClient.saveWeaponConfig(acts, packageNames, weaponConfig, titles, origins, devices, str, 0L, this.boundCheck.isChecked(), true, true, true, null);
                } else if (item.type.equals("m")) {
                    GameConfig.Macro macro = (GameConfig.Macro) item.tag;
                    // Macro text is parsed with its stored style before export, so the exporter
                    // receives a MouseConfig rather than raw text.
                    MouseConfig mc = GameConfig.parseEntryFromText(macro.data, macro.style);
                    MyPrivateActivity acitvity = this.activity;
                    String packageNames = item.packageName;
                    String titles = item.name;
                    String origins = item.author;
                    String devices = item.description;
                    String str212 = this.boundCheck.isChecked() ? this.boundInput.getText().toString() : "";
                    this.lockCheck.isChecked();
                    json = GameConfig.exportConfig(acitvity, packageNames, mc, titles, origins, devices, str212, macro.anchored, this.boundCheck.isChecked());
                }
                // Wraps each export as its type letter mapped to a one-element array serialized as
                // a string. For example, a "c" export {...} becomes {"c":"[{...}]"}. If the export
                // is not a JSON object, the raw string is kept instead.
                if (json != null) {
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONObject jsonToArray = new JSONObject(json);
                        jsonArray.put(jsonToArray);
                        JSONObject mapping = new JSONObject();
                        mapping.put(item.type, jsonArray.toString());
                        obj = mapping.toString();
                    } catch (Exception e) {
                        obj = json;
                    }
                    arr.add(obj);
                    // Configs from different packages are marked with "-"
                    if (packageName == null) {
                        packageName = item.packageName;
                    } else if (!packageName.equals(item.packageName)) {
                        packageName = "-";
                    }
                }
            }

            final MyPrivateActivity activity = this.activity;
            String name = this.nameInput.getText().toString();
            String author = this.authorInput.getText().toString();
            String description = this.descriptionInput.getText().toString();
            String boundAddress = this.boundCheck.isChecked() ? this.boundInput.getText().toString() : "";
            boolean lockChecked = this.lockCheck.isChecked();
            boolean boundChecked = this.boundCheck.isChecked();
            // The result callback runs after the upload finishes. It clears the activity's
            // progress dialog and sets the field to null, so the next upload creates a fresh
            // dialog.
            GameConfig.ConfigListener anonymousClass8 = new ShareFormClick(ConfigUploadClickListener.this) {
                @Override
                public final void onResult(String str, boolean result) {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }

                    if (result) {
                        // On success the user picks text or QR-code sharing, using the string
                        // returned with the result.
                        String[] strArr123 = new String[]{activity.getString(R.string.share_type_text), activity.getString(R.string.share_type_qrcode)};
                        new AlertDialog.Builder(context).setTitle(R.string.select_share_type).setItems(strArr123, new ShareDialogListener(this, str)).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create().show();
                        ToastHelper.makeToast(activity, activity.getString(R.string.config_uploaded, nameInput.getText().toString()), true).show();
                        String currentName = GameConfig.getInstance().currentName;
                        // Resets the stored value for the currently active config name to 0 after
                        // a successful upload.
                        firstDialog.configsByHash.put(currentName, 0L);
                    } else {
                        ToastHelper.makeErrorToast(activity, activity.getString(R.string.config_upload_failed, nameInput.getText().toString()), true).show();
                    }

                    // Both outcomes leave selection mode and restore the filter bar, so the list
                    // no longer shows checkboxes.
                    if (activity.selectionMode) {
                        activity.selectionMode = false;
                        activity.localAdapter.notifyDataSetChanged();
                        activity.filterLayout.setVisibility(View.VISIBLE);
                        activity.actionLayout.setVisibility(View.INVISIBLE);
                    }
                }
            };

            // retCode records whether an upload task was started; every failure path sets it to 0.
            int retCode = 1;
            // A non-empty list guarantees packageName was set, either to a real package or to "-".
            if (!arr.isEmpty()) {
                DeviceInfo instance = DeviceInfo.getInstance();
                Date date = new Date();
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    JsonWriter writer = new JsonWriter(new OutputStreamWriter(localByteArrayOutputStream));
                    writer.setIndent("  ");
                    writer.beginObject();
                    writer.name("name").value(name);
                    writer.name("author").value(author);
                    writer.name("description").value(description);
                    writer.name("boundAddress").value(boundAddress);
                    writer.name("deviceName").value("-");
                    // Written as format 2, with deviceName fixed to "-" because items may come
                    // from different devices.
                    writer.name("format").value((long) 2);
                    writer.name("package").value(packageName);
                    // The app label is looked up only when every item shares one package; a mixed
                    // bundle uses "-".
                    writer.name("app_name").value((!"-".equals(packageName)) ? AppHelper.getAppLabel(activity, packageName) : "-");
                    writer.name("resolution").value(instance.screenWidth + "x" + instance.screenHeight);
                    writer.name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date));
                    writer.name("locked").value(boundChecked ? 1L : 0L);
                    // The configs list is stored as one string holding a Gson array of strings, so
                    // each wrapped config is escaped twice inside the document.
                    writer.name("configs").value(new Gson().toJson(arr.toArray()));
                    writer.endObject();
                    // The writer must be flushed and closed before the buffer is read, or the
                    // buffered output stream would still hold part of the JSON.
                    writer.flush();
                    writer.close();
                    // configBusy keeps a second upload from starting while one is in flight. A
                    // busy state counts as failure here rather than queueing the request.
                    if (!firstDialog.configBusy) {
                        firstDialog.configBusy = true;
                        // The callback is stored on the shared instance before the task starts.
                        firstDialog.configCallback = anonymousClass8;
                        GameConfig.ConfigTask task = new GameConfig.ConfigTask(firstDialog);
                        Executor exe = AsyncTask.THREAD_POOL_EXECUTOR;
                        // The task receives three strings: the upload URL built for this screen
                        // size and package, a PHPSESSID cookie header from the current account
                        // session, and the JSON body.
                        String[] strs = new String[]{ApiUrls.buildConfigUrl(activity, "-", instance.screenWidth, instance.screenHeight, packageName, true, null, lockChecked, false), "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, localByteArrayOutputStream.toString()};
                        task.executeOnExecutor(exe, strs);
                        retCode = 1;
                    } else {
                        retCode = 0;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    retCode = 0;
                }
            } else {
                retCode = 0;
            }

            // The progress dialog is shown only when a task was actually started, because only
            // then will the callback dismiss it.
            if (retCode == 0) {
                ToastHelper.makeErrorToast(acti, acti.getString(R.string.config_upload_failed, this.nameInput.getText().toString()), true).show();
            } else {
                if (acti.progressDialog == null) {
                    // Reuses an existing dialog if one is still set on the activity, but inflates
                    // a new content view each time.
                    acti.progressDialog = new AlertDialog.Builder(acti, R.style.CustomProgressDialog).create();
                }
                View in = LayoutInflater.from(acti).inflate(R.layout.custom_progress_dialog_view_white, null);
                acti.progressDialog.setView(in, 0, 0, 0, 0);
                acti.progressDialog.setCanceledOnTouchOutside(false);
                acti.progressDialog.show();
            }
        }
    }
}
