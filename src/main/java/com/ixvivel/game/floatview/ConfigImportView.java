/*
 * Shows a pull-to-refresh list of the game configs available for the current app and device, and
 * lets the user favorite, delete, expand or apply each one. The constructor only inflates the
 * layout, and onAttachedToWindow wires the views and builds the adapter, so every callback here
 * depends on attachment having run first. The view, the adapter and every listener share the
 * configs array, and each change reloads it with the same getConfigs query and then notifies the
 * adapter. Applying a config writes it into DbManager, restarts the weapon detector and posts
 * message 0 to the handler the view was built with.
 */
package com.ixvivel.game.floatview;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.floatview.ClearViewClickListener;
import app.floatview.DbManager;
import app.floatview.MacroItem;
import app.floatview.OverlayManager;
import app.floatview.RefreshListenerImpl;
import app.ui.ViewUtils;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

public final class ConfigImportView extends RelativeLayout {

    public final Context context;
    /**
     * Receives an empty message with code 0 after a config has been applied.
     */
    public final Handler messageHandler;
    public final GameConfig gameConfig;

    /**
     * Shared by the adapter and every listener below; it may be null, which the adapter treats as
     * an empty list.
     */
    public GameConfig.Config[] configs;
    public SmartRefreshLayout refreshLayout;
    public TextView emptyView;
    public ConfigListAdapter adapter;
    /**
     * Reloads the list when a config load reports its result; refreshLayout, adapter and emptyView
     * must already have been set by onAttachedToWindow.
     */
    public final GameConfig.ConfigListener configLoadCallback = new GameConfig.ConfigListener() {
        @Override
        public final void onResult(String configName, boolean succeed) {
            // Ends the refresh animation after a 750 ms delay, whether or not the load succeeded.
            refreshLayout.finishRefresh(750);
            configs = gameConfig.getConfigs(GameConfig.getInstance().currentName, DeviceState.getInstance().getConfigId(), true);
            adapter.notifyDataSetChanged();
            if (configs == null || configs.length == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The list is reloaded either way, so after a failure it shows whatever configs were
            // already stored, and the toast explains why.
            if (!succeed) {
                OverlayManager.miniInfoView().showToast(context, context.getString(R.string.download_config_failed), false);
            }
        }
    };

    /**
     * Only inflates the layout here; child lookups are deferred to onAttachedToWindow.
     */
    public ConfigImportView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.messageHandler = handler;
        LayoutInflater.from(context).inflate(R.layout.floatview_property_config_import, this);

        gameConfig = GameConfig.getInstance();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView backView = findViewById(R.id.import_back);
        backView.setOnClickListener(new ClearViewClickListener());

        emptyView = findViewById(R.id.import_empty);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setEnableLoadMore(false);
        // RefreshListenerImpl receives this view, so a pull gesture can reach the view's state.
        refreshLayout.setOnRefreshListener(new RefreshListenerImpl(this));

        // Loads the list before the adapter exists, so the first getItemCount already sees the
        // current configs.
        configs = gameConfig.getConfigs(GameConfig.getInstance().currentName, DeviceState.getInstance().getConfigId(), true);
        if (configs == null || configs.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter = new ConfigListAdapter(context);
        RecyclerView listView = findViewById(R.id.list);
        // Orientation 1 is RecyclerView.VERTICAL, and the list is not reversed.
        listView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        listView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
        // Starts a refresh on attach only when GameConfig reports the fetch for the current app as
        // stale; otherwise the stored list is shown as it is.
        if (gameConfig.isFetchStale(GameConfig.getInstance().currentName)) {
            refreshLayout.autoRefresh();
        }
    }

    public final class ConfigListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;

        public ConfigListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            // A null configs array counts as zero rows instead of throwing.
            return configs == null ? 0 : configs.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.floatview_property_config_import_list_item, parent, false);
            return new ConfigViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ConfigViewHolder viewHolder = (ConfigViewHolder) holder;
            // The entry can be null; the listeners below still get attached and check for null
            // themselves.
            final GameConfig.Config config = configs[position];

            if (config != null) {
                // The same marker is appended once when locked is 1 and once more when
                // boundAddress is non-empty, so a config that is both locked and bound shows it
                // twice.
                String title = config.name + (config.locked == 1 ? "\uD83D\uDD12" : "") + (TextUtils.isEmpty(config.boundAddress) ? "" : "\uD83D\uDD12");
                // A config made for a different device gets that device's display name in
                // parentheses, for example "Name (Other)", so imported configs from other hardware
                // stand out.
                if (!config.deviceName.equals(DeviceState.getInstance().getConfigId())) {
                    title = new StringBuilder(title).append(" (").append(Device.getInstance().findConfigByName(config.deviceName).getDisplayMame()).append(")").toString();
                }
                viewHolder.title.setText(title);
                String authorShort = config.author + "\n" + config.description;
                viewHolder.desc.setText(authorShort);
                // Downloaded configs show the downloaded badge instead of the delete button, so
                // only configs that are not downloaded can be deleted from this row.
                if (config.downloaded) {
                    viewHolder.downloadedView.setVisibility(VISIBLE);
                    viewHolder.deleteView.setVisibility(GONE);
                } else {
                    viewHolder.downloadedView.setVisibility(GONE);
                    viewHolder.deleteView.setVisibility(VISIBLE);
                }
                int favoriteRes = config.favorite ? R.drawable.favorite_added : R.drawable.favorite;
                viewHolder.favoriteIcon.setImageResource(favoriteRes);
            }

            // Toggling a favorite reloads the whole configs array instead of patching this entry,
            // so a new sort order or filter from getConfigs is picked up.
            viewHolder.favoriteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (config != null) {
                        gameConfig.setFavorite(config, !config.favorite);
                        configs = gameConfig.getConfigs(GameConfig.getInstance().currentName, DeviceState.getInstance().getConfigId(), true);
                        notifyDataSetChanged();
                    }
                }
            });
            // The listener keeps the config for this position, which can be null.
            viewHolder.deleteView.setOnClickListener(new DeleteClickListener(config));

            final Drawable up = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());

            final Drawable down = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());

            // desc visibility is not reset on bind, so the arrow mirrors whatever expanded state
            // this holder view already has.
            if (viewHolder.desc.getVisibility() == View.VISIBLE) {
                viewHolder.arrow.setImageDrawable(up);
            } else {
                viewHolder.arrow.setImageDrawable(down);
            }

            // Tapping the title toggles the author and description text and swaps the arrow to
            // match.
            viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.desc.getVisibility() == View.VISIBLE) {
                        viewHolder.desc.setVisibility(GONE);
                        viewHolder.arrow.setImageDrawable(down);
                    } else {
                        viewHolder.desc.setVisibility(View.VISIBLE);
                        viewHolder.arrow.setImageDrawable(up);
                    }
                }
            });
            View.OnClickListener applyListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Applying needs config data that GameConfig.parseConfig turns into a non-null
                    // list; any other case falls through to the failure toast at the end.
                    if (config != null && config.data != null) {
                        final ArrayList<MouseConfig> macroList = GameConfig.parseConfig(config.data);
                        if (macroList != null) {
                            DeviceState deviceState = DeviceState.getInstance();
                            DbManager dbManager = DbManager.getInstance();

                            final String appName = GameConfig.getInstance().currentName;
                            final String configId = deviceState.getConfigId();
                            final String deviceName = deviceState.getDeviceName();

                            // The config is inserted as a new row, and its returned row id, cast
                            // to int, keys the device binding and every key entry saved below.
                            int index = (int) dbManager.insertConfig(configId, appName, config.name, config.locked, config.boundAddress, config.icon);
                            dbManager.bindDevice(index, configId, deviceName, appName);

                            // One MacroItem is reused for all entries, so each saveKeyInfo call
                            // stores the position most recently set on it.
                            MacroItem macroItem = new MacroItem();
                            macroItem.key = appName;
                            macroItem.index = index;

                            WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
                            boolean appMatched = appName.equals(detectorClient.configName);
                            boolean autoModeEnabled = detectorClient.isEnabled();

                            // For a titled entry, the origin of the first stored key with the same
                            // title under this app is carried over, so re-importing keeps any
                            // origin the user had before.
                            for (MouseConfig mouse : macroList) {
                                if (mouse.hasValidTitle()) {
                                    ArrayList<MouseConfig> old = dbManager.getKeyInfosByName(appName, mouse.title);
                                    if (!old.isEmpty()) {
                                        mouse.origin = old.get(0).origin;
                                    }
                                }
                                // Type 1 falls back to 0 when the detector serves this app but is not enabled
                                if (mouse.type == 1 && appMatched && !autoModeEnabled) {
                                    mouse.type = 0;
                                }

                                macroItem.setPosition(mouse);
                                dbManager.saveKeyInfo(macroItem);
                            }

                            // The lock state is read back from the database by the new row id, and
                            // a warning is shown only when it is 1.
                            if (dbManager.locked(index) == 1) {
                                AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                        .setTitle(R.string.warning)
                                        .setMessage(R.string.config_locked_warning)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create();
                                // The overlay window type is applied only when the dialog has a
                                // window.
                                Window window = dialog.getWindow();
                                if (window != null) {
                                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                                }
                                ViewUtils.showDialog(dialog);
                            }

                            // packet 15 again, with the applied config's detection areas (V1 to V5)
                            detectorClient.startDetector(detectorClient.detectConfig);
                            // The handler receives message 0 only on success, after the database
                            // writes and the detector restart.
                            messageHandler.sendEmptyMessage(0);
                            OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_success), true);
                            OverlayManager.miniInfoView().dismissProgress();
                            OverlayManager.miniInfoView().refreshMiniInfo();
                            // Returning here skips the failure toast below.
                            return;
                        }
                    }
                    OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.apply_fail), true);
                }
            };
            viewHolder.apply.setOnClickListener(applyListener);
        }

        /**
         * Asks for confirmation before deleting; the delete itself happens only in
         * ConfirmDeleteListener.
         */
        public final class DeleteClickListener implements View.OnClickListener {

            public final GameConfig.Config config;

            public DeleteClickListener(GameConfig.Config config) {
                this.config = config;
            }

            @Override
            public final void onClick(View view) {
                // Cancel has no listener and just closes the dialog; the delete button hands this
                // listener to ConfirmDeleteListener so it can reach the config.
                AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.delete_config_confirm)
                        .setPositiveButton(R.string.delete_config, new ConfirmDeleteListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                Window window = dialog.getWindow();
                if (window != null) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                ViewUtils.showDialog(dialog);
            }

            /**
             * Deletes the confirmed config and refreshes the list only when deleteConfig returns
             * true; a false result changes nothing and shows nothing.
             */
            public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

                public final DeleteClickListener deleteListener;

                public ConfirmDeleteListener(DeleteClickListener deleteListener) {
                    this.deleteListener = deleteListener;
                }

                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // This local supplies only currentName; the delete goes through the view's
                    // gameConfig field.
                    GameConfig gameConfig = GameConfig.getInstance();
                    if (ConfigImportView.this.gameConfig.deleteConfig(gameConfig.currentName, deleteListener.config)) {
                        configs = ConfigImportView.this.gameConfig.getConfigs(GameConfig.getInstance().currentName, DeviceState.getInstance().getConfigId(), true);
                        adapter.notifyDataSetChanged();
                        if (configs == null || configs.length == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // The toast formats the deleted config's name into the config_deleted
                        // string.
                        OverlayManager.miniInfoView().showToast(context, context.getString(R.string.config_deleted, deleteListener.config.name), true);
                    }
                }
            }
        }

        /**
         * Caches the row's child views once, so binding does not repeat the findViewById lookups.
         */
        public final class ConfigViewHolder extends RecyclerView.ViewHolder {

            public final TextView title;
            public final TextView apply;
            public final TextView desc;
            public final View titleLayout;
            public final ImageView arrow;
            public final View downloadedView;
            public final View deleteView;
            public final ImageView favoriteIcon;

            public ConfigViewHolder(View view) {
                super(view);
                this.title = view.findViewById(R.id.title);
                this.apply = view.findViewById(R.id.apply);
                this.desc = view.findViewById(R.id.desc);
                this.titleLayout = view.findViewById(R.id.title_layout);
                this.arrow = view.findViewById(R.id.desc_arrow_drop_down);
                this.downloadedView = view.findViewById(R.id.downloaded);
                this.deleteView = view.findViewById(R.id.delete);
                this.favoriteIcon = view.findViewById(R.id.favorite);
            }
        }
    }
}
