package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.miracletek.game.R;

import java.util.ArrayList;

import app.floatview.ShapeItem;

/**
 * Confirms deleting the action at the captured position from the activity's config.
 */
public final class MouseMacroActivity$ActionListAdapter$1 implements DialogInterface.OnClickListener {

    public final MouseMacroActivity.ActionListAdapter adapter;

    public final int position;

    public MouseMacroActivity$ActionListAdapter$1(MouseMacroActivity.ActionListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList<ShapeItem> shapeItembox = this.adapter.activity.mouseConfig.items;
        // Removal is skipped when the list is empty or the index is out of range, e.g. after the
        // list shrank.
        if (!(shapeItembox == null || shapeItembox.size() == 0 || this.position < 0 || this.position >= this.adapter.activity.mouseConfig.items.size())) {
            this.adapter.activity.mouseConfig.items.remove(this.position);
        }
        // Once the last action is gone, the lock is dropped and the title loses its lock mark.
        if (this.adapter.activity.mouseConfig.items.size() == 0) {
            this.adapter.activity.mouseConfig.lockState = 0;
            this.adapter.activity.setTitle(this.adapter.activity.getString(R.string.mouse_macro_edit) + (this.adapter.activity.mouseConfig.lockState == 1 ? "🔒" : ""));
        }
        this.adapter.activity.listView.getAdapter().notifyDataSetChanged();
        this.adapter.activity.hasChanges = true;
    }
}
