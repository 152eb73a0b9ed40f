package com.ixvivel.game.about;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Version;
import com.ixvivel.game.view.ProgressButton;

import java.io.File;

import app.ui.ToastHelper;
import upgrade.UpgradeExitHandler;

/**
 * The app update screen, opened by Version.promptUpdate: shows the installed and the new version,
 * its date and notes, downloads the APK into the APK folder (okdownload), checks its MD5 and
 * installs it. For a mandatory update, back leaves the app instead of returning to it.
 */
public class VersionUpdateActivity extends BaseActivity {
    public ProgressButton downloadButton;
    public DownloadTask task;
    public boolean downloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_version_update);
        setupHomeButton();
        setTitle(R.string.update_version);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Version version = Version.getInstance();
        ((TextView) findViewById(R.id.current_version)).setText(version.getLocalVersionName());
        ((TextView) findViewById(R.id.new_version)).setText(getString(R.string.new_version, version.getName()));
        ((TextView) findViewById(R.id.published_time)).setText(getString(R.string.published_time, version.getPublishedDate()));
        String desc = version.getDesc();
        ((TextView) findViewById(R.id.new_version_desc)).setText(Html.fromHtml(desc == null ? "" : desc));
        findViewById(R.id.mandatory).setVisibility(version.isMandatory() ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.logo)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));

        downloadButton = findViewById(R.id.download);
        downloadButton.setText(R.string.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File apk = getApkFile();
                String md5 = Version.getInstance().getMd5();
                boolean complete = (md5 != null && !md5.isEmpty())
                        || StatusUtil.isCompleted(Version.getInstance().getUrl(),
                        AppStorage.getInstance().getApkFile(null).getAbsolutePath(),
                        Version.getInstance().getApkName(VersionUpdateActivity.this));
                if (apk.exists() && isValid(apk) && complete) {
                    AppHelper.installApk(VersionUpdateActivity.this, apk);
                } else if (!downloading) {
                    startDownload();
                }
            }
        });
        // "Update now" in the update prompt: the download starts once the screen is set up.
        if (getIntent().getBooleanExtra("update_now", false)) {
            new Handler().post(downloadButton::performClick);
        }
    }

    public File getApkFile() {
        return AppStorage.getInstance().getApkFile(Version.getInstance().getApkName(this));
    }

    /** The APK matches the MD5 the server published (no MD5 published: not checked). */
    public boolean isValid(File apk) {
        String md5 = Version.getInstance().getMd5();
        return md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(AppHelper.md5File(apk));
    }

    public void startDownload() {
        File dir = AppStorage.getInstance().getApkFile(null);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        downloading = true;
        downloadButton.setProgress(0);
        task = new DownloadTask.Builder(Version.getInstance().getUrl(), dir.getAbsolutePath(), Version.getInstance().getApkName(this))
                .setMinIntervalMillisCallbackProcess(300)
                .build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                int percent = totalLength > 0 ? (int) (currentOffset * 100 / totalLength) : 0;
                downloadButton.setProgress(percent);
                downloadButton.setText(percent + "%");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                downloading = false;
                if (cause == EndCause.COMPLETED) {
                    File apk = getApkFile();
                    if (isValid(apk)) {
                        downloadButton.setProgress(100);
                        downloadButton.setText(R.string.install);
                        AppHelper.installApk(VersionUpdateActivity.this, apk);
                    } else {
                        apk.delete();
                        downloadButton.setText(R.string.download);
                        ToastHelper.makeErrorToast(VersionUpdateActivity.this, getString(R.string.version_file_corrupted), false).show();
                    }
                } else {
                    downloadButton.setText(R.string.download);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (task != null && downloading) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (Version.getInstance().isMandatory()) {
            UpgradeExitHandler.getInstance().exit();
        } else {
            super.onBackPressed();
        }
    }
}
