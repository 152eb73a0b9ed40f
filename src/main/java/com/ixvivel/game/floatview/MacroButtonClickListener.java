/*
 * Handles the hero filter button of a MacroImportView. A click while a hero filter is set clears
 * it. Otherwise the click opens an overlay dialog that lists, in a five-column grid, the distinct
 * hero names taken from the current config's macros. The owner's items list is rebuilt on each
 * open and handed to the adapter together with the dialog.
 */
package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;

import app.floatview.OverlayManager;

public final class MacroButtonClickListener implements View.OnClickListener {
    public final MacroImportView owner;

    public MacroButtonClickListener(MacroImportView owner2) {
        this.owner = owner2;
    }

    @Override
    public final void onClick(final View v) {
        // Acts as a toggle: with a filter active, the click only clears it and no dialog is shown.
        if (!TextUtils.isEmpty(this.owner.filterHeroName)) {
            MacroImportView.selectHero(this.owner, null);
            return;
        }
        View popupView = LayoutInflater.from(this.owner.context).inflate(R.layout.recyclerview, null);
        final AlertDialog create = new AlertDialog.Builder(this.owner.context, 4).setTitle(R.string.property_setting_select_hero).setNegativeButton(android.R.string.cancel, null).setCancelable(false).create();
        Window window = create.getWindow();
        // The content view and its padding are set only when the dialog has a window.
        if (window != null) {
            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
            create.setView(popupView, 50, 25, 50, 0);
        }
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                create.getButton(-2).setTextColor(MacroButtonClickListener.this.owner.context.getResources().getColor(R.color.colorAccent));
            }
        });
        create.show();
        OverlayManager.getInstance().refresh();
        // Hero names are the text before the first hyphen, so "Ana-combo" gives "Ana". A name
        // without a hyphen, or one starting with a hyphen, yields an empty string and is skipped.
        // Repeats are dropped by scanning the items already added.
        this.owner.items.clear();
        for (GameConfig.Macro macro : GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, false)) {
            String str = "";
            int hyphenIndex = macro.name.indexOf("-");
            if (hyphenIndex >= 0) {
                str = macro.name.substring(0, hyphenIndex);
            }
            boolean exists = false;
            for (int i = 0; i < this.owner.items.size(); i++) {
                if (((MacroImportView.HeroItem) this.owner.items.get(i)).heroName.equals(str)) {
                    exists = true;
                }
            }
            if (!exists && !TextUtils.isEmpty(str)) {
                this.owner.items.add(new MacroImportView.HeroItem(str));
            }
        }
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new MacroImportView.HeroListAdapter(this.owner, create, this.owner.items));
        recyclerView.setLayoutManager(new GridLayoutManager(this.owner.context, 5));
    }
}
