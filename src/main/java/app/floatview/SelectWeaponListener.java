/*
 * Opens the overlay manager's weapon picker with this intensity's weapons and the current
 * selection.
 */
package app.floatview;

import android.view.View;

public final class SelectWeaponListener implements View.OnClickListener {
    public final ImportClickListener parent;
    public final View weaponView;

    public SelectWeaponListener(ImportClickListener parent, View weaponView) {
        super();
        this.parent = parent;
        this.weaponView = weaponView;
    }

    @Override
    public void onClick(View v) {
        // The handler is an inner instance of the parent, so the picker's reply updates that
        // dialog's selection and label.
        OverlayManager.getInstance().bindWeapons(parent.weaponInfos, parent.selectedWeaponIds, parent.new WeaponListHandler(weaponView));
    }
}
