/*
 * On click, hides or shows a detail view and sets the fold button's label to match.
 */
package com.ixvivel.game.floatview;

import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;

public final class FoldToggleListener implements View.OnClickListener {

    public final View detail;
    public final TextView foldButton;

    public FoldToggleListener(View detail, TextView foldButton) {
        this.detail = detail;
        this.foldButton = foldButton;
    }

    @Override
    public void onClick(View v) {
        // isShown is also false when an ancestor is hidden, so that case makes the detail VISIBLE.
        if (detail.isShown()) {
            detail.setVisibility(View.GONE);
            foldButton.setText(R.string.assist_adjust_unfold);
        } else {
            detail.setVisibility(View.VISIBLE);
            foldButton.setText(R.string.assist_adjust_fold);
        }
    }
}
