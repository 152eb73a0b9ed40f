/*
 * Button that draws a rounded fill bar beneath its text, sized by where progress sits between a
 * minimum and a maximum. Colors, corner radius, inset and range come from XML attributes;
 * setProgress picks an in-range or out-of-range background and invalidates, and onDraw derives the
 * bar from the same fields.
 */
package com.ixvivel.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.miracletek.game.R;

public class ProgressButton extends AppCompatButton {
    public float cornerRadius = 0.0f;
    public float inset = 0.0f;
    public int progress;
    public int maxProgress = 100;
    public int minProgress = 0;
    public GradientDrawable inRangeDrawable = new GradientDrawable();
    public GradientDrawable fillDrawable = new GradientDrawable();
    public GradientDrawable outOfRangeDrawable = new GradientDrawable();

    public ProgressButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int n = getResources().getColor(R.color.download_progress_background_color);
        int n2 = getResources().getColor(R.color.download_button_background_color);
        int n3 = getResources().getColor(R.color.download_progress_background_color);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressButton);
        try {
            // The indices follow the order of R.styleable.ProgressButton, so reordering that array
            // breaks these lookups.
            this.inset = typedArray.getDimension(7, this.inset);
            this.cornerRadius = typedArray.getDimension(1, this.cornerRadius);
            // The out-of-range color uses index 0; the in-range and fill colors use indices 5 and
            // 6, each falling back to its own resource color.
            n = typedArray.getColor(0, n);
            this.outOfRangeDrawable.setColor(n);
            n = typedArray.getColor(5, n3);
            this.inRangeDrawable.setColor(n);
            n = typedArray.getColor(6, n2);
            this.fillDrawable.setColor(n);
            // This XML progress is replaced a few lines below by minProgress - 1.
            this.progress = typedArray.getInteger(4, this.progress);
            this.minProgress = typedArray.getInteger(3, this.minProgress);
            this.maxProgress = typedArray.getInteger(2, this.maxProgress);
        }
        finally {
            typedArray.recycle();
        }
        this.outOfRangeDrawable.setCornerRadius(this.cornerRadius);
        this.inRangeDrawable.setCornerRadius(this.cornerRadius);
        // The fill sits inset pixels inside the edges, so its radius shrinks by the same amount.
        this.fillDrawable.setCornerRadius(this.cornerRadius - this.inset);
        // One below the minimum counts as out of range, so the button starts with the out-of-range
        // background and no bar.
        this.progress = this.minProgress - 1;
        this.setBackgroundDrawable(this.outOfRangeDrawable);
        this.invalidate();
    }

    // Draws the fill bar proportional to the progress, never narrower than both rounded corners.
    @Override
    public final void onDraw(Canvas canvas) {
        int n = this.progress;
        int n2 = this.minProgress;
        // The lower bound is strict, so progress equal to min draws no bar, and min equal to max
        // never reaches the division.
        if (n > n2 && n <= this.maxProgress) {
            float f = (float)this.getMeasuredWidth();
            int n3 = this.progress;
            n = this.maxProgress;
            // Example: width 400, range 0 to 100, progress 25 gives 100 px; progress 1 gives 4 px,
            // which with radius 10 is raised to 20.
            if ((f = ((float)(n3 - n2) / (float)(n - n2)) * f) < this.cornerRadius * 2.0f) {
                f = this.cornerRadius * 2.0f;
            }
            this.fillDrawable.setBounds((int)this.inset, (int)this.inset, (int)(f - this.inset), this.getMeasuredHeight() - (int)this.inset);
            this.fillDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Neither setter redraws or re-picks the background; the new bound shows on the next
     * setProgress or draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        int n = this.progress;
        GradientDrawable gradientDrawable = n >= this.minProgress && n <= this.maxProgress ? this.inRangeDrawable : this.outOfRangeDrawable;
        this.setBackgroundDrawable(gradientDrawable);
        this.invalidate();
    }
}
