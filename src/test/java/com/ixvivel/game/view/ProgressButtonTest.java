package com.ixvivel.game.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.miracletek.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The styleable indices 0-7 that ProgressButton reads land on the matching attributes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressButtonTest {
    @Test
    public void readsRangeAndSizesFromItsAttributes() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pbMaxProgress, "80")
                .addAttribute(R.attr.pbMinProgress, "20")
                .addAttribute(R.attr.pbCornerRadius, "6px")
                .addAttribute(R.attr.pbInset, "2px")
                .build();
        ProgressButton button = new ProgressButton(context, attrs);
        assertEquals(80, button.maxProgress);
        assertEquals(20, button.minProgress);
        assertEquals(6f, button.cornerRadius, 0.01f);
        assertEquals(2f, button.inset, 0.01f);
        // a fresh button starts below its range
        assertEquals(19, button.progress);
    }
}
