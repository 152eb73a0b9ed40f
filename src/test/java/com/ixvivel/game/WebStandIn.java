package com.ixvivel.game;

import app.floatview.OverlaySetup;
import static org.junit.Assert.assertNotNull;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.GameSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts stubs/web (the app's web service stand-in) on a free port and points the app at it. */
public final class WebStandIn {
    /** The last SMS code the stand-in printed (send_sms.php). */
    public static volatile String smsCode;

    public static Process start() throws Exception {
        return start(new File(System.getProperty("basedir", "."), "stubs/web/data"));
    }

    /**
     * A test class extending this has the stand-in up before the app is made (the app asks it for its
     * models, verify and version at start) and until its last test.
     */
    public abstract static class UpFromStart {
        protected static Process web;

        @org.junit.BeforeClass
        public static void startWeb() throws Exception {
            web = start();
        }

        /** Each test's app starts as a new process would: it asks the stand-in for its models again. */
        @org.junit.After
        public void endProcess() {
            com.ixvivel.game.util.Device.instance = null;
        }

        @org.junit.AfterClass
        public static void stopWeb() {
            stop(web);
        }
    }

    /** Starts the stand-in on its files in a given folder. */
    public static Process start(File data) throws Exception {
        File root = new File(System.getProperty("basedir", "."));
        Process web = new ProcessBuilder("java", new File(root, "stubs/web/src/WebStub.java").getPath(), "0",
                data.getPath()).redirectErrorStream(true).start();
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
                String log;
                while ((log = out.readLine()) != null) {
                    if (log.startsWith("[send_sms]")) {
                        smsCode = log.substring(log.indexOf("code=") + 5);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        return web;
    }

    /** Logs in at the stand-in's sign-in (its seeded account) and returns the session id. */
    public static String logIn() {
        String sid = com.ixvivel.game.util.HttpHelper.fetchText(com.ixvivel.game.util.ApiUrls.buildSessionUrl(), null);
        org.junit.Assert.assertEquals("ok", com.ixvivel.game.util.HttpHelper.fetchText(
                com.ixvivel.game.util.ApiUrls.url("/game/member/login_account.php")
                + com.ixvivel.game.util.ApiUrls.buildBaseParams(1) + "&mobile=13800000000&password=demo1234&mobileCode=",
                "Cookie: PHPSESSID=" + sid));
        return sid;
    }

    /** Uploads a config of the session's account to the stand-in, shared or private; returns its key. */
    public static String upload(String sid, String name, boolean shared) {
        return upload(sid, "com.example.game", "{\"package\":\"com.example.game\",\"app_name\":\"Game\",\"name\":\""
                + name + "\"}", shared);
    }

    /** Uploads a config (its JSON) for a game to the session's account, shared or private; returns its key. */
    public static String upload(String sid, String pkg, String json, boolean shared) {
        return com.ixvivel.game.util.HttpHelper.postRequest(com.ixvivel.game.util.ApiUrls.buildConfigUrl(
                org.robolectric.RuntimeEnvironment.getApplication(), null, 1080, 2340, pkg,
                shared, null, false, !shared), "Cookie: PHPSESSID=" + sid, json);
    }

    /**
     * The account's other phone (a session of its own at the stand-in, not the app's) uploads two
     * configs of one kind ("Shared one/two" or "Private one/two") and one of the other; returns the two keys.
     */
    public static String[] twoConfigsFromAnotherPhone(boolean shared) {
        String sid = logIn();
        String kind = shared ? "Shared" : "Private";
        String[] keys = {upload(sid, kind + " one", shared), upload(sid, kind + " two", shared)};
        upload(sid, shared ? "Private cfg" : "Shared cfg", !shared);
        return keys;
    }

    /**
     * The user logs in from the account tab: LoginActivity, the stand-in's seeded account and its
     * password typed in, login tapped; waits until the tab shows the account logged in.
     */
    public static void logInFromTab(AccountPage.AccountFragment tab) throws InterruptedException {
        com.ixvivel.game.about.LoginActivity login = tap(tab, com.miracletek.game.R.id.start_login,
                com.ixvivel.game.about.LoginActivity.class);
        waitFor(() -> login.sessionId != null && login.requestState == com.ixvivel.game.about.LoginActivity.IDLE_STATE);
        ((android.widget.EditText) login.findViewById(com.miracletek.game.R.id.mobile)).setText("13800000000");
        ((android.widget.EditText) login.findViewById(com.miracletek.game.R.id.password)).setText("demo1234");
        OverlaySetup.tap(login.findViewById(com.miracletek.game.R.id.login));
        waitFor(() -> login.isFinishing() && AccountManager.getInstance().isLoggedIn()
                && !AccountManager.getInstance().verifying
                && tab.rootView.findViewById(com.miracletek.game.R.id.start_logout).isShown());
    }

    /** Waits (up to 60 s) for the app to reach a state, running what its main thread has due. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** The launcher's path to the main screen (from the splash) and its account tab. */
    public static AccountPage.AccountFragment openAccountTab() {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        com.ixvivel.game.device.WeaponDetectorClient.getInstance().resVersionInfo = null; // a new process knows no offer yet
        android.content.Intent intent = new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from_splash", true);
        return accountTab(org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /** The account tab of a main screen, as the user swipes to it. */
    public static AccountPage.AccountFragment accountTab(MainActivity main) {
        return (AccountPage.AccountFragment) swipeTo(main, 1);
    }

    /** The device tab of a main screen, as the user swipes back to it. */
    public static com.ixvivel.game.device.DeviceSettingsFragment deviceTab(MainActivity main) {
        return (com.ixvivel.game.device.DeviceSettingsFragment) swipeTo(main, 0);
    }

    private static androidx.fragment.app.Fragment swipeTo(MainActivity main, int page) {
        androidx.viewpager.widget.ViewPager pager = main.findViewById(com.miracletek.game.R.id.view_pager);
        OverlaySetup.tap(main.tabLayout.getTabAt(page).view);
        return ((MainActivity.TabPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /**
     * On the device tab's macro editor the user adds an action and uploads it, shared, once under each
     * name (cancelling the share offer that follows); the account's shared list gets each one.
     */
    public static void uploadMacros(MainActivity main, String... names) throws InterruptedException {
        com.ixvivel.game.device.MouseMacroActivity editor = com.ixvivel.game.device.DeviceScreensSetup.openScreen(
                deviceTab(main), com.miracletek.game.R.string.mouse_macro_edit, com.ixvivel.game.device.MouseMacroActivity.class);
        OverlaySetup.tap(editor.findViewById(com.miracletek.game.R.id.devscreens_macro_add));
        OverlaySetup.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (String name : names) {
            int shared = AccountManager.getInstance().sharedConfigs.size();
            OverlaySetup.tap(editor.findViewById(com.miracletek.game.R.id.devscreens_macro_upload));
            android.app.AlertDialog form = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            ((android.widget.EditText) form.findViewById(com.miracletek.game.R.id.edit_name)).setText(name);
            OverlaySetup.tap(form.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            waitFor(() -> AccountManager.getInstance().sharedConfigs.size() == shared + 1);
            OverlaySetup.tap(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        }
        editor.onBackPressed(); // the user leaves the editor for the tabs
    }

    /** Taps a button of the account tab and starts the activity it opens, as Android would. */
    public static <T extends android.app.Activity> T tap(AccountPage.AccountFragment tab, int id, Class<T> type) {
        org.robolectric.shadows.ShadowActivity main = org.robolectric.Shadows.shadowOf(tab.requireActivity());
        swipeTo((MainActivity) tab.requireActivity(), 1);
        while (main.getNextStartedActivity() != null) {
            // skip what the main screen started before
        }
        OverlaySetup.tap(tab.rootView.findViewById(id));
        android.content.Intent next = main.getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, next).setup().get();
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
