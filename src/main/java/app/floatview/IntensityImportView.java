/*
 * Floating panel that lists the intensities stored for the current game config and lets the user
 * refresh, favourite, expand, delete or import them. Attaching to a window wires the views, loads
 * the list from the client and starts a refresh when the client reports one is due.
 * downloadListener reloads the list when a download ends. IntensityAdapter binds each row to its
 * own listeners and holds the shared ratio seek bar. Its static applyIntensity is the common end
 * point of both apply buttons, and it saves and broadcasts the result.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.input.api.WeaponConfig;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

public final class IntensityImportView extends RelativeLayout {
    /**
     * The context is kept on the view because the adapter, dialogs and listeners all reach it
     * through outerView().context.
     */
    public final Context context;
    public final WeaponDetectorClient client;

    public TextView emptyView;
    public SmartRefreshLayout refreshLayout;
    public IntensityAdapter adapter;

    /**
     * Snapshot of the client's intensities for the current config name. After downloads, deletions
     * and favourite changes the array is replaced, not changed in place, and then the adapter is
     * notified.
     */
    public WeaponDetectorClient.Intensity[] intensities;

    public IntensityImportView(Context context) {
        super(context);
        this.context = context;
        // Inflating into this layout in the constructor makes the child views findable in
        // onAttachedToWindow.
        LayoutInflater.from(context)
                .inflate(R.layout.floatview_property_intensity_import, this);
        this.client = WeaponDetectorClient.getInstance();
    }

    @Override
    public final void onAttachedToWindow() {
        // All lookups and the list load happen here, so they run again each time the panel is
        // attached.
        super.onAttachedToWindow();

        TextView back = findViewById(R.id.import_back);
        back.setOnClickListener(new FloatCloseClickListener());

        emptyView = findViewById(R.id.import_empty);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshUploadListener(this));

        String name = GameConfig.getInstance().currentName;
        intensities = client.getIntensities(name);
        // The placeholder is visible only when the loaded list is empty.
        if (intensities.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The adapter reads the intensities field directly, so later reassignments show up after
        // notifyDataSetChanged.
        adapter = new IntensityAdapter(context);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration =
                new androidx.recyclerview.widget.DividerItemDecoration(
                        context, RecyclerView.VERTICAL);
        list.addItemDecoration(dividerItemDecoration);
        list.setAdapter(adapter);

        // When the client says the data for this config needs updating, a refresh starts
        // automatically on open.
        if (client.needsUpdate(GameConfig.getInstance().currentName)) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * This callback is called when a download ends, whether it succeeded or failed.
     */
    public final WeaponDetectorClient.ResultCallback downloadListener = new WeaponDetectorClient.ResultCallback() {

        @Override
        public void onResult(String name, boolean success) {
            // The refresh animation is finished with a 750 ms delay.
            refreshLayout.finishRefresh(750);
            // The name argument is not consulted; the list is reloaded for whatever config is
            // current now.
            String currentName = GameConfig.getInstance().currentName;
            intensities = client.getIntensities(currentName);
            adapter.notifyDataSetChanged();
            // A null reload and an empty reload both show the placeholder.
            if (intensities == null || intensities.length == 0) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }
            // The list is reloaded even on failure; only the toast tells the user that the
            // download failed.
            if (!success) {
                OverlayManager.getInstance().showToast(context, context.getString(R.string.download_config_failed), false);
            }
        }
    };

    public final class IntensityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        /**
         * Set by ImportClickListener when it builds a dialog; it stays null until the first import
         * dialog is built.
         */
        public SeekBar seekBar = null;

        public IntensityAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.floatview_property_intensity_import_list_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder)holder;

            // Entries may be null. In that case the texts keep whatever the recycled row showed,
            // but the listeners are still attached.
            WeaponDetectorClient.Intensity intensity = intensities[position];

            if (intensity != null) {
                // One suffix is appended when the intensity is locked, and another when a bound
                // address is set.
                itemHolder.titleView.setText(intensity.name + (intensity.locked == 1 ? "\uD83D\uDD12" : "") + (TextUtils.isEmpty(intensity.boundAddress) ? "" : "\uD83D\uDD12"));
                itemHolder.descView.setText(intensity.author + "\n" + intensity.description);
                // Downloaded entries show the downloaded marker and hide delete, so only entries
                // not marked downloaded can be deleted from the list.
                if (intensity.downloaded) {
                    itemHolder.downloadedView.setVisibility(VISIBLE);
                    itemHolder.deleteView.setVisibility(GONE);
                } else {
                    itemHolder.downloadedView.setVisibility(GONE);
                    itemHolder.deleteView.setVisibility(VISIBLE);
                }
                int favorite = intensity.favorite ? R.drawable.favorite_added : R.drawable.favorite;
                itemHolder.favoriteIcon.setImageResource(favorite);
            }

            // Toggling a favourite reloads the whole array from the client and redraws every row
            // rather than patching this one.
            itemHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (intensity != null) {
                        client.setFavorite(intensity, !intensity.favorite);
                        intensities = client.getIntensities(GameConfig.getInstance().currentName);
                        notifyDataSetChanged();
                    }
                }
            });

            itemHolder.deleteView.setOnClickListener(new DeleteClickListener(this, intensity));

            Drawable drawableUp = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());

            Drawable drawableDown = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());

            // The arrow follows the description's current visibility, because a recycled row keeps
            // its expanded or collapsed state.
            if (itemHolder.descView.getVisibility() == View.VISIBLE) {
                itemHolder.descArrow.setImageDrawable(drawableUp);
            } else {
                itemHolder.descArrow.setImageDrawable(drawableDown);
            }

            itemHolder.titleLayout.setOnClickListener(new ItemExpandListener(itemHolder, drawableDown, drawableUp));

            String backupName = GameConfig.getInstance().currentName;
            // Each bind creates a fresh import listener carrying this row's intensity and the
            // config name that is current at bind time.
            itemHolder.applyView.setOnClickListener(new ImportClickListener(this, intensity, backupName));
        }

        @Override
        public int getItemCount() {
            // A null array yields zero rows.
            return intensities == null ? 0 : intensities.length;
        }

        public final class ItemHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView applyView;
            public final TextView descView;
            public final View titleLayout;
            public final ImageView descArrow;
            public final View downloadedView;
            public final ImageView favoriteIcon;
            public final View deleteView;

            public ItemHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                applyView = itemView.findViewById(R.id.apply);
                descView = itemView.findViewById(R.id.desc);
                titleLayout = itemView.findViewById(R.id.title_layout);
                descArrow = itemView.findViewById(R.id.desc_arrow_drop_down);
                downloadedView = itemView.findViewById(R.id.downloaded);
                deleteView = itemView.findViewById(R.id.delete);
                favoriteIcon = itemView.findViewById(R.id.favorite);
            }
        }

        /**
         * Lets the static applyIntensity and the separate listener classes reach the enclosing
         * view's context, client and list.
         */
        IntensityImportView outerView() {
            return IntensityImportView.this;
        }

        /**
         * Shared end point of both apply buttons. The ratio is seek-bar progress divided by 100,
         * so a progress of 150 gives 1.5.
         */
        public static void applyIntensity(IntensityAdapter adapter, WeaponDetectorClient.Intensity intensity, List<Integer> selectedWeaponIds,
                                   boolean importIntensity, boolean importAdjustment, boolean importFigure, float ratio) {
            IntensityImportView importView = adapter.outerView();

            boolean ok = false;
            // Without an intensity or its data the apply is skipped and the failure toast is
            // shown.
            if (intensity != null && intensity.data != null) {
                // The intensity's lock flag, bound address and expiry are passed along with the
                // chosen parts and weapons.
                ok = importView.client.applyIntensity(intensity.data, selectedWeaponIds, importIntensity, importAdjustment, importFigure,
                        ratio, (intensity.locked == 1), intensity.boundAddress, intensity.expiry);
            }

            if (ok) {
                Context appContext = importView.context;
                OverlayManager.getInstance().showToast(appContext, appContext.getResources().getString(R.string.apply_success), true);

                // Close the import panel once the intensity has been applied
                OverlayManager overlayManager = OverlayManager.getInstance();
                // On success the import panel registered with the overlay manager is removed and
                // its reference cleared.
                IntensityImportView intensityView = overlayManager.importView;
                if (intensityView != null) {
                    overlayManager.removeView(intensityView);
                    overlayManager.importView = null;
                }

                if (intensity.locked == 1) {
                    WeaponConfig weaponConfig = importView.client.weaponConfig;
                    String message;
                    // A positive expiry on the client's weapon config selects the warning that
                    // includes the remaining days.
                    if (weaponConfig.expiry > 0) {
                        message = appContext.getString(R.string.intensity_locked_expiry_warning, importView.client.getRemainingDays());
                    } else {
                        message = appContext.getString(R.string.intensity_locked_warning);
                    }
                    AlertDialog alertDialog = new AlertDialog.Builder(appContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.warning)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    Window window = alertDialog.getWindow();
                    if (window != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                    }
                    app.ui.ViewUtils.showDialog(alertDialog);
                }
                // After a successful apply the steps run in this order: save, refresh the
                // intensity panel if one is open, reload the config, then broadcast the change.
                importView.client.saveConfig();

                // The panel may not exist; when it does, it resyncs its weapon config and title.
                WeaponIntensityPanel settings = OverlayManager.getInstance().intensityPanel;
                if (settings != null) {
                    settings.syncWeaponConfig();
                    settings.updateTitle();
                }

                importView.client.reloadConfig();
                importView.client.broadcastChange(appContext);
            } else {
                Context appContext = importView.context;
                OverlayManager.getInstance().showToast(appContext, appContext.getResources().getString(R.string.apply_fail), true);
            }
        }
    }
}
