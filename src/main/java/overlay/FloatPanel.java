package overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.floatview.OverlayManager;

/**
 * A side panel overlay that hosts one content view (for example the config import list). Its
 * UiHandler is given to the content: message 0 means the content finished its job, so the panel
 * closes and the editor shows the new config.
 */
public final class FloatPanel extends FrameLayout {
    public final UiHandler handler = new UiHandler(this);
    public View content;

    public FloatPanel(Context context) {
        super(context);
    }

    public void setContent(View view) {
        removeAllViews();
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                OverlayManager.getInstance().closePanel();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static final class UiHandler extends Handler {
        public final FloatPanel panel;

        public UiHandler(FloatPanel panel) {
            super(Looper.getMainLooper());
            this.panel = panel;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                OverlayManager manager = OverlayManager.getInstance();
                if (manager.currentPanel == panel) {
                    manager.closePanel();
                }
                manager.reloadEditor();
            }
        }
    }
}
