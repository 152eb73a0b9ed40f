/*
 * Deletes the confirmed intensity through the client for the current config name. If the client
 * reports success, it reloads the list, refreshes the adapter, updates the empty view and shows a
 * toast naming the removed intensity.
 */
package app.floatview;

import android.content.DialogInterface;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener parent;

    public DeleteConfirmListener(DeleteClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameConfig config = GameConfig.getInstance();
        // A false result leaves the list and views untouched and shows no message.
        if (parent.adapter.outerView().client.deleteIntensity(config.currentName, parent.intensity)) {
            parent.adapter.outerView().intensities = parent.adapter.outerView().client.getIntensities(GameConfig.getInstance().currentName);
            parent.adapter.outerView().adapter.notifyDataSetChanged();
            // The reloaded array may be null or empty; either case shows the empty placeholder.
            if (parent.adapter.outerView().intensities == null || parent.adapter.outerView().intensities.length == 0) {
                parent.adapter.outerView().emptyView.setVisibility(View.VISIBLE);
            } else {
                parent.adapter.outerView().emptyView.setVisibility(View.GONE);
            }
            OverlayManager.getInstance().showToast(parent.adapter.outerView().context, parent.adapter.outerView().context.getString(R.string.intensity_deleted, parent.intensity.name), true);
        }
    }
}
