package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;

/**
 * 装备识别引导面板。
 */
public final class IdentifyGuideView extends LinearLayout {

    private static final int MSG_DETECT_POLL = 1001;

    public final Context context;
    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public boolean polling = false;
    public boolean quickSetting = false;
    public final TextView titleView;
    public final TextView contentView;
    public final TextView warningView;
    public final TextView nextStepView;
    public final int guideWidth;

    public int step = 0;
    public int substep = 0;
    public boolean stepRunning = false;
    public Rect lastArmRect;
    public float touchDownX;
    public float touchDownY;
    public float startWindowX;
    public float startWindowY;
    public final Point screenSize = new Point();

    public final ArrayList<WeaponConfig.PhoneInfo> pendingPhones;
    public final int ownPhoneId;
    public int retryCount = 10;
    public boolean armsDone = false; // 触屏完成后标记，取消时跳过识别重载

    public final GuideHandler handler;

    public IdentifyGuideView(Context context, boolean quickSetting) {
        super(context);
        this.context = context;
        this.quickSetting = quickSetting;
        handler = new GuideHandler(this);
        LayoutInflater.from(context).inflate(R.layout.floatview_identify_guide, this);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        guideWidth = context.getResources().getDimensionPixelOffset(R.dimen.float_active_guide_width);
        windowManager.getDefaultDisplay().getSize(screenSize);

        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        warningView = findViewById(R.id.tv_warnning);

        TextView cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final OverlayManager s = OverlayManager.miniInfoView();
                // In quick setting the config view is discarded; otherwise it is made visible
                // again.
                if (quickSetting) {
                    if (s.currentConfigView != null) {
                        s.removeView(s.currentConfigView);
                        s.currentConfigView = null;
                    }
                } else {
                    if (s.currentConfigView != null) {
                        s.currentConfigView.setVisibility(View.VISIBLE);
                    }
                }
                // The spotlight target is cleared together with the spotlight view.
                s.closeAll();
                if (s.identifyGuide != null) {
                    s.removeView(s.identifyGuide);
                    s.identifyGuide = null;
                }
                if (s.spotlightView != null) {
                    s.removeView(s.spotlightView);
                    s.spotlightView = null;
                    s.spotlightTarget = null;
                }
                WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                // 识别没跑完时恢复识别
                if (!armsDone) {
                    String configName = GameConfig.getInstance().currentName;
                    // ownPhoneId is the slot read at construction. Writing it back undoes any
                    // phone switch made by the arm 1 timeout loop before the config is reloaded.
                    DbManager.getInstance().setPhoneInfoId(ownPhoneId, configName);
                    detector.switchConfig(configName, true, false);
                    if (s.currentConfigView != null) {
                        s.currentConfigView.layoutIcons(ownPhoneId);
                    }
                }
            }
        });

        nextStepView = findViewById(R.id.tv_next_step);
        // The guide runs as a state machine. Steps 0 and 1 are intro pages. Steps 2 to 6 each
        // detect one item, in this order: arm 1, arm 2, sight, squat and voldemort. Step 7 is the
        // summary. Within steps 2 to 6, substep 0 shows the hint and 1 locates the region and
        // moves the spotlight. Substep 2 starts detection and polling, and 3 reports success and
        // moves on. The poll handler sets substep 3 and calls performClick to re-enter here.
        nextStepView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 0) {
                    step = 1;
                    contentView.setText(context.getString(R.string.identify_mapping_guide_step_hint2));
                    return;
                }
                if (step == 1) {
                    step = 2;
                    substep = 0;
                }
                WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
                Rect arm1Rect = null, arm2Rect = null, sightRect = null, squatRect = null, voldemortRect = null;
                if (step == 2) {
                    titleView.setText(context.getString(R.string.property_setting_touch_arms, 1));
                    if (substep == 0) {
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm1_hint));
                        substep = 1;
                        return;
                    }
                    if (substep == 1) {
                        // 开始识别：光圈跟随识别区域
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm1));
                        OverlayManager.miniInfoView().setVisibility(View.VISIBLE);
                        Rect detectRect = detector.getWeaponRect(WeaponDetectorClient.getInstance().getCurrentSlot(), -1.0F, 0);
                        OverlayManager s = OverlayManager.miniInfoView();
                        int cx = detectRect.centerX();
                        int cy = detectRect.centerY();
                        // 圆形半径 = 矩形对角线的一半
                        int radius = (int) (Math.sqrt(detectRect.width() * detectRect.width() + detectRect.height() * detectRect.height()) / 2);
                        if (s.spotlightView != null) {
                            s.spotlightView.centerX = cx;
                            s.spotlightView.centerY = cy;
                            s.spotlightView.radius = radius;
                            s.spotlightView.invalidate();
                        }
                        // Detection only starts on the next tap. Clearing stepRunning here re-arms
                        // substep 2 after a failed or rejected attempt.
                        substep = 2;
                        stepRunning = false;
                        return;
                    }
                    if (substep == 2) {
                        // Taps while a detection is running are ignored, so detect and polling are
                        // not started twice.
                        if (stepRunning) return;
                        stepRunning = true;
                        warningView.setText(R.string.identify_mapping_guide_running);
                        warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                        // This branch does not return; it falls through to detect and the poll
                        // scheduling at the end of the listener.
                        arm1Rect = OverlayManager.miniInfoView().captureRect();
                    } else if (substep == 3) {
                        // Substep 3 is only reached through the handler's performClick. The
                        // keyName tells the receiver which item succeeded, V1 to V5 for steps 2 to
                        // 6.
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                        intent.putExtra("keyName", "V1");
                        context.sendBroadcast(intent);
                        OverlayManager.miniInfoView().setVisibility(View.GONE);

                        warningView.setText(R.string.identify_mapping_guide_success);
                        warningView.setTextColor(context.getResources().getColor(R.color.color_identify));

                        step = 3;
                        substep = 0;
                        // Set only after arm 1 succeeds. From then on, cancel keeps whichever
                        // phone info the timeout loop switched to.
                        armsDone = true;
                        return;
                    } else {
                        return;
                    }
                }
                if (step == 3) {
                    titleView.setText(context.getString(R.string.property_setting_touch_arms, 2));
                    if (substep == 0) {
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm2_hint));
                        substep = 1;
                        return;
                    }
                    if (substep == 1) {
                        // 开始识别：光圈跟随识别区域
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_arm2));
                        OverlayManager.miniInfoView().setVisibility(View.VISIBLE);
                        // Same as arm 1, but with last argument 1.
                        Rect detectRect = detector.getWeaponRect(WeaponDetectorClient.getInstance().getCurrentSlot(), -1.0F, 1);
                        OverlayManager s = OverlayManager.miniInfoView();
                        int cx = detectRect.centerX();
                        int cy = detectRect.centerY();
                        int radius = (int) (Math.sqrt(detectRect.width() * detectRect.width() + detectRect.height() * detectRect.height()) / 2);
                        if (s.spotlightView != null) {
                            s.spotlightView.centerX = cx;
                            s.spotlightView.centerY = cy;
                            s.spotlightView.radius = radius;
                            s.spotlightView.invalidate();
                        }
                        substep = 2;
                        stepRunning = false;
                        return;
                    }
                    if (substep == 2) {
                        if (stepRunning) return;
                        stepRunning = true;
                        warningView.setText(R.string.identify_mapping_guide_running);
                        warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                        arm2Rect = OverlayManager.miniInfoView().captureRect();
                    } else if (substep == 3) {
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                        intent.putExtra("keyName", "V2");
                        context.sendBroadcast(intent);
                        OverlayManager.miniInfoView().setVisibility(View.GONE);

                        warningView.setText(R.string.identify_mapping_guide_success);
                        warningView.setTextColor(context.getResources().getColor(R.color.color_identify));

                        step = 4;
                        substep = 0;
                        return;
                    } else {
                        return;
                    }
                }
                if (step == 4) {
                    titleView.setText(context.getString(R.string.sight_mirror));
                    if (substep == 0) {
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_sight_hint));
                        substep = 1;
                        return;
                    }
                    if (substep == 1) {
                        // 开始识别：光圈跟随识别区域
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_sight));
                        OverlayManager.miniInfoView().setVisibility(View.VISIBLE);
                        Rect detectRect = detector.getSightRect(WeaponDetectorClient.getInstance().getCurrentSlot(), -1.0F);
                        OverlayManager s = OverlayManager.miniInfoView();
                        int cx = detectRect.centerX();
                        int cy = detectRect.centerY();
                        int radius = (int) (Math.sqrt(detectRect.width() * detectRect.width() + detectRect.height() * detectRect.height()) / 2);
                        if (s.spotlightView != null) {
                            s.spotlightView.centerX = cx;
                            s.spotlightView.centerY = cy;
                            s.spotlightView.radius = radius;
                            s.spotlightView.invalidate();
                        }
                        substep = 2;
                        stepRunning = false;
                        return;
                    }
                    if (substep == 2) {
                        if (stepRunning) return;
                        stepRunning = true;
                        warningView.setText(R.string.identify_mapping_guide_running);
                        warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                        sightRect = OverlayManager.miniInfoView().captureRect();
                    } else if (substep == 3) {
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                        intent.putExtra("keyName", "V3");
                        context.sendBroadcast(intent);
                        OverlayManager.miniInfoView().setVisibility(View.GONE);

                        warningView.setText(R.string.identify_mapping_guide_success);
                        warningView.setTextColor(context.getResources().getColor(R.color.color_identify));

                        step = 5;
                        substep = 0;
                        return;
                    } else {
                        return;
                    }
                }
                if (step == 5) {
                    titleView.setText(context.getString(R.string.squat));
                    if (substep == 0) {
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_squat_hint));
                        substep = 1;
                        return;
                    }
                    if (substep == 1) {
                        // 开始识别：光圈跟随识别区域
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_squat));
                        OverlayManager.miniInfoView().setVisibility(View.VISIBLE);
                        Rect detectRect = detector.getSquatRect(WeaponDetectorClient.getInstance().getCurrentSlot(), -1.0F);
                        OverlayManager s = OverlayManager.miniInfoView();
                        int cx = detectRect.centerX();
                        int cy = detectRect.centerY();
                        int radius = (int) (Math.sqrt(detectRect.width() * detectRect.width() + detectRect.height() * detectRect.height()) / 2);
                        if (s.spotlightView != null) {
                            s.spotlightView.centerX = cx;
                            s.spotlightView.centerY = cy;
                            s.spotlightView.radius = radius;
                            s.spotlightView.invalidate();
                        }
                        substep = 2;
                        stepRunning = false;
                        return;
                    }
                    if (substep == 2) {
                        if (stepRunning) return;
                        stepRunning = true;
                        warningView.setText(R.string.identify_mapping_guide_running);
                        warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                        squatRect = OverlayManager.miniInfoView().captureRect();
                    } else if (substep == 3) {
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                        intent.putExtra("keyName", "V4");
                        context.sendBroadcast(intent);
                        OverlayManager.miniInfoView().setVisibility(View.GONE);

                        warningView.setText(R.string.identify_mapping_guide_success);
                        warningView.setTextColor(context.getResources().getColor(R.color.color_identify));

                        step = 6;
                        substep = 0;
                        return;
                    } else {
                        return;
                    }
                }
                if (step == 6) {
                    titleView.setText(context.getString(R.string.voldemort));
                    if (substep == 0) {
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_voldemort_hint));
                        substep = 1;
                        return;
                    }
                    if (substep == 1) {
                        // 开始识别：光圈跟随识别区域
                        warningView.setText("");
                        contentView.setText(context.getString(R.string.identify_mapping_guide_step_voldemort));
                        OverlayManager.miniInfoView().setVisibility(View.VISIBLE);
                        Rect detectRect = detector.getVoldemortRect(WeaponDetectorClient.getInstance().getCurrentSlot(), -1.0F);
                        OverlayManager s = OverlayManager.miniInfoView();
                        int cx = detectRect.centerX();
                        int cy = detectRect.centerY();
                        int radius = (int) (Math.sqrt(detectRect.width() * detectRect.width() + detectRect.height() * detectRect.height()) / 2);
                        if (s.spotlightView != null) {
                            s.spotlightView.centerX = cx;
                            s.spotlightView.centerY = cy;
                            s.spotlightView.radius = radius;
                            s.spotlightView.invalidate();
                        }
                        substep = 2;
                        stepRunning = false;
                        return;
                    }
                    if (substep == 2) {
                        if (stepRunning) return;
                        stepRunning = true;
                        warningView.setText(R.string.identify_mapping_guide_running);
                        warningView.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));
                        voldemortRect = OverlayManager.miniInfoView().captureRect();
                    } else if (substep == 3) {
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                        intent.putExtra("keyName", "V5");
                        context.sendBroadcast(intent);
                        OverlayManager.miniInfoView().setVisibility(View.GONE);

                        warningView.setText(R.string.identify_mapping_guide_success);
                        warningView.setTextColor(context.getResources().getColor(R.color.color_identify));

                        step = 7;
                        substep = 0;
                        return;
                    } else {
                        return;
                    }
                }
                // Step 7 takes two taps. The first shows the summary and relabels the button
                // apply. The second broadcasts the result and removes the guide and spotlight.
                if (step == 7) {
                    warningView.setText("");
                    if (substep == 0) {
                        titleView.setText(context.getString(R.string.identify_mapping_guide));
                        contentView.setText(context.getString(R.string.identify_mapping_guide_finished));
                        nextStepView.setText(R.string.apply);

                        substep++;
                    } else {
                        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewIdentifyGuide.update");
                        intent.putExtra("keyName", quickSetting ? "quicksetting" : "finished");
                        context.sendBroadcast(intent);
                        // 恢复名片显示
                        if (!quickSetting) {
                            View cv = OverlayManager.miniInfoView().currentConfigView;
                            if (cv != null) cv.setVisibility(View.VISIBLE);
                        }

                        OverlayManager.miniInfoView().closeAll();

                        OverlayManager s = OverlayManager.miniInfoView();
                        if (s.identifyGuide != null) {
                            s.removeView(s.identifyGuide);
                            s.identifyGuide = null;
                        }
                        if (s.spotlightView != null) {
                            s.removeView(s.spotlightView);
                            s.spotlightView = null;
                            s.spotlightTarget = null;
                        }
                    }
                    return;
                }
                // Only substep 2 of steps 2 to 6 reaches this line, since every other branch
                // returns above. Of the five rects, only the current item's is non-null.
                detector.detect(true, arm1Rect, arm2Rect, sightRect, squatRect, voldemortRect, true);
                retryCount = 10;
                // Each detection gets its own 10 polls. Dropping any queued poll first keeps a
                // single poll chain running. The first check comes 200 ms later.
                handler.removeMessages(MSG_DETECT_POLL);
                handler.sendEmptyMessageDelayed(MSG_DETECT_POLL, 200);
            }
        });

        // 多机别识别：把其他手机压入待处理列表
        WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
        // The other phone infos for the current screen size, tried in list order when arm 1 times
        // out. The current slot is left out so it is not retried.
        pendingPhones = new ArrayList<>();
        ownPhoneId = detector.getCurrentSlot();

        WeaponConfig.PhoneInfo[] all;
        if (detector.weaponConfig != null) {
            com.ixvivel.game.device.DeviceInfo d = com.ixvivel.game.device.DeviceInfo.getInstance();
            all = detector.weaponConfig.getAllPhoneInfo(d.screenWidth, d.screenHeight);
        } else {
            // With no weaponConfig the list stays empty, so an arm 1 timeout fails at once.
            all = new WeaponConfig.PhoneInfo[0];
        }
        for (WeaponConfig.PhoneInfo p : all) {
            if (p.id != ownPhoneId) {
                pendingPhones.add(p);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!polling) {
            // Only the flag is set here; the first poll is sent from the substep 2 tap.
            polling = true;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (polling) {
            // Removing pending polls stops the handler from updating the guide after it has left
            // the window.
            handler.removeMessages(MSG_DETECT_POLL);
            polling = false;
        }
        WeaponDetectorClient.getInstance().stopDetection(true);
        // 快速设置模式下，引导关闭时重新应用当前配置
        if (quickSetting) {
            // In quick setting the config is reapplied on every detach, whether the guide finished
            // or was cancelled.
            GameConfig gc = GameConfig.getInstance();
            String configName = GameConfig.getInstance().currentName;
            gc.applyConfig(context, DeviceState.getInstance().deviceIndex, configName);
        }
        // detection starts again with the current config, as a detection settings save starts it
        WeaponDetectorClient.getInstance().reloadSettings();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because view-local ones shift as the window itself
        // moves.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // layoutParams must have been passed in through setParams before the first touch.
                startWindowX = layoutParams.x;
                startWindowY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.x = (int) (startWindowX + x - touchDownX);
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    // At the left edge the down point is rebased, so moving back right moves the
                    // window at once. For example, with the window at 0 and down at 100, a finger
                    // at 80 gives -20. That clamps to 0 and sets touchDownX to 80, so a finger at
                    // 90 then gives x 10.
                    touchDownX = startWindowX + x;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    // The same applies at the right edge. With screen 1080 and width 300, x is
                    // capped at 780. From window 700 with down at 100, a finger at 300 gives 900,
                    // which clamps to 780 and rebases touchDownX to 220.
                    touchDownX = startWindowX + x - layoutParams.x;
                }
                layoutParams.y = (int) (startWindowY + y - touchDownY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    // Same rebasing vertically, at the top edge.
                    touchDownY = startWindowY + y;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchDownY = startWindowY + y - layoutParams.y;
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        // Every event is consumed so that move events keep arriving.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public int getViewWidth() {
        // This is the dimension resource, not the measured width, so it is valid before layout.
        return guideWidth;
    }

    /**
     * Holds a strong reference to the guide; its pending polls are removed on detach.
     */
    public static final class GuideHandler extends Handler {
        public final IdentifyGuideView guideView;

        public GuideHandler(IdentifyGuideView view) {
            this.guideView = view;
        }

        @Override
        public final void handleMessage(Message msg) {
            WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
            switch (msg.what) {
                case MSG_DETECT_POLL: {
                    // step is read once per poll. Each block below either returns or decrements
                    // retryCount. Any pass that does not return, including steps without a block,
                    // schedules the next poll at the bottom.
                    int _step = guideView.step;
                    View nextBtn = guideView.nextStepView;
                    Context ctx = guideView.context;
                    TextView warn = guideView.warningView;

                    // 触屏1（arm1）：轮询触屏识别状态
                    if (_step == 2) {
                        // A detectState of 0 or more means found. The region is kept so arm 2 can
                        // be compared with it.
                        if (detector.detectState >= 0) {
                            guideView.lastArmRect = detector.detectRect;
                            guideView.substep = 3;
                            nextBtn.performClick();
                            return;
                        }
                        // 超时：尝试下一台手机
                        if (guideView.retryCount <= 0) {
                            ArrayList<WeaponConfig.PhoneInfo> pending = guideView.pendingPhones;
                            if (!pending.isEmpty()) {
                                // 取出第一台手机切换检测
                                String configName = GameConfig.getInstance().currentName;
                                // Phones are removed from the front as they are taken, so each is
                                // tried once.
                                int nextId = pending.remove(0).id;
                                DbManager.getInstance().setPhoneInfoId(nextId, configName);
                                detector.switchConfig(configName, true, false);
                                Rect arm1Rect = null;
                                Rect arm2Rect = null;
                                if (guideView.step == 2) {
                                    arm1Rect = OverlayManager.miniInfoView().captureRect();
                                } else {
                                    arm2Rect = OverlayManager.miniInfoView().captureRect();
                                }
                                // Detection restarts under the switched config with a freshly
                                // captured region.
                                detector.detect(true, arm1Rect, arm2Rect, null, null, null, true);
                                OverlayManager s = OverlayManager.miniInfoView();
                                if (s.currentConfigView != null) s.currentConfigView.layoutIcons(nextId);

                                // This falls through to the decrement below, so the switched phone
                                // gets 20 more polls (about 4 s) before the next switch.
                                guideView.retryCount = 20;
                            } else {
                                // A state of -1 selects the fail_with_off message; any other state
                                // the plain fail message.
                                if (detector.detectState == -1) {
                                    warn.setText(R.string.identify_mapping_guide_fail_with_off);
                                } else {
                                    warn.setText(R.string.identify_mapping_guide_fail);
                                }
                                warn.setTextColor(ctx.getResources().getColor(R.color.base_color_assist_red));
                                OverlayManager.miniInfoView().setVisibility(View.GONE);
                                // Returning to substep 0 means the next tap starts this item over.
                                // Returning here ends the poll chain.
                                guideView.step = 2;
                                guideView.substep = 0;
                                guideView.retryCount = 10;
                                return;
                            }
                        }
                        guideView.retryCount--;
                    }
                    // 触屏2（arm2）：轮询触屏检测状态，必须用不同区域，否则判定为相同区域失败
                    if (_step == 3) {
                        int state = detector.detectState;
                        if (state >= 0) {
                            // Any overlap with arm 1's region is rejected. Substep 1 makes the
                            // next tap locate the region again, and returning ends polling.
                            if (Rect.intersects(guideView.lastArmRect, detector.detectRect)) {
                                OverlayManager.miniInfoView().setVisibility(View.GONE);
                                warn.setText(R.string.identify_mapping_guide_arm_repeat);
                                warn.setTextColor(ctx.getResources().getColor(R.color.base_color_assist_red));
                                guideView.substep = 1;
                                guideView.retryCount = 10;
                                return;
                            }
                            guideView.substep = 3;
                            nextBtn.performClick();
                            return;
                        }
                        // 失败
                        if (guideView.retryCount <= 0) {
                            // As for arm 1, -1 picks the fail_with_off message.
                            if (state == -1) {
                                warn.setText(R.string.identify_mapping_guide_fail_with_off);
                            } else {
                                warn.setText(R.string.identify_mapping_guide_fail);
                            }
                            warn.setTextColor(ctx.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.miniInfoView().setVisibility(View.GONE);
                            guideView.step = 3;
                            guideView.substep = 0;
                            guideView.retryCount = 10;
                            return;
                        }
                        guideView.retryCount--;
                    }
                    // 镜（step==4）：轮询镜检测状态
                    if (_step == 4) {
                        int sight = detector.sightStatus;
                        // For the sight, success is sightStatus 1.
                        if (sight == 1) {
                            guideView.substep = 3;
                            nextBtn.performClick();
                            return;
                        }
                        // 失败
                        if (guideView.retryCount <= 0) {
                            warn.setText(R.string.identify_mapping_guide_step_sight_fail);
                            warn.setTextColor(ctx.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.miniInfoView().setVisibility(View.GONE);
                            guideView.step = 4;
                            guideView.substep = 0;
                            guideView.retryCount = 10;
                            return;
                        }
                        guideView.retryCount--;
                    }
                    // 下蹲（step==5）：轮询下蹲检测状态
                    if (_step == 5) {
                        int pose = detector.poseStatus;
                        // Squat waits for poseStatus 1, and voldemort below waits for 2 on the
                        // same field.
                        if (pose == 1) {
                            guideView.substep = 3;
                            nextBtn.performClick();
                            return;
                        }
                        // 失败
                        if (guideView.retryCount <= 0) {
                            warn.setText(R.string.identify_mapping_guide_step_squat_fail);
                            warn.setTextColor(ctx.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.miniInfoView().setVisibility(View.GONE);
                            guideView.step = 5;
                            guideView.substep = 0;
                            guideView.retryCount = 10;
                            return;
                        }
                        guideView.retryCount--;
                    }
                    // 伏地魔（step==6）：轮询伏地魔检测状态
                    if (_step == 6) {
                        int voldemort = detector.poseStatus;
                        if (voldemort == 2) {
                            guideView.substep = 3;
                            nextBtn.performClick();
                            return;
                        }
                        // 失败
                        if (guideView.retryCount <= 0) {
                            warn.setText(R.string.identify_mapping_guide_step_voldemort_fail);
                            warn.setTextColor(ctx.getResources().getColor(R.color.base_color_assist_red));
                            OverlayManager.miniInfoView().setVisibility(View.GONE);
                            guideView.step = 6;
                            guideView.substep = 0;
                            guideView.retryCount = 10;
                            return;
                        }
                        guideView.retryCount--;
                    }
                    // A poll that reaches here keeps the chain going at 200 ms intervals.
                    removeMessages(MSG_DETECT_POLL);
                    sendEmptyMessageDelayed(MSG_DETECT_POLL, 200);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
