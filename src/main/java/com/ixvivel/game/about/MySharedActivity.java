package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AccountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * My shared configs: the account's shared configs (AccountManager.sharedConfigs, filled by
 * verify). A long press starts selection mode; the selected configs are shared together as one
 * "x" list, as text or QR code (ShareTypeListener). Delete removes a config from the server.
 */
public class MySharedActivity extends BaseActivity {
    public ConfigAdapter adapter;
    public boolean selectionMode = false;
    public boolean receiverRegistered = false;

    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_my_shared);
        setupHomeButton();
        setTitle(R.string.start_my_shared_configs);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new ConfigAdapter();
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.start_share_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        IntentFilter filter = new IntentFilter(AccountManager.ACTION_STATUS_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(statusReceiver, filter);
        }
        receiverRegistered = true;
        refresh();
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            selectionMode = false;
            adapter.checkedStates.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        super.onBackPressed();
    }

    public void refresh() {
        adapter.items.clear();
        for (Object item : AccountManager.getInstance().sharedConfigs) {
            adapter.items.add((AccountManager.ConfigItem) item);
        }
        adapter.checkedStates.clear();
        adapter.notifyDataSetChanged();
        findViewById(R.id.empty).setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Asks for the list's name, author and description, then for text or QR code. */
    public void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.mouse_dialog_config_export, null);
        EditText name = view.findViewById(R.id.edit_name);
        EditText author = view.findViewById(R.id.edit_author);
        EditText desc = view.findViewById(R.id.edit_desc);
        View address = view.findViewById(R.id.ll_address);
        if (address != null) {
            address.setVisibility(View.GONE);
        }
        View options = view.findViewById(R.id.options);
        if (options != null) {
            options.setVisibility(View.GONE);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.config_share)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new ShareTypeListener(this, name, this, author, desc))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final class ConfigAdapter extends RecyclerView.Adapter<ConfigHolder> {
        public final ArrayList<AccountManager.ConfigItem> items = new ArrayList<>();
        public final SparseBooleanArray checkedStates = new SparseBooleanArray();

        public int getSelectedCount() {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (checkedStates.get(i, false)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public ConfigHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConfigHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_private_config_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ConfigHolder holder, int position) {
            final AccountManager.ConfigItem item = items.get(position);
            holder.type.setText(item.type);
            holder.appName.setText(item.appName);
            holder.name.setText(item.name);
            holder.uploadTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(item.time * 1000L)));
            holder.itemView.setActivated(selectionMode && checkedStates.get(position, false));
            holder.transfer.setVisibility(View.GONE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(MySharedActivity.this)
                            .setMessage(R.string.my_private_configs_remote_delete_confirm)
                            .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    AccountManager.getInstance().deleteConfig(MySharedActivity.this, item);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    checkedStates.put(holder.getAdapterPosition(), true);
                    notifyDataSetChanged();
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        int pos = holder.getAdapterPosition();
                        checkedStates.put(pos, !checkedStates.get(pos, false));
                        notifyItemChanged(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static final class ConfigHolder extends RecyclerView.ViewHolder {
        public final TextView type;
        public final TextView appName;
        public final TextView name;
        public final TextView uploadTime;
        public final TextView delete;
        public final TextView transfer;

        public ConfigHolder(View view) {
            super(view);
            type = view.findViewById(R.id.type);
            appName = view.findViewById(R.id.appName);
            name = view.findViewById(R.id.name);
            uploadTime = view.findViewById(R.id.uploadTime);
            delete = view.findViewById(R.id.delete);
            transfer = view.findViewById(R.id.transfer);
        }
    }
}
