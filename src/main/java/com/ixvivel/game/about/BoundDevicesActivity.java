/*
 * Lists the devices bound to the signed-in account, plus locally known devices not yet bound, and
 * lets the user bind or unbind each one. refreshBoundDevices rebuilds the shared boundDevices list
 * from AccountManager and then from the local device iterator, and records in boundCount where the
 * account rows end. DeviceAdapter reads both to choose, for each row, between a bound label with
 * an unbind button and a bind button. The list is rebuilt on each account status-change broadcast,
 * and a one-second repost loop redraws the rows so countdowns and connection colors stay current.
 */
package com.ixvivel.game.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.DebugUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.floatview.DbManager;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Device;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class BoundDevicesActivity extends BaseActivity {

    /**
     * Rows shown by the adapter, with account-bound devices first and local-only additions after
     * them. refreshBoundDevices rebuilds this list in place.
     */
    public final ArrayList<AccountManager.BoundDevice> boundDevices = new ArrayList<>();
    public RecyclerView recyclerView;
    public DeviceAdapter adapter;
    /**
     * Number of leading rows that came from the account list. Positions below it are shown as
     * bound; the rest are shown as bindable.
     */
    public int boundCount = 0;

    /**
     * Rebuilds the list and redraws every row when the account broadcasts a status change. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {


        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (action.equals("com.ixvivel.game.util.account.action.STATUS_CHANGED")) {
                refreshBoundDevices();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Refills boundDevices from scratch, so repeated calls never pile up rows, then switches
     * between the list and the empty view. It must run after recyclerView is assigned, because it
     * sets that view's visibility.
     */
    public final void refreshBoundDevices() {
        boundDevices.clear();
        AccountManager account = AccountManager.getInstance();
        boundDevices.addAll(account.boundDevices);
        // Taken before local devices are appended, so it marks the split between account rows and
        // local-only rows.
        boundCount = boundDevices.size();

        // Add locally bound devices that are missing from the account's list
        Iterator iterator = DebugUtils.deviceIterator(2, false);

        while (iterator.hasNext()) {
            Device.DeviceEntry entry = (Device.DeviceEntry) iterator.next();
            // Entries flagged unbound, or with an empty mac, are skipped.
            if (!entry.unbound) {
                String bindKey = entry.mac;
                if (TextUtils.isEmpty(bindKey)) continue;
            } else continue;

            // A local entry is added only when no existing row has the same address. A device
            // known to both the account and the local list therefore appears once, as an account
            // row.
            boolean found = false;
            for (AccountManager.BoundDevice existing : boundDevices) {
                boolean found2 = false;
                
                if (existing.address.equals(entry.getAddress())) {
                    found2 = true;
                }
                
                if (!found2) continue;
                found = true;
                break;
            }

            if (!found) {
                // Rows added here land after boundCount, so the adapter offers them a bind button
                // rather than an unbind button.
                boundDevices.add(new AccountManager.BoundDevice(entry.getAddress(), entry.name, "", 0L));
            }
        }

        if (boundDevices.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    /**
     * The RecyclerView is set up before the first refresh, because refreshBoundDevices changes its
     * visibility. The receiver is registered last, so broadcasts only arrive once the adapter
     * exists.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_bound_devices);
        setupHomeButton();
        setTitle(R.string.bound_devices);

        setNavigationClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        adapter = new DeviceAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Redraws all rows each second without re-reading account data, so the countdown text and
        // the connected color follow elapsed time and connection state. The runnable reposts
        // itself to keep the loop going.
        recyclerView.postDelayed(new Runnable() {
            public final void run() {
                adapter.notifyDataSetChanged();
                recyclerView.postDelayed(this, 1000);
            }
        }, 1000L);

        refreshBoundDevices();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.util.account.action.STATUS_CHANGED");
        registerReceiver(statusReceiver, filter);
    }

    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    public final void onPause() {
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
    }

    /**
     * Binds boundDevices to row views, using one view type for every row. It keeps the enclosing
     * activity so that row listeners can open dialogs and start binds there.
     */
    public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;
        final BoundDevicesActivity activity;

        public DeviceAdapter(Context context) {
            this.activity = BoundDevicesActivity.this;
            inflater = LayoutInflater.from(context);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = inflater.inflate(R.layout.bound_device_list_item, viewGroup, false);
            return new DeviceViewHolder(view);
        }

        public final int getItemCount() {
            return boundDevices.size();
        }

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Fills one row: icon, display name, connection color and address. It then shows either
         * the bound status with an unbind button or a bind button, depending on whether the
         * position is below boundCount.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            AccountManager.BoundDevice boundDevice = (AccountManager.BoundDevice) boundDevices.get(position);
            Device manager = Device.getInstance();
            Device.DeviceConfig config = manager.findConfigByName(boundDevice.name);

            String name = boundDevice.name;
            String iconUrl = boundDevice.icon;
            
            // When a device config is known, or the icon URL is empty, the device manager's icon
            // for the bound name is used. Otherwise Universal Image Loader loads the URL into the
            // view asynchronously.
            if (config != null || TextUtils.isEmpty(iconUrl)) {
                deviceHolder.icon.setImageBitmap(manager.getDeviceIcon(name));
            } else {
                ImageLoader.getInstance().displayImage(iconUrl, deviceHolder.icon);
            }

            String address = boundDevice.address;
            String customizedName = DbManager.getInstance().customizedName(address);

            // Name priority is a non-empty customized name stored for the address, then the
            // config's display name, then the name from the bound record.
            if (customizedName.isEmpty()) {
                name = config != null ? config.getDisplayMame() : name;
            } else {
                name = customizedName;
            }

            deviceHolder.name.setText(name);

            boolean isConnected = false;
            // The row counts as connected when its address matches any entry from filterEntries(2,
            // false). Connected rows draw the name in the accent color.
            for (Device.DeviceEntry entry : manager.filterEntries(2, false)) {
                if (entry.getAddress().equals(address)) {
                    isConnected = true;
                    break;
                }
            }

            int nameColorRes = isConnected ? R.color.colorAccent : R.color.colorTextPrimary;
            int nameColor = activity.getResources().getColor(nameColorRes);
            deviceHolder.name.setTextColor(nameColor);

            deviceHolder.address.setText(address);

            // boundCount is taken before local devices are appended, so this is true exactly for
            // account rows.
            boolean canBindOrUnbind = position < boundCount;

            TextView boundLabel = deviceHolder.boundLabel;
            TextView countdown = deviceHolder.countdown;
            TextView bindButton = deviceHolder.bindButton;
            TextView unbindButton = deviceHolder.unbindButton;

            // Both branches set the visibility of every status view, because RecyclerView reuses
            // row views and state left over from an earlier position would otherwise show through.
            if (canBindOrUnbind == true) {
                bindButton.setVisibility(View.GONE);
                boundLabel.setVisibility(View.VISIBLE);

                if (config != null && config.isUnbound()) {
                    // A device bound longer than boundMaxDuration shows the expired label.
                    // Rebinding is offered only while the device is connected; otherwise the bind
                    // button stays hidden from above.
                    if (boundDevice.getDuration() > AccountManager.getInstance().boundMaxDuration) {
                        boundLabel.setText(R.string.bound_expired);
                        int expiredColor = activity.getResources().getColor(R.color.base_color_assist_red);
                        boundLabel.setTextColor(expiredColor);

                        countdown.setVisibility(View.GONE);

                        if (isConnected == true) {
                            bindButton.setVisibility(View.VISIBLE);
                            // This rebind is sent directly, without the confirmation dialog used
                            // for local-only rows.
                            bindButton.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View view) {
                                    AccountManager.getInstance().bindDevice(activity, boundDevice.address, boundDevice.name);
                                }
                            });
                        }
                    } else {
                        boundLabel.setText(R.string.bound);
                        int secondaryColor = activity.getResources().getColor(R.color.colorTextSecondary);
                        boundLabel.setTextColor(secondaryColor);
                        countdown.setVisibility(View.VISIBLE);

                        // The remaining time is treated as seconds and split into days, hours and
                        // minutes. For example, a difference of 90061 gives 1 day, 1 hour and 1
                        // minute: 90061 / 86400 = 1 with remainder 3661, 3661 / 3600 = 1, and 61 /
                        // 60 = 1.
                        long timeDiff = AccountManager.getInstance().boundMaxDuration - boundDevice.getDuration();
                        int totalSeconds = (int) timeDiff;
                        int days = totalSeconds / 86400;
                        totalSeconds %= 86400;
                        int hours = totalSeconds / 3600;
                        int minutes = (totalSeconds % 3600) / 60;

                        String countdownText = activity.getString(R.string.bound_countdown, days, hours, minutes);
                        countdown.setText(countdownText);
                    }
                } else {
                    // Rows with no config, or whose config is not marked unbound, show a plain
                    // bound label and no countdown.
                    boundLabel.setText(R.string.bound);
                    int secondaryColor = activity.getResources().getColor(R.color.colorTextSecondary);
                    boundLabel.setTextColor(secondaryColor);
                    countdown.setVisibility(View.GONE);
                }

                // Every account row keeps an unbind button, which asks for confirmation through
                // UnbindClickListener.
                unbindButton.setVisibility(View.VISIBLE);
                unbindButton.setOnClickListener(new UnbindClickListener(this, boundDevice));
            } else {
                boundLabel.setVisibility(View.GONE);
                countdown.setVisibility(View.GONE);
                bindButton.setVisibility(View.VISIBLE);
                unbindButton.setVisibility(View.GONE);
                bindButton.setOnClickListener(new BindClickListener(this, boundDevice));
            }
        }

        /**
         * Looks up the row's child views once per inflated view, so binding does not search the
         * view hierarchy each time.
         */
        public final class DeviceViewHolder extends RecyclerView.ViewHolder {

            public final ImageView icon;
            public final TextView name;
            public final TextView address;
            public final TextView boundLabel;
            public final TextView countdown;
            public final TextView bindButton;
            public final TextView unbindButton;


            public DeviceViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.list_item);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.name);
                address = (TextView) itemView.findViewById(R.id.address);
                boundLabel = (TextView) itemView.findViewById(R.id.bound);
                countdown = (TextView) itemView.findViewById(R.id.bound_countdown);
                bindButton = (TextView) itemView.findViewById(R.id.bind);
                unbindButton = (TextView) itemView.findViewById(R.id.unbind);
            }
        }
    }
}
