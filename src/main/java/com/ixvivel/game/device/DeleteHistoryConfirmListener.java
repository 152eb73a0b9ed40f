/*
 * Runs when the delete-all dialog is confirmed. It clears the activity's history, saves it and
 * refreshes the history list.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DeleteHistoryConfirmListener implements DialogInterface.OnClickListener{
    
    public final DeleteHistoryClickListener owner;

    public DeleteHistoryConfirmListener(DeleteHistoryClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        QuestionActivity activity = owner.activity;
        activity.history.clear();
        // Saving an empty history truncates the history file to zero length.
        activity.saveHistory();
        owner.activity.historyAdapter.notifyDataSetChanged();
    }
}
