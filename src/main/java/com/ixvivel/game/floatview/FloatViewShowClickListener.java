/*
 * Opens the macro editor overlay when clicked and clears away the other floating panels. The
 * editor view and its layout params are built only when macroEditView is still null, so later
 * clicks do not add it a second time. Removing the property view and hiding the current config
 * view happen on every click, whether or not the editor was just created.
 */
package com.ixvivel.game.floatview;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.floatview.OverlayManager;
import app.floatview.MacroEditView;

public final class FloatViewShowClickListener implements View.OnClickListener {
    public FloatViewShowClickListener() {
    }

    @Override
    public final void onClick(View view) {
        OverlayManager session = OverlayManager.miniInfoView();
        if (session.macroEditView == null) {
            session.macroEditView = new MacroEditView(session.context);
            // Params that already exist are reused as they are, so a size or position set earlier
            // is kept if the view is rebuilt.
            if (session.macroEditParams == null) {
                session.macroEditParams = new WindowManager.LayoutParams();
                // Format 1 is PixelFormat.RGBA_8888 and flag 8 is FLAG_NOT_FOCUSABLE, so the
                // overlay does not take key focus from the window beneath it.
                session.macroEditParams.format = 1;
                session.macroEditParams.flags = 8;
                // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it.
                if (Build.VERSION.SDK_INT >= 28) {
                    session.macroEditParams.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                session.macroEditParams.type = OverlayManager.getWindowType();
                // Gravity 17 is Gravity.CENTER. With x and y at 0, the editor sits in the middle
                // of the screen at the size the view reports.
                session.macroEditParams.gravity = 17;
                session.macroEditParams.width = session.macroEditView.getViewWidth();
                session.macroEditParams.height = session.macroEditView.getViewHeight();
                session.macroEditParams.x = 0;
                session.macroEditParams.y = 0;
            }
            session.addView(session.macroEditView, session.macroEditParams);
            session.refresh();
        }
        OverlayManager session2 = OverlayManager.miniInfoView();
        if (session2.propertyView != null) {
            // The view is detached from the window before the field is nulled, so it is not left
            // on screen with nothing referring to it.
            session2.removeView(session2.propertyView);
            session2.propertyView = null;
        }
        View view1 = OverlayManager.miniInfoView().currentConfigView;
        if (view1 != null) {
            // GONE, so this view also stops taking layout space.
            view1.setVisibility(View.GONE);
        }
    }
}
