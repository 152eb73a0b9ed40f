package com.ixvivel.game.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miracletek.game.R;

    /**
     * Same toggle as MyPrivateActivity$1: a height of 0 means weighted, anything else means fixed
     * to contentView's height.
     */
    public final class MyPrivateActivity$2 implements View.OnClickListener {
        public final LinearLayout layout; public final View contentView;
        public final ImageView toggleIcon;
        public MyPrivateActivity$2(LinearLayout layout, View contentView, ImageView icon) {
            this.layout = layout; this.contentView = contentView;
            toggleIcon = icon;
        }
        @Override public void onClick(View v) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)layout.getLayoutParams();
            if (p.height == 0) {
                // If contentView has not been laid out yet, getHeight() is 0. The layout then
                // collapses, and the next click lands in this branch again.
                p.height = contentView.getHeight(); p.weight = 0;
                toggleIcon.setImageResource(R.drawable.password_hiding);
            } else {
                p.height = 0; p.weight = 1;
                toggleIcon.setImageResource(R.drawable.password_display);
            }
            layout.setLayoutParams(p);
        }
    }
