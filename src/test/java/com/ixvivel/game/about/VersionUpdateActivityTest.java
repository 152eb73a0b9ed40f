package com.ixvivel.game.about;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ixvivel.game.util.Version;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A11: a mandatory update cannot be dismissed: back on its screen leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateActivityTest {

    @After
    public void clear() {
        Version.getInstance().remoteInfo = null;
    }

    @Test
    public void backOnMandatoryUpdateLeavesTheApp() {
        // Job A11: back on the mandatory update screen leaves the app.
        Version.getInstance().remoteInfo = new Gson().fromJson(
                "{\"code\":999,\"name\":\"9.9\",\"mandatory\":1,\"log\":\"fixes\",\"url\":\"http://127.0.0.1:1/a.apk\"}",
                Version.VersionInfo.class);
        VersionUpdateActivity below = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        VersionUpdateActivity top = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        top.onBackPressed();
        // Every live activity finishes, not only the update screen.
        assertTrue(below.isFinishing());
    }
}
