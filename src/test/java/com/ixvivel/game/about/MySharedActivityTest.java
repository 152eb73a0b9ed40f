package com.ixvivel.game.about;

import com.ixvivel.game.WebStandIn;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** A10: the account's shared configs, as the web stand-in reports them, are listed. */
@RunWith(RobolectricTestRunner.class)
public class MySharedActivityTest {
    private Process web;

    @After
    public void stop() {
        WebStandIn.stop(web);
    }

    @Test
    public void listsTheAccountsSharedConfigs() throws Exception {
        // Job A10: log in, share a config on the server, and the screen lists it after verify.
        web = WebStandIn.start();
        String sid = HttpHelper.fetchText(ApiUrls.buildSessionUrl(), null);
        String cookie = "Cookie: PHPSESSID=" + sid;
        assertEquals("ok", HttpHelper.fetchText(ApiUrls.url("/game/member/login_account.php")
                + ApiUrls.buildBaseParams(1) + "&mobile=13800000000&password=demo1234&mobileCode=", cookie));
        String code = HttpHelper.postRequest(ApiUrls.buildConfigUrl(RuntimeEnvironment.getApplication(), null, 1080, 2340,
                "com.example.game", true, null, false, false), cookie,
                "{\"package\":\"com.example.game\",\"app_name\":\"Game\",\"name\":\"Shared cfg\"}");
        HttpHelper.postRequest(ApiUrls.buildConfigUrl(RuntimeEnvironment.getApplication(), null, 1080, 2340,
                "com.example.game", false, null, false, true), cookie,
                "{\"package\":\"com.example.game\",\"app_name\":\"Game\",\"name\":\"Private cfg\"}");

        MySharedActivity activity = Robolectric.buildActivity(MySharedActivity.class).setup().get();
        AccountManager.getInstance().setSessionId(sid);
        for (int i = 0; i < 100 && activity.adapter.getItemCount() == 0; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals(code, activity.adapter.items.get(0).key);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name);
        assertEquals("Shared cfg", name.getText().toString());
    }
}
