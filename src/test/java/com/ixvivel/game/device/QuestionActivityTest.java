package com.ixvivel.game.device;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.WebStandIn;
import com.miracletek.game.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * B13: from the device tab's FAQ button, the hot questions the FAQ stand-in answers are listed; one
 * opens its page and goes into the saved history, whose row swipes away; a search lists what it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest extends WebStandIn.UpFromStart {
    @Test
    public void hotQuestionOpensItsPageAndIsKeptInHistory() throws Exception {
        // Job B13: the screen fetches the hot questions (the stand-in's two popular ones); the second
        // opens its page and is saved to the history.
        DeviceSettingsFragment tab = DeviceScreensSetup.openDeviceTab();
        QuestionActivity faq = DeviceScreensSetup.openScreen(tab, R.string.question, QuestionActivity.class);
        // the list's heading names the hot questions, the search box what it searches
        TextView heading = faq.findViewById(R.id.hot_question);
        TextView searchBox = faq.findViewById(R.id.question_key);
        assertEquals(java.util.Arrays.asList(faq.getString(R.string.hot_questions), faq.getString(R.string.question_key_hint)),
                java.util.Arrays.asList(heading.isShown() ? heading.getText().toString() : null,
                        searchBox.isShown() ? searchBox.getHint().toString() : null));
        RecyclerView list = faq.findViewById(R.id.list);
        View question = DeviceScreensSetup.refreshedRow(list, 2, 1);
        assertEquals("Why is the overlay not shown?", ((TextView) question.findViewById(R.id.title)).getText().toString());
        OverlaySetup.tap(question.findViewById(R.id.list_item));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(faq).getNextStartedActivity()).setup().get();
        assertEquals(faq.results[1].url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.onBackPressed(); // the user goes back to the tab
        faq.onBackPressed();
        QuestionActivity again = DeviceScreensSetup.openScreen(tab, R.string.question, QuestionActivity.class);
        View kept = DeviceScreensSetup.row(again.historyList, 0);
        assertEquals("Why is the overlay not shown?", ((TextView) kept.findViewById(R.id.title)).getText().toString());

        // The history row swiped left shows its delete item, which removes the question and saves the history.
        long down = SystemClock.uptimeMillis();
        float y = kept.getTop() + kept.getHeight() / 2f;
        again.historyList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 390, y, 0));
        for (int x = 370; x >= 10; x -= 20) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            again.historyList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        again.historyList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SwipeMenuLayout swiped = (SwipeMenuLayout) kept;
        assertTrue(swiped.isRightMenuOpen());
        OverlaySetup.tap(((ViewGroup) swiped.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0));
        assertEquals(0, again.history.size());
        // A typed search lists what the stand-in finds.
        again.searchBox.setText("share");
        RecyclerView found = again.findViewById(R.id.list);
        DeviceScreensSetup.waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("How do I share a key config?", ((TextView) DeviceScreensSetup.row(found, 0).findViewById(R.id.title)).getText().toString());
        again.onBackPressed();
        assertEquals(0, DeviceScreensSetup.openScreen(tab, R.string.question, QuestionActivity.class).history.size());
    }
}
