/*
 * Hosts the main screen with two tab pages, starts daily background refreshes, and imports
 * resources shared as clipboard links. onCreate builds the screen only when the launch intent
 * carries "from_splash"; otherwise it hands off to SplashActivity and finishes. On each onResume a
 * matching clipboard link goes to fetchResource. It either imports an already stored file through
 * importFile, or starts a ResourceLoadTask chain that stores each download and, for a batch, ends
 * in showBatchImportDialog and BatchImportClickListener. The fields importing, progressDialog,
 * pendingItems and pendingIndex are shared by the activity and its nested tasks, and the tasks
 * change them only on the main thread. Storage access checks report their outcome to the
 * DeviceSettingsFragment page through updateStatus.
 */
package com.ixvivel.game;

import app.ui.ToastHelper;

import codec.TextTransformer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.miracletek.game.R;
import com.ixvivel.game.device.BlackList;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.DeviceSettingsFragment;
import com.ixvivel.game.device.NameRuleMapper;
import com.ixvivel.game.device.UsbRelayManager;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpHelper;
import com.ixvivel.game.util.ImageLoader;
import com.ixvivel.game.util.ImageCache;
import com.ixvivel.game.util.NotchDetector;
import com.ixvivel.game.util.Version;
import com.ixvivel.game.view.NoScrollViewPager;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nested static tasks and listeners hold a reference to this activity and read or write its
 * public fields directly, so those fields are part of the contract between them.
 */
public class MainActivity extends BaseActivity {
    /**
     * Both permission loops index exactly two entries (i < 2), so adding a permission here also
     * needs those loop bounds changed.
     */
    public static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    public TabLayout tabLayout;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast; 0 means no such
     * press yet, so the first press always shows the toast.
     */
    public long lastBackPressTime = 0L;
    /**
     * True while a download chain or the weapon-data offer is open. fetchResource returns early
     * while it is set, so a link that arrives meanwhile is dropped, not queued. It is cleared when
     * a chain ends, when a batch needs no download, when the offer is declined or cancelled, or
     * for an unknown type.
     */
    public boolean importing = false;
    /**
     * One progress dialog shared by ResourceLoadTask, ZipDownloadTask and
     * BatchImportClickListener. Each creates it when it is null, and it is set back to null after
     * dismissal, so the tasks of one batch chain reuse the same dialog.
     */
    public AlertDialog progressDialog = null;
    /**
     * The "type/name" entries of the current batch link. An empty list tells ResourceLoadTask that
     * its download was a single resource. fetchResource clears it at the start of every new
     * download.
     */
    public final ArrayList<String> pendingItems = new ArrayList<>();
    /**
     * Index in pendingItems of the entry being downloaded, or -1 when no batch runs. Reaching
     * pendingItems.size() means the batch has no entries left to fetch.
     */
    public int pendingIndex = -1;
    /**
     * True when onCreate ran without saved state. It gates the daily lookups and is passed on to
     * every updateStatus call.
     */
    public boolean firstLaunch = false;
    /**
     * Set only in the from-splash branch of onCreate. onDestroy checks it because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    public boolean receiverRegistered = false;
    /**
     * Receives the three actions registered at the end of onCreate. It runs on the main thread, so
     * it may touch tabLayout.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action matches none of the handled cases, so it is ignored
            // before any equals call.
            if (action == null) {
                return;
            }
            // Both a version change and a resource change refresh the dot on the account tab.
            // Visibility 0 (VISIBLE) shows it if hasNewVersion or isAvailable returns true; 8
            // (GONE) hides it when both return false, for example no new version and no available
            // client.
            if (action.equals("com.ixvivel.game.util.version.action.STATE_CHANGED")
                    || action.equals("com.ixvivel.game.device.wdc.action.RES_CHANGED")) {
                MainActivity.this.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.new_version)
                        .setVisibility(!Version.getInstance().hasNewVersion() && !WeaponDetectorClient.getInstance().isAvailable() ? 8 : 0);
            }
            // Only a version change prompts an update again. The splash broadcast forwards its
            // "device" extra to the relay manager, as onNewIntent does.
            if (action.equals("com.ixvivel.game.util.version.action.STATE_CHANGED")) {
                Version.getInstance().promptUpdate(MainActivity.this);
            } else if (action.equals("com.ixvivel.game.action.SPLASH_NEW_INTENT")) {
                UsbRelayManager.getInstance().findAndRequestPermission(MainActivity.this.getApplicationContext(),
                        (UsbDevice) intent.getParcelableExtra("device"));
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Without this extra the else branch starts SplashActivity and finishes, so the screen is
        // only built after the splash has run.
        if (intent.getBooleanExtra("from_splash", false)) {
            this.setContentView(R.layout.activity_main);
            // A null bundle means a fresh start, not a recreation after a configuration change or
            // process restore.
            this.firstLaunch = savedInstanceState == null;
            if (this.firstLaunch) {
                BlackList blackList = BlackList.getInstance();
                // 86400000 ms is 24 hours. A lookup runs when more than a day has passed and none
                // is in flight. For example, a lastLookupTime of 0 always passes the time check.
                // loading is set before the task starts, so a second onCreate during the request
                // does not start another one.
                if (System.currentTimeMillis() > blackList.lastLookupTime + 86400000L && !blackList.loading) {
                    blackList.loading = true;
                    BlackList.LookupTask task = new BlackList.LookupTask(blackList);
                    // The same time string feeds both the "s" value and signParams. It is read
                    // once so the signature covers exactly the timestamp that is sent. The URL is
                    // the endpoint plus the signed query, then "&t=" and the signature.
                    String query = ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel());
                    String time = String.valueOf(System.currentTimeMillis());
                    String signed = query + "&s=" + time;
                    String url = androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/blacklist.php"),
                            signed, "&t=").append(ApiUrls.signParams(signed, time)).toString();
                    // The thread pool executor lets this request run beside the others instead of
                    // waiting on AsyncTask's default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
                }

                // Same daily, single-flight refresh pattern as the blacklist above, for the name
                // rule list.
                NameRuleMapper ruleMapper = NameRuleMapper.getInstance();
                if (System.currentTimeMillis() > ruleMapper.lastUpdated + 86400000L && !ruleMapper.loading) {
                    ruleMapper.loading = true;
                    NameRuleMapper.RuleLoadTask task = new NameRuleMapper.RuleLoadTask(ruleMapper);
                    String query = ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel());
                    String time = String.valueOf(System.currentTimeMillis());
                    String signed = query + "&s=" + time;
                    String url = androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/normalizer.php"),
                            signed, "&t=").append(ApiUrls.signParams(signed, time)).toString();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
                }
            }

            // The list order fixes the page indexes: page 0 is the device settings fragment and
            // page 1 the account fragment. The badge code relies on index 1.
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            ArrayList<Fragment> fragments = new ArrayList<>();
            fragments.add(new DeviceSettingsFragment());
            fragments.add(new AccountPage.AccountFragment());
            TabPagerAdapter adapter = new TabPagerAdapter(fragmentManager, fragments);
            NoScrollViewPager pager = this.findViewById(R.id.view_pager);
            pager.setAdapter(adapter);
            this.tabLayout = this.findViewById(R.id.tabs);

            // Adds two tabs and selects only the first, because getTabCount() is 0 only on the
            // first pass.
            for (int i = 0; i < 2; ++i) {
                TabLayout layout = this.tabLayout;
                layout.addTab(layout.newTab(), layout.getTabCount() == 0);
            }

            // With two pages, a limit of 1 keeps both fragments created. The loops over
            // getFragments() can then still reach DeviceSettingsFragment while the account page is
            // shown.
            pager.setOffscreenPageLimit(1);
            this.tabLayout.setupWithViewPager(pager);
            TabLayout.Tab gamepadTab = this.tabLayout.getTabAt(0);
            // Custom tab views are set after setupWithViewPager, because that call rebuilds the
            // tabs from the adapter. setCustomView also updates the tab's view.
            gamepadTab.setCustomView(this.createTabView(R.string.gamepad, R.drawable.tab_ic_gamepad));

            TabLayout.Tab accountTab = this.tabLayout.getTabAt(1);
            accountTab.setCustomView(this.createTabView(R.string.account, R.drawable.tab_ic_about));

            pager.setCurrentItem(0);
            // Sets the initial badge state with the same rule the receiver uses, since no
            // broadcast may arrive before the first draw.
            this.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.new_version).setVisibility(
                    !Version.getInstance().hasNewVersion() && !WeaponDetectorClient.getInstance().isAvailable() ? 8 : 0);
            // On API 28 and later, notch detection waits until the decor view first receives
            // window insets. The listener then removes itself, so detection runs once and the
            // insets pass through unchanged.
            if (Build.VERSION.SDK_INT >= 28) {
                final Window window = this.getWindow();
                if (window != null) {
                    window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                            NotchDetector.detectNotch(MainActivity.this);
                            window.getDecorView().setOnApplyWindowInsetsListener(null);
                            return insets;
                        }
                    });
                }
            } else {
                NotchDetector.detectNotch(this);
            }

            // Remember the top-level activity and write the native library's launch command to the "cmd" file
            DeviceInfo controller = DeviceInfo.getInstance();
            // Walks up getParent() until it reaches an activity with no parent. For a plain
            // activity the loop stores this and stops at once.
            Activity activity = this;
            while (true) {
                controller.activity = activity;
                if (activity.getParent() == null) {
                    break;
                }
                activity = controller.activity.getParent();
            }
            // findLibrary returns null when the library is not present. In that case command stays
            // null and no "cmd" file is written.
            // A host whose class loader is not a dex loader (the JVM under Robolectric) has no
            // native library either, so this counts as not present.
            ClassLoader loader = controller.activity.getClassLoader();
            // The chained assignment stores the library path in both controller.command and
            // libraryPath, so the null check below covers both.
            String libraryPath = controller.command = loader instanceof BaseDexClassLoader
                    ? ((BaseDexClassLoader) loader).findLibrary("ixvivel") : null;
            if (libraryPath != null) {
                // The command becomes the library path, a space, then the package name. It is
                // written with the platform default charset to the "cmd" file from AppStorage,
                // replacing earlier content.
                controller.command = controller.command + " " + controller.activity.getPackageName();
                FileOutputStream stream = null;
                // A write failure is only logged, and startup continues without the file. The
                // finally block flushes and closes whatever stream was opened.
                try {
                    File file = AppStorage.getInstance().getDataFile("cmd");
                    stream = new FileOutputStream(file);
                    stream.write(controller.command.getBytes());
                } catch (IOException e) {
                    AppHelper.logException("save cmd error", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // ensureStorageAccess returns true when it has just shown the all-files access dialog.
            // The runtime request and status update are then skipped here, and the status comes
            // later through onActivityResult with request code 2.
            if (!this.ensureStorageAccess()) {
                boolean requested = false;
                // Below API 30, both storage permissions are requested together with request code
                // 1 as soon as either is not granted (0 is PERMISSION_GRANTED).
                // onRequestPermissionsResult then handles the outcome.
                if (Build.VERSION.SDK_INT < 30) {
                    try {
                        String[] permissions = STORAGE_PERMISSIONS;
                        for (int i = 0; i < 2; ++i) {
                            if (ContextCompat.checkSelfPermission(this, permissions[i]) != 0) {
                                ActivityCompat.requestPermissions(this, permissions, 1);
                                requested = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // While the storage permission request is open, its result updates the device fragment
                if (!requested) {
                    // Asks for notifications on API 33 and later only when no storage request was
                    // made, so two system permission prompts are not raised at once. -1 is
                    // PERMISSION_DENIED. Request code 3 gets no handling in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= 33
                            && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == -1) {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 3);
                    }

                    // Posted to the tab layout so it runs after the pager has attached its
                    // fragments. It finds the first DeviceSettingsFragment and reports storage as
                    // available. Any exception is swallowed, so a fragment that is not ready
                    // cannot crash startup.
                    this.tabLayout.post(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                Iterator<Fragment> iterator = MainActivity.this.getSupportFragmentManager().getFragments().iterator();
                                Fragment fragment;
                                do {
                                    if (!iterator.hasNext()) {
                                        return;
                                    }
                                    fragment = iterator.next();
                                } while (!(fragment instanceof DeviceSettingsFragment));
                                ((DeviceSettingsFragment) fragment).updateStatus(true, MainActivity.this.firstLaunch);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

            // Called once with no device and once with the launch intent's "device" extra. The
            // extra is null when the intent does not carry one.
            UsbRelayManager.getInstance().findAndRequestPermission(this.getApplicationContext(), null);
            Intent startIntent = this.getIntent();
            if (startIntent != null) {
                UsbRelayManager.getInstance().findAndRequestPermission(this.getApplicationContext(),
                        (UsbDevice) startIntent.getParcelableExtra("device"));
            }

            // Registered only after the tabs have custom views, because the receiver dereferences
            // tab 1's custom view on two of its actions.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixvivel.game.util.version.action.STATE_CHANGED");
            filter.addAction("com.ixvivel.game.device.wdc.action.RES_CHANGED");
            filter.addAction("com.ixvivel.game.action.SPLASH_NEW_INTENT");
            this.registerReceiver(this.stateReceiver, filter);
            this.receiverRegistered = true;
            // Prompts once at startup. Later prompts come from the version state broadcast.
            Version.getInstance().promptUpdate(this);

            // Starts a service of another app through an explicit component, as a foreground
            // service on API 26 and later. If that app is missing or the start is refused, the
            // exception is logged and startup goes on.
            try {
                Intent lockIntent = new Intent();
                lockIntent.setComponent(new ComponentName("com.why.helper", "com.why.helper.LockService"));
                lockIntent.setFlags(270532608);
                if (Build.VERSION.SDK_INT >= 26) {
                    this.startForegroundService(lockIntent);
                } else {
                    this.startService(lockIntent);
                }
            } catch (Exception e) {
                AppHelper.logException("start lock service exception", e);
            }

            // The account service is started on every full creation of this screen.
            this.startService(new Intent(this, AccountService.class));
        } else {
            // Redirects any launch that did not come through the splash, and finishes so Back does
            // not return to an empty screen.
            this.startActivity(new Intent(this, SplashActivity.class));
            this.finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the from-splash branch registers the receiver, so a redirected instance must skip
        // the unregister.
        if (this.receiverRegistered) {
            this.unregisterReceiver(this.stateReceiver);
        }

        // Evicts the shared in-memory image cache when this screen is destroyed. Both the cache
        // wrapper and its LruCache may never have been created, hence the two null checks.
        ImageCache memoryCache = ImageLoader.getInstance().memoryCache;
        if (memoryCache != null) {
            LruCache cache = memoryCache.lruCache;
            if (cache != null) {
                cache.evictAll();
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 0 is ACTION_DOWN. Every Back press is consumed here by returning
        // true, so the default finish never runs.
        if (keyCode == 4 && event.getAction() == 0) {
            boolean handled = false;
            // Only the first DeviceSettingsFragment is examined; the loop breaks after it whether
            // or not it handled the press.
            Iterator<Fragment> iterator = this.getSupportFragmentManager().getFragments().iterator();
            while (iterator.hasNext()) {
                Fragment fragment = iterator.next();
                if (!(fragment instanceof DeviceSettingsFragment)) {
                    continue;
                }
                DeviceSettingsFragment settings = (DeviceSettingsFragment) fragment;
                if (settings.configEditor.rootView.getVisibility() == View.VISIBLE) {
                    DeviceSettingsFragment.ConfigEditor editor = settings.configEditor;
                    View editorView = editor.editorView;
                    // Back closes an open editor before leaving the app
                    if (editorView.getVisibility() == View.VISIBLE) {
                        editorView.setVisibility(View.GONE);
                        editor.contentView.setVisibility(View.VISIBLE);
                        handled = true;
                    }
                }
                break;
            }

            // Double-press to exit. A press more than 2000 ms after the last toast shows the toast
            // again and restarts the window. For example, presses at 0 and 1500 ms finish the
            // activity, while presses at 0 and 2500 ms show a second toast.
            if (!handled) {
                if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                    Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.back_again), Toast.LENGTH_SHORT).show();
                    this.lastBackPressTime = System.currentTimeMillis();
                } else {
                    this.finish();
                }
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posted to the tab layout so the clipboard is read after the window is set up; on Android
        // 10 and later only the focused app may read it. Only the first clip item is matched, with
        // group 1 as the type and group 2 as the name, both trimmed.
        this.tabLayout.post(new Runnable() {
            @Override
            public final void run() {
                ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item != null) {
                            CharSequence text = item.getText();
                            if (text != null) {
                                String content = text.toString();
                                Matcher matcher = ApiUrls.shareLinkPattern().matcher(content);
                                if (matcher.find()) {
                                    // Passes fromClipboard as true, so a completed import clears
                                    // the clipboard and the same link is not offered again on the
                                    // next resume.
                                    MainActivity.this.fetchResource(matcher.group(1).trim(), matcher.group(2).trim(), true);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Daily single-flight refresh of the splash data. The screen width and height are added to
        // the query before the timestamp and signature, so the signature covers them.
        Splash splash = Splash.getInstance();
        if (System.currentTimeMillis() > splash.lastUpdated + 86400000L && !splash.updating) {
            splash.updating = true;
            DeviceInfo controller = DeviceInfo.getInstance();
            Splash.SplashUpdateTask task = new Splash.SplashUpdateTask(splash);
            int width = controller.screenWidth;
            int height = controller.screenHeight;
            String query = ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()) + "&w=" + width + "&h=" + height;
            String time = String.valueOf(System.currentTimeMillis());
            String signed = query + "&s=" + time;
            String url = androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/splash.php"), signed, "&t=")
                    .append(ApiUrls.signParams(signed, time)).toString();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        }
    }

    /**
     * Inflates with a null root, so the root's layout params are ignored and the tab supplies its
     * own. Both ids must exist in tablayout_item.
     */
    public final View createTabView(int titleRes, int iconRes) {
        View view = LayoutInflater.from(this).inflate(R.layout.tablayout_item, null);
        ((TextView) view.findViewById(R.id.txt_title)).setText(titleRes);
        ((ImageView) view.findViewById(R.id.img_title)).setImageResource(iconRes);
        return view;
    }

    /**
     * Accepts only a single file-name component. It rejects null, empty, "." and "..", and any
     * value containing '/' or '\'. For example "abc" passes and "../abc" fails, so values built
     * into storage paths stay inside their directory.
     */
    private static boolean isPathSegment(String value) {
        return !TextUtils.isEmpty(value) && !value.equals(".") && !value.equals("..")
                && value.indexOf('/') < 0 && value.indexOf('\\') < 0;
    }

    /**
     * Turns a shared link into an import. A stored file is imported at once with no network use.
     * Otherwise one download task starts, or for "x" a batch chain starts, or for "r" the
     * weapon-data offer is shown.
     */
    public final void fetchResource(final String type, final String name, final boolean fromClipboard) {
        // For "x" the name is a comma list of "type/name" entries, which contains slashes. That is
        // why only non-batch names must be a single path component.
        if (!isPathSegment(type) || (!type.equals("x") && !isPathSegment(name))) {
            return;
        }
        File file = AppStorage.getInstance().getSharedFile(type, name);
        if (file.exists()) {
            this.importFile(type, file, fromClipboard);
            return;
        }
        File parent = file.getParentFile();
        // Drops the link when no parent directory is available or creatable, or while another
        // import is running. "x" skips the directory check because each batch entry checks its
        // own.
        if (parent == null || !(type.equals("x") || parent.exists() || parent.mkdirs()) || this.importing) {
            return;
        }
        // Clears the batch state before any task starts, so a single download's ResourceLoadTask
        // sees an empty pendingItems and imports its own file.
        this.importing = true;
        this.pendingItems.clear();
        this.pendingIndex = -1;
        // Each type has its own URL builder. Macro and config requests also carry the screen size
        // from DeviceInfo.
        if (type.equals("i")) {
            new ResourceLoadTask(this, type, name, fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ApiUrls.buildIntensityUrl(null, true, name, false, false)});
        } else if (type.equals("m")) {
            DeviceInfo controller = DeviceInfo.getInstance();
            new ResourceLoadTask(this, type, name, fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ApiUrls.buildMacroUrl(controller.screenWidth, controller.screenHeight, null, true, name, false, false)});
        } else if (type.equals("c")) {
            DeviceInfo controller = DeviceInfo.getInstance();
            new ResourceLoadTask(this, type, name, fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{ApiUrls.buildConfigUrl(this, null, controller.screenWidth, controller.screenHeight, null, true, name, false, false)});
        } else if (type.equals("x")) {
            // A batch link lists "type/name" entries separated by commas; the first missing one is downloaded
            Collections.addAll(this.pendingItems, name.split(","));
            // Example: name "i/a,m/b" gives ["i/a", "m/b"]. If i/a is already stored, the index
            // moves to 1 and the loop starts the download of m/b.
            this.pendingIndex = 0;

            // Skips entries that are malformed, already stored, lack a creatable directory or have
            // an unknown type. The first downloadable entry starts a task and breaks with
            // pendingIndex left on it.
            while (this.pendingIndex < this.pendingItems.size()) {
                String[] parts = this.pendingItems.get(this.pendingIndex).split("/");
                if (parts.length == 2 && isPathSegment(parts[0]) && isPathSegment(parts[1])) {
                    File itemFile = AppStorage.getInstance().getSharedFile(parts[0], parts[1]);
                    if (!itemFile.exists()) {
                        File itemParent = itemFile.getParentFile();
                        if (itemParent != null && (itemParent.exists() || itemParent.mkdirs())) {
                            if (parts[0].equals("i")) {
                                new ResourceLoadTask(this, parts[0], parts[1], fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{ApiUrls.buildIntensityUrl(null, true, parts[1], false, false)});
                                break;
                            }

                            if (parts[0].equals("m")) {
                                DeviceInfo controller = DeviceInfo.getInstance();
                                new ResourceLoadTask(this, parts[0], parts[1], fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{ApiUrls.buildMacroUrl(controller.screenWidth, controller.screenHeight, null, true, parts[1], false, false)});
                                break;
                            }

                            if (parts[0].equals("c")) {
                                DeviceInfo controller = DeviceInfo.getInstance();
                                new ResourceLoadTask(this, parts[0], parts[1], fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{ApiUrls.buildConfigUrl(this, null, controller.screenWidth, controller.screenHeight, null, true, parts[1], false, false)});
                                break;
                            }
                        }
                    }
                }

                ++this.pendingIndex;
            }

            // Reaching the end means nothing needed downloading. The flag is cleared and the save
            // dialog shows at once, with no task to do it later.
            if (this.pendingIndex >= this.pendingItems.size()) {
                this.importing = false;
                this.showBatchImportDialog(fromClipboard);
            }
        } else if (type.equals("r")) {
            // importing stays true while this offer is open. A button or a cancel clears it, or
            // ZipDownloadTask clears it when it finishes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.update_weapon_data);
            builder.setMessage(this.getString(R.string.new_weapon_data_available_s));
            builder.setPositiveButton(R.string.version_update_now, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppStorage storage = AppStorage.getInstance();
                    // getWeaponFile(null) gives the weapons directory. It is created first so the
                    // download can write name + ".zip" inside it. The task receives the URL and
                    // the destination path, in that order.
                    File weaponsDir = storage.getWeaponFile(null);
                    if (!weaponsDir.exists()) {
                        weaponsDir.mkdirs();
                    }

                    DeviceInfo controller = DeviceInfo.getInstance();
                    new ZipDownloadTask(MainActivity.this, name, fromClipboard).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{ApiUrls.buildWeaponsUrl(0, name, controller.screenWidth, controller.screenHeight),
                                    storage.getWeaponFile(name + ".zip").getAbsolutePath()});
                }
            });
            builder.setNegativeButton(R.string.version_abandon, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declined, the offer starts no download, so no later link is dropped for it.
                    MainActivity.this.importing = false;
                    // A declined link is also cleared from the clipboard, so the next onResume
                    // does not offer it again. API 28 added clearPrimaryClip; older versions get
                    // an empty plain-text clip instead.
                    if (fromClipboard) {
                        ClipboardManager clipboard = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                clipboard.clearPrimaryClip();
                            } else {
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }
                        }
                    }
                }
            });
            // Cancelled with Back, the offer starts no download either.
            builder.setOnCancelListener(dialog -> MainActivity.this.importing = false);
            builder.create().show();
        } else {
            // Any other type (a scanned link of another page) starts no chain, so no later link is dropped for it.
            this.importing = false;
        }
    }

    /**
     * Reads a stored file, decodes it with TextTransformer and parses it as a lenient JSON array,
     * using only the first element. The user is then asked whether to save it. Types other than
     * "i", "m" and "c" do nothing.
     */
    public final void importFile(String type, final File file, boolean fromClipboard) {
        if (type.equals("i")) {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
                // available() is used as the file size for a local file, and the number of bytes
                // actually read sets the string length.
                byte[] bytes = new byte[stream.available()];
                int read = stream.read(bytes);
                String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
                JsonReader reader = new JsonReader(new StringReader(TextTransformer.getInstance().decode(content)));
                reader.setLenient(true);
                WeaponDetectorClient.Intensity[] intensities = (WeaponDetectorClient.Intensity[]) new Gson()
                        .fromJson(reader, WeaponDetectorClient.Intensity[].class);
                // Saving needs a logged-in account. The package's intensities are loaded before
                // addIntensity, and a false result is reported with the duplicate message.
                if (intensities != null && intensities.length > 0) {
                    final WeaponDetectorClient.Intensity intensity = intensities[0];
                    String message = getString(R.string.intensity_import_data, intensity.name, intensity.author,
                            intensity.description, intensity.appName, file.getName());
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.intensity_save);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            boolean loggedIn = AccountManager.getInstance().isLoggedIn();
                            int buttonText = android.R.string.cancel;
                            MainActivity activity = MainActivity.this;
                            AlertDialog.Builder resultBuilder;
                            if (!loggedIn) {
                                resultBuilder = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.please_login_first)
                                        .setNegativeButton(android.R.string.cancel, null);
                            } else {
                                WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                                client.loadIntensities(intensity.packageName, false, false);
                                AlertDialog.Builder saveBuilder;
                                if (client.addIntensity(intensity.packageName, intensity)) {
                                    saveBuilder = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.save_success)
                                            .setMessage(R.string.save_config_success);
                                    buttonText = android.R.string.ok;
                                } else {
                                    saveBuilder = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.save_failed)
                                            .setMessage(R.string.save_config_duplicate);
                                }
                                resultBuilder = saveBuilder.setPositiveButton(buttonText, null);
                            }
                            resultBuilder.create().show();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog cannot be cancelled, so it ends only through Save or Cancel. The
                    // clipboard is cleared as soon as it is shown, not when it is answered.
                    builder.setCancelable(false).create().show();
                    if (fromClipboard) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                clipboard.clearPrimaryClip();
                            } else {
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }
                        }
                    }
                } else {
                    // Null and empty arrays give different toasts. The stored file is removed only
                    // when the import did not come from the clipboard. A parse exception skips
                    // this and goes to the catch below.
                    if (intensities == null) {
                        ToastHelper.makeToast(this, getString(R.string.download_weapon_data_error), false).show();
                    } else if (intensities.length == 0) {
                        ToastHelper.makeToast(this, getString(R.string.download_weapon_data_missing), false).show();
                    }
                    if (!fromClipboard) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        // Macro import. Saving is not checked for duplicates, so a logged-in Save always reports
        // success.
        if (type.equals("m")) {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
                byte[] bytes = new byte[stream.available()];
                int read = stream.read(bytes);
                String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
                String decoded = TextTransformer.getInstance().decode(content);
                JsonReader reader = new JsonReader(new StringReader(decoded));
                reader.setLenient(true);
                GameConfig.Macro[] macros = (GameConfig.Macro[]) new Gson()
                        .fromJson(reader, GameConfig.Macro[].class);
                if (macros != null && macros.length > 0) {
                    final GameConfig.Macro macro = macros[0];
                    // data holds the first array element re-serialized from the raw JSON, keeping
                    // any fields the Macro class does not declare. Text that is not a JSON array
                    // throws and ends in the catch.
                    macro.data = new JSONArray(decoded).getJSONObject(0).toString();
                    String message = getString(R.string.macro_import_data, macro.name, macro.author,
                            macro.description, macro.appName, file.getName());
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.macro_save);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            boolean loggedIn = AccountManager.getInstance().isLoggedIn();
                            MainActivity activity = MainActivity.this;
                            AlertDialog.Builder resultBuilder;
                            if (!loggedIn) {
                                resultBuilder = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.please_login_first)
                                        .setNegativeButton(android.R.string.cancel, null);
                            } else {
                                GameConfig.getInstance().saveMacro(macro.packageName, macro);
                                resultBuilder = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.save_success)
                                        .setMessage(R.string.save_config_success)
                                        .setPositiveButton(android.R.string.ok, null);
                            }
                            resultBuilder.create().show();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false).create().show();
                    if (fromClipboard) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                clipboard.clearPrimaryClip();
                            } else {
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }

        if (type.equals("c")) {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
                byte[] bytes = new byte[stream.available()];
                int read = stream.read(bytes);
                String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
                final String decoded = TextTransformer.getInstance().decode(content);
                JsonReader reader = new JsonReader(new StringReader(decoded));
                reader.setLenient(true);
                GameConfig.Config[] configs = (GameConfig.Config[]) new Gson()
                        .fromJson(reader, GameConfig.Config[].class);
                if (configs != null && configs.length > 0) {
                    // Only the first array element decides the import, whether it is a bundle or a
                    // single config.
                    final GameConfig.Config config = configs[0];
                    // Format 2 is a bundle of several configs, intensities and macros
                    if (config.format == 2) {
                        String message = getString(R.string.xconfig_import_data, config.name,
                                config.author, config.description, file.getName());
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.xconfig_save);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                boolean loggedIn = AccountManager.getInstance().isLoggedIn();
                                Context context = MainActivity.this;
                                AlertDialog.Builder resultBuilder;
                                if (!loggedIn) {
                                    resultBuilder = new AlertDialog.Builder(context)
                                            .setTitle(R.string.please_login_first)
                                            .setNegativeButton(android.R.string.cancel, null);
                                } else {
                                    int total = 0;
                                    int saved = 0;
                                    try {
                                        // The "configs" field is read as a string that holds a
                                        // JSON array of strings. Each entry is an object whose
                                        // first key picks its kind: "c" config JSON, "i" encoded
                                        // intensity text, which is decoded again, or "m" macro
                                        // JSON.
                                        String[] entries = (String[]) new Gson().fromJson(
                                                new JSONArray(decoded).getJSONObject(0).optString("configs"), String[].class);
                                        for (String entry : entries) {
                                            // total counts every entry, including failures, and
                                            // saved only the successes. Example: three entries
                                            // where one config names an unknown device give saved
                                            // 2 and total 3, so the "with failed" message shows 2
                                            // and 1.
                                            total++;
                                            try {
                                                JSONObject object = new JSONObject(entry);
                                                JSONArray names = object.names();
                                                if (names != null && names.length() > 0) {
                                                    String key = names.getString(0);
                                                    String value = object.getString(key);
                                                    if (key.equals("c")) {
                                                        JsonReader entryReader = new JsonReader(new StringReader(value));
                                                        entryReader.setLenient(true);
                                                        GameConfig.Config[] entryConfigs = (GameConfig.Config[]) new Gson()
                                                                .fromJson(entryReader, GameConfig.Config[].class);
                                                        if (entryConfigs != null && entryConfigs.length > 0) {
                                                            GameConfig.Config entryConfig = entryConfigs[0];
                                                            entryConfig.data = new JSONArray(value).getJSONObject(0).toString();
                                                            boolean matched = false;
                                                            // A bundled config is saved only when its deviceName
                                                            // equals the name of one of the known device
                                                            // configs. Otherwise it counts as failed.
                                                            for (Device.DeviceConfig deviceConfig : Device.getInstance().configs) {
                                                                if (deviceConfig.getName().equals(entryConfig.deviceName)) {
                                                                    matched = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (matched) {
                                                                GameConfig.getInstance().saveConfig(entryConfig.packageName, entryConfig);
                                                                saved++;
                                                            }
                                                        }
                                                    } else if (key.equals("i")) {
                                                        JsonReader entryReader = new JsonReader(
                                                                new StringReader(TextTransformer.getInstance().decode(value)));
                                                        entryReader.setLenient(true);
                                                        WeaponDetectorClient.Intensity[] entryIntensities = (WeaponDetectorClient.Intensity[]) new Gson()
                                                                .fromJson(entryReader, WeaponDetectorClient.Intensity[].class);
                                                        // An empty intensity entry is skipped after total
                                                        // was already incremented, so it counts as failed.
                                                        // An intensity entry that parses counts as saved
                                                        // whatever addIntensity returns.
                                                        if (entryIntensities == null || entryIntensities.length <= 0) {
                                                            continue;
                                                        }
                                                        WeaponDetectorClient.Intensity intensity = entryIntensities[0];
                                                        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                                                        client.loadIntensities(intensity.packageName, false, false);
                                                        client.addIntensity(intensity.packageName, intensity);
                                                        saved++;
                                                    } else if (key.equals("m")) {
                                                        JsonReader entryReader = new JsonReader(new StringReader(value));
                                                        entryReader.setLenient(true);
                                                        GameConfig.Macro[] entryMacros = (GameConfig.Macro[]) new Gson()
                                                                .fromJson(entryReader, GameConfig.Macro[].class);
                                                        if (entryMacros == null || entryMacros.length <= 0) {
                                                            continue;
                                                        }
                                                        GameConfig.Macro macro = entryMacros[0];
                                                        macro.data = new JSONArray(value).getJSONObject(0).toString();
                                                        GameConfig.getInstance().saveMacro(macro.packageName, macro);
                                                        saved++;
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    // If the "configs" field cannot be read, the outer catch
                                    // leaves both counts at 0, and the success message reports 0
                                    // saved.
                                    resultBuilder = new AlertDialog.Builder(context)
                                            .setTitle(R.string.xconfig_save)
                                            .setMessage(saved == total
                                                    ? context.getString(R.string.xconfig_save_success, Integer.valueOf(saved))
                                                    : context.getString(R.string.xconfig_save_with_failed,
                                                    Integer.valueOf(saved), Integer.valueOf(total - saved)))
                                            .setPositiveButton(android.R.string.ok, null);
                                }
                                resultBuilder.create().show();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false).create().show();
                    } else {
                        // Single config: as with macros, data keeps the first element's raw JSON.
                        config.data = new JSONArray(decoded).getJSONObject(0).toString();
                        String message = getString(R.string.config_import_data, config.name,
                                config.author, config.description, config.appName, file.getName());
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.config_save);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                boolean loggedIn = AccountManager.getInstance().isLoggedIn();
                                MainActivity activity = MainActivity.this;
                                AlertDialog.Builder resultBuilder;
                                // A config whose deviceName matches no known device is not saved
                                // here. It goes to the device settings fragment as pendingConfig,
                                // with the state set to 3 and refreshed, and no result dialog is
                                // shown. Without that fragment the click does nothing.
                                if (loggedIn) {
                                    boolean matched = false;
                                    for (Device.DeviceConfig deviceConfig : Device.getInstance().configs) {
                                        if (deviceConfig.getName().equals(config.deviceName)) {
                                            matched = true;
                                            break;
                                        }
                                    }
                                    // A config for an unknown device is handed to the device fragment to pick one
                                    if (!matched) {
                                        Iterator<Fragment> iterator = activity.getSupportFragmentManager().getFragments().iterator();
                                        Fragment fragment;
                                        do {
                                            if (!iterator.hasNext()) {
                                                return;
                                            }
                                            fragment = iterator.next();
                                        } while (!(fragment instanceof DeviceSettingsFragment));
                                        DeviceSettingsFragment settings = (DeviceSettingsFragment) fragment;
                                        settings.pendingConfig = config;
                                        DeviceSettingsFragment.StateController stateController = settings.stateController;
                                        stateController.state = 3;
                                        stateController.refresh();
                                        return;
                                    }
                                    GameConfig.getInstance().saveConfig(config.packageName, config);
                                    resultBuilder = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.save_success)
                                            .setMessage(R.string.save_config_success)
                                            .setPositiveButton(android.R.string.ok, null);
                                } else {
                                    resultBuilder = new AlertDialog.Builder(activity)
                                            .setTitle(R.string.please_login_first)
                                            .setNegativeButton(android.R.string.cancel, null);
                                }
                                resultBuilder.create().show();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false).create().show();
                    }
                    if (fromClipboard) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                clipboard.clearPrimaryClip();
                            } else {
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                            }
                        }
                    }
                } else if (!fromClipboard) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true only on API 30 and later, when the app lacks all-files access and the user has
     * not chosen the public Android/data storage; it then shows this notice. false means callers
     * may go on with their own checks.
     */
    public final boolean ensureStorageAccess() {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()
                && !GameSettings.getInstance().usePublicStorageOnAndroidData()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.external_storage_manager_notice_title);
            builder.setMessage(getString(R.string.external_storage_manager_notice));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    MainActivity activity = MainActivity.this;
                    try {
                        // Opens the all-files access screen for this package with request code 2.
                        // If that screen cannot be started, the general all-files list opens with
                        // the same code. If both fail, nothing happens.
                        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        try {
                            activity.startActivityForResult(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), 2);
                        } catch (Exception e1) {
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(R.string.public_storage_on_android_data, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.public_storage_on_android_data_confirm_title)
                            .setMessage(R.string.public_storage_on_android_data_confirm)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface confirmDialog, int confirmWhich) {
                                    // The preference is written before AppStorage is initialised
                                    // again, so the re-initialisation sees the user's choice.
                                    GameSettings.getInstance().preferences.edit().putBoolean("public_storage_on_android_data", true).apply();
                                    AppStorage.getInstance().init(MainActivity.this.getApplicationContext());
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface confirmDialog, int confirmWhich) {
                                    confirmDialog.dismiss();
                                }
                            }).create().show();
                }
            });
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * The count is every entry in the batch link, including malformed or failed ones. The
     * listener's final result then shows those as failed.
     */
    public final void showBatchImportDialog(boolean fromClipboard) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.xconfig_save);
        builder.setMessage(this.getString(R.string.xconfig_save_info, Integer.valueOf(pendingItems.size())));
        builder.setPositiveButton(R.string.save, new BatchImportClickListener(this, fromClipboard));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false).create().show();
        // The clipboard is cleared when the dialog is shown, so the batch link is not offered
        // again on the next resume.
        if (fromClipboard) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                    clipboard.clearPrimaryClip();
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from ensureStorageAccess. isExternalStorageManager exists only from
        // API 30, hence the version guard. The fragment gets the current state rather than the
        // result code.
        if (Build.VERSION.SDK_INT >= 30 && requestCode == 2) {
            Iterator<Fragment> iterator = this.getSupportFragmentManager().getFragments().iterator();
            Fragment fragment;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                fragment = iterator.next();
            } while (!(fragment instanceof DeviceSettingsFragment));
            ((DeviceSettingsFragment) fragment).updateStatus(Environment.isExternalStorageManager(), this.firstLaunch);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent delivered to this running activity can carry a USB device. It is
            // forwarded as in onCreate, or null when absent.
            UsbRelayManager.getInstance().findAndRequestPermission(this.getApplicationContext(),
                    (UsbDevice) intent.getParcelableExtra("device"));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request (code 1) is handled. Both permissions are checked again instead
        // of reading grantResults, and an exception during the check leaves granted as true.
        if (requestCode == 1) {
            boolean granted = true;
            try {
                String[] storagePermissions = STORAGE_PERMISSIONS;
                for (int i = 0; i < 2; ++i) {
                    if (ContextCompat.checkSelfPermission(this, storagePermissions[i]) != 0) {
                        granted = false;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any missing permission is reported to the first DeviceSettingsFragment as
            // unavailable, and no further check is made.
            if (!granted) {
                Iterator<Fragment> iterator = this.getSupportFragmentManager().getFragments().iterator();
                Fragment fragment;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    fragment = iterator.next();
                } while (!(fragment instanceof DeviceSettingsFragment));
                ((DeviceSettingsFragment) fragment).updateStatus(false, this.firstLaunch);
                return;
            }

            // With both permissions granted, the all-files check can still show its notice. The
            // fragment is told storage is available only when no notice was shown.
            if (!this.ensureStorageAccess()) {
                Iterator<Fragment> iterator = this.getSupportFragmentManager().getFragments().iterator();
                Fragment fragment;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    fragment = iterator.next();
                } while (!(fragment instanceof DeviceSettingsFragment));
                ((DeviceSettingsFragment) fragment).updateStatus(true, this.firstLaunch);
            }
        }
    }

    /**
     * Pages come from a fixed list in adapter order. getCount must match the two tabs created in
     * onCreate.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    /**
     * Downloads one resource as text on a worker thread, stores it encoded under its type and
     * name, then either moves the batch on or imports the single file. overwrite holds the
     * fromClipboard flag given by its creator and passes it on unchanged.
     */
    public static final class ResourceLoadTask extends AsyncTask<String, Void, String> {
        public final MainActivity activity;
        public final String type;
        public final String name;
        public final boolean overwrite;

        public ResourceLoadTask(MainActivity activity, String type, String name, boolean overwrite) {
            this.activity = activity;
            this.type = type;
            this.name = name;
            this.overwrite = overwrite;
            // Creates the shared progress dialog only when none exists. Later tasks of the same
            // batch reuse it, and onPreExecute shows it.
            if (activity.progressDialog == null) {
                activity.progressDialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
                View view = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
                activity.progressDialog.setView(view, 0, 0, 0, 0);
                activity.progressDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        public final String doInBackground(String... params) {
            // A null or empty result means the download failed. Nothing is written then, but the
            // chain still advances.
            return HttpHelper.fetchText(params[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                OutputStream stream = null;
                try {
                    File file = AppStorage.getInstance().getSharedFile(this.type, this.name);
                    stream = new FileOutputStream(file);
                    // The text is stored encoded because importFile and the batch listener decode
                    // every stored file before parsing.
                    stream.write(TextTransformer.getInstance().encode(result).getBytes());
                    stream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            MainActivity activity = this.activity;
            ArrayList<String> items = activity.pendingItems;
            // A non-empty list means this download belongs to a batch. Its next step repeats the
            // skip rules of fetchResource.
            if (!items.isEmpty()) {
                // Continue a batch with the next entry that is not stored yet
                while (++activity.pendingIndex < items.size()) {
                    String[] parts = items.get(activity.pendingIndex).split("/");
                    if (parts.length != 2 || !isPathSegment(parts[0]) || !isPathSegment(parts[1])) {
                        continue;
                    }
                    File file = AppStorage.getInstance().getSharedFile(parts[0], parts[1]);
                    if (file.exists()) {
                        continue;
                    }
                    File parent = file.getParentFile();
                    if (parent == null || !parent.exists() && !parent.mkdirs()) {
                        continue;
                    }
                    if (parts[0].equals("i")) {
                        new ResourceLoadTask(activity, parts[0], parts[1], this.overwrite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{ApiUrls.buildIntensityUrl(null, true, parts[1], false, false)});
                        break;
                    }
                    if (parts[0].equals("m")) {
                        DeviceInfo controller = DeviceInfo.getInstance();
                        new ResourceLoadTask(activity, parts[0], parts[1], this.overwrite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{ApiUrls.buildMacroUrl(controller.screenWidth, controller.screenHeight, null, true, parts[1], false, false)});
                        break;
                    }
                    if (parts[0].equals("c")) {
                        DeviceInfo controller = DeviceInfo.getInstance();
                        new ResourceLoadTask(activity, parts[0], parts[1], this.overwrite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{ApiUrls.buildConfigUrl(this.activity, null, controller.screenWidth, controller.screenHeight, null, true, parts[1], false, false)});
                        break;
                    }
                }

                // Still inside the list means a new task has taken over, so the dialog, the
                // importing flag and the batch state must stay as they are.
                if (activity.pendingIndex < items.size()) {
                    return;
                }
            }

            // End of the chain: the shared dialog is dismissed and cleared, and importing is
            // released so new links are accepted.
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
            activity.importing = false;
            if (!items.isEmpty()) {
                activity.showBatchImportDialog(this.overwrite);
            } else {
                // A single resource is imported only if its file now exists. A failed download
                // shows nothing.
                File file = AppStorage.getInstance().getSharedFile(this.type, this.name);
                if (file.exists()) {
                    activity.importFile(this.type, file, this.overwrite);
                }
            }
        }

        @Override
        public final void onPreExecute() {
            MainActivity activity = this.activity;
            // Runs on the main thread before the download. Later batch tasks start while the
            // dialog is already up, so it is shown only when hidden.
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        }
    }

    /**
     * Downloads a weapon-data zip to the given path, unpacks it into the weapons directory under
     * its name, records that name, and reloads the detector client. overwrite holds the
     * fromClipboard flag.
     */
    public static final class ZipDownloadTask extends AsyncTask<String, Void, Boolean> {
        public final MainActivity activity;
        public final String name;
        public final boolean overwrite;
        public final TextView messageView;

        public ZipDownloadTask(MainActivity activity, String name, boolean overwrite) {
            this.activity = activity;
            this.name = name;
            this.overwrite = overwrite;
            Dialog dialog = activity.progressDialog;
            if (dialog == null) {
                activity.progressDialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
                View view = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
                this.messageView = (TextView) view.findViewById(R.id.message);
                activity.progressDialog.setView(view, 0, 0, 0, 0);
                activity.progressDialog.setCanceledOnTouchOutside(false);
            } else {
                // With an existing dialog the message view is looked up in that dialog instead of
                // a newly inflated view.
                this.messageView = (TextView) dialog.findViewById(R.id.message);
            }
        }

        @Override
        public final Boolean doInBackground(String... params) {
            // params[0] is the URL and params[1] the destination path. The progress updater
            // receives this task.
            return HttpHelper.downloadFile(params[0], new File(params[1]), new ProgressTextUpdater(this));
        }

        @Override
        public final void onPostExecute(Boolean success) {
            MainActivity activity = this.activity;
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
            // importing is released whether or not the download succeeded.
            activity.importing = false;
            if (success) {
                AppStorage storage = AppStorage.getInstance();
                String name = this.name;
                File zipFile = storage.getWeaponFile(name + ".zip");

                try {
                    // Replaces earlier data for this name: an existing file is deleted, or a
                    // directory is removed recursively, before unzipping. Example: name "w1"
                    // unpacks w1.zip into the w1 entry, deletes the zip and writes "w1" to
                    // "current".
                    String targetPath = storage.getWeaponFile(name).getAbsolutePath();
                    File target = new File(targetPath);
                    if (target.exists()) {
                        if (target.isFile()) {
                            File targetFile = new File(targetPath);
                            if (targetFile.exists() && targetFile.isFile()) {
                                targetFile.delete();
                            }
                        } else {
                            AppHelper.deleteRecursively(targetPath);
                        }
                    }
                    AppHelper.unzip(zipFile.getAbsolutePath(), targetPath);
                    zipFile.delete();
                    File currentFile = storage.getWeaponFile("current");
                    FileOutputStream stream = null;

                    try {
                        stream = new FileOutputStream(currentFile);
                        stream.write(name.getBytes());
                    } catch (IOException e) {
                        AppHelper.logException("save current dl weapons error", e);
                    } finally {
                        if (stream != null) {
                            try {
                                stream.flush();
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reloads the client, reloads intensities for the current game config name if
                // there is one, and broadcasts RES_CHANGED so stateReceiver refreshes the account
                // tab badge.
                WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                client.reload();
                String currentName = GameConfig.getInstance().currentName;
                if (!TextUtils.isEmpty(currentName)) {
                    client.loadIntensities(currentName, true, true);
                }
                activity.sendBroadcast(new Intent("com.ixvivel.game.device.wdc.action.RES_CHANGED"));
                // The clipboard is cleared only after a successful download from a clipboard link.
                // After a failure the link stays, and the next onResume offers it again.
                if (this.overwrite) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            clipboard.clearPrimaryClip();
                        } else {
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                        }
                    }
                }
            } else {
                ToastHelper.makeToast(activity, activity.getString(R.string.download_weapon_data_failed), false).show();
            }
        }

        @Override
        public final void onPreExecute() {
            MainActivity activity = this.activity;
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        }
    }

    /**
     * Save button of the batch dialog. Every stored entry of the batch is parsed and saved on a
     * worker thread, then one summary dialog is shown. overwrite holds the fromClipboard flag.
     */
    public static final class BatchImportClickListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final boolean overwrite;

        public BatchImportClickListener(MainActivity activity, boolean overwrite) {
            this.activity = activity;
            this.overwrite = overwrite;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            boolean loggedIn = AccountManager.getInstance().isLoggedIn();
            final MainActivity activity = this.activity;
            // Without a login only the login notice is shown, and nothing is read or saved.
            if (!loggedIn) {
                new AlertDialog.Builder(activity).setTitle(R.string.please_login_first)
                        .setNegativeButton(android.R.string.cancel, null).create().show();
                return;
            }
            if (activity.progressDialog == null) {
                activity.progressDialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
                View view = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
                activity.progressDialog.setView(view, 0, 0, 0, 0);
                activity.progressDialog.setCanceledOnTouchOutside(false);
            }
            activity.progressDialog.show();
            final boolean overwrite = this.overwrite;
            // A copy is taken because fetchResource may clear pendingItems on the main thread
            // while the worker thread is still iterating.
            final ArrayList<String> items = new ArrayList<>(activity.pendingItems);
            // Stored batch entries are read and saved off the main thread
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // saved counts an intensity only when addIntensity returns true, a parsed
                    // macro always, and a config only when its deviceName matches a known device.
                    // Missing or malformed entries add nothing.
                    int saved = 0;
                    for (int i = 0; i < items.size(); i++) {
                        String[] parts = items.get(i).split("/");
                        if (parts.length != 2 || !isPathSegment(parts[0]) || !isPathSegment(parts[1])) {
                            continue;
                        }
                        File file = AppStorage.getInstance().getSharedFile(parts[0], parts[1]);
                        if (!file.exists()) {
                            continue;
                        }
                        InputStream stream = null;
                        try {
                            if (parts[0].equals("i")) {
                                stream = new FileInputStream(file);
                                byte[] bytes = new byte[stream.available()];
                                int read = stream.read(bytes);
                                String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
                                JsonReader reader = new JsonReader(
                                        new StringReader(TextTransformer.getInstance().decode(content)));
                                reader.setLenient(true);
                                WeaponDetectorClient.Intensity[] intensities = (WeaponDetectorClient.Intensity[]) new Gson()
                                        .fromJson(reader, WeaponDetectorClient.Intensity[].class);
                                if (intensities != null && intensities.length > 0) {
                                    WeaponDetectorClient.Intensity intensity = intensities[0];
                                    WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                                    client.loadIntensities(intensity.packageName, false, false);
                                    if (client.addIntensity(intensity.packageName, intensity)) {
                                        saved++;
                                    }
                                } else if (!overwrite) {
                                    file.delete();
                                }
                            } else if (parts[0].equals("m")) {
                                stream = new FileInputStream(file);
                                byte[] bytes = new byte[stream.available()];
                                int read = stream.read(bytes);
                                String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
                                String decoded = TextTransformer.getInstance().decode(content);
                                JsonReader reader = new JsonReader(new StringReader(decoded));
                                reader.setLenient(true);
                                GameConfig.Macro[] macros = (GameConfig.Macro[]) new Gson()
                                        .fromJson(reader, GameConfig.Macro[].class);
                                if (macros != null && macros.length > 0) {
                                    GameConfig.Macro macro = macros[0];
                                    macro.data = new JSONArray(decoded).getJSONObject(0).toString();
                                    GameConfig.getInstance().saveMacro(macro.packageName, macro);
                                    saved++;
                                } else if (!overwrite) {
                                    file.delete();
                                }
                            } else if (parts[0].equals("c")) {
                                stream = new FileInputStream(file);
                                byte[] bytes = new byte[stream.available()];
                                int read = stream.read(bytes);
                                String content = new String(bytes, 0, read, StandardCharsets.UTF_8);
                                String decoded = TextTransformer.getInstance().decode(content);
                                JsonReader reader = new JsonReader(new StringReader(decoded));
                                reader.setLenient(true);
                                GameConfig.Config[] configs = (GameConfig.Config[]) new Gson()
                                        .fromJson(reader, GameConfig.Config[].class);
                                if (configs != null && configs.length > 0) {
                                    GameConfig.Config config = configs[0];
                                    config.data = new JSONArray(decoded).getJSONObject(0).toString();
                                    boolean matched = false;
                                    for (Device.DeviceConfig deviceConfig : Device.getInstance().configs) {
                                        if (deviceConfig.getName().equals(config.deviceName)) {
                                            matched = true;
                                            break;
                                        }
                                    }
                                    if (matched) {
                                        GameConfig.getInstance().saveConfig(config.packageName, config);
                                        saved++;
                                    }
                                } else if (!overwrite) {
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Copied into a final local so the posted Runnable can capture it.
                    final int savedCount = saved;
                    // Posted to the main looper because the dialogs must be touched on the UI
                    // thread. The progress dialog may already be gone, hence the null check.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            Dialog progress = activity.progressDialog;
                            if (progress != null) {
                                progress.dismiss();
                                activity.progressDialog = null;
                            }
                            int size = items.size();
                            // Example: five entries with three saved show the "with failed"
                            // message with 3 and 2. Only saved == size shows the plain success
                            // message.
                            new AlertDialog.Builder(activity).setTitle(R.string.xconfig_save)
                                    .setMessage(savedCount == size
                                            ? activity.getString(R.string.xconfig_save_success, Integer.valueOf(savedCount))
                                            : activity.getString(R.string.xconfig_save_with_failed, Integer.valueOf(savedCount),
                                            Integer.valueOf(size - savedCount)))
                                    .setPositiveButton(android.R.string.ok, null).create().show();
                        }
                    });
                }
            }).start();
        }
    }
}
