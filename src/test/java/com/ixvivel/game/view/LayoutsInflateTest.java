package com.ixvivel.game.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.miracletek.game.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every app layout inflates with the app theme, custom views included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // R also lists the layouts of the AAR libraries
            if (field.getName().matches("(abc|design|mtrl|notification|recycler_swipe|select_dialog|srl|support_simple|test|text_view|zxing|custom_dialog)_.*|custom_dialog")) {
                continue;
            }
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true); // attached, as a <merge> root needs
            } catch (RuntimeException | LinkageError e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
