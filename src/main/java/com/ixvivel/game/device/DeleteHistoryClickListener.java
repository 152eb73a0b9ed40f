/*
 * Guards the delete-all-history control of QuestionActivity: it asks for confirmation before the
 * activity's history is wiped.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

public final class DeleteHistoryClickListener implements View.OnClickListener{
    
    public final QuestionActivity activity;
    
    public DeleteHistoryClickListener(QuestionActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        QuestionActivity activity = this.activity;
        // With an empty history there is nothing to delete, so no dialog is shown.
        if(activity.history.size() == 0){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.conform_delete_all_history);
        // The confirm listener gets this object, not the activity, and reaches the activity
        // through its activity field.
        builder.setPositiveButton(android.R.string.ok, new DeleteHistoryConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
