package com.ixvivel.game.floatview;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.AssistEditSession;
import app.floatview.MacroEditView;

public final class FloatViewShowClickListener implements View.OnClickListener {
    public FloatViewShowClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AssistEditSession session = AssistEditSession.miniInfoView();
        // The edit view is built and added only while none exists; later clicks go straight to
        // hiding the other views.
        if (session.macroEditView == null) {
            session.macroEditView = new MacroEditView(session.context);
            // Existing layoutParams are reused as they are, keeping the size taken from the view
            // they were first built for.
            if (session.layoutParams == null) {
                session.layoutParams = new WindowManager.LayoutParams();
                // 1 is PixelFormat.RGBA_8888; 8 is FLAG_NOT_FOCUSABLE, so the overlay does not
                // take key focus.
                session.layoutParams.format = 1;
                session.layoutParams.flags = 8;
                // This call is made only on API 28 and above.
                if (Build.VERSION.SDK_INT >= 28) {
                    androidx.emoji2.text.AUx_2.Ηµ(session.layoutParams);
                }
                session.layoutParams.type = AssistEditSession.getWindowType();
                // 17 is Gravity.CENTER; with x and y at zero the view sits centred.
                session.layoutParams.gravity = 17;
                session.layoutParams.width = session.macroEditView.getViewWidth();
                session.layoutParams.height = session.macroEditView.getViewHeight();
                session.layoutParams.x = 0;
                session.layoutParams.y = 0;
            }
            session.addView(session.macroEditView, session.layoutParams);
            session.refresh();
        }
        AssistEditSession session2 = AssistEditSession.miniInfoView();
        if (session2.propertyView != null) {
            session2.removePropertyView(session2.propertyView);
            session2.propertyView = null;
        }
        View view1 = AssistEditSession.miniInfoView().view;
        if (view1 != null) {
            // 8 is View.GONE, so this view also stops taking layout space.
            view1.setVisibility(8);
        }
    }
}
