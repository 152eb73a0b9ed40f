package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B13: a hot question opens its page and goes into the saved history; history rows show their titles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionActivityTest {
    @Test
    public void questionOpensPageAndIsKeptInHistory() {
        DeviceScreensSetup.init("Pad", "00:11:22:33:44:55");
        GameConfig.HotQuestion question = new GameConfig.HotQuestion();
        question.id = 7;
        question.title = "How do I pair?";
        question.url = "http://127.0.0.1:8089/faq/7.html";
        GameConfig.getInstance().hotQuestions = new GameConfig.HotQuestion[]{question};
        GameConfig.getInstance().hotQuestionTime = System.currentTimeMillis();
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("How do I pair?", ((QuestionActivity.QuestionAdapter.ItemViewHolder) row).titleView.getText().toString());
        ((QuestionActivity.QuestionAdapter.ItemViewHolder) row).itemLayout.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(question.url, started.getBundleExtra("data").getString("url"));
        QuestionActivity reopened = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        assertEquals(1, reopened.history.size());
        assertEquals("How do I pair?", reopened.history.get(0).title);
    }
}
