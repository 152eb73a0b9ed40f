/*
 * Draws a column of twelve distance markers, from 50 m to 325 m, by inflating floatview_markers
 * and giving each line a top margin scaled from markYs. The scale depends on screen size, on
 * whether the device is a tablet, and on a per-game percentage from DbManager. A marker whose
 * scaled position is zero or less is hidden with its label. The vertical line vline is
 * bottom-aligned to the last visible marker. While the view is attached, it sets DeviceInfo's
 * hand-move factor from DbManager when markers are enabled for the current game, and it restores
 * 1.0 on detach.
 */
package app.floatview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.GameSettings;

public final class ScaleMarkersView
extends LinearLayout {

    // ------------------------------------------------------------
    // Constructors
    public ScaleMarkersView(final int rightMarginDb, final Context context, final int markYs[]) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.floatview_markers, this);

        View view;
        RelativeLayout.LayoutParams layoutParams;

        // right margin in dp
        view = findViewById(R.id.vline);
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Converts dp to pixels with the display density and truncates; 8 dp at density 2.75 gives
        // 22 px.
        final int rightMarginDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMarginDb, context.getResources().getDisplayMetrics());
        layoutParams.rightMargin = rightMarginDp;

        // ------------------------------------------------------------
        // Y coordinates
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Taking the short and long sides makes the scale the same in portrait and landscape.
        final int screenW = Math.min(deviceInfo.screenWidth, deviceInfo.screenHeight);
        final int screenH = Math.max(deviceInfo.screenWidth, deviceInfo.screenHeight);
        // Product of both axis ratios against a 1600×2560 reference; a 1080×2400 screen gives
        // 0.675 × 0.9375 ≈ 0.633.
        float factor = ((float)screenW / 1600f) * ((float)screenH / 2560f);

        // non-tablets use an adjusted scale
        final boolean isTablet = AppHelper.isTablet(context);
        if (!isTablet) {
            // For the 1080×2400 example on a non-tablet, 0.633 / 0.685 ≈ 0.924.
            factor = factor / 0.6850f;
        }

        GameSettings.getInstance();
        final GameConfig gameConfig = GameConfig.getInstance();
        // The stored value is a percentage: 100 leaves the factor as it is, and 120 multiplies it
        // by 1.2.
        final int combinedFactor100 = DbManager.getInstance().markerAdjustFactor(gameConfig.currentName);
        factor = factor * ((float)combinedFactor100 / 100f);

        // 50m
        int y50m = (int) (factor * (float) markYs[0] + 0.5f);
        view = findViewById(R.id.line50m);
        View view2 = findViewById(R.id.label50m);
        // INVISIBLE keeps the hidden line's layout slot, and vline keeps whatever anchor it had
        // before.
        if (y50m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The existing LayoutParams are edited in place; this runs in the constructor, so the
            // values are picked up at the first layout.
            layoutParams.topMargin = y50m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            // Rule 8 is RelativeLayout.ALIGN_BOTTOM. Removing it before adding it replaces the
            // anchor, so after all twelve markers vline ends at the bottom of the last visible
            // one.
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line50m);
        }

        // 75m
        int y75m = 0;
        if (isTablet) {
            y75m = (int) (factor * (float) markYs[1] + 0.5f);
        } else {
            // non-tablets scale the 75m marker by 0.86
            y75m = (int) (factor * (float) markYs[1] * 0.86 + 0.5f);
        }
        view = findViewById(R.id.line75m);
        view2 = findViewById(R.id.label75m);
        if (y75m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y75m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line75m);
        }

        // 100m
        int y100m = (int) (factor * (float) markYs[2] + 0.5f);
        view = findViewById(R.id.line100m);
        view2 = findViewById(R.id.label100m);
        if (y100m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y100m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line100m);
        }

        // 125m
        int y125m = (int) (factor * (float) markYs[3] + 0.5f);
        view = findViewById(R.id.line125m);
        view2 = findViewById(R.id.label125m);
        if (y125m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y125m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line125m);
        }

        // 150m
        int y150m = (int) (factor * (float) markYs[4] + 0.5f);
        view = findViewById(R.id.line150m);
        view2 = findViewById(R.id.label150m);
        if (y150m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y150m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line150m);
        }

        // 175m
        int y175m = (int) (factor * (float) markYs[5] + 0.5f);
        view = findViewById(R.id.line175m);
        view2 = findViewById(R.id.label175m);
        if (y175m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y175m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line175m);
        }

        // 200m
        int y200m = (int) (factor * (float) markYs[6] + 0.5f);
        view = findViewById(R.id.line200m);
        view2 = findViewById(R.id.label200m);
        if (y200m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y200m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line200m);
        }

        // 225m
        int y225m = (int) (factor * (float) markYs[7]  + 0.5f);
        view = findViewById(R.id.line225m);
        view2 = findViewById(R.id.label225m);
        if (y225m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y225m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line225m);
        }

        // 250m 
        int y250m = (int) (factor * (float) markYs[8] + 0.5f);
        view = findViewById(R.id.line250m);
        view2 = findViewById(R.id.label250m);
        if (y250m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y250m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line250m);
        }

        // 275m
        int y275m = (int) (factor * (float) markYs[9] + 0.5f);
        view = findViewById(R.id.line275m);
        view2 = findViewById(R.id.label275m);
        if (y275m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y275m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line275m);
        }

        // 300m
        int y300m = (int) (factor * (float) markYs[10] + 0.5f);
        view = findViewById(R.id.line300m);
        view2 = findViewById(R.id.label300m);
        if (y300m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y300m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            layoutParams.addRule(8, R.id.line300m);
        }

        // 325m
        int y325m = (int) (factor * (float) markYs[11] + 0.5f);
        view = findViewById(R.id.line325m);
        view2 = findViewById(R.id.label325m);
        if (y325m <= 0) {
            view.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = y325m;

            layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.vline).getLayoutParams();
            layoutParams.removeRule(8);
            // The last assignment wins, so with every marker visible vline is aligned to the
            // bottom of line325m.
            layoutParams.addRule(8, R.id.line325m);
        }
    }

    // ------------------------------------------------------------
    // Overrides
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        final GameSettings gameSettings = GameSettings.getInstance();
        final GameConfig gameConfig = GameConfig.getInstance();
        if (gameSettings.isShowMarkers(gameConfig.currentName)) {
            final DeviceInfo deviceInfo = DeviceInfo.getInstance();
            final DbManager dbManager2 = DbManager.getInstance();
            final int factor = dbManager2.handMoveFactor(gameConfig.currentName);
            deviceInfo.setHandMoveFactor((float)factor / 100f);
        } else {
            final DeviceInfo deviceInfo = DeviceInfo.getInstance();
            deviceInfo.setHandMoveFactor(1.0f);
        }
    }

    /**
     * Restores the neutral factor so the adjustment does not outlast the view.
     */
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.setHandMoveFactor(1.0f);
    }
}
