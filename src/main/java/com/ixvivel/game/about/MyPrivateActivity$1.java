package com.ixvivel.game.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miracletek.game.R;

    /**
     * Toggles the layout between a fixed height copied from contentView and a weighted share of
     * its parent. A height of 0 marks the weighted state.
     */
    public final class MyPrivateActivity$1 implements View.OnClickListener {
        public final LinearLayout layout;
        public final View contentView;
        public final ImageView toggleIcon;

        public MyPrivateActivity$1(LinearLayout layout, View contentView, ImageView icon) {
            this.layout = layout;
            this.contentView = contentView;
            toggleIcon = icon;
        }

        @Override
        public void onClick(View v) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
            if (params.height == 0) {
                // Weight must drop to 0 here, or the parent would still hand extra space to the
                // layout beyond the copied height.
                params.height = contentView.getHeight(); params.weight = 0;
                toggleIcon.setImageResource(R.drawable.password_hiding);
            } else {
                params.height = 0; params.weight = 1;
                toggleIcon.setImageResource(R.drawable.password_display);
            }
            // Setting the params again is what triggers a new layout pass.
            layout.setLayoutParams(params);
        }
    }
