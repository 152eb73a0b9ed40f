/*
 * Shows an input overlay for a finger speed value; OverlayManager tracks the overlay in its
 * speedInputView and speedInputParams fields. OK parses the trimmed text, caps it at 30, stores
 * ten times that as DeviceState sensitivity and sends a broadcast. Cancel, OK and the back key
 * each close the overlay in the same way: they remove the held view and clear both OverlayManager
 * fields together.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

public final class FingerSpeedInputView extends RelativeLayout {

    public final EditText editText;
    /**
     * Kept so the OK handler can send its broadcast.
     */
    public final Context context;

    public FingerSpeedInputView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.floatview_layout_finger_speed_input, this);
        this.editText = findViewById(R.id.edit_title);
        findViewById(R.id.btn_clear_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayManager om = OverlayManager.getInstance();
                FingerSpeedInputView view = om.speedInputView;
                // Closes only if OverlayManager still holds a view, and removes the view it holds
                // rather than this instance.
                if (view != null) {
                    om.removeView(view);
                    om.speedInputView = null;
                    om.speedInputParams = null;
                }
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Empty or all-space text leaves the view open.
                if (text != null && !TextUtils.isEmpty(text.trim())) {
                    // Surrounding spaces are ignored; anything that is not a whole number in int
                    // range does nothing and leaves the view open.
                    int speed;
                    try {
                        speed = Integer.valueOf(text.trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Zero or negative numbers skip the update but still close the view. E.g. 45
                    // is capped to 30 and stored as 300, while 7 is stored as 70.
                    if (speed > 0) {
                        if (speed > 30)
                            speed = 30;
                        DeviceState deviceState = DeviceState.getInstance();
                        deviceState.deviceState.sensitivity = speed * 10;
                        // The intent carries no extras; receivers of this action must read the new
                        // value from DeviceState.
                        Intent it = new Intent("com.ixvivel.game.floatview.FloatViewPropertyFingerSpeedInput");
                        context.sendBroadcast(it);
                    }
                    OverlayManager om = OverlayManager.getInstance();
                    FingerSpeedInputView view = om.speedInputView;
                    if (view != null) {
                        om.removeView(view);
                        om.speedInputView = null;
                        om.speedInputParams = null;
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up of the back key are consumed and not passed on; only the up event
        // closes the overlay.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                OverlayManager om = OverlayManager.getInstance();
                FingerSpeedInputView view = om.speedInputView;
                if (view != null) {
                    om.removeView(view);
                    om.speedInputView = null;
                    om.speedInputParams = null;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
