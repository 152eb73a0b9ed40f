/*
 * Opens the config import dialog. It inflates the import layout into a dialog, lists configs
 * through a ConfigListAdapter in a RecyclerView, and wraps the list in a pull-to-refresh layout
 * whose listeners reload configs and update the empty view. The empty view starts visible when
 * GameConfig holds no configs for the activity's package. A refresh starts at once when GameConfig
 * reports its fetch as stale.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class ImportConfigClickListener implements View.OnClickListener {
    public final MouseSettingsActivity activity;
    public final Context context;

    public ImportConfigClickListener(MouseSettingsActivity mouseSettingsActivity, Context context) {
        this.activity = mouseSettingsActivity;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        MouseSettingsActivity mouseSettingsActivity = this.activity;
        Context context = this.context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.mouse_macro_import, null);
        // The dialog is not cancelable, so back presses and outside taps leave it open. The same
        // dialog is also handed to the adapter below.
        final AlertDialog dialog = new AlertDialog.Builder(mouseSettingsActivity).setTitle(R.string.config_import).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
        if (dialog.getWindow() != null) {
            // Adds 70 px of spacing on the left and right of the content view.
            dialog.setView(contentView, 70, 0, 70, 0);
        }
        // The dialog is shown first; its list, refresh layout and empty view are wired up
        // afterwards.
        dialog.show();
        final GameConfig gameConfig = GameConfig.getInstance();
        View emptyView = contentView.findViewById(R.id.import_empty);
        final MouseSettingsActivity.ConfigListAdapter configListAdapter = new MouseSettingsActivity.ConfigListAdapter(mouseSettingsActivity, emptyView, dialog);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(configListAdapter);
        final SmartRefreshLayout pullRefreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        pullRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        pullRefreshLayout.setEnableRefresh(true);
        pullRefreshLayout.setOnRefreshListener(new MouseSettingsActivity.ImportRefreshListener(gameConfig, context, pullRefreshLayout, configListAdapter));
        pullRefreshLayout.setOnMultiListener(new MouseSettingsActivity.ImportEmptyListener(mouseSettingsActivity, emptyView, gameConfig));
        // A zero-length result for this package makes the placeholder show. Here 0 is View.VISIBLE
        // and 8 is View.GONE.
        if (gameConfig.getConfigs("MOUSE_GAME_PACKAGE_NAME", mouseSettingsActivity.packageName, true).length == 0) {
            emptyView.setVisibility(0);
        } else {
            emptyView.setVisibility(8);
        }
        if (gameConfig.isFetchStale("MOUSE_GAME_PACKAGE_NAME")) {
            // autoRefresh fires the same OnRefreshListener as a manual pull, so stale data is
            // refetched without the user pulling.
            pullRefreshLayout.autoRefresh();
        }
    }
}
