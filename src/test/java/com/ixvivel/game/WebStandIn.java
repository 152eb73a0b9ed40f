package com.ixvivel.game;

import static org.junit.Assert.assertNotNull;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.GameSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts stubs/web (the app's web service stand-in) on a free port and points the app at it. */
public final class WebStandIn {
    public static Process start() throws Exception {
        File root = new File(System.getProperty("basedir", "/work/main"));
        Process web = new ProcessBuilder("java", new File(root, "stubs/web/src/WebStub.java").getPath(), "0",
                new File(root, "stubs/web/data").getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(web.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("WebStub serving ")) {
            // skip start-up lines
        }
        assertNotNull(line);
        System.setProperty(GameSettings.BASE_URL_PROPERTY,
                line.substring("WebStub serving ".length(), line.indexOf('/', "WebStub serving http://".length())));
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // drain the stand-in's log
                }
            } catch (Exception ignored) {
            }
        }).start();
        return web;
    }

    /** Stops the stand-in and forgets its base URL and the session made there. */
    public static void stop(Process web) {
        if (web != null) {
            web.destroy();
        }
        System.clearProperty(GameSettings.BASE_URL_PROPERTY);
        AccountManager.getInstance().sessionId = "";
    }
}
