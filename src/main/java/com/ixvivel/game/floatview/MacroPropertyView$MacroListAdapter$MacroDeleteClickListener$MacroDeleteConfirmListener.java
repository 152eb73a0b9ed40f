package com.ixvivel.game.floatview;

import android.content.DialogInterface;

import com.miracletek.game.R;

import app.floatview.OverlayManager;

public final class MacroPropertyView$MacroListAdapter$MacroDeleteClickListener$MacroDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MacroPropertyView$MacroListAdapter$MacroDeleteClickListener deleteClickListener;

    public MacroPropertyView$MacroListAdapter$MacroDeleteClickListener$MacroDeleteConfirmListener(MacroPropertyView$MacroListAdapter$MacroDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameConfig gameConfig = GameConfig.getInstance();
        if (gameConfig.deleteMacro(gameConfig.currentName, this.deleteClickListener.macro)) {
            // The list is reloaded from the config rather than edited in place, so it matches what
            // remains stored after the delete.
            this.deleteClickListener.adapter.propertyView.macros = gameConfig.getMacros(gameConfig.currentName, true, true);
            this.deleteClickListener.adapter.propertyView.macroAdapter.notifyDataSetChanged();
            MacroPropertyView macroPropertyView = this.deleteClickListener.adapter.propertyView;
            GameConfig.Macro[] macroArr = macroPropertyView.macros;
            // A null or empty list shows the empty-state view; 0 is View.VISIBLE and 8 is
            // View.GONE.
            if (macroArr == null || macroArr.length == 0) {
                macroPropertyView.importEmptyView.setVisibility(0);
            } else {
                macroPropertyView.importEmptyView.setVisibility(8);
            }
            // The deleted macro's name fills the format argument of the message.
            OverlayManager.miniInfoView().showToast(this.deleteClickListener.adapter.propertyView.context, this.deleteClickListener.adapter.propertyView.context.getString(R.string.property_setting_macro_deleted, new Object[]{this.deleteClickListener.macro.name}), true);
        }
    }
}
