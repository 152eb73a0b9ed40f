/*
 * A draggable floating view walks the user through turning on developer options, USB debugging or
 * wireless-debugging pairing, and picks its mode from the title passed to the constructor. The
 * constructor chooses brand-specific guide text. In pairing mode it also wires two digit keypads
 * and network service discovery, and it registers a receiver that copies remote-input replies into
 * the code fields. While the view is attached to a window, GuideHandler re-runs refreshAdbStates
 * every 200 ms; that method reads system settings, updates the status rows, rebuilds statusHtml
 * and broadcasts it through sendStatusBroadcast. setParams must be called before any touch
 * arrives, because dragging writes into layoutParams and pushes it to the WindowManager.
 */
package app.floatview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.FeatureFlags;
import com.ixvivel.game.util.Device;
import io.vallelia.adb.NsdDiscoverer;
import androidx.core.app.RemoteInput;
import app.ui.ToastHelper;

/**
 * Runs in one of three modes: developer-page mode, USB mode, or wireless pairing mode, which
 * applies when wirelessAvailable is true and neither of the other two was selected by the title.
 */
public final class ActivationGuideView extends LinearLayout {

    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Display size read once in the constructor; in the non-pairing modes it bounds the drag so
     * the window stays fully on screen.
     */
    public final Point screenSize;
    /**
     * Window position at ACTION_DOWN, the anchor that each move adds the finger's offset to.
     */
    public float layoutStartX; // 窗口初始x
    public float layoutStartY;
    /**
     * Raw finger position at ACTION_DOWN; the clamping in onTouchEvent may shift it so that motion
     * in the other direction takes effect at once.
     */
    public float downRawX; // 手指按下时的绝对坐标
    public float downRawY;
    public final Context context;

    /**
     * Guards attach and detach against running twice, and decides whether sendStatusBroadcast
     * reports show or hide.
     */
    public boolean attached = false;
    public final GuideHandler handler;
    /**
     * HTML copy of the guide and status rows, rebuilt by each refreshAdbStates call and sent as
     * the broadcast's content extra.
     */
    public String statusHtml;
    public final View adbStateLayout;
    public final TextView adbStateText1;
    public final TextView adbStateText2;
    public final TextView adbStateText3;
    public final TextView adbStateText4;
    public final TextView adbStateText5;
    public final TextView adbStateText5Tips;
    public final TextView adbStateText6;

    public final CheckBox secondaryCheckBox;
    public final boolean wirelessAvailable;

    /**
     * Both discoverers are created only in pairing mode and stay null otherwise, so they may only
     * be stopped in that mode.
     */
    public NsdDiscoverer portDiscoverer;
    public NsdDiscoverer connectDiscoverer;
    public final int viewWidth;
    public boolean devPageMode = false;
    /**
     * Plain guide text with newline-separated steps; refreshAdbStates turns each newline into <br>
     * to start statusHtml.
     */
    public String guideText = "";
    public final BroadcastReceiver inputReceiver;

    /**
     * Makes the "done" toast appear once each time all checks become satisfied, instead of on
     * every 200 ms poll.
     */
    public boolean doneNotified = false;

    public ActivationGuideView(Context context, String title, boolean wirelessAvailable) {
        super(context);

        // Takes text typed into a remote-input reply and feeds it to whichever keypad field
        // inputTarget selects, as if the user had typed it and pressed the button.
        inputReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Any other action is ignored; the intent filter registers only this one.
                if (action.equals("com.ixvivel.game.device.action.REMOTE_INPUT")) {
                    Bundle bundle = RemoteInput.getResultsFromIntent(intent);
                    if (bundle == null) {
                        return;
                    }
                    CharSequence text = bundle.getCharSequence("com.ixvivel.game.device.extra.TEXT");
                    int btnId = R.id.btn_activate;
                    // With inputTarget 0 (the field default) the text goes to the port field and
                    // the port confirm button is clicked; with 1 it goes to the pairing code field
                    // and the activate button is clicked; any other value drops the reply.
                    switch (inputTarget) {
                        case 0:
                            EditText portCodes = findViewById(R.id.adb_port_et_codes);
                            portCodes.setText(text);
                            btnId = R.id.adb_port_btn_input;
                            break;
                        case 1:
                            EditText codes = findViewById(R.id.et_codes);
                            codes.setText(text);
                            break;
                        default:
                            return;
                    }
                    // Reuses the button's own click listener, so a remote reply and a manual tap
                    // follow the same path.
                    findViewById(btnId).performClick();
                }
            }
        };
        this.context = context;
        handler = new GuideHandler();
        // Inflating with attachToRoot true adds the layout's children to this LinearLayout, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.floatview_active_guide, this, true);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = context.getResources();
        viewWidth = resources.getDimensionPixelOffset(R.dimen.float_active_guide_width);
        screenSize = new Point();
        // getSize reports the display area available to apps, which becomes the drag limit used in
        // onTouchEvent.
        windowManager.getDefaultDisplay().getSize(screenSize);

        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        TextView descView = findViewById(R.id.content);
        this.wirelessAvailable = wirelessAvailable;

        // the guide mode follows the title
        if (resources.getString(R.string.go_to_dev_page).equals(title)) {
            // The title is compared with string resources, so the mode depends on the exact
            // localized text; a title matching neither resource keeps both flags false.
            devPageMode = true;
        } else if (resources.getString(R.string.open_usb_debug).equals(title)) {
            usbMode = true;
        }
        // 无线调试选项
        secondaryCheckBox = findViewById(R.id.secondary_activate);
        // The brand checks run in order and the first match wins; any brand not listed gets the
        // generic instruction text.
        if (devPageMode) {
            int detailText;
            if (Device.isHuawei()) {
                detailText = R.string.open_dev_page_notice_huawei_short;
            } else if (Device.isXiaomi()) {
                detailText = R.string.open_dev_page_notice_miui_short;
            } else if (Device.isBlackShark()) {
                detailText = R.string.open_dev_page_notice_blackshark_short;
            } else if ("meizu".equalsIgnoreCase(Build.BRAND)) {
                detailText = R.string.open_dev_page_notice_meizu_short;
            } else if (Device.isVivo()) {
                if (Device.isVivoIqoo()) {
                    detailText = R.string.open_dev_page_notice_vivo_iqoo_short;
                } else {
                    detailText = R.string.open_dev_page_notice_vivo_short;
                }
            } else if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                detailText = R.string.open_dev_page_notice_samsung_short;
            } else if ("lge".equalsIgnoreCase(Build.BRAND)) {
                detailText = R.string.open_dev_page_notice_lg_short;
            } else if ("OnePlus".equalsIgnoreCase(Build.BRAND)) {
                detailText = R.string.open_dev_page_notice_oneplus_short;
            } else if (Device.isOppo() || Device.isRealme()) {
                detailText = R.string.open_dev_page_notice_oppo_short;
            } else {
                detailText = R.string.open_dev_page_notice_short;
            }
            // Produces two lines, for example the steps heading followed by ":" and then the
            // chosen brand instruction on the next line.
            guideText = resources.getString(R.string.device_active_guide_steps) + ":\n" + resources.getString(detailText);
        } else if (wirelessAvailable && !usbMode) {
            guideText = resources.getString(R.string.device_active_guide_steps) + ":\n"
                    + resources.getString(R.string.device_active_guide_wireless_step1_s) + "\n"
                    + resources.getString(R.string.device_active_guide_wireless_step2_s) + "\n"
                    + resources.getString(R.string.device_active_guide_wireless_step3_s);
            // The secondary checkbox is shown only in wireless pairing mode.
            secondaryCheckBox.setVisibility(VISIBLE);
            if (Device.isXiaomi()
                    && Build.VERSION.INCREMENTAL.startsWith("V12.5.4")) {
                // It starts checked only when the build's incremental version begins with the
                // prefix tested here.
                secondaryCheckBox.setChecked(true);
            }
        } else {
            // Used for USB mode, and also when wireless pairing is not available.
            guideText = resources.getString(R.string.open_usb_notice_short);
        }

        descView.setText(guideText);
        adbStateLayout = findViewById(R.id.ll_adb_state);
        adbStateText1 = findViewById(R.id.tv_adb_state_1);
        adbStateText2 = findViewById(R.id.tv_adb_state_2);
        adbStateText3 = findViewById(R.id.tv_adb_state_3);
        adbStateText4 = findViewById(R.id.tv_adb_state_4);
        adbStateText5 = findViewById(R.id.tv_adb_state_5);
        adbStateText5Tips = findViewById(R.id.tv_adb_state_5_tips);
        // Every state row has to be looked up before refreshAdbStates runs below, because it uses
        // all of them; at this point attached is still false, so its broadcast reports hide.
        adbStateText6 = findViewById(R.id.tv_adb_state_6);

        // show ADB states if enabled
        refreshAdbStates();
        findViewById(R.id.back).setOnClickListener(new SaveClickListener2(this));
        findViewById(R.id.close).setOnClickListener(new StatusRefreshListener(this));

        // activate layout
        View llActivate = findViewById(R.id.ll_activate);
        View llCodeLine1 = findViewById(R.id.ll_code_line1);
        View llCodeLine2 = findViewById(R.id.ll_code_line2);
        // The pairing code area and its keypad appear only in wireless pairing mode; the other
        // modes show only the status rows.
        if (!wirelessAvailable || usbMode || devPageMode) {
            llActivate.setVisibility(GONE);
            llCodeLine1.setVisibility(GONE);
            llCodeLine2.setVisibility(GONE);
        } else {
            llActivate.setVisibility(VISIBLE);
            llCodeLine1.setVisibility(VISIBLE);
            llCodeLine2.setVisibility(VISIBLE);
            EditText codesView = findViewById(R.id.et_codes);
            findViewById(R.id.btn_delete).setOnClickListener(new ClearClickListener(codesView));
            TextView activateButton = findViewById(R.id.btn_activate);
            View progressBar = findViewById(R.id.btn_activate_progress);
            activateButton.setOnClickListener(new PairButtonListener(this, activateButton, progressBar, codesView));
            activateButton.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            // Each key appends its digit to the pairing code field; the port keypad below works
            // the same way on its own field.
            findViewById(R.id.code_1).setOnClickListener(new AppendDigitClickListener(codesView, "1"));
            findViewById(R.id.code_2).setOnClickListener(new AppendDigitClickListener(codesView, "2"));
            findViewById(R.id.code_3).setOnClickListener(new AppendDigitClickListener(codesView, "3"));
            findViewById(R.id.code_4).setOnClickListener(new AppendDigitClickListener(codesView, "4"));
            findViewById(R.id.code_5).setOnClickListener(new AppendDigitClickListener(codesView, "5"));
            findViewById(R.id.code_6).setOnClickListener(new AppendDigitClickListener(codesView, "6"));
            findViewById(R.id.code_7).setOnClickListener(new AppendDigitClickListener(codesView, "7"));
            findViewById(R.id.code_8).setOnClickListener(new AppendDigitClickListener(codesView, "8"));
            findViewById(R.id.code_9).setOnClickListener(new AppendDigitClickListener(codesView, "9"));
            findViewById(R.id.code_0).setOnClickListener(new AppendDigitClickListener(codesView, "0"));

            // The port entry panel and the main content panel are handed to the port confirm
            // listener, which receives the typed port.
            View llContent = findViewById(R.id.ll_content);
            View llInputPort = findViewById(R.id.ll_input_adb_port);
            EditText portCodesView = findViewById(R.id.adb_port_et_codes);
            findViewById(R.id.adb_port_btn_delete).setOnClickListener(new ClearClickListener(portCodesView));
            findViewById(R.id.adb_port_btn_input).setOnClickListener(new PortConfirmListener(this, portCodesView, llInputPort, llContent));
            findViewById(R.id.adb_port_code_1).setOnClickListener(new AppendDigitClickListener(portCodesView, "1"));
            findViewById(R.id.adb_port_code_2).setOnClickListener(new AppendDigitClickListener(portCodesView, "2"));
            findViewById(R.id.adb_port_code_3).setOnClickListener(new AppendDigitClickListener(portCodesView, "3"));
            findViewById(R.id.adb_port_code_4).setOnClickListener(new AppendDigitClickListener(portCodesView, "4"));
            findViewById(R.id.adb_port_code_5).setOnClickListener(new AppendDigitClickListener(portCodesView, "5"));
            findViewById(R.id.adb_port_code_6).setOnClickListener(new AppendDigitClickListener(portCodesView, "6"));
            findViewById(R.id.adb_port_code_7).setOnClickListener(new AppendDigitClickListener(portCodesView, "7"));
            findViewById(R.id.adb_port_code_8).setOnClickListener(new AppendDigitClickListener(portCodesView, "8"));
            findViewById(R.id.adb_port_code_9).setOnClickListener(new AppendDigitClickListener(portCodesView, "9"));
            findViewById(R.id.adb_port_code_0).setOnClickListener(new AppendDigitClickListener(portCodesView, "0"));

            // discover adb-tls-pairing
            portDiscoverer = new NsdDiscoverer(
                    getContext().getApplicationContext(),
                    "_adb-tls-pairing._tcp",
                    new PortResultCallback(this, activateButton)
            );
            // The port-detection area is shown while discovery runs.
            View rlDetectAdbPort = findViewById(R.id.rl_detect_adb_port);
            rlDetectAdbPort.setVisibility(VISIBLE);
            View llDetectingAdbPort = findViewById(R.id.ll_detecting_adb_port);
            View llDetectAdbPortContinue = findViewById(R.id.ll_detect_adb_port_continue);
            TextView btnActivate = activateButton;
            // One timeout task instance is shared by the continue button listener, the connect
            // discovery callback and the delayed post at the end of this block.
            PortTimeoutTask portTimeoutTask = new PortTimeoutTask(this, rlDetectAdbPort, llInputPort, llDetectingAdbPort, llDetectAdbPortContinue);
            findViewById(R.id.detect_adb_port_continue)
                    .setOnClickListener(new ResendCodeListener(llDetectingAdbPort, llDetectAdbPortContinue, btnActivate, this, portTimeoutTask));
            // discover adb-tls-connect
            connectDiscoverer = new NsdDiscoverer(
                    getContext().getApplicationContext(),
                    "_adb-tls-connect._tcp",
                    new AdbPortCallback(rlDetectAdbPort,
                            llContent,
                            btnActivate,
                            this,
                            portTimeoutTask
                    )
            );
            // The main content stays hidden until discovery or the timeout path changes the
            // panels.
            llContent.setVisibility(GONE);
            // statusHtml is cleared, and because attached is still false this broadcast carries
            // only the hide status.
            statusHtml = null;
            sendStatusBroadcast();
            // Only connect discovery starts in the constructor; the pairing discoverer is built
            // here but not started.
            connectDiscoverer.startDiscovery();
            // Posted on the activate button's message queue, so the timeout task runs on the UI
            // thread about 5000 ms later unless something removes it first.
            btnActivate.postDelayed(portTimeoutTask, 5 * 1000);
        }
        View rlFoldableArea = findViewById(R.id.rl_foldable_area);
        TextView btnFoldUnfold = findViewById(R.id.fold_unfold);
        btnFoldUnfold.setOnClickListener(new VisibilityToggleListener(rlFoldableArea, btnFoldUnfold));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivel.game.device.action.REMOTE_INPUT");
        // From API 33 a dynamically registered receiver takes an explicit exported flag; older
        // levels use the permission-based registration below.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(inputReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A permission that only this app holds keeps other apps' broadcasts out.
            this.context.registerReceiver(inputReceiver, intentFilter, this.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Opens the help activity that matches the mode: the developer-page guide in developer-page
     * mode, the USB guide otherwise, including pairing mode.
     */
    public static void launchGuide(ActivationGuideView activationGuideView) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (activationGuideView.devPageMode) {
            intent.setComponent(new ComponentName(activationGuideView.context.getPackageName(), "com.ixvivel.game.device.GuideDevActivity"));
        } else {
            intent.setComponent(new ComponentName(activationGuideView.context.getPackageName(), "com.ixvivel.game.device.GuideUsbActivity"));
        }
        // NEW_TASK lets the start work when the context is not an Activity; CLEAR_TOP together
        // with SINGLE_TOP reuses an existing instance of the guide instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activationGuideView.context.startActivity(intent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-absolute, so the offsets stay correct while the window itself
        // moves under the finger.
        int currentX = (int) event.getRawX(); // 手指当前的位置
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                downRawX = currentX;
                downRawY = currentY;
                layoutStartX = layoutParams.x; // 记录原始位置
                layoutStartY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动
                // The new x is the start position plus how far the finger has travelled; for
                // example, a start of 100 with the finger moved from 500 to 560 gives 160.
                layoutParams.x = (int) (layoutStartX + currentX - downRawX); // 更新位置
                // In every mode except wireless pairing the window is clamped inside screenSize on
                // both axes; pairing mode moves freely.
                if (!this.wirelessAvailable || this.usbMode || devPageMode) {
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                        // Moves the anchor so that a reverse drag responds at once. With a start
                        // of 100, an anchor of 500 and the finger at 350, x would be -50, so it is
                        // clamped to 0 and the anchor becomes 450; the finger then at 360 gives x
                        // = 10.
                        downRawX = layoutStartX + currentX;
                    } else if (layoutParams.x > this.screenSize.x - getWidth()) {
                        // The right edge limit is the screen width minus the view width, for
                        // example 1080 - 600 = 480; the anchor is then reset so that start plus
                        // finger minus anchor equals exactly that limit.
                        layoutParams.x = this.screenSize.x - getWidth();
                        downRawX = layoutStartX + currentX - layoutParams.x;
                    }
                    layoutParams.y = (int) (layoutStartY + currentY - downRawY);
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                        downRawY = layoutStartY + currentY;
                    } else if (layoutParams.y > this.screenSize.y - getHeight()) {
                        layoutParams.y = this.screenSize.y - getHeight();
                        downRawY = layoutStartY + currentY - layoutParams.y;
                    }
                } else {
                    // Pairing mode updates y without any bounds, just as x above is left
                    // unclamped.
                    layoutParams.y = (int) (layoutStartY + currentY - downRawY);
                }
                // updateViewLayout only works while this view has been added through this same
                // WindowManager.
                windowManager.updateViewLayout(this, layoutParams); // 生效
                break;
            default:
                break;
        }
        return true; // 此处必须返回true，否则接收不到后续处理
    }

    /**
     * Recomputes every relevant system setting from scratch on each call. It shows a success or
     * error icon per row, appends matching lines to statusHtml, broadcasts the result and handles
     * the one-time completion toast. A missing setting reads as 0 and therefore counts as off.
     */
    public final void refreshAdbStates() {
        Resources resources = this.context.getResources();
        Drawable success = resources.getDrawable(R.drawable.device_ic_success);
        // setCompoundDrawables draws using each drawable's existing bounds, so the bounds must be
        // set here or the icons would have zero size.
        success.setBounds(0, 0, success.getMinimumWidth(), success.getMinimumHeight());
        Drawable failed = resources.getDrawable(R.drawable.device_ic_error);
        failed.setBounds(0, 0, failed.getMinimumWidth(), failed.getMinimumHeight());
        boolean allActivated = true;
        statusHtml = guideText.replace("\n", "<br>");
        // Every row is hidden first, and only the rows checked in this call are shown again, so a
        // row from an earlier state never lingers.
        this.adbStateText1.setVisibility(GONE);
        this.adbStateText2.setVisibility(GONE);
        this.adbStateText3.setVisibility(GONE);
        this.adbStateText4.setVisibility(GONE);
        this.adbStateText5.setVisibility(GONE);
        this.adbStateText5Tips.setVisibility(GONE);
        this.adbStateText6.setVisibility(GONE);
        if (this.wirelessAvailable && !usbMode && !devPageMode) {
            // Pairing mode shows no status rows; statusHtml is left as just the guide text.
            this.adbStateLayout.setVisibility(GONE);
            return;
        }
        this.adbStateLayout.setVisibility(VISIBLE);
        // For this brand the developer-options row stays hidden and does not count against
        // allActivated.
        if ("smartisan".equalsIgnoreCase(Build.BRAND)) {
            // the developer settings state is not checked on this brand
        } else {
            ContentResolver contentResolver = this.context.getContentResolver();
            boolean nok = Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) <= 0;
            if (nok) {
                allActivated = false;
                // The row text fills the resource's single format argument with an empty string,
                // since the icon shows the state; the HTML line fills the same slot with a
                // coloured "not open" or bold "already open" label.
                this.adbStateText1.setText(String.format(resources.getString(R.string.device_permission_developer), ""));
                this.adbStateText1.setCompoundDrawables(null, null, failed, null);
                statusHtml += "<br>" + resources.getString(R.string.device_permission_developer, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
            } else {
                this.adbStateText1.setText(String.format(resources.getString(R.string.device_permission_developer), ""));
                this.adbStateText1.setCompoundDrawables(null, null, success, null);
                statusHtml += "<br>" + resources.getString(R.string.device_permission_developer, "<b>" + resources.getString(R.string.already_open) + "</b>");
            }
            this.adbStateText1.setVisibility(VISIBLE);
        }
        // Developer-page mode checks only developer options, then stops. For the brand whose check
        // is skipped, allActivated stays true, so the done toast appears on the first refresh.
        if (devPageMode) {
            sendStatusBroadcast();
            if (allActivated) {
                if (!this.doneNotified) {
                    this.doneNotified = true;
                    ToastHelper.makeToast(this.context, this.context.getString(R.string.device_active_guide_done), true).show();
                }
            } else {
                this.doneNotified = false;
            }
            return;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        // ADB_ENABLED is the global USB debugging switch, and it is checked in both USB mode and
        // the non-wireless fallback.
        boolean nok = Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) <= 0;
        if (nok) {
            allActivated = false;
            this.adbStateText2.setText(String.format(resources.getString(R.string.device_usb_debug), ""));
            this.adbStateText2.setCompoundDrawables(null, null, failed, null);
            statusHtml += "<br>" + resources.getString(R.string.device_usb_debug, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
        } else {
            this.adbStateText2.setText(String.format(resources.getString(R.string.device_usb_debug), ""));
            this.adbStateText2.setCompoundDrawables(null, null, success, null);
            statusHtml += "<br>" + resources.getString(R.string.device_usb_debug, "<b>" + resources.getString(R.string.already_open) + "</b>");
        }
        this.adbStateText2.setVisibility(VISIBLE);

        // At most one brand branch runs, and each reuses rows 3 and 4 for its own extra switches;
        // brands not listed add no extra rows.
        if (Device.isHuawei()) {
            contentResolver = this.context.getContentResolver();
            // This flag is read from the Secure table, while the charging flag below is read from
            // the Global table.
            nok = Settings.Secure.getInt(contentResolver, "usb_conn_prompt", 0) <= 0;
            if (nok) {
                allActivated = false;
                this.adbStateText3.setText(String.format(resources.getString(R.string.adb_conn_prompt_state), ""));
                this.adbStateText3.setCompoundDrawables(null, null, failed, null);
                statusHtml += "<br>" + resources.getString(R.string.adb_conn_prompt_state, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
            } else {
                this.adbStateText3.setText(String.format(resources.getString(R.string.adb_conn_prompt_state), ""));
                this.adbStateText3.setCompoundDrawables(null, null, success, null);
                statusHtml += "<br>" + resources.getString(R.string.adb_conn_prompt_state, "<b>" + resources.getString(R.string.already_open) + "</b>");
            }

            contentResolver = this.context.getContentResolver();
            nok = Settings.Global.getInt(contentResolver, "allow_charging_adb", 0) <= 0;
            if (nok) {
                allActivated = false;
                this.adbStateText4.setText(String.format(resources.getString(R.string.adb_enable_in_charging), ""));
                this.adbStateText4.setCompoundDrawables(null, null, failed, null);
                statusHtml += "<br>" + resources.getString(R.string.adb_enable_in_charging, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
            } else {
                this.adbStateText4.setText(String.format(resources.getString(R.string.adb_enable_in_charging), ""));
                this.adbStateText4.setCompoundDrawables(null, null, success, null);
                statusHtml += "<br>" + resources.getString(R.string.adb_enable_in_charging, "<b>" + resources.getString(R.string.already_open) + "</b>");
            }
            this.adbStateText3.setVisibility(VISIBLE);
            this.adbStateText4.setVisibility(VISIBLE);
        } else if (Device.isXiaomi() || Device.isBlackShark()) {
            // Only a property value of exactly "1" counts as enabled; a missing or empty property
            // counts as off.
            String securityInput = AppHelper.getSystemProperty("persist.security.adbinput");
            boolean ok = "1".equals(securityInput);
            nok = !ok;
            if (nok) {
                allActivated = false;
                this.adbStateText3.setText(String.format(resources.getString(R.string.device_usb_debug_safe), ""));
                this.adbStateText3.setCompoundDrawables(null, null, failed, null);
                statusHtml += "<br>" + resources.getString(R.string.device_usb_debug_safe, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
            } else {
                this.adbStateText3.setText(String.format(resources.getString(R.string.device_usb_debug_safe), ""));
                this.adbStateText3.setCompoundDrawables(null, null, success, null);
                statusHtml += "<br>" + resources.getString(R.string.device_usb_debug_safe, "<b>" + resources.getString(R.string.already_open) + "</b>");
            }
            this.adbStateText3.setVisibility(VISIBLE);
        } else if (Device.isVivo() && Build.VERSION.SDK_INT < 26) {
            contentResolver = this.context.getContentResolver();
            nok = Settings.Secure.getInt(contentResolver, "vivo_adb_simulate_input", 0) <= 0;
            if (nok) {
                allActivated = false;
                this.adbStateText3.setText(String.format(resources.getString(R.string.adb_usb_simulate_input_state), ""));
                this.adbStateText3.setCompoundDrawables(null, null, failed, null);
                statusHtml += "<br>" + resources.getString(R.string.adb_usb_simulate_input_state, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
            } else {
                this.adbStateText3.setText(String.format(resources.getString(R.string.adb_usb_simulate_input_state), ""));
                this.adbStateText3.setCompoundDrawables(null, null, success, null);
                statusHtml += "<br>" + resources.getString(R.string.adb_usb_simulate_input_state, "<b>" + resources.getString(R.string.already_open) + "</b>");
            }
            this.adbStateText3.setVisibility(VISIBLE);
        }
        // The wireless debugging row needs API 30 or later, FeatureFlags.isNotHonorBrand and
        // wirelessAvailable; its tips line appears only while the switch is off.
        if (Build.VERSION.SDK_INT >= 30 && FeatureFlags.isNotHonorBrand && this.wirelessAvailable) {
            contentResolver = this.context.getContentResolver();
            nok = Settings.Global.getInt(contentResolver, "adb_wifi_enabled", 0) <= 0;
            if (nok) {
                allActivated = false;
                this.adbStateText5.setText(String.format(resources.getString(R.string.device_wireless_debug), ""));
                this.adbStateText5.setCompoundDrawables(null, null, failed, null);
                statusHtml += "<br>" + resources.getString(R.string.device_wireless_debug, "<font color='#D81E06'>" + resources.getString(R.string.not_open) + "</font>");
                this.adbStateText5Tips.setVisibility(VISIBLE);
            } else {
                this.adbStateText5.setText(String.format(resources.getString(R.string.device_wireless_debug), ""));
                this.adbStateText5.setCompoundDrawables(null, null, success, null);
                statusHtml += "<br>" + resources.getString(R.string.device_wireless_debug, "<b>" + resources.getString(R.string.already_open) + "</b>");
                this.adbStateText5Tips.setVisibility(GONE);
            }
            this.adbStateText5.setVisibility(VISIBLE);
        }
        sendStatusBroadcast();
        // The toast shows on the transition to all checks passing; any failing check re-arms it
        // for the next time everything passes.
        if (allActivated) {
            if (!this.doneNotified) {
                this.doneNotified = true;
                ToastHelper.makeToast(this.context, this.context.getString(R.string.device_active_guide_done), true).show();
            }
        } else {
            this.doneNotified = false;
        }
    }

    /**
     * Built with the no-argument Handler constructor inside the view constructor, so it runs on
     * the Looper of the thread that created the view.
     */
    public final class GuideHandler extends Handler {

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                // Message 1001 is the only one handled: it refreshes the states and schedules
                // itself again 200 ms later, which makes a polling loop that lasts while the view
                // is attached.
                case 1001:
                    refreshAdbStates();
                    // Clearing pending copies before re-posting keeps exactly one refresh queued,
                    // even if onAttachedToWindow also posted one.
                    this.removeMessages(1001);
                    this.sendEmptyMessageDelayed(1001, 200);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the dimension resource read at construction, not the measured width of the view.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    public final void sendStatusBroadcast() {
        Intent statusIntent;
        // When attached, the broadcast carries the title, statusHtml and remoteInputTitle; when
        // detached it carries only the hide status.
        if (this.attached) {
            statusIntent = new Intent("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED");
            statusIntent.putExtra("com.ixvivel.game.device.extra.STATUS", "show");
            statusIntent.putExtra("com.ixvivel.game.device.extra.TITLE", ((TextView) findViewById(R.id.title)).getText().toString());
            statusIntent.putExtra("com.ixvivel.game.device.extra.CONTENT", statusHtml);
            // remoteInputTitle is null unless it has been assigned, and is then sent as a null
            // extra.
            statusIntent.putExtra("com.ixvivel.game.device.extra.REMOTE_INPUT_TITLE", remoteInputTitle);
        } else {
            statusIntent = new Intent("com.ixvivel.game.device.action.ACTIVATE_GUIDE_CHANGED");
            statusIntent.putExtra("com.ixvivel.game.device.extra.STATUS", "hide");
        }
        this.context.sendBroadcast(statusIntent);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first refresh comes 200 ms after attachment and then repeats through GuideHandler.
        if (!this.attached) {
            this.attached = true;
            handler.removeMessages(1001);
            handler.sendEmptyMessageDelayed(1001, 200);
            sendStatusBroadcast();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.attached) {
            // Stopping the poll before broadcasting hide prevents a queued refresh from
            // broadcasting show again afterwards.
            handler.removeMessages(1001);
            this.attached = false;
            sendStatusBroadcast();
            // The same mode test as in the constructor, so stopDiscovery is only reached when both
            // discoverers were created.
            if (this.wirelessAvailable && !usbMode && !devPageMode) {
                this.connectDiscoverer.stopDiscovery();
                this.portDiscoverer.stopDiscovery();
                AppHelper.logChunked("stop service discovery");
            }
        }
        // Matches the registerReceiver call made in the constructor.
        this.context.unregisterReceiver(inputReceiver);
    }

    /**
     * Must be the same params object used when adding this view to the window, because
     * onTouchEvent changes it in place.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Field initializers run before the constructor body, so the assignment from the title in the
     * constructor is the value that remains.
     */
    public boolean usbMode = false;
    public int focusedCodeIndex = -1;
    public int focusedPortIndex = -1;
    public boolean activationPending = false;
    public boolean isActive = true;
    /**
     * Selects which keypad field a remote-input reply fills: 0 for the port field, 1 for the
     * pairing code field.
     */
    public int inputTarget;
    /**
     * Sent with the show broadcast as the remote-input title extra.
     */
    public String remoteInputTitle;
}
