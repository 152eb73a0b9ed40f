/*
 * Closes the FAQ panel on click by detaching it from the shared overlay manager and clearing its
 * reference.
 */
package app.floatview;

import android.view.View;

public final class FaqCloseListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {

        OverlayManager miniInfoView = OverlayManager.miniInfoView();
        FaqView view1 = miniInfoView.faqView;
        if (view1 != null) {
            miniInfoView.removeView(view1);
            miniInfoView.faqView = null;
        }
    }
}
