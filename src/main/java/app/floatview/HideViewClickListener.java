/*
 * Hides the owning panel's stop-key grid on click and leaves the pending key and mode unchanged.
 */
package app.floatview;

import android.view.View;

public final class HideViewClickListener implements View.OnClickListener {
    public final MacroPropertyPanel owner;

    public HideViewClickListener(MacroPropertyPanel floatMappingView) {
        this.owner = floatMappingView;
    }

    @Override
    public final void onClick(View view) {
        // GONE, unlike INVISIBLE, also frees the space the grid took in the layout.
        this.owner.stopKeyGrid.setVisibility(View.GONE);
    }
}
