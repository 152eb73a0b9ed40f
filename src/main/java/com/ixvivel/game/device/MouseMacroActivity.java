package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.PcConnection;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;

import app.floatview.SeekBarRow;
import app.floatview.ShapeItem;
import app.ui.ToastHelper;

/**
 * The macro editor of a mouse or keyboard: a list of key actions (KeyMap key, down 256 / up 257,
 * hold time) that can be recorded from the PC keyboard, added, edited and deleted, saved as a macro
 * of the mouse package, uploaded and shared, or replaced by a macro from the server list.
 */
public class MouseMacroActivity extends BaseActivity {
    public static final String PACKAGE = "MOUSE_GAME_PACKAGE_NAME";

    /** The macro being edited: its shape items are the actions. */
    public final MouseConfig mouseConfig = new MouseConfig();
    public RecyclerView listView;
    public boolean hasChanges = false;
    public AlertDialog progressDialog = null;
    public CheckBox mouseMoveBox;
    public CheckBox wheelBox;
    public CheckBox mergeBox;
    /** PC key log option: record the mouse wheel. */
    public boolean macroEnabled = false;
    /** PC key log option: merge mouse wheel steps. */
    public boolean keyLogEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devscreens_mouse_macro);
        setupHomeButton();
        mouseConfig.type = 2;
        mouseConfig.locked = 0;
        updateTitle(this);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = findViewById(R.id.devscreens_action_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(new ActionListAdapter(this));

        mouseMoveBox = findViewById(R.id.devscreens_log_mouse_move);
        wheelBox = findViewById(R.id.devscreens_log_wheel);
        mergeBox = findViewById(R.id.devscreens_log_merge);
        wheelBox.setOnCheckedChangeListener(new MacroCheckListener(this, mouseMoveBox, mergeBox));
        mergeBox.setOnCheckedChangeListener(new MouseMacroCheckListener(this, mouseMoveBox, wheelBox));

        findViewById(R.id.devscreens_macro_record).setOnClickListener(new RecordClickListener(this));
        findViewById(R.id.devscreens_macro_clear).setOnClickListener(new ClearClickListener(this));
        findViewById(R.id.devscreens_macro_add).setOnClickListener(new MacroActivityListener(this));
        findViewById(R.id.devscreens_macro_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMacroList(MouseMacroActivity.this);
            }
        });
        findViewById(R.id.devscreens_macro_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog(MouseMacroActivity.this, false);
            }
        });
        findViewById(R.id.devscreens_macro_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog(MouseMacroActivity.this, true);
            }
        });
        findViewById(R.id.devscreens_macro_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MouseMacroActivity.this).setMessage(R.string.mouse_macro_action_clear_warning)
                        .setPositiveButton(android.R.string.ok, new ResetDialogClickListener(MouseMacroActivity.this, 0))
                        .setNegativeButton(android.R.string.cancel, null).create().show();
            }
        });
    }

    /** Unsaved actions are kept only after the user chose to discard them. */
    @Override
    public void onBackPressed() {
        if (hasChanges) {
            new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(R.string.devscreens_macro_discard)
                    .setPositiveButton(android.R.string.ok, new ActivityDialogClickListener(this, 0))
                    .setNegativeButton(android.R.string.cancel, null).create().show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public static void updateTitle(MouseMacroActivity activity) {
        activity.setTitle(activity.getString(R.string.mouse_macro_edit) + (activity.mouseConfig.locked == 1 ? "🔒" : ""));
    }

    /** The user discarded the unsaved actions: the editor closes. */
    public static void onConfirmDialog(MouseMacroActivity activity) {
        activity.hasChanges = false;
        activity.finish();
    }

    /** Removes every action (the reset button). */
    public static void resetMacros(MouseMacroActivity activity) {
        activity.mouseConfig.clearItems();
        activity.mouseConfig.locked = 0;
        updateTitle(activity);
        activity.listView.getAdapter().notifyDataSetChanged();
        activity.hasChanges = true;
    }

    /**
     * Records actions from the PC keyboard: the PC logs its keys while the waiting dialog is open;
     * closing the dialog stops the log and appends one key press (down, then up) per logged key.
     */
    public static void openEditor(final MouseMacroActivity activity) {
        final PcConnection connection = PcConnection.getInstance();
        if (!connection.connected) {
            new AlertDialog.Builder(activity).setTitle(R.string.mouse_connect_pc_first)
                    .setPositiveButton(android.R.string.ok, null).create().show();
            return;
        }
        connection.keyLog.clear();
        connection.setLogKey(true, activity.mouseMoveBox.isChecked(), activity.wheelBox.isChecked(), activity.mergeBox.isChecked());
        activity.progressDialog = new AlertDialog.Builder(activity).setTitle(R.string.mouse_key_mapping_input_by_keyboard_waiting)
                .setNegativeButton(R.string.stop, null).setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        connection.setLogKey(false, false, false, false);
                        for (Object code : new ArrayList<Object>(connection.keyLog)) {
                            int keyCode = (Integer) code;
                            if (keyCode < 0) {
                                continue;
                            }
                            activity.mouseConfig.addItem(newAction(keyCode, 256, 0));
                            activity.mouseConfig.addItem(newAction(keyCode, 257, 0));
                        }
                        activity.progressDialog = null;
                        activity.listView.getAdapter().notifyDataSetChanged();
                        activity.hasChanges = true;
                    }
                }).create();
        activity.progressDialog.show();
    }

    public static ShapeItem newAction(int keyCode, int depth, int holdTime) {
        ShapeItem macroAction = new ShapeItem();
        macroAction.flags = 2;
        macroAction.mapping = String.valueOf(keyCode);
        macroAction.depth = depth;
        macroAction.priority = holdTime;
        return macroAction;
    }

    /** The KeyMap label of an action's key, or its code when the map does not know it. */
    public static String keyLabel(ShapeItem action) {
        for (KeyMap.KeyEntry entry : KeyMap.getInstance().keys) {
            if (String.valueOf(entry.keyCode).equals(action.mapping)) {
                return entry.label;
            }
        }
        return action.mapping;
    }

    /**
     * Saves the actions as a macro of the mouse package (upload false) or saves and uploads it
     * (upload true); MacroTransferCallback reports the result and offers the share.
     */
    public static void showTransferDialog(final MouseMacroActivity activity, final boolean upload) {
        if (activity.mouseConfig.getItemCount() == 0) {
            Toast toast = ToastHelper.makeWarningToast(activity, activity.getString(R.string.devscreens_macro_empty), true);
            toast.show();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.mouse_dialog_config_export, null);
        final EditText nameEdit = view.findViewById(R.id.edit_name);
        final EditText detailEdit = view.findViewById(R.id.edit_author);
        final EditText noteEdit = view.findViewById(R.id.edit_desc);
        view.findViewById(R.id.ll_address).setVisibility(View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(upload ? R.string.devscreens_macro_upload : R.string.save)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String name = nameEdit.getText().toString().trim();
                        if (name.isEmpty()) {
                            ToastHelper.makeWarningToast(activity, activity.getString(R.string.please_input_config_name), true).show();
                            return;
                        }
                        MacroTransferCallback callback = new MacroTransferCallback(activity, upload, upload, activity,
                                nameEdit, detailEdit, noteEdit);
                        if (upload) {
                            activity.progressDialog = new AlertDialog.Builder(activity).setTitle(R.string.devscreens_macro_upload)
                                    .setCancelable(false).create();
                            activity.progressDialog.show();
                        }
                        boolean started = GameConfig.getInstance().addMacro(activity, PACKAGE, activity.mouseConfig, name,
                                detailEdit.getText().toString(), noteEdit.getText().toString(), "", "", upload, upload,
                                false, activity.mouseConfig.locked == 1, false, callback);
                        if (!started) {
                            callback.onResult(null, false);
                        } else {
                            activity.hasChanges = false;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    /** The macro list: saved and downloaded macros of the mouse package, reloaded from the server. */
    public static void showMacroList(MouseMacroActivity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.mouse_macro_import, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.devscreens_macro_import)
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.setView(contentView, 70, 0, 70, 0);
        dialog.show();
        GameConfig gameConfig = GameConfig.getInstance();
        View emptyView = contentView.findViewById(R.id.import_empty);
        MacroListAdapter adapter = new MacroListAdapter(activity, emptyView, dialog);
        RecyclerView recyclerView = contentView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        SmartRefreshLayout refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setOnRefreshListener(new MouseMacroReloadCallback(activity, refreshLayout, adapter));
        refreshLayout.setOnMultiListener(new MacroRefreshListener(emptyView, gameConfig));
        emptyView.setVisibility(adapter.macros == null || adapter.macros.length == 0 ? View.VISIBLE : View.GONE);
        if (gameConfig.isDownloadStale(PACKAGE)) {
            refreshLayout.autoRefresh();
        }
    }

    /** The record button (was $3): asks first when actions exist, since recording clears them. */
    public static final class RecordClickListener implements View.OnClickListener {
        public final MouseMacroActivity activity;

        public RecordClickListener(MouseMacroActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View param1View) {
            if (this.activity.mouseConfig.getItemCount() > 0) {
                (new AlertDialog.Builder(this.activity)).setMessage(R.string.mouse_macro_action_record_clear_warning).setPositiveButton(R.string.property_setting_macro_delete, new RecordClearListener(this)).setNegativeButton(R.string.do_not_delete, new RecordCancelListener(this)).show();
                return;
            }
            MouseMacroActivity.openEditor(this.activity);
        }
    }

    /** Records after the existing actions (was $3$CancelListener). */
    public static final class RecordCancelListener implements DialogInterface.OnClickListener {
        public final RecordClickListener this$1;

        public RecordCancelListener(RecordClickListener this$1) {
            this.this$1 = this$1;
        }

        @Override
        public final void onClick(DialogInterface param1DialogInterface, int param1Int) {
            MouseMacroActivity.openEditor(this.this$1.activity);
        }
    }

    /** Clears the actions, then records (was $3$ClearListener). */
    public static final class RecordClearListener implements DialogInterface.OnClickListener {
        public final RecordClickListener this$1;

        public RecordClearListener(RecordClickListener this$1) {
            this.this$1 = this$1;
        }

        @Override
        public final void onClick(DialogInterface param1DialogInterface, int param1Int) {
            this.this$1.activity.mouseConfig.clearItems();
            this.this$1.activity.mouseConfig.locked = 0;
            this.this$1.activity.setTitle(this.this$1.activity.getString(R.string.mouse_macro_edit) + ((this.this$1.activity.mouseConfig.locked == 1) ? "🔒" : ""));
            this.this$1.activity.listView.getAdapter().notifyDataSetChanged();
            this.this$1.activity.hasChanges = true;
            MouseMacroActivity.openEditor(this.this$1.activity);
        }
    }

    /** The clear button (was $5). */
    public static final class ClearClickListener implements View.OnClickListener {
        public final MouseMacroActivity activity;

        public ClearClickListener(MouseMacroActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View param1View) {
            if (this.activity.mouseConfig.getItemCount() > 0) {
                (new AlertDialog.Builder(this.activity)).setMessage(R.string.mouse_macro_action_clear_warning).setPositiveButton(R.string.property_setting_macro_delete, new ClearConfirmListener(this)).setNegativeButton(R.string.cancel, null).show();
            }
        }
    }

    /** Was $5$ClearListener. */
    public static final class ClearConfirmListener implements DialogInterface.OnClickListener {
        public final ClearClickListener this$1;

        public ClearConfirmListener(ClearClickListener this$1) {
            this.this$1 = this$1;
        }

        @Override
        public final void onClick(DialogInterface param1DialogInterface, int param1Int) {
            this.this$1.activity.mouseConfig.clearItems();
            this.this$1.activity.mouseConfig.locked = 0;
            this.this$1.activity.setTitle(this.this$1.activity.getString(R.string.mouse_macro_edit) + ((this.this$1.activity.mouseConfig.locked == 1) ? "🔒" : ""));
            this.this$1.activity.listView.getAdapter().notifyDataSetChanged();
            this.this$1.activity.hasChanges = true;
        }
    }

    /**
     * Shows the empty view while the macro list is empty after a refresh, hides it while one runs
     * (was $6$RefreshListener).
     */
    public static final class MacroRefreshListener extends SimpleMultiListener {
        public final View view;
        public final GameConfig config;

        public MacroRefreshListener(View view, GameConfig config) {
            this.view = view;
            this.config = config;
        }

        @Override
        public final void onRefresh(RefreshLayout layout) {
            this.view.setVisibility(8);
        }

        @Override
        public final void onHeaderFinish(RefreshHeader header, boolean success) {
            GameConfig.Macro[] macros = this.config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
            if (macros == null || macros.length == 0) {
                this.view.setVisibility(0);
                return;
            }
            this.view.setVisibility(8);
        }
    }

    /** The add button: a dialog for one new action, saved by MacroActionSaveListener. */
    public static final class MacroActivityListener implements View.OnClickListener {
        public final MouseMacroActivity activity;

        public MacroActivityListener(MouseMacroActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            View view = LayoutInflater.from(activity).inflate(R.layout.mouse_add_macro_action, null);
            Spinner keySpinner = view.findViewById(R.id.mouse_macro_key_spinner);
            ArrayList<String> names = new ArrayList<>();
            for (KeyMap.KeyEntry entry : KeyMap.getInstance().keys) {
                names.add(entry.label);
            }
            keySpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.settings_spinner_item, R.id.text, names));
            RadioGroup pressGroup = view.findViewById(R.id.mouse_macro_action_key);
            RadioButton downRadio = view.findViewById(R.id.mouse_macro_action_key_down);
            RadioButton upRadio = view.findViewById(R.id.mouse_macro_action_key_up);
            downRadio.setChecked(true);
            SeekBarRow keepTimePicker = new SeekBarRow(view.findViewById(R.id.mouse_macro_action_keep_time), 0, 500, 0, 0, new KeepTimeChangeListener());
            view.findViewById(R.id.mouse_macro_action_more_keep_time).setOnClickListener(new KeepTimeIncreaseListener(keepTimePicker));
            view.findViewById(R.id.mouse_macro_action_less_keep_time).setOnClickListener(new KeepTimeDecreaseListener(keepTimePicker));
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.devscreens_macro_add)
                    .setPositiveButton(R.string.save, new MacroActionSaveListener(this, keySpinner, pressGroup, downRadio, upRadio, keepTimePicker))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false).create();
            dialog.setView(view, 70, 50, 70, 0);
            dialog.show();
        }
    }

    /** Moves the 500-wide hold-time range up by 500 (was $RangeBinder$IncrementListener). */
    public static final class KeepTimeIncreaseListener implements View.OnClickListener {
        public final SeekBarRow row;

        public KeepTimeIncreaseListener(SeekBarRow row) {
            this.row = row;
        }

        @Override
        public final void onClick(View v) {
            if (this.row.max + 500 <= 65535) {
                this.row.setRange(this.row.min + 500, this.row.max + 500);
            }
        }
    }

    /** Moves the range down by 500, never below 0 (was $RangeBinder$DecrementListener). */
    public static final class KeepTimeDecreaseListener implements View.OnClickListener {
        public final SeekBarRow row;

        public KeepTimeDecreaseListener(SeekBarRow row) {
            this.row = row;
        }

        @Override
        public final void onClick(View v) {
            int newMin = this.row.min - 500;
            if (newMin >= 0) {
                this.row.setRange(newMin, this.row.max - 500);
            }
        }
    }

    /** Shows the hold time as is (was $RangeBinder$FormatListener). */
    public static final class KeepTimeChangeListener implements SeekBarRow.ValueListener {
        @Override
        public final String formatValue(int value) {
            return String.valueOf(value);
        }

        @Override
        public final void onValueChanged(int oldValue, int newValue) {
        }
    }

    /** Deletes the action at its position (was $ActionListAdapter$1). */
    public static final class MacroEditDeleteListener implements DialogInterface.OnClickListener {
        public final ActionListAdapter adapter;
        public final int position;

        public MacroEditDeleteListener(ActionListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            ArrayList<ShapeItem> shapeItembox = this.adapter.activity.mouseConfig.items;
            if (!(shapeItembox == null || shapeItembox.size() == 0 || this.position < 0 || this.position >= this.adapter.activity.mouseConfig.items.size())) {
                this.adapter.activity.mouseConfig.items.remove(this.position);
            }
            if (this.adapter.activity.mouseConfig.getItemCount() == 0) {
                this.adapter.activity.mouseConfig.locked = 0;
                this.adapter.activity.setTitle(this.adapter.activity.getString(R.string.mouse_macro_edit) + (this.adapter.activity.mouseConfig.locked == 1 ? "🔒" : ""));
            }
            this.adapter.activity.listView.getAdapter().notifyDataSetChanged();
            this.adapter.activity.hasChanges = true;
        }
    }

    /** One row per action; a tap opens its edit dialog. */
    public static final class ActionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseMacroActivity activity;

        public ActionListAdapter(MouseMacroActivity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.devscreens_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowHolder row = (RowHolder) holder;
            ShapeItem action = activity.mouseConfig.items.get(position);
            String press = action.depth == 256 ? activity.getString(R.string.devscreens_key_down)
                    : action.depth == 257 ? activity.getString(R.string.devscreens_key_up) : "";
            row.title.setText((position + 1) + ". " + keyLabel(action) + " " + press + " " + action.priority + "ms");
            row.first.setVisibility(View.GONE);
            row.second.setVisibility(View.GONE);
            row.itemView.setOnClickListener(new MacroActionEditClickListener(this, action, position));
        }

        @Override
        public int getItemCount() {
            return activity.mouseConfig.getItemCount();
        }
    }

    /** The views of one list row (devscreens_list_row). */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final Button first;
        public final Button second;

        public RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.devscreens_row_title);
            first = view.findViewById(R.id.devscreens_row_first);
            second = view.findViewById(R.id.devscreens_row_second);
        }
    }

    /** The macro list of the import dialog: apply or delete each macro. */
    public static final class MacroListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MouseMacroActivity activity;
        public final View emptyView;
        public final AlertDialog dialog;
        public GameConfig.Macro[] macros;
        public final ArrayList<GameConfig.Macro> items = new ArrayList<>();

        public MacroListAdapter(MouseMacroActivity activity, View emptyView, AlertDialog dialog) {
            this.activity = activity;
            this.emptyView = emptyView;
            this.dialog = dialog;
            this.macros = GameConfig.getInstance().getMacros(PACKAGE, true, false);
            reloadData();
        }

        /** Rebuilds the rows from macros. */
        public final void reloadData() {
            items.clear();
            if (macros != null) {
                for (GameConfig.Macro macro : macros) {
                    items.add(macro);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.devscreens_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowHolder row = (RowHolder) holder;
            GameConfig.Macro macro = items.get(position);
            row.title.setText(macro.name);
            row.first.setText(R.string.apply);
            row.first.setOnClickListener(new ApplyClickListener(this, macro));
            row.second.setText(R.string.property_setting_macro_delete);
            row.second.setOnClickListener(new DeleteClickListener(this, macro));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** Asks before deleting a macro (was $MacroListAdapter$2). */
    public static final class DeleteClickListener implements View.OnClickListener {
        public final MacroListAdapter adapter;
        public final GameConfig.Macro val$macro;

        public DeleteClickListener(MacroListAdapter this$1, GameConfig.Macro macro) {
            this.adapter = this$1;
            this.val$macro = macro;
        }

        @Override
        public final void onClick(View v) {
            AlertDialog alertDialog = new AlertDialog.Builder(this.adapter.activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.warning).setMessage(R.string.property_setting_macro_delete_confirm).setPositiveButton(R.string.property_setting_macro_delete, new DeleteConfirmListener(this)).setNegativeButton(android.R.string.cancel, new CancelClickListener()).create();
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.clearFlags(2);
            }
            alertDialog.setOnShowListener(new DeleteDialogTint(this, alertDialog));
            alertDialog.show();
        }
    }

    /** Was $MacroListAdapter$2$1. */
    public static final class DeleteDialogTint implements DialogInterface.OnShowListener {
        public final AlertDialog val$alertDialog;
        public final DeleteClickListener this$1;

        public DeleteDialogTint(DeleteClickListener this$1, AlertDialog alertDialog) {
            this.this$1 = this$1;
            this.val$alertDialog = alertDialog;
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            this.val$alertDialog.getButton(-1).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
            this.val$alertDialog.getButton(-2).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
            this.val$alertDialog.getButton(-3).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
        }
    }

    /** Deletes the macro and refreshes the list (was $MacroListAdapter$2$DeleteListener). */
    public static final class DeleteConfirmListener implements DialogInterface.OnClickListener {
        public final DeleteClickListener this$1;

        public DeleteConfirmListener(DeleteClickListener this$1) {
            this.this$1 = this$1;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            GameConfig config = GameConfig.getInstance();
            if (config.removeMacro("MOUSE_GAME_PACKAGE_NAME", this.this$1.val$macro)) {
                this.this$1.adapter.macros = config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
                this.this$1.adapter.reloadData();
                this.this$1.adapter.notifyDataSetChanged();
                if (this.this$1.adapter.macros == null || this.this$1.adapter.macros.length == 0) {
                    this.this$1.adapter.emptyView.setVisibility(0);
                } else {
                    this.this$1.adapter.emptyView.setVisibility(8);
                }
                Toast toast = ToastHelper.makeToast(this.this$1.adapter.activity, this.this$1.adapter.activity.getString(R.string.property_setting_macro_deleted, new Object[]{this.this$1.val$macro.name}), true);
                toast.setGravity(48, 0, 0);
                toast.show();
            }
        }
    }

    /** Asks before applying a macro to the editor (was $MacroListAdapter$3). */
    public static final class ApplyClickListener implements View.OnClickListener {
        public final MacroListAdapter adapter;
        public final GameConfig.Macro val$macro;

        public ApplyClickListener(MacroListAdapter this$1, GameConfig.Macro macro) {
            this.adapter = this$1;
            this.val$macro = macro;
        }

        @Override
        public final void onClick(View v) {
            if (this.val$macro != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(this.adapter.activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.property_setting_macro_import_confirm).setPositiveButton(R.string.apply, new ApplyConfirmListener(this)).setNegativeButton(android.R.string.cancel, null).create();
                Window window = alertDialog.getWindow();
                if (window != null) {
                    window.clearFlags(2);
                }
                alertDialog.setOnShowListener(new ButtonColorListener(this, alertDialog));
                alertDialog.show();
            }
        }
    }

    /** Was $MacroListAdapter$3$ButtonColorListener. */
    public static final class ButtonColorListener implements DialogInterface.OnShowListener {
        public final AlertDialog val$alertDialog;
        public final ApplyClickListener this$1;

        public ButtonColorListener(ApplyClickListener this$1, AlertDialog alertDialog) {
            this.this$1 = this$1;
            this.val$alertDialog = alertDialog;
        }

        @Override
        public final void onShow(DialogInterface dialog) {
            this.val$alertDialog.getButton(-1).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
            this.val$alertDialog.getButton(-2).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
            this.val$alertDialog.getButton(-3).setTextColor(this.this$1.adapter.activity.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Replaces the editor's actions with the macro's; a macro bound to a device applies only while
     * that device is connected (was $MacroListAdapter$3$ApplyListener).
     */
    public static final class ApplyConfirmListener implements DialogInterface.OnClickListener {
        public final ApplyClickListener this$1;

        public ApplyConfirmListener(ApplyClickListener this$1) {
            this.this$1 = this$1;
        }

        @Override
        public final void onClick(DialogInterface dlg, int m) {
            MouseConfig config;
            MouseMacroActivity.MacroListAdapter adapter = this.this$1.adapter;
            MouseMacroActivity macroActivity = adapter.activity;
            if (this.this$1.val$macro.locked == 1 && !TextUtils.isEmpty(this.this$1.val$macro.boundAddress)) {
                Device device = Device.getInstance();
                Device.DeviceEntry entry = device.findEntryByAddress(this.this$1.val$macro.boundAddress);
                if (entry == null || !device.isStateConnected(entry.id)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(macroActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).create();
                    Window window = alertDialog.getWindow();
                    if (window != null) {
                        window.clearFlags(2);
                    }
                    alertDialog.setOnShowListener(new DialogButtonColorListener(macroActivity, alertDialog));
                    alertDialog.show();
                    return;
                }
            }
            if (!(this.this$1.val$macro.data == null || (config = GameConfig.parseEntryFromText(this.this$1.val$macro.data, this.this$1.val$macro.style)) == null || config.items == null || config.items.size() <= 0)) {
                ArrayList<ShapeItem> shapeItembox = config.items;
                macroActivity.mouseConfig.clearItems();
                macroActivity.mouseConfig.locked = 0;
                macroActivity.mouseConfig.type = 2;
                macroActivity.mouseConfig.footer = config.footer;
                for (int i = 0; i < shapeItembox.size(); i++) {
                    ShapeItem shapeItem = shapeItembox.get(i);
                    if (shapeItem != null) {
                        macroActivity.mouseConfig.addItem(shapeItem);
                    }
                }
                macroActivity.mouseConfig.locked = this.this$1.val$macro.locked;
                macroActivity.setTitle(macroActivity.getString(R.string.mouse_macro_edit) + (macroActivity.mouseConfig.locked == 1 ? "🔒" : ""));
                macroActivity.listView.getAdapter().notifyDataSetChanged();
                macroActivity.hasChanges = true;
                if (macroActivity.mouseConfig.locked == 1) {
                    new AlertDialog.Builder(macroActivity).setTitle(R.string.warning).setMessage(R.string.macro_locked_warning).setPositiveButton(android.R.string.ok, null).create().show();
                }
                Toast toast = ToastHelper.makeToast(macroActivity, macroActivity.getString(R.string.apply_success), true);
                toast.setGravity(48, 0, 0);
                toast.show();
                adapter.dialog.dismiss();
                return;
            }
            Toast toast2 = ToastHelper.makeErrorToast(macroActivity, macroActivity.getString(R.string.apply_fail), true);
            toast2.setGravity(48, 0, 0);
            toast2.show();
        }
    }
}
