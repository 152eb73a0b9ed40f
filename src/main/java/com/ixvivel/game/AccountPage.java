package com.ixvivel.game;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.Version;
import com.miracletek.game.R;

/**
 * The main screen's account tab.
 */
public final class AccountPage {

    /**
     * Shows the login state and the remaining assist time, opens the account screens (login,
     * register, bound devices, private and shared configs, downloads), checks for an update and
     * logs out. It refreshes on AccountManager's STATUS_CHANGED broadcast.
     */
    public static class AccountFragment extends Fragment implements View.OnClickListener {
        public View rootView;
        public boolean receiverRegistered = false;

        public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.start_account_page, container, false);
            int[] ids = {R.id.start_login, R.id.start_register, R.id.start_bound_devices,
                    R.id.start_my_private_configs, R.id.start_my_shared_configs,
                    R.id.start_download_manager, R.id.start_check_update, R.id.start_logout};
            for (int id : ids) {
                rootView.findViewById(id).setOnClickListener(this);
            }
            refresh();
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
            IntentFilter filter = new IntentFilter(AccountManager.ACTION_STATUS_CHANGED);
            if (Build.VERSION.SDK_INT >= 33) {
                requireContext().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireContext().registerReceiver(statusReceiver, filter);
            }
            receiverRegistered = true;
            refresh();
        }

        @Override
        public void onStop() {
            if (receiverRegistered) {
                requireContext().unregisterReceiver(statusReceiver);
                receiverRegistered = false;
            }
            super.onStop();
        }

        /** Shows what the login state allows: login/register when logged out, the rest when in. */
        public void refresh() {
            if (rootView == null) {
                return;
            }
            AccountManager manager = AccountManager.getInstance();
            boolean loggedIn = manager.isLoggedIn();
            TextView state = rootView.findViewById(R.id.start_account_state);
            TextView assist = rootView.findViewById(R.id.start_assist_time);
            if (loggedIn) {
                String name = manager.userName == null || manager.userName.isEmpty() ? manager.mobile : manager.userName;
                state.setText(getString(R.string.start_logged_in_as, name));
                long left = Math.max(0L, manager.totalAssist - manager.usedAssist);
                assist.setText(getString(R.string.start_assist_time_left, (int) (left / 60000L)));
                assist.setVisibility(View.VISIBLE);
            } else {
                state.setText(R.string.start_not_logged_in);
                assist.setVisibility(View.GONE);
            }
            int in = loggedIn ? View.VISIBLE : View.GONE;
            int out = loggedIn ? View.GONE : View.VISIBLE;
            rootView.findViewById(R.id.start_login).setVisibility(out);
            rootView.findViewById(R.id.start_register).setVisibility(out);
            rootView.findViewById(R.id.start_bound_devices).setVisibility(in);
            rootView.findViewById(R.id.start_my_private_configs).setVisibility(in);
            rootView.findViewById(R.id.start_my_shared_configs).setVisibility(in);
            rootView.findViewById(R.id.start_logout).setVisibility(in);
        }

        /** Opens an account screen by its class name (all are declared in the manifest). */
        public void open(String className) {
            Intent intent = new Intent();
            intent.setClassName(requireContext(), className);
            startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.start_login) {
                open("com.ixvivel.game.about.LoginActivity");
            } else if (id == R.id.start_register) {
                open("com.ixvivel.game.about.RegisterActivity");
            } else if (id == R.id.start_bound_devices) {
                open("com.ixvivel.game.about.BoundDevicesActivity");
            } else if (id == R.id.start_my_private_configs) {
                open("com.ixvivel.game.about.MyPrivateActivity");
            } else if (id == R.id.start_my_shared_configs) {
                open("com.ixvivel.game.about.MySharedActivity");
            } else if (id == R.id.start_download_manager) {
                open("com.ixvivel.game.download.DownloadActivity");
            } else if (id == R.id.start_check_update) {
                final Context context = requireActivity();
                Version.getInstance().checkUpdate(context, new Version.UpdateCallback() {
                    @Override
                    public void onComplete() {
                        Version.promptUpdate(context);
                    }
                });
            } else if (id == R.id.start_logout) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.logout_confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountManager.getInstance().setSessionId("");
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
    }
}
