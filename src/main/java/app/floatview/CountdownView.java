/*
 * Overlay that shows one number and removes itself one second after the number was last set. The
 * removal is a CountdownTask posted on the value view, and each new value restarts that one-second
 * window.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;

public final class CountdownView extends LinearLayout {
    public final TextView valueView;
    public final CountdownTask task = new CountdownTask();

    public CountdownView(Context context, int value, boolean tip) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_intensity, this);
        valueView = findViewById(R.id.intensity);
        setup(value);

        if (!tip) {
            // Without the tip flag the title row is hidden and only the number shows.
            findViewById(R.id.title).setVisibility(GONE);
        }
    }

    // shows the value and hides the view again after one second
    private void setup(int value) {
        valueView.setText(String.valueOf(value));
        // Cancelling first means repeated setInfo calls extend the display rather than stacking
        // several removals.
        valueView.removeCallbacks(task);
        valueView.postDelayed(task, 1000);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setInfo(int value) {
        setup(value);
    }
}
