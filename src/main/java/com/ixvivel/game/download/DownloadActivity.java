/*
 * Shows the download records kept by DbManager as a list, and on every resume drops records whose
 * apk file is missing or whose package is already installed, deleting their database rows as well.
 * Each row is tagged with its apkUrl, so progressListener can find the row by tag, update its
 * progress and speed, and, on completion, cancel the task and start installation. Taps on the
 * download button are routed by the button's current text to open, install, pause or resume.
 * Resume checks the network and may ask for confirmation before startDownload registers and starts
 * the task. Delete asks first, then cancels the task, removes the database row and deletes the apk
 * file.
 */
package com.ixvivel.game.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.download.DbManager;
import app.download.DownloadInfo;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import app.download.DownloadThread;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.games.GameDetailActivity;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 下载任务管理
 */

public class DownloadActivity extends BaseActivity {
    /**
     * Refers to this same activity; the nested listeners reach the context, list and views through
     * it.
     */
    public DownloadActivity hostActivity;
    public RelativeLayout emptyView;
    public RecyclerView recyclerView;
    /**
     * Rows are read from here by adapter position. It is replaced in onResume and after a
     * confirmed delete, and listeners read it at click time using the position captured when their
     * row was bound.
     */
    public ArrayList<DownloadInfo> downloadList= null;
    public DownloadAdapter adapter= null;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        hostActivity= this;
        setContentView(R.layout.activity_download_manager);

        setupHomeButton();
        setTitle(R.string.download_manager);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter exists before any list is loaded; getItemCount reports 0 while downloadList
        // is still null, and onResume fills it.
        adapter= new DownloadAdapter(hostActivity);
        recyclerView= findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        emptyView= findViewById(R.id.empty);
    }

    @Override
    public final void onResume(){
        super.onResume();
        if(adapter!= null){
            // Reloaded on every resume so that downloads finished, installed or removed elsewhere
            // are reflected when the user returns to this screen.
            downloadList= DbManager.getInstance().getAll();
            int count= downloadList.size();
            if(count> 0){
                // walk backwards so that removing an entry does not skip or overrun the rest
                for(int i= count- 1;i>= 0;i--){
                    DownloadInfo info= downloadList.get(i);
                    File apkFile=   AppStorage.getInstance().getApkFile(info.pkName);
                    // An entry is dropped when its apk file no longer exists or its package is
                    // already installed. Both its database row, matched by apkUrl, and the
                    // in-memory entry are removed.
                    if(!apkFile.exists()|| AppHelper.isPackageInstalled(hostActivity, info.pkName)){
                        DbManager db= DbManager.getInstance();
                        db.openWritable().delete("download", "apkUrl=?", new String[]{info.apkUrl});
                        // Each delete opens the writable database and releases it straight after.
                        db.release();
                        downloadList.remove(i);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Evaluated after pruning, so a list holding only installed or missing-file entries ends
        // up showing the empty view.
        emptyView.setVisibility(downloadList.size()> 0? View.GONE: View.VISIBLE);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
    }

    public final class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        public DownloadAdapter(Activity activity) {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public final int getItemCount() { return  downloadList!= null? downloadList.size(): 0; }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view= inflater.inflate(R.layout.download_list_item, null);
            return new ItemViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position){
            ItemViewHolder holder= (ItemViewHolder)viewHolder;
            DownloadInfo info= downloadList.get(position);

            holder.titleView.setText(info.fileName);
			if(AppHelper.isPackageInstalled(hostActivity, info.pkName)){
                holder.downloadButton.setText(R.string.open);
            }
            else{
                // A record counts as complete only when finished is positive and equals length. A
                // record with both at zero falls through to the progress branch.
                if(info.finished> 0&& info.finished== info.length){
                    holder.downloadButton.setText(R.string.install);
                    holder.progressBar.setProgress(100);
                    holder.percentView.setText("100%");
                    holder.speedView.setText(R.string.finished);
                }
                else{
                    holder.percentView.setText(AppHelper.formatPercent(info.length, info.finished));
                    // Progress is an integer percent that truncates: finished 999 of length 1000
                    // gives 99. The guard skips an unknown length of 0 and a finished count beyond
                    // length.
                    if(info.length> 0&& info.finished<= info.length)
                        holder.progressBar.setProgress((int)(info.finished* 100/ info.length));

                    // Running state comes from DownloadManager's task map keyed by apkUrl, not
                    // from the stored record.
                    DownloadInfo task= DownloadManager.getInstance().tasks.get(info.apkUrl);
                    if(task!= null&& task.running){
                        holder.downloadButton.setText(R.string.pause);
                        DownloadThread downloadThread= DownloadManager.getInstance().threads.get(info.apkUrl);
                        if(downloadThread!= null){
                            downloadThread.getState();
                            // Attaching this adapter's listener to the live thread lets that
                            // thread's progress callbacks update these rows.
                            downloadThread.listener= progressListener;
                        }
                    }
                    else{
                        holder.downloadButton.setText(R.string.resume);
                        holder.speedView.setText(R.string.paused);
                    }
                }
            }

            ImageLoader.getInstance().loadImage(holder.iconView, info.iconUrl);
            // The tag is the key progressListener passes to findViewWithTag to locate this row
            // from a download id.
            holder.itemLayout.setTag(info.apkUrl);
            // Both listeners capture the position at bind time and look up downloadList at that
            // index when clicked.
            holder.downloadButton.setOnClickListener(new ItemClickListener(this, holder, position));
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
            // so does its word beside it, not the entry's tap
            ((View) holder.deleteButton.getParent()).setOnClickListener(new DeleteClickListener(this, position));
            // Tapping the entry opens its game detail (GameDetailActivity reads the Bundle "data").
            holder.itemLayout.setOnClickListener(v -> {
                Bundle data = new Bundle();
                data.putString("name", info.fileName);
                data.putString("pkname", info.pkName);
                data.putString("iconUrl", info.iconUrl);
                data.putString("apkUrl", info.apkUrl);
                data.putSerializable("bannerlist", new ArrayList<String>());
                hostActivity.startActivity(new Intent(hostActivity, GameDetailActivity.class).putExtra("data", data));
            });
        }

        /**
         * Receives progress per download id, which is the apkUrl, and updates the matching row. If
         * no row carries that tag, findViewWithTag returns null and the update is dropped.
         */
        public final DownloadListener2 progressListener= new DownloadListener2(){
            @Override
            public void onProgress(String id, long total, long downloaded, long speed){
                RelativeLayout itemLayout= hostActivity().recyclerView.findViewWithTag(id);
                if(itemLayout== null)
                    return;
                TextView downloadButton= itemLayout.findViewById(R.id.download);
                ProgressBar progressBar= itemLayout.findViewById(R.id.progress_bar);
                TextView percentView = itemLayout.findViewById(R.id.percent);
                TextView speedView= itemLayout.findViewById(R.id.speed);

                // Completion means total is positive and downloaded equals it. The task is
                // cancelled and its thread removed from the map before installation starts.
                if(total> 0&& downloaded== total){
                    downloadButton.setText(R.string.install);
                    progressBar.setProgress(100);
                    percentView.setText("100%");
                    speedView.setText(R.string.finished);

                    DownloadManager.getInstance().cancel(id);
                    DownloadManager.getInstance().threads.remove(id);
                    AppHelper.installFromPath(hostActivity().hostActivity, id);
                    return;
                }

                // Worked example: 3 MB downloaded of 12 MB gives 25. The case where downloaded
                // equals total was handled above.
                if(total> 0&& downloaded< total)
                    progressBar.setProgress((int)(downloaded* 100/ total));
                percentView.setText(AppHelper.formatPercent(total, downloaded));

                String s= "";
                // Units switch only on strict greater-than: 1,572,864 B/s gives "1.50 MB/s", 2048
                // gives "2.0 K/s", and exactly 1024 stays "1024.0 B/s".
                if(speed> 1024* 1024)
                    s= new StringBuilder().append(new DecimalFormat("0.00").format(speed/ (1024.0* 1024.0))).append(" MB/s").toString();
                else if(speed> 1024)
                    s= new StringBuilder().append(new DecimalFormat("0.0").format(speed/ 1024.0)).append(" K/s").toString();
                else
                    s= new StringBuilder().append(new DecimalFormat("0.0").format(speed/ 1.0)).append(" B/s").toString();
                speedView.setText(s);
            }
        };

        /**
         * Handles the download button, holding the adapter, the row's holder and the position
         * bound with it.
         */
        public static final class ItemClickListener implements View.OnClickListener{
            public final DownloadAdapter adapter;
            public final ItemViewHolder holder;
            public final int position;
            public ItemClickListener(DownloadAdapter a, ItemViewHolder h, int p){ adapter= a; holder= h; position= p; }

            @Override
            public void onClick(View v){
                // The action is decided by comparing the button's displayed text with the
                // localized string resources.
                String action= holder.downloadButton.getText().toString();
                DownloadInfo info= adapter.hostActivity().downloadList.get(position);
                if(info== null)
                    return;

                DownloadActivity self= adapter.hostActivity();
                if(action.equals(self.getResources().getString(R.string.open)))
                    AppHelper.launchPackage(self.hostActivity, info.pkName);
                else if(action.equals(self.getResources().getString(R.string.install)))
                    AppHelper.installFromPath(self.hostActivity, info.apkUrl);
                else if(action.equals(self.getResources().getString(R.string.pause))){
                    DownloadManager dm= DownloadManager.getInstance();

                    // Pause only sets the task's cancelled flag in DownloadManager. The label
                    // becomes resume, so the next tap takes the resume branch.
                    holder.downloadButton.setText(R.string.resume);
                    holder.percentView.setText("0.0%");
                    holder.speedView.setText(R.string.paused);
                    DownloadInfo task= dm.tasks.get(info.apkUrl);
                    if(task!= null)
                        task.cancelled= true;
                }
                else if(action.equals(self.getResources().getString(R.string.resume))){
                    // Network type 0 shows the check_network toast. Type 1 shows the
                    // download_data_notice dialog and resumes only on confirm. Any other type
                    // starts right away.
                    if(AppHelper.getNetworkType(self.hostActivity)== 0)
                        Toast.makeText(self.hostActivity, R.string.check_network, Toast.LENGTH_SHORT).show();
                    else if(AppHelper.getNetworkType(self.hostActivity)== 1){
                        AlertDialog.Builder builder= new AlertDialog.Builder(self.hostActivity);
                        builder.setTitle(R.string.download_data_notice);
                        builder.setMessage(self.hostActivity.getResources().getString(R.string.download_data_warning));
                        builder.setPositiveButton(R.string.resume, new ResumeConfirmListener(this, info));
                        builder.setNegativeButton(R.string.stop, new ResumeCancelListener());
                        AlertDialog dialog= builder.create();
                        dialog.show();
                    }
                    else
                        startDownload(adapter, info, holder);
                }
            }

            /**
             * Positive button of the resume dialog; runs startDownload with the originating
             * listener's adapter and holder.
             */
            public static final class ResumeConfirmListener implements DialogInterface.OnClickListener{
                public final DownloadInfo info;
                public final ItemClickListener itemClickListener;
                public ResumeConfirmListener(ItemClickListener c, DownloadInfo i){ itemClickListener= c; info= i; }

                public void onClick(DialogInterface dialog, int which){
                    startDownload(itemClickListener.adapter, info, itemClickListener.holder);
                }
            }

            /**
             * The negative button does nothing beyond the dialog closing.
             */
            private static class ResumeCancelListener implements DialogInterface.OnClickListener{
                public void onClick(DialogInterface dialog, int which){
                }
            }
        }

        /**
         * Requires apkUrl to be non-empty and to match Patterns.WEB_URL; otherwise it shows a
         * toast and changes nothing. On success the row is reset to pause, 0.0% and 0 B/s. The
         * manager's listener is set to this adapter's progressListener before register and start,
         * so the started task reports to these rows.
         */
        public static void startDownload(DownloadAdapter adapter, DownloadInfo info, ItemViewHolder holder){
            DownloadManager dm= DownloadManager.getInstance();
            if(TextUtils.isEmpty(info.apkUrl)|| !Patterns.WEB_URL.matcher(info.apkUrl.toString()).matches())
                Toast.makeText(adapter.outerActivity().hostActivity, "下载地址异常", Toast.LENGTH_SHORT).show();
            else{
                holder.downloadButton.setText(R.string.pause);
                holder.percentView.setText("0.0%");
                holder.speedView.setText("0 B/s");
                dm.listener= adapter.progressListener;
                dm.register(info);
                dm.start(info.apkUrl);
            }
        }

        /**
         * Returns the same activity as hostActivity(); startDownload uses it for the toast
         * context.
         */
        private DownloadActivity outerActivity(){
            return DownloadActivity.this;
        }

        /**
         * Handles both the delete icon and its parent view, confirming with a dialog titled by the
         * file name.
         */
        public static final class DeleteClickListener implements View.OnClickListener{
            public final DownloadAdapter adapter;
            public final int position;
            public DeleteClickListener(DownloadAdapter a, int p){ adapter= a; position= p; }

            @Override
            public void onClick(View v){
                // The entry is read by the position bound with the row, from whatever list is
                // current at click time.
                final DownloadInfo info= adapter.hostActivity().downloadList.get(position);
                if(info== null)
                    return;

                AlertDialog.Builder dialog= new AlertDialog.Builder(adapter.hostActivity().hostActivity);
                dialog.setTitle(info.fileName);
                dialog.setMessage(R.string.dialog_delete_tip);
                dialog.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, info));
                dialog.setNegativeButton(android.R.string.cancel, new DeleteCancelListener());
                dialog.create().show();
            }

            public static final class DeleteConfirmListener implements DialogInterface.OnClickListener{
                public final DeleteClickListener deleteListener;
                public final DownloadInfo info;
                public DeleteConfirmListener(DeleteClickListener d, DownloadInfo info){ deleteListener= d; this.info= info; }

                /**
                 * Cancels the task and drops its thread, then deletes the database row by apkUrl,
                 * then deletes the apk file. The list reload and empty-view update happen only
                 * when the apk file existed. Otherwise the entry stays on screen until the next
                 * onResume prunes it.
                 */
                public void onClick(DialogInterface dialog, int which){
                    DownloadManager.getInstance().cancel(info.apkUrl);
                    DownloadManager.getInstance().threads.remove(info.apkUrl);
                    DbManager db= DbManager.getInstance();
                    db.openWritable().delete("download", "apkUrl=?", new String[]{info.apkUrl});
                    db.release();

                    File apkFile=   AppStorage.getInstance().getApkFile(info.pkName);
                    if(apkFile.exists()){
                        apkFile.delete();
                        DownloadActivity activity= deleteListener.adapter.hostActivity();
                        if(activity.adapter!= null){
                            activity.downloadList= DbManager.getInstance().getAll();
                            if(deleteListener.adapter.hostActivity().downloadList.size()== 0)
                                deleteListener.adapter.hostActivity().emptyView.setVisibility(View.VISIBLE);
                            activity.adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            /**
             * Cancel closes the dialog without changing anything.
             */
            private static class DeleteCancelListener implements DialogInterface.OnClickListener{
                public void onClick(DialogInterface dialog, int which){
                }
            }
        }

        /**
         * Looks up each row's views by id once, when the download_list_item layout is inflated.
         */
        public final class ItemViewHolder extends RecyclerView.ViewHolder {
            public final RelativeLayout itemLayout;
            public final ImageView iconView;
            public final ImageView deleteButton;
            public final TextView titleView;
            public final TextView downloadButton;
            public final ProgressBar progressBar;
            public final TextView percentView;
            public final TextView speedView;

            public ItemViewHolder(View itemView){
                super(itemView);

                itemLayout = itemView.findViewById(R.id.list_item);
                iconView = itemView.findViewById(R.id.icon);
                deleteButton= itemView.findViewById(R.id.delete);
                titleView = itemView.findViewById(R.id.title);
                downloadButton= itemView.findViewById(R.id.download);
                progressBar= itemView.findViewById(R.id.progress_bar);
                percentView = itemView.findViewById(R.id.percent);
                speedView= itemView.findViewById(R.id.speed);
            }
        }
        /**
         * Returns the enclosing activity; the static nested listeners hold the adapter and go
         * through this to reach downloadList, the views and a context.
         */
        final DownloadActivity hostActivity(){ return DownloadActivity.this; }
    }
}
