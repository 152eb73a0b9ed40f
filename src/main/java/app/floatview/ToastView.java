/*
 * A floating toast with a message and an optional icon that schedules its own removal two seconds
 * after it is constructed.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;

public final class ToastView extends RelativeLayout {

    public ToastView(Context context, String msg, boolean showIcon) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_toast, this);
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(msg);
        // The delay starts at construction, not when the toast is shown. The dismisser removes
        // whichever toast the overlay manager holds when it fires.
        tvContent.postDelayed(new ToastDismisser(), 2000);
        ImageView icon = findViewById(R.id.iv_icon);
        if (!showIcon) {
            icon.setVisibility(GONE);
        }
    }
}
