/*
 * Guides the user through turning on USB debugging, and wireless debugging when the activity asks
 * for it, by listing the settings to enable and showing each one's current state. onCreateView
 * builds the option labels, finds the views and wires the two buttons; onResume reads each system
 * setting, marks its row with a success or error icon and folds every result into ready. ready
 * then decides what the main button does: broadcast the next step, or show a tip and open
 * developer settings. onResume uses the views found in onCreateView, so it relies on the view
 * already being created.
 */
package com.ixvivel.game.device;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.FeatureFlags;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

import app.floatview.OverlayManager;
import android.text.Html;

public final class UsbDebugGuideFragment extends Fragment {

    /**
     * Tries three ways to open the developer settings screen in turn, each only if the previous
     * startActivity threw; if all three fail, the exception is swallowed and nothing opens.
     */
    public static void openDeveloperSettings(UsbDebugGuideFragment fragment) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
            fragment.startActivity(intent);
        } catch (Exception e) {
            try {
                // The second attempt targets the settings app's development activity by explicit
                // component.
                ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.View");
                fragment.startActivity(intent);
            } catch (Exception ee) {
                try {
                    // The last attempt uses the settings app's own action name.
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    fragment.startActivity(intent);
                } catch (Exception eee) {

                }
            }
        }
    }

    /**
     * True only when every check shown by the last onResume passed; it chooses the main button's
     * text and action and whether devSettingsView is shown.
     */
    public boolean ready;
    /**
     * Taken from the activity intent's boolean extra wireless, false when absent; the wireless
     * rows also need API 30 or higher and FeatureFlags.isNotHonorBrand.
     */
    public boolean wireless;
    public Button openButton;
    public TextView statusNotice;
    public Context context;
    public View devSettingsView;
    /**
     * Rebuilt on each onCreateView and read by OptionAdapter by position, so the order of the add
     * calls is the order of the list rows.
     */
    public final ArrayList<String> optionLabels = new ArrayList<>();

    /**
     * There are six status rows, tv_adb_state_1 to 6; connPromptState is reused by each of the
     * three vendor-specific checks, and only the first of those checks fills chargingState.
     */
    public TextView devSettingsState;
    public TextView usbDebugState;
    public TextView connPromptState;
    public TextView chargingState;
    public TextView wirelessState;
    public TextView overlayState;
    public OptionAdapter optionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_usb_first_fragment, container, false);
        // The context comes from the container, so the view must be inflated into a parent; a null
        // container would throw here.
        context = container.getContext();
        wireless = getActivity().getIntent().getBooleanExtra("wireless", false);
        // The list is cleared first so that recreating the view does not append a second copy of
        // every label.
        optionLabels.clear();
        // One brand, matched case-insensitively on Build.BRAND, gets no developer-options row;
        // onResume also hides that row and ignores its check for the same brand.
        if(!"smartisan".equalsIgnoreCase(Build.BRAND)) {
            optionLabels.add(context.getResources().getString(R.string.open_usb_option_dev));
        }
        optionLabels.add(context.getResources().getString(R.string.open_usb_option_usb_debugging));
        // The vendor branches are exclusive, so at most one vendor group of labels is added; the
        // first vendor adds two labels and the others add one.
        if(Device.isHuawei()) {
            optionLabels.add(context.getResources().getString(R.string.open_usb_option_conn_prompt_state));
            optionLabels.add(context.getResources().getString(R.string.open_usb_option_enable_in_charging));
        }
        else if(Device.isXiaomi() || Device.isBlackShark()) {
            optionLabels.add(context.getResources().getString(R.string.open_usb_option_usb_debugging_security_setting));

        }
        else if(Device.isVivo() && Build.VERSION.SDK_INT < 26) {
            optionLabels.add(context.getResources().getString(R.string.open_usb_option_simulate_input));
        }

        devSettingsView = view.findViewById(R.id.btn_dev_settings);
        // The same three-part test guards the wireless checks in onResume; both must change
        // together, or the listed steps and the checked rows disagree.
        if(wireless && Build.VERSION.SDK_INT >= 30 && FeatureFlags.isNotHonorBrand) {
            optionLabels.add(context.getString(R.string.open_usb_option_wireless_debugging));
            optionLabels.add(context.getString(R.string.open_usb_option_allow_overlays_on_settings));
            devSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeveloperSettings(UsbDebugGuideFragment.this);
                }
            });
            // ready here still holds what the last onResume computed, which is false before the
            // first one; onResume sets this visibility again after its own checks.
            if(ready) {
                devSettingsView.setVisibility(View.VISIBLE);
            }
            else devSettingsView.setVisibility(View.GONE);
        }
        else {
            devSettingsView.setVisibility(View.GONE);
        }
        optionAdapter = new OptionAdapter(context);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(optionAdapter);
        statusNotice = view.findViewById(R.id.tv_open_usb_notice_statusbar);
        devSettingsState = view.findViewById(R.id.tv_adb_state_1);
        usbDebugState = view.findViewById(R.id.tv_adb_state_2);
        connPromptState = view.findViewById(R.id.tv_adb_state_3);
        chargingState = view.findViewById(R.id.tv_adb_state_4);
        wirelessState = view.findViewById(R.id.tv_adb_state_5);
        overlayState = view.findViewById(R.id.tv_adb_state_6);
        openButton = view.findViewById(R.id.btn_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every check passed, a broadcast with step set to step2 moves the flow on;
                // otherwise the user is sent to developer settings.
                if(ready) {
                    Intent intent = new Intent("com.ixvivel.game.device.usb.action");
                    intent.putExtra("step", "step2");
                    context.sendBroadcast(intent);
                }
                else {
                    // The floating tip is skipped on two brands; on others it is shown before
                    // leaving for settings and dismissed when onResume runs again.
                    if(!Device.isOppo() && !Device.isRealme()) {
                        OverlayManager.getInstance().showTip(context, getResources().getString(R.string.open_usb_debug), wireless);
                    }
                    openDeveloperSettings(UsbDebugGuideFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        Resources res = context.getResources();
        Drawable success = res.getDrawable(R.drawable.device_ic_success);
        // setCompoundDrawables draws with the bounds already set, so without these the icons would
        // have empty bounds and not appear.
        success.setBounds(0, 0, success.getMinimumWidth(), success.getMinimumHeight());
        Drawable error = res.getDrawable(R.drawable.device_ic_error);
        error.setBounds(0, 0, error.getMinimumWidth(), error.getMinimumHeight());

        // Every row starts hidden and each check reveals only the rows it fills, so rows from a
        // branch that no longer applies do not linger.
        devSettingsState.setVisibility(View.GONE);
        usbDebugState.setVisibility(View.GONE);
        connPromptState.setVisibility(View.GONE);
        chargingState.setVisibility(View.GONE);
        wirelessState.setVisibility(View.GONE);
        overlayState.setVisibility(View.GONE);

        // ready starts true and each failing check clears it, so it ends as the AND of every check
        // run below.
        ready = true;

        // A missing setting reads as 0 and counts as not open.
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0) {
            devSettingsState.setText(String.format(context.getResources().getString(R.string.device_permission_developer),
                    context.getResources().getString(R.string.already_open)));
            devSettingsState.setCompoundDrawables(null, null, success, null);
        }
        else {
            devSettingsState.setText(String.format(context.getResources().getString(R.string.device_permission_developer),
                    context.getResources().getString(R.string.not_open)));
            devSettingsState.setCompoundDrawables(null, null, error, null);
            ready = false;
        }

        // For this brand ready is forced back to true, which discards only the developer-options
        // result because no other check has run yet; for example, developer options off and USB
        // debugging on gives false, then true, and it stays true.
        if("smartisan".equalsIgnoreCase(Build.BRAND)) {
            ready = true;
        }
        else {
            devSettingsState.setVisibility(View.VISIBLE);
        }

        // USB debugging must be on for every device, so its row is always shown.
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0) {
            usbDebugState.setText(String.format(context.getResources().getString(R.string.device_usb_debug),
                    context.getResources().getString(R.string.already_open)));
            usbDebugState.setCompoundDrawables(null, null, success, null);
        }
        else {
            usbDebugState.setText(String.format(context.getResources().getString(R.string.device_usb_debug),
                    context.getResources().getString(R.string.not_open)));
            usbDebugState.setCompoundDrawables(null, null, error, null);
            ready = false;
        }
        usbDebugState.setVisibility(View.VISIBLE);

        // This vendor needs two extra settings, a secure one and a global one, and each must be
        // greater than 0.
        if(Device.isHuawei()) {
            if (Settings.Secure.getInt(context.getContentResolver(), "usb_conn_prompt", 0) > 0) {
                connPromptState.setText(String.format(context.getResources().getString(R.string.adb_conn_prompt_state),
                        context.getResources().getString(R.string.already_open)));
                connPromptState.setCompoundDrawables(null, null, success, null);
            }
            else {
                connPromptState.setText(String.format(context.getResources().getString(R.string.adb_conn_prompt_state),
                        context.getResources().getString(R.string.not_open)));
                connPromptState.setCompoundDrawables(null, null, error, null);
                ready = false;
            }

            if (Settings.Global.getInt(context.getContentResolver(), "allow_charging_adb", 0) > 0) {
                chargingState.setText(String.format(context.getResources().getString(R.string.adb_enable_in_charging),
                        context.getResources().getString(R.string.already_open)));
                chargingState.setCompoundDrawables(null, null, success, null);
            }
            else {
                chargingState.setText(String.format(context.getResources().getString(R.string.adb_enable_in_charging),
                        context.getResources().getString(R.string.not_open)));
                chargingState.setCompoundDrawables(null, null, error, null);
                ready = false;
            }
            connPromptState.setVisibility(View.VISIBLE);
            chargingState.setVisibility(View.VISIBLE);
        }
        else if(Device.isXiaomi() || Device.isBlackShark()) {
            // Only a property value of exactly 1 counts as open; any other value, or none, fails
            // the check.
            if (!"1".equals(AppHelper.getSystemProperty("persist.security.adbinput"))) {
                connPromptState.setText(String.format(context.getResources().getString(R.string.device_usb_debug_safe),
                        context.getResources().getString(R.string.not_open)));
                connPromptState.setCompoundDrawables(null, null, error, null);
                ready = false;
            }
            else {
                connPromptState.setText(String.format(context.getResources().getString(R.string.device_usb_debug_safe),
                        context.getResources().getString(R.string.already_open)));
                connPromptState.setCompoundDrawables(null, null, success, null);
            }
            connPromptState.setVisibility(View.VISIBLE);
        }
        else if(Device.isVivo() && Build.VERSION.SDK_INT < 26) {
            // Here a value of 0 or below, including a missing setting, fails.
            if (Settings.Secure.getInt(context.getContentResolver(), "vivo_adb_simulate_input", 0) <= 0) {
                connPromptState.setText(String.format(context.getResources().getString(R.string.adb_usb_simulate_input_state),
                        context.getResources().getString(R.string.not_open)));
                connPromptState.setCompoundDrawables(null, null, error, null);
                ready = false;
            }
            else {
                connPromptState.setText(String.format(context.getResources().getString(R.string.adb_usb_simulate_input_state),
                        context.getResources().getString(R.string.already_open)));
                connPromptState.setCompoundDrawables(null, null, success, null);
            }
            connPromptState.setVisibility(View.VISIBLE);
        }

        if(wireless && Build.VERSION.SDK_INT >= 30 && FeatureFlags.isNotHonorBrand) {
            // Wireless debugging state is read from the global adb_wifi_enabled setting.
            if (Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0) > 0) {
                wirelessState.setText(String.format(context.getResources().getString(R.string.device_wireless_debug),
                        context.getResources().getString(R.string.already_open)));
                wirelessState.setCompoundDrawables(null, null, success, null);
            }
            else {
                wirelessState.setText(String.format(context.getResources().getString(R.string.device_wireless_debug),
                        context.getResources().getString(R.string.not_open)));
                wirelessState.setCompoundDrawables(null, null, error, null);
                ready = false;
            }
            wirelessState.setVisibility(View.VISIBLE);

            // This is checked after the wireless result, so the developer-settings shortcut
            // appears only when every check so far, wireless included, has passed.
            if(ready) {
                devSettingsView.setVisibility(View.VISIBLE);
            }
            else devSettingsView.setVisibility(View.GONE);

            // The overlay row is an instruction only: its text is rendered from HTML, it carries
            // no icon and it never changes ready.
            overlayState.setText(Html.fromHtml(context.getString(R.string.allow_overlays_on_settings)));
            overlayState.setCompoundDrawables(null, null, null, null);
            overlayState.setVisibility(View.VISIBLE);
        }

        // With everything enabled, the button advances and the notice is hidden; otherwise the
        // button offers to open the settings and the notice is shown.
        if(ready) {
            openButton.setText(R.string.next_step);
            statusNotice.setVisibility(View.GONE);
        }
        else {
            openButton.setText(R.string.go_to_open_usb_debug);
            statusNotice.setVisibility(View.VISIBLE);
        }
        // Removes any tip shown when the user was sent to settings; it runs on every resume,
        // including the first.
        OverlayManager.getInstance().dismissTip();
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Shows optionLabels as one titled row each, reading the list and context from the enclosing
     * fragment.
     */
    public final class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;

        public OptionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.guide_usb_list_item, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            OptionViewHolder holder = (OptionViewHolder) viewHolder;
            String label = optionLabels.get(position);
            holder.titleView.setText(label);
            // The overlay instruction is found by comparing the text with its string resource and
            // is drawn in the assist red color; every other row uses the primary text color.
            if(label.equals(context.getString(R.string.open_usb_option_allow_overlays_on_settings))) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.base_color_assist_red));
            }
            else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.colorTextPrimary));
            }
        }

        @Override
        public int getItemCount() {
            // The count follows optionLabels directly, so it reflects the list as built by the
            // last onCreateView.
            return optionLabels.size();
        }

        public final class OptionViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public OptionViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                Switch state = itemView.findViewById(R.id.state);
            }
        }
    }
}
