package app.floatview;

import android.animation.ValueAnimator;
import android.view.View;

public final class AltPositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CurrentConfigView panel;
    public final String key;
    public final FloatViewMappingKey target;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View view = panel.shapeViews.get(key);
        if (view != null) {
            view.setX(target.getX() - (view.getWidth() - target.getViewWidth()) / 2.0f);
            view.setY(target.getY() - (view.getHeight() - target.getViewHeight()) / 2.0f);
        }

        panel.redrawLines();
    }

    public AltPositionUpdateListener(CurrentConfigView panel, String key, FloatViewMappingKey target) {
        this.panel = panel;
        this.key = key;
        this.target = target;
    }
}
