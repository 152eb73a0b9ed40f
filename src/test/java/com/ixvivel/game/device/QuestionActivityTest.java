package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeSwitch;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** B13: a hot question opens its page and goes into the saved history; history rows show their titles and swipe away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionActivityTest {
    @Test
    public void questionOpensPageAndIsKeptInHistory() {
        // Job B13: a hot question shows its title, opens its page and is saved to the history.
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

        // A history row's swipe delete removes the question and saves the history.
        SwipeSwitch menu = (SwipeSwitch) Proxy.newProxyInstance(SwipeSwitch.class.getClassLoader(),
                new Class<?>[]{SwipeSwitch.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        SwipeMenuBridge bridge = ReflectionHelpers.callConstructor(SwipeMenuBridge.class, ClassParameter.from(int.class, -1),
                ClassParameter.from(int.class, 0), ClassParameter.from(SwipeSwitch.class, menu),
                ClassParameter.from(View.class, new View(reopened)));
        ReflectionHelpers.setField(bridge, "mAdapterPosition", 0);
        ((SwipeMenuItemClickListener) ReflectionHelpers.getField(reopened.historyList, "mSwipeMenuItemClickListener")).onItemClick(bridge);
        assertEquals(0, Robolectric.buildActivity(QuestionActivity.class).setup().get().history.size());
    }
}
