package app.floatview;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;

public final class AccessoryReferView extends LinearLayout {
    public final WindowManager windowManager;
    public WindowManager.LayoutParams params;

    public void setPos(Rect rect) {
        Rect rotatedRect = Device.getRotatedRect();
        params.x = rect.left - rotatedRect.left;
        params.width = rect.width();
        params.y = rect.bottom - rotatedRect.top;
        windowManager.updateViewLayout(this, params);
    }

    public AccessoryReferView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_calibrate_accessory_referer, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
