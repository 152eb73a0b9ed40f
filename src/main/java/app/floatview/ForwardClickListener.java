/*
 * Forwards a click to KeyCombinationView.applyKey2 with the handler and string captured at
 * construction, ignoring which view was clicked.
 */
package app.floatview;

import android.view.View;

public final class ForwardClickListener implements View.OnClickListener {

    public final KeyCombinationView handler;
    public final String content;

    public ForwardClickListener(KeyCombinationView handler, String content) {
        this.handler = handler;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        KeyCombinationView.applyKey2(handler, content);
    }

}
