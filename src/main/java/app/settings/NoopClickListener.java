/*
 * Click handler with an empty body; clicks on its view have no effect.
 */
package app.settings;

import android.view.View;

// noop
public final class NoopClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
