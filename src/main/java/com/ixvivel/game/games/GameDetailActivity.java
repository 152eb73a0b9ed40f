/*
 * Shows one game's details, taken from the launching intent's "data" bundle, and runs its download
 * button as a state machine keyed on the button's own label. onResume picks the label (download, a
 * downloading percent, resume, install or open) from the install status and the stored download
 * record. The click handler then branches on whatever label is showing. Downloads go through the
 * shared DownloadManager singleton, whose single listener slot is pointed at progressListener;
 * that listener updates the button and starts the install when the download finishes. Banner
 * images from the bundle's list load into a horizontal RecyclerView through ImageLoadTask.
 */
package com.ixvivel.game.games;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.DismissListener;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.ImageLoader;
import com.ixvivel.game.view.ProgressButton;

import app.download.DbManager;
import app.download.DownloadInfo;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import app.download.DownloadThread;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GameDetailActivity extends BaseActivity {
    /**
     * Kept so the anonymous click and dialog listeners can pass the activity as a Context without
     * writing GameDetailActivity.this.
     */
    public GameDetailActivity thisActivity = null;
    public GameInfo gameInfo = null;
    /**
     * Comes straight from the bundle's "bannerlist" entry and is the adapter's only data;
     * getItemCount reads its size directly.
     */
    public ArrayList<String> bannerUrls = null;
    public ProgressButton downloadButton = null;
    public GameAdapter adapter = null;
    public RecyclerView recyclerView = null;
    /**
     * Every button click sets this to false. The pause branch and onDestroy set it to true, and
     * while it is true progressListener drops every callback, so a paused or destroyed screen's
     * button is not redrawn.
     */
    public boolean paused = false;
    /**
     * Receives progress for the download it was registered with; a callback with a total size of
     * zero or less changes nothing.
     */
    public final DownloadListener2 progressListener = (url, totalSize, currentSize, id) -> {
        if (paused) {
            return;
        }
        // Completion is detected by equal sizes, e.g. 120 of 120 bytes: the label switches to
        // install and progress is pinned at 100.
        if ((totalSize > 0) && (currentSize == totalSize)) {
            downloadButton.setText(R.string.install);
            downloadButton.setProgress(100);
            // The finished thread is cancelled and removed from the manager's threads map before
            // the install starts, so a later onResume finds no thread under this URL.
            DownloadManager.getInstance().cancel(url);
            DownloadManager.getInstance().threads.remove(url);
            AppHelper.installFromPath(GameDetailActivity.this, url);
        } else if ((totalSize > 0) && (currentSize < totalSize)) {
            // The integer progress comes from multiplying before dividing, e.g. 30 of 120 bytes
            // gives 3000 / 120 = 25.
            downloadButton.setProgress((int) (100 * currentSize / totalSize));
            AppHelper.formatPercent(totalSize, currentSize);
            // The label gets the unrounded float percent, 25.0 in the same example, through the
            // downloading format string.
            downloadButton.setText(getResources().getString(R.string.downloading, (float) (currentSize * 100f / totalSize)));
        }
    };

    /**
     * Resumes a download from its stored record, unlike the fresh start in the click handler,
     * which builds a new DownloadInfo. The record's saved progress sets the first label, the
     * game's fields are copied onto it, and the manager's listener is pointed at this activity
     * before register and start.
     */
    public static void startDownload(GameDetailActivity activity, GameInfo gameInfo) {
        String url = gameInfo.getApkUrl();
        if ((!TextUtils.isEmpty(url)) && (URLUtil.isValidUrl(url))) {
            DownloadInfo info = DbManager.getInstance().find(activity.gameInfo.getApkUrl());
            float percent = 0;
            // Guards against a zero length and against finished exceeding length; e.g. 512 of 2048
            // bytes shows 25.0, and otherwise the label shows 0.
            if ((info.length > 0) && (info.finished <= info.length)) {
                percent = info.finished * 100f / info.length;
            }
            activity.downloadButton.setText(activity.getResources()
                    .getString(R.string.downloading, percent));
            info.fileName = gameInfo.getName();
            info.iconUrl = gameInfo.getIconUrl();
            info.pkName = gameInfo.getPkName();
            info.apkUrl = url;
            DownloadManager du = DownloadManager.getInstance();
            // The manager keeps a single listener, so whichever activity started a download last
            // receives all its progress.
            du.listener = activity.progressListener;
            du.register(info);
            du.start(url);
        } else {
            // An empty or malformed APK URL only shows a toast; nothing is registered.
            Toast.makeText(activity, "下载地址异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.activity_game_detail);
        setupHomeButton();
        setTitle(R.string.game_detail);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        Intent it = getIntent();
        // Requires the "data" bundle; every GameInfo field is read from a fixed key in it, and a
        // missing key leaves that field null.
        Bundle bd = it.getBundleExtra("data");
        gameInfo = new GameInfo();
        gameInfo.setName(bd.getString("name"));
        gameInfo.setSummary(bd.getString("summary"));
        gameInfo.setType(bd.getString("type"));
        gameInfo.setSize(bd.getString("size"));
        gameInfo.setPkName(bd.getString("pkname"));
        gameInfo.setIconUrl(bd.getString("iconUrl"));
        gameInfo.setApkUrl(bd.getString("apkUrl"));
        gameInfo.setDetail(bd.getString("detail"));
        bannerUrls = (ArrayList<String>) bd.getSerializable("bannerlist");
        ImageView icon = findViewById(R.id.icon);
        TextView title = findViewById(R.id.title);
        TextView type1 = findViewById(R.id.type1);
        TextView type2 = findViewById(R.id.type2);
        TextView type3 = findViewById(R.id.type3);
        TextView size = findViewById(R.id.size);
        TextView summary = findViewById(R.id.summary);
        downloadButton = findViewById(R.id.download);
        TextView introduce = findViewById(R.id.introduce);
        introduce.setText(gameInfo.getDetail());
        // The label decides the action: exact download starts one, open launches, install
        // installs, other text containing the download word pauses, and exact resume continues
        // from the stored record.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String buttonValue = downloadButton.getText().toString();
                // Cleared first so callbacks from a download started or resumed by this click
                // reach the button again.
                paused = false;
                if (buttonValue.equals(getResources().getString(R.string.download))) {
                    // A network type of 0 stops here with the check-network toast before any
                    // storage check.
                    if (AppHelper.getNetworkType(thisActivity) == 0) {
                        Toast.makeText(thisActivity, R.string.check_network, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Convert the "M"/"G" suffixed value to bytes and compare it with the free storage
                        // The free-space check reads the APK size ("12.5M", "1.2G").
                        String myType = gameInfo.getSize();
                        // The space check runs only when a size string exists; without one the
                        // download proceeds.
                        boolean enoughSpace = true;
                        if (myType != null) {
                            float mysize = 0;
                            // The text before the suffix must parse as a float, e.g. "12.5M"
                            // becomes 12.5 × 1024 × 1024 = 13,107,200 bytes.
                            if ((myType.indexOf("M") != -1)) {
                                mysize = Float.valueOf(myType.replace("M", ""));
                                mysize = 1024 * mysize;
                                mysize = mysize * 1024;
                            } else if (myType.indexOf("G") != -1) {
                                mysize = Float.valueOf(myType.replace("G", ""));
                                mysize = 1024 * mysize;
                                mysize = mysize * 1024;
                                mysize = mysize * 1024;
                            }
                            // Free bytes on external storage are available blocks times block
                            // size; e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
                            File path = Environment.getExternalStorageDirectory();
                            StatFs stat = new StatFs(path.getPath());
                            long blockSize = stat.getBlockSize();
                            long availableBlocks = stat.getAvailableBlocks();
                            long allfree = availableBlocks * blockSize;
                            // A size equal to the free space also counts as too little.
                            if ((long) mysize >= allfree) {
                                enoughSpace = false;
                            } else {
                                enoughSpace = true;
                            }
                        }
                        if (!enoughSpace) {
                            Toast.makeText(thisActivity, R.string.download_storage_warning, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Network type 1 asks for confirmation in a dialog; confirming goes
                        // through startDownload, which reuses any stored record, while the
                        // negative button only dismisses.
                        if (AppHelper.getNetworkType(thisActivity) == 1) {
                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(thisActivity);
                            builder.setTitle(R.string.download_data_notice);
                            builder.setMessage(thisActivity.getResources().getString(R.string.download_data_warning));
                            builder.setPositiveButton(R.string.resume, new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            startDownload(GameDetailActivity.this, gameInfo);
                                        }
                                    });
                            builder.setNegativeButton(R.string.stop, new DismissListener());
                            builder.create().show();
                        } else {
                            // Any other network type starts fresh with a new DownloadInfo and
                            // shows 0 percent, without reading the stored record.
                            GameInfo info = gameInfo;
                            String url = info.getApkUrl();
                            if ((!TextUtils.isEmpty(url)) && (URLUtil.isValidUrl(url))) {
                                downloadButton.setText(R.string.downloading);
                                downloadButton.setProgress(0);
                                downloadButton.setText(getResources()
                                        .getString(R.string.downloading, 0f));
                                DownloadInfo downloadInfo = new DownloadInfo();
                                downloadInfo.fileName = info.getName();
                                downloadInfo.iconUrl = info.getIconUrl();
                                downloadInfo.pkName = info.getPkName();
                                downloadInfo.apkUrl = url;
                                DownloadManager du = DownloadManager.getInstance();
                                du.listener = progressListener;
                                du.register(downloadInfo);
                                du.start(url);
                            } else {
                                Toast.makeText(GameDetailActivity.this, "下载地址异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (buttonValue.equals(getResources().getString(R.string.open))) {
                    // Opening is requested through a broadcast carrying the package name, not by
                    // launching the app from here.
                    Intent intent = new Intent("com.ixvivel.game.game.open");
                    intent.putExtra("pkname", gameInfo.getPkName());
                    sendBroadcast(intent);
                } else if (buttonValue.equals(getResources().getString(R.string.install))) {
                    // Installs from the APK URL, the same key the progress listener passes when a
                    // download completes.
                    AppHelper.installFromPath(thisActivity, gameInfo.getApkUrl());
                } else if (buttonValue.indexOf(getResources().getString(R.string.download)) != -1) {
                    paused = true;
                    DownloadManager dm = DownloadManager.getInstance();
                    String url = gameInfo.getApkUrl();
                    downloadButton.setText(R.string.resume);
                    DownloadInfo info = dm.tasks.get(url);
                    if (info != null) {
                        // Only the task's flag is set here; the thread stays in the manager's map,
                        // and paused already blocks further progress callbacks.
                        info.cancelled = true;
                    }
                } else if (buttonValue.equals(getResources().getString(R.string.resume))) {
                    // Same network checks as a new download, but a confirmed or direct resume
                    // always uses startDownload and skips the storage check.
                    if (AppHelper.getNetworkType(thisActivity) == 0) {
                        Toast.makeText(thisActivity, R.string.check_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (AppHelper.getNetworkType(thisActivity) == 1) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(thisActivity);
                        builder.setTitle(R.string.download_data_notice);
                        builder.setMessage(thisActivity.getResources().getString(R.string.download_data_warning));
                        builder.setPositiveButton(R.string.resume, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        startDownload(GameDetailActivity.this, gameInfo);
                                    }
                                });
                        builder.setNegativeButton(R.string.stop, new DismissListener());
                        builder.create().show();
                    } else {
                        startDownload(GameDetailActivity.this, gameInfo);
                    }
                }
            }
        });
        ImageLoader.getInstance().loadImage(icon, gameInfo.getIconUrl());
        title.setText(gameInfo.getName());
        summary.setText(gameInfo.getSummary());
        size.setText(gameInfo.getSize());
        String gameType = gameInfo.getType();
        if (gameType != null) {
            // The type string is split on literal pipes and trimmed, e.g. "Action | RPG" gives
            // "Action" and "RPG" in the first two tag views.
            String[] strs = gameType.split("\\|");
            for (int i = 0; i < strs.length; i++) {
                String item = strs[i];
                if (item != null) {
                    strs[i] = item.trim();
                }
            }
            // Only one to three tags are shown; four or more leave all three tag views as they
            // were.
            if (strs.length == 1) {
                type1.setText(strs[0]);
                type1.setVisibility(View.VISIBLE);
            } else if (strs.length == 2) {
                type1.setText(strs[0]);
                type2.setText(strs[1]);
                type1.setVisibility(View.VISIBLE);
                type2.setVisibility(View.VISIBLE);
            } else if (strs.length == 3) {
                type1.setText(strs[0]);
                type2.setText(strs[1]);
                type3.setText(strs[2]);
                type1.setVisibility(View.VISIBLE);
                type2.setVisibility(View.VISIBLE);
                type3.setVisibility(View.VISIBLE);
            }
        }
        adapter = new GameAdapter(this);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows one item per banner URL; each bind starts a separate network load whose result is
     * matched back to its view by tag.
     */
    public final class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;

        public GameAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            return bannerUrls.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.game_detail_list_item, null);
            return new ImageViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            String url = bannerUrls.get(position);
            if (url == null) {
                return;
            }
            // The URL tag is how ImageLoadTask later finds this view; once a recycled view is
            // rebound to another URL, an older load no longer matches it and is dropped.
            imageViewHolder.guideImage.setTag(url);
            // Loads run on the shared thread pool, so several banners can download at once.
            new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                url
            });
        }

        public final class ImageViewHolder extends RecyclerView.ViewHolder {
            public final ImageView guideImage;

            public ImageViewHolder(View itemView) {
                super(itemView);
                RelativeLayout v = itemView.findViewById(R.id.list_item);
                guideImage = itemView.findViewById(R.id.guide);
            }
        }
    }

    /**
     * Rebuilds the button state every time the screen returns, because the download may have
     * progressed, finished or been installed meanwhile.
     */
    @Override
    public final void onResume() {
        super.onResume();
        boolean isInstalled = AppHelper.isPackageInstalled(GameDetailActivity
                .this, gameInfo.getPkName());
        if (isInstalled) {
            downloadButton.setText(R.string.open);
        } else {
            // With no stored record for the APK URL the label falls to plain download.
            boolean isExists = DbManager.getInstance().exists(gameInfo.getApkUrl());
            if (isExists) {
                float percent = 0;
                DownloadInfo info = DbManager.getInstance().find(gameInfo.getApkUrl());
                // A complete record (length equal to finished) shows install only when the APK
                // file for the package is on storage; otherwise the label stays as it was.
                if ((info != null) && (info.length > 0) && (info.length == info.finished)) {
                    File apkFile = AppStorage.getInstance().getApkFile(info.pkName);
                    if (apkFile.exists()) {
                        downloadButton.setText(R.string.install);
                    }
                } else {
                    long curSize = info.finished;
                    long totalSize = info.length;
                    // Progress and the label percent follow the same rule as progressListener,
                    // e.g. 512 of 2048 gives progress 25 and label 25.0.
                    if ((totalSize > 0) && (curSize <= totalSize)) {
                        downloadButton.setProgress((int) (100 * curSize / totalSize));
                    }
                    if ((info.length > 0) && (info.finished <= info.length)) {
                        percent = info.finished * 100f / info.length;
                    }
                    DownloadManager dm = DownloadManager.getInstance();
                    DownloadInfo newinfo = dm.tasks.get(gameInfo.getApkUrl());
                    // A task that is missing or not running means the download stopped, so the
                    // user is offered resume.
                    if ((newinfo == null) || (!newinfo.running)) {
                        downloadButton.setText(R.string.resume);
                    } else {
                        downloadButton.setText(getResources().getString(R.string.downloading, percent));
                        // To register listener of already downloading apk. on resume the activity.
                        DownloadThread dt = DownloadManager.getInstance().threads.get(info.apkUrl);
                        if (dt != null) {
                            dt.getState();
                            // Reattaches this activity's listener to the live thread so progress
                            // reaches the new button.
                            dt.listener = progressListener;
                        }
                    }
                }
            } else {
                downloadButton.setText(R.string.download);
            }
        }
    }

    /**
     * Stops the listener from touching this screen's views and releases the manager's listener
     * slot.
     */
    @Override
    public final void onDestroy() {
        paused = true;
        DownloadManager du = DownloadManager.getInstance();
        // The slot is cleared only if it still holds this activity's listener, so a listener set
        // by another screen is kept.
        if (du.listener == progressListener) {
            du.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Downloads one banner over HTTP and decodes it to a drawable. It keeps its URL in a field so
     * onPostExecute can find the matching view.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
        public String url = null;

        @Override
        public final Drawable doInBackground(String[] params) {
            Drawable drawable = null;
            // The URL is stored during the background step and read in onPostExecute, which
            // AsyncTask runs after doInBackground returns.
            url = params[0];
            HttpURLConnection conn = null;
            Bitmap bm = null;
            try {
                URL onlineUrl = new URL(url);
                conn = (HttpURLConnection) onlineUrl.openConnection();
                // Connecting and reading each give up after 15 seconds. Any I/O or URL error is
                // printed and yields no bitmap.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                bm = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }
            // A stream that fails to decode gives a null result, which leaves the view's current
            // image untouched.
            if (bm != null) {
                drawable = new BitmapDrawable(getResources(), bm);
            }
            return drawable;
        }

        @Override
        public final void onPostExecute(Drawable result) {
            // The view is looked up by the URL tag at delivery time, so an image whose view has
            // moved to another URL or left the list is not applied.
            ImageView v = recyclerView.findViewWithTag(url);
            if (v != null) {
                if (result != null) {
                    v.setImageDrawable(result);
                }
            }
        }
    }
}
