/*
 * Expands or collapses one list row's description on tap and swaps the arrow icon to match. The
 * two drawables arrive from onBindViewHolder with their bounds already set.
 */
package app.floatview;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ItemExpandListener implements View.OnClickListener {
    public final IntensityImportView.IntensityAdapter.ItemHolder holder;
    public final Drawable dropDownIcon;
    public final Drawable dropUpIcon;

    public ItemExpandListener(IntensityImportView.IntensityAdapter.ItemHolder holder, Drawable dropDownIcon, Drawable dropUpIcon) {
        super();
        this.holder = holder;
        this.dropDownIcon = dropDownIcon;
        this.dropUpIcon = dropUpIcon;
    }

    @Override
    public void onClick(View v) {
        // Visibility is the only state: a visible description is hidden and gets the down arrow,
        // and a hidden one is shown with the up arrow.
        if (holder.descView.getVisibility() == View.VISIBLE) {
            holder.descView.setVisibility(View.GONE);
            holder.descArrow.setImageDrawable(dropDownIcon);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descArrow.setImageDrawable(dropUpIcon);
        }
    }
}
