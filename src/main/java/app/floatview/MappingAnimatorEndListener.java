/*
 * Runs when a key's move animation ends. It stores the key view's new centre as the origin of the
 * first non-null binding whose title matches keyName, centres that key's shape view over it, then
 * asks the manager to redraw its lines.
 */
package app.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;

import com.ixvivel.game.device.MouseConfig;

public final class MappingAnimatorEndListener extends AnimatorListenerAdapter {
    public final String keyName;
    public final FloatViewMappingKey keyView;
    public final CurrentConfigView manager;

    public MappingAnimatorEndListener(CurrentConfigView manager, String keyName, FloatViewMappingKey keyView) {
        this.manager = manager;
        this.keyName = keyName;
        this.keyView = keyView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        int listSize = manager.bindings.size();
        for (int idx = 0; idx < listSize; idx++) {
            MouseConfig binding = manager.bindings.get(idx);
            if (binding == null) {
                continue;
            }
            if (binding.title.equals(keyName)) {
                binding.origin = new Point((int)(keyView.getX()+keyView.getWidth()/2),
                        (int)(keyView.getY()+keyView.getHeight()/2));
                break;
            }
        }
        SimulatorKeyView shapeView = manager.shapeViews.get(keyName);
        if (shapeView != null) {
            // Half the size difference centres the shape on the key; for example, a 100 px shape
            // over a 60 px key gives deltaX 20, so the shape's x is the key's x minus 20.
            float deltaX = (shapeView.getWidth()-keyView.getViewWidth())/2.0f;
            float deltaY = (shapeView.getHeight()-keyView.getViewHeight())/2.0f;
            shapeView.setX(keyView.getX()-deltaX);
            shapeView.setY(keyView.getY()-deltaY);
        }
        manager.redrawLines();
    }
}
