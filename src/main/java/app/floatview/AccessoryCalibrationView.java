/*
 * Runs a floating calibration panel for the weapon detector. The user picks one of two slots, then
 * an accessory category, then an item inside that category. The item list marks every item whose
 * stored reference field is non-empty with "*". From here the user can store the detector's
 * current reading as an item's reference, nudge the detection rectangles, or reset them. All
 * shared state lives in the WeaponDetectorClient singleton: its bag arrays are edited in place,
 * then saveConfig and sendUpdate persist and push the change. While the view is attached, two
 * self-reposting runnables poll the detector, and attach and detach pair the receiver registration
 * with enabling and disabling detect adjustment.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;

import app.ui.ToastHelper;

/**
 * Slot position 0 selects each bag's first HashInfo array and position 1 its second. The accessory
 * categories map to fixed HashInfo indexes: sight to 0, butt to 5, grip to 3, muzzle to 2 and
 * weapon to 7. The layout of the '|'-separated fields inside each hash string depends on
 * isApexLegends.
 */
public final class AccessoryCalibrationView extends LinearLayout {
    public final Context context;
    /**
     * True only for the two package names compared in the constructor. It adds the fifth category,
     * switches saveAccessoryHash to its alternate field layout and routes list refreshes to
     * refreshApexAccessoryList.
     */
    public final boolean isApexLegends;
    /**
     * When true, offsetAccessory turns vertical nudges into changes of mode2Factor instead of
     * moving the rectangle's y coordinates.
     */
    public final boolean isMode2;
    public final ListView slotList;
    public final ListView accessoryList;
    /**
     * Lists the items of the chosen category. Its checked position is passed as the accessory
     * argument of saveAccessoryHash, so item order here must match the field mapping used there.
     */
    public final ListView sightAccessoryList;
    public final TextView detectResult;
    public final View closeButton;
    public final View resetPosButton;
    public final View calibrationTips;
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so it only
     * receives broadcasts while the panel is on screen.
     */
    public final BagTitleReceiver bagTitleReceiver = new BagTitleReceiver();

    public AccessoryCalibrationView(final Context context) {
        super(context);
        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.floatview_calibration_accessory, this);

        // Both flags below come from the game package that is current when the view is built, and
        // they stay fixed for the life of this view.
        String currentPackage = GameConfig.getInstance().currentName;
        isApexLegends = "com.ea.gp.apexlegendsmobilefps".equals(currentPackage)
                || "com.levelinfinite.apexlegendsmobile".equals(currentPackage);
        isMode2 = GameSettings.getInstance().isBagRegionMode2(currentPackage);

        slotList = findViewById(R.id.weapon_slot);
        final String[] slotArray = {
                context.getString(R.string.weapon_slot1),
                context.getString(R.string.weapon_slot2),
        };
        final ArrayAdapter<String> slotAdapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, slotArray);
        slotList.setAdapter(slotAdapter);
        slotList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Choosing another slot rebuilds the item list from that slot's HashInfo array. Without
        // this, the "*" marks would still describe the previous slot.
        slotList.setOnItemClickListener((parent, view, position, id) -> {
            refreshAccessoryList();
        });

        accessoryList = findViewById(R.id.sight_accessory);
        // The array holds five entries only in the alternate layout. Positions 0 to 3 must stay
        // sight, butt, grip and muzzle, because the detect runnable, offsetAccessory and
        // saveAccessoryHash all switch on these positions.
        final String[] accessoryArray = new String[isApexLegends ? 5 : 4];
        accessoryArray[0] = context.getString(R.string.sight);
        accessoryArray[1] = context.getString(R.string.butt);
        accessoryArray[2] = context.getString(R.string.grip);
        accessoryArray[3] = context.getString(R.string.muzzle);
        if (isApexLegends) {
            accessoryArray[4] = context.getString(R.string.weapon);
        }
        final ArrayAdapter<String> accessoryAdapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, accessoryArray);
        accessoryList.setAdapter(accessoryAdapter);
        accessoryList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Switching category swaps the item list. Until a category is chosen, the refresh selector
        // is -1 and the list gets a null adapter, which shows nothing.
        accessoryList.setOnItemClickListener((parent, view, position, id) -> {
            refreshAccessoryList();
        });

        sightAccessoryList = findViewById(R.id.sight_accessory_list);
        sightAccessoryList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        detectResult = findViewById(R.id.detect_result);
        // Runs once the view is attached, because a post made before attachment is queued until
        // then, and then every 500 ms. It shows the detected item name for the chosen slot and
        // category and draws the matching overlay rectangles.
        detectResult.post(new Runnable() {
            @Override
            public void run() {
                final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                final String result = weaponDetectorClient.detectResultText;
                String hash = "-";
                // detectResultText holds two '|'-separated parts, one per slot. Each part lists
                // comma-separated indexes: sight, butt, grip and muzzle in fields 0 to 3, and the
                // weapon in field 5. The -1 limit keeps trailing empty fields, so both parts
                // survive even when the last one is empty.
                if (slotList.getCheckedItemPosition() >= 0 && !result.isEmpty()) {
                    final String[] array = result.split("\\|", -1);
                    // Any other part count leaves "-" on screen.
                    if (array.length == 2) {
                        final String[] items = array[slotList.getCheckedItemPosition()].split(",", -1);
                        int index;
                        switch (accessoryList.getCheckedItemPosition()) {
                            case 0:
                                // The static name arrays are read at index + 1. For example, the
                                // part "2,-1,0,1,0,3" with the sight category gives index 2 and
                                // shows sightNames[3]. A negative index shows "-" instead.
                                index = Integer.parseInt(items[0]);
                                if (index >= 0) {
                                    hash = WeaponDetectorClient.sightNames[index + 1];
                                } else {
                                    hash = "-";
                                }
                                break;
                            case 1:
                                index = Integer.parseInt(items[1]);
                                if (index >= 0) {
                                    hash = WeaponDetectorClient.buttNames[index + 1];
                                } else {
                                    hash = "-";
                                }
                                break;
                            case 2:
                                index = Integer.parseInt(items[2]);
                                if (index >= 0) {
                                    hash = WeaponDetectorClient.gripNames[index + 1];
                                } else {
                                    hash = "-";
                                }
                                break;
                            case 3:
                                index = Integer.parseInt(items[3]);
                                if (index >= 0) {
                                    hash = WeaponDetectorClient.muzzleNames[index + 1];
                                } else {
                                    hash = "-";
                                }
                                break;
                            case 4:
                                // The weapon reading is field 5, skipping field 4. Its raw index
                                // goes to getWeaponName without the +1 shift used for the name
                                // arrays.
                                index = Integer.parseInt(items[5]);
                                if (index >= 0) {
                                    hash = weaponDetectorClient.getWeaponName(index);
                                } else {
                                    hash = "-";
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                detectResult.setText(hash);
                // Stays true unless a target rectangle was drawn during this tick. When it is
                // still true after the block below, both overlay views are taken down.
                boolean singleShow = true;
                final OverlayManager overlayManager = OverlayManager.getInstance();
                // The body always ends in a break, so this loop runs at most once per tick. It
                // works as an if-block with early exits when detectState is not 1, a selection is
                // missing or positionRects has fewer than two parts.
                while (weaponDetectorClient.detectState == 1
                        && isAttachedToWindow()) {
                    final int detectIndex = accessoryList.getCheckedItemPosition();
                    final int slotIndex = slotList.getCheckedItemPosition();
                    if (slotIndex < 0 || detectIndex < 0) {
                        break;
                    }
                    // positionRects uses the same slot split as the detect result. Parts 0 and 1
                    // hold each slot's rectangles in Rect.flattenToString form, and an optional
                    // part 2 holds the calibration reference rectangle.
                    final String[] results = weaponDetectorClient.positionRects.split("\\|", -1);
                    if (results.length < 2) {
                        break;
                    }
                    final String[] rects = results[slotIndex].split(",", -1);
                    if (rects.length >= 5) {
                        // Categories 0 to 3 use rects[0] to rects[3] and pass true plus
                        // isApexLegends to showTarget. The weapon category uses rects[5], the same
                        // skip of field 4 as the detect result, and passes false twice.
                        if (detectIndex < 4) {
                            overlayManager.showTarget(context, Rect.unflattenFromString(rects[detectIndex]), true, isApexLegends);
                        } else {
                            overlayManager.showTarget(context, Rect.unflattenFromString(rects[detectIndex + 1]), false, false);
                        }
                        singleShow = false;
                    }
                    if (results.length >= 3) {
                        final Rect calibratePos = Rect.unflattenFromString(results[2]);
                        // The reference view and its layout params are created lazily, once, and
                        // kept on OverlayManager. Later ticks only move the view, and a later
                        // recreation reuses the same params.
                        if (overlayManager.referView == null) {
                            overlayManager.referView = new AccessoryReferView(context);
                            if (overlayManager.referParams == null) {
                                final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                overlayManager.referParams = params;
                                params.format = PixelFormat.RGBA_8888;
                                // The overlay takes neither focus nor touches, so the game
                                // underneath keeps receiving input.
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                                // From API 28, short-edge cutout mode lets the overlay extend into
                                // a display cutout, so coordinates measured from the screen edge
                                // still line up.
                                if (Build.VERSION.SDK_INT >= 28) {
                                    (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                }
                                overlayManager.referParams.type = OverlayManager.getWindowType();
                                // Top-left gravity with x and y at 0 places the window at the
                                // origin, so setPos can position content in screen coordinates.
                                params.gravity = Gravity.TOP | Gravity.START;
                                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                params.x = 0;
                                params.y = 0;
                            }
                            overlayManager.referView.setParams(overlayManager.referParams);
                            overlayManager.addView(overlayManager.referView, overlayManager.referParams);
                            overlayManager.refresh();
                        }
                        // The reference view is moved on every tick, so it follows the latest
                        // calibration rectangle from the detector.
                        overlayManager.referView.setPos(calibratePos);
                    }
                    break;
                }
                // Reached when detection is off, a selection is missing, or a slot has fewer than
                // five rectangles. Both overlays are removed and their fields nulled, so the lazy
                // creation above starts fresh next time.
                if (singleShow) {
                    if (overlayManager.targetView != null) {
                        overlayManager.removeView(overlayManager.targetView);
                        overlayManager.targetView = null;
                    }
                    if (overlayManager.referView != null) {
                        overlayManager.removeView(overlayManager.referView);
                        overlayManager.referView = null;
                    }
                }
                // The chain re-posts only while attached. After detach, the next run does not
                // schedule another one.
                if (isAttachedToWindow()) {
                    detectResult.postDelayed(this, 500);
                }
            }
        });
        // Cancel and the close button share one listener type, so both close the panel the same
        // way.
        final View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new CalibrationCloseClickListener());
        final View btnReset = findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(new ResetSightClickListener(this));
        final View btnApply = findViewById(R.id.btn_apply);
        // All three lists need a checked item. slotHash is split into the two per-slot readings,
        // and the checked item's field is written into every bag. The true flag then saves, pushes
        // and refreshes the "*" marks.
        btnApply.setOnClickListener(v -> {
            if (slotList.getCheckedItemPosition() >= 0
                    && accessoryList.getCheckedItemPosition() >= 0
                    && sightAccessoryList.getCheckedItemPosition() >= 0) {
                final String[] hash = WeaponDetectorClient.getInstance().slotHash.split("\\|", -1);
                saveAccessoryHash(this, hash, sightAccessoryList.getCheckedItemPosition(), true);
            }
        });
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new CalibrationCloseClickListener());
        resetPosButton = findViewById(R.id.btn_reset_pos);
        resetPosButton.setOnClickListener(v -> {
            // Confirming hands off to ResetPositionConfirmListener, which restores rectangles and
            // factors from the saved config. Cancel just closes the dialog.
            final AlertDialog alertDialog = new AlertDialog.Builder(context, 4)
                    .setTitle(R.string.reset_accessory_position_prompt)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.reset, new ResetPositionConfirmListener())
                    .create();
            final Window window = alertDialog.getWindow();
            if (window != null) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(window);
            }
            app.ui.ViewUtils.showDialog(alertDialog);
        });
        final View btnSaveBagTitle = findViewById(R.id.btn_save_bag_title);
        btnSaveBagTitle.setOnClickListener(new SaveBagTitleClickListener());
        calibrationTips = findViewById(R.id.calibration_tips);
        // Polls every second while attached. When detectState is 1, it hides the tips, close
        // button and reset-position button. In any other state, it shows them again.
        calibrationTips.post(new Runnable() {
            @Override
            public void run() {
                if (WeaponDetectorClient.getInstance().detectState == 1) {
                    calibrationTips.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    resetPosButton.setVisibility(View.GONE);
                } else {
                    calibrationTips.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    resetPosButton.setVisibility(View.VISIBLE);
                }
                if (isAttachedToWindow()) {
                    calibrationTips.postDelayed(this, 1000);
                }
            }
        });

        // Each arrow tap moves the selected category's rectangle by one unit in every bag. Screen
        // y grows downward, so up is -1 and down is +1. Each arrow needs a slot and a category to
        // be checked.
        findViewById(R.id.adjustLeft).setOnClickListener(v -> {
            if (slotList.getCheckedItemPosition() >= 0
                    && accessoryList.getCheckedItemPosition() >= 0) {
                offsetAccessory(this, -1, 0);
            }
        });
        findViewById(R.id.adjustUp).setOnClickListener(v -> {
            if (slotList.getCheckedItemPosition() >= 0
                    && accessoryList.getCheckedItemPosition() >= 0) {
                offsetAccessory(this, 0, -1);
            }
        });
        findViewById(R.id.adjustRight).setOnClickListener(v -> {
            if (slotList.getCheckedItemPosition() >= 0
                    && accessoryList.getCheckedItemPosition() >= 0) {
                offsetAccessory(this, 1, 0);
            }
        });
        findViewById(R.id.adjustDown).setOnClickListener(v -> {
            if (slotList.getCheckedItemPosition() >= 0
                    && accessoryList.getCheckedItemPosition() >= 0) {
                offsetAccessory(this, 0, 1);
            }
        });
        final TextView resetPos = findViewById(R.id.resetPos);
        resetPos.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetPos.getPaint().setAntiAlias(true);
        // The underlined link reuses the reset-position button's handler, so both open the same
        // confirm dialog.
        resetPos.setOnClickListener(v -> {
            resetPosButton.performClick();
        });
    }

    /**
     * Applies one nudge to the selected slot's entry in every bag, then saves and pushes once. The
     * toast appears even when getBags returns null, in which case nothing moves and nothing is
     * saved.
     */
    public static void offsetAccessory(AccessoryCalibrationView view, int offsetX, int offsetY) {
        ToastHelper.makeToast(view.context, view.context.getString(R.string.calibrate_accessory_position_moved), true).show();
        final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
        final WeaponConfig.BagInfo[] bagArray = weaponDetectorClient.getBags();
        if (bagArray != null) {
            for (WeaponConfig.BagInfo bag : bagArray) {
                WeaponConfig.HashInfo[] hashArray;
                if (view.slotList.getCheckedItemPosition() == 0) {
                    hashArray = bag.first;
                } else {
                    hashArray = bag.second;
                }
                // In mode 2, horizontal moves still shift the rectangle, but vertical moves
                // rescale a per-entry factor relative to position.top.
                if (view.isMode2) {
                    // A stored factor of 0 is treated as unset and replaced by this 1 before
                    // scaling.
                    final int mode2 = 1;
                    final WeaponConfig.HashInfo hashInfo;
                    switch (view.accessoryList.getCheckedItemPosition()) {
                        case 0:
                            hashInfo = hashArray[0];
                            hashInfo.position.offset(offsetX, 0);
                            break;
                        case 1:
                            hashInfo = hashArray[5];
                            hashInfo.position.offset(offsetX, 0);
                            break;
                        case 2:
                            hashInfo = hashArray[3];
                            hashInfo.position.offset(offsetX, 0);
                            break;
                        case 3:
                            hashInfo = hashArray[2];
                            hashInfo.position.offset(offsetX, 0);
                            break;
                        default:
                            hashInfo = null;
                            break;
                    }
                    // The sight category rescales only entry 0. Any other category, including the
                    // weapon position, which moves nothing horizontally, rescales entries 5, 3 and
                    // 2 together. So butt, grip and muzzle shift vertically as a group.
                    if (view.accessoryList.getCheckedItemPosition() == 0) {
                        if (hashArray[0].mode2Factor == 0) {
                            hashArray[0].mode2Factor = mode2;
                        }
                        // The new factor is (factor * top + offsetY) / top. For example, factor 1,
                        // top 200 and a down tap give 201/200, which moves the scaled top by one
                        // unit.
                        hashArray[0].mode2Factor =
                                (hashArray[0].mode2Factor * hashArray[0].position.top + offsetY)
                                        / hashArray[0].position.top;
                    } else {
                        if (hashArray[5].mode2Factor == 0) {
                            hashArray[5].mode2Factor = mode2;
                        }
                        hashArray[5].mode2Factor =
                                (hashArray[5].mode2Factor * hashArray[5].position.top + offsetY)
                                        / hashArray[5].position.top;
                        if (hashArray[3].mode2Factor == 0) {
                            hashArray[3].mode2Factor = mode2;
                        }
                        hashArray[3].mode2Factor =
                                (hashArray[3].mode2Factor * hashArray[3].position.top + offsetY)
                                        / hashArray[3].position.top;
                        if (hashArray[2].mode2Factor == 0) {
                            hashArray[2].mode2Factor = mode2;
                        }
                        hashArray[2].mode2Factor =
                                (hashArray[2].mode2Factor * hashArray[2].position.top + offsetY)
                                        / hashArray[2].position.top;
                    }
                } else {
                    // The weapon position maps to no entry here, so the null check below skips it
                    // and its arrow taps only save and push.
                    final WeaponConfig.HashInfo hashInfo;
                    switch (view.accessoryList.getCheckedItemPosition()) {
                        case 0:
                            hashInfo = hashArray[0];
                            break;
                        case 1:
                            hashInfo = hashArray[5];
                            break;
                        case 2:
                            hashInfo = hashArray[3];
                            break;
                        case 3:
                            hashInfo = hashArray[2];
                            break;
                        default:
                            hashInfo = null;
                            break;
                    }

                    if (hashInfo != null) {
                        hashInfo.position.offset(offsetX, offsetY);
                    }
                }
            }
            // Runs once after every bag has been adjusted, so the detector receives one update per
            // tap.
            weaponDetectorClient.saveConfig();
            weaponDetectorClient.sendUpdate(true, null,null, null, null, null, true);
        }
    }

    /**
     * Copies one reading from the chosen slot's comma list into a single '|'-separated field of a
     * hash string, for every bag. Each branch splits the current string, pads it with "" to a
     * fixed width, replaces one field and rebuilds only that many fields. For example, "a|b"
     * padded to width 4 with field 2 set to "7" becomes "a|b|7|". Nothing happens unless hash has
     * exactly two parts.
     */
    public static void saveAccessoryHash(final AccessoryCalibrationView view, final String[] hash, final int accessory, final boolean toast) {
        WeaponConfig.BagInfo[] bagArray;
        WeaponConfig.HashInfo[] hashArray;
        ArrayList<String> output = new ArrayList<>();
        int muzzle_row;
        int muzzle_col;
        if (view.isApexLegends) {
            bagArray = WeaponDetectorClient.getInstance().getBags();
            if (bagArray != null && hash.length == 2) {
                // The slot's reading has the same field order as the detect result: sight 0, butt
                // 1, grip 2, muzzle 3, weapon 5.
                final String[] items = hash[view.slotList.getCheckedItemPosition()].split(",", -1);
                for (WeaponConfig.BagInfo bag : bagArray) {
                    if (view.slotList.getCheckedItemPosition() == 0) {
                        hashArray = bag.first;
                    } else {
                        hashArray = bag.second;
                    }
                    // output is reused across bags and branches, so it is cleared first. Otherwise
                    // splitInto would append to the previous bag's fields.
                    output.clear();
                    switch (view.accessoryList.getCheckedItemPosition()) {
                        case 0:
                            // Alternate layout for sights. Items 0 to 2 are fields 3 to 5 of the
                            // six-field hash[0]. Items 3 and 4 are fields 2 and 3 of the
                            // four-field hash[1]. Later items use field 1 of a two-field row.
                            // refreshApexAccessoryList reads the marks from these same fields.
                            switch (accessory) {
                                case 0:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, output);
                                    while (output.size() < 6) {
                                        output.add("");
                                    }
                                    output.set(3, items[0]);
                                    // The string is rebuilt from empty. The loop stops at the
                                    // fixed width, so any fields beyond it are dropped.
                                    hashArray[0].hash[0] = "";
                                    for (int i = 0; i < output.size() && i < 6; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], "|");
                                        }
                                        hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], value);
                                    }
                                    break;
                                case 1:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, output);
                                    while (output.size() < 6) {
                                        output.add("");
                                    }
                                    output.set(4, items[0]);
                                    hashArray[0].hash[0] = "";
                                    for (int i = 0; i < output.size() && i < 6; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], "|");
                                        }
                                        hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], value);
                                    }
                                    break;
                                case 2:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, output);
                                    while (output.size() < 6) {
                                        output.add("");
                                    }
                                    output.set(5, items[0]);
                                    hashArray[0].hash[0] = "";
                                    for (int i = 0; i < output.size() && i < 6; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], "|");
                                        }
                                        hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], value);
                                    }
                                    break;
                                case 3:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[1], "\\|", -1, output);
                                    while (output.size() < 4) {
                                        output.add("");
                                    }
                                    output.set(2, items[0]);
                                    hashArray[0].hash[1] = "";
                                    for (int i = 0; i < output.size() && i < 4; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[1], "|");
                                        }
                                        hashArray[0].hash[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[1], value);
                                    }
                                    break;
                                case 4:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[1], "\\|", -1, output);
                                    while (output.size() < 4) {
                                        output.add("");
                                    }
                                    output.set(3, items[0]);
                                    hashArray[0].hash[1] = "";
                                    for (int i = 0; i < output.size() && i < 4; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[1], "|");
                                        }
                                        hashArray[0].hash[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[1], value);
                                    }
                                    break;
                                default:
                                    // Items from the sixth on map to hash rows 2 and up
                                    final int sightRow = accessory - 3;
                                    // For example, item 5 writes hash[2] and item 9 writes
                                    // hash[6], field 1 in each case.
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[sightRow], "\\|", -1, output);
                                    while (output.size() < 2) {
                                        output.add("");
                                    }
                                    output.set(1, items[0]);
                                    hashArray[0].hash[sightRow] = "";
                                    for (int i = 0; i < output.size() && i < 2; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[sightRow] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[sightRow], "|");
                                        }
                                        hashArray[0].hash[sightRow] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[sightRow], value);
                                    }
                                    break;
                            }
                            break;
                        // Muzzle and weapon items each own one row, indexed by the item position,
                        // and the reading goes into field 1. Butt and grip have no case in this
                        // layout, so they write nothing but are still saved when toast is true.
                        case 3:
                            app.ui2.ViewUtils.splitInto(hashArray[2].hash[accessory], "\\|", -1, output);
                            while (output.size() < 2) {
                                output.add("");
                            }
                            output.set(1, items[3]);
                            hashArray[2].hash[accessory] = "";
                            for (int i = 0; i < output.size() && i < 2; i++) {
                                final String value = output.get(i);
                                if (i > 0) {
                                    hashArray[2].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[2].hash[accessory], "|");
                                }
                                hashArray[2].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[2].hash[accessory], value);
                            }
                            break;
                        case 4:
                            app.ui2.ViewUtils.splitInto(hashArray[7].hash[accessory], "\\|", -1, output);
                            while (output.size() < 2) {
                                output.add("");
                            }
                            output.set(1, items[5]);
                            hashArray[7].hash[accessory] = "";
                            for (int i = 0; i < output.size() && i < 2; i++) {
                                final String value = output.get(i);
                                if (i > 0) {
                                    hashArray[7].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[7].hash[accessory], "|");
                                }
                                hashArray[7].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[7].hash[accessory], value);
                            }
                            break;
                    }
                }
                // The toast flag also controls persistence. When it is false, changes stay only in
                // memory, which lets the reset-all loop save and push once, on its last call.
                if (toast) {
                    final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                    weaponDetectorClient.saveConfig();
                    OverlayManager.getInstance().showToast(view.context, view.context.getString(R.string.save_success), true);
                    weaponDetectorClient.sendUpdate(true,null, null, null, null, null, true);
                    view.refreshApexAccessoryList();
                }
            }
        } else {
            bagArray = WeaponDetectorClient.getInstance().getBags();
            if (bagArray != null && hash.length == 2) {
                final String[] items = hash[view.slotList.getCheckedItemPosition()].split(",", -1);
                for (WeaponConfig.BagInfo bag : bagArray) {
                    if (view.slotList.getCheckedItemPosition() == 0) {
                        hashArray = bag.first;
                    } else {
                        hashArray = bag.second;
                    }
                    output.clear();
                    switch (view.accessoryList.getCheckedItemPosition()) {
                        case 0:
                            // Standard layout for sights. Items 0 and 1 are fields 2 and 3 of the
                            // four-field hash[0]. Items 6 and 7 are fields 2 and 3 of the
                            // four-field hash[5].
                            switch (accessory) {
                                case 0:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, output);
                                    while (output.size() < 4) {
                                        output.add("");
                                    }
                                    output.set(2, items[0]);
                                    hashArray[0].hash[0] = "";
                                    for (int i = 0; i < output.size() && i < 4; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], "|");
                                        }
                                        hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], value);
                                    }
                                    break;
                                case 1:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, output);
                                    while (output.size() < 4) {
                                        output.add("");
                                    }
                                    output.set(3, items[0]);
                                    hashArray[0].hash[0] = "";
                                    for (int i = 0; i < output.size() && i < 4; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], "|");
                                        }
                                        hashArray[0].hash[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[0], value);
                                    }
                                    break;
                                case 6:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[5], "\\|", -1, output);
                                    while (output.size() < 4) {
                                        output.add("");
                                    }
                                    output.set(2, items[0]);
                                    hashArray[0].hash[5] = "";
                                    for (int i = 0; i < output.size() && i < 4; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[5], "|");
                                        }
                                        hashArray[0].hash[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[5], value);
                                    }
                                    break;
                                case 7:
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[5], "\\|", -1, output);
                                    while (output.size() < 4) {
                                        output.add("");
                                    }
                                    output.set(3, items[0]);
                                    hashArray[0].hash[5] = "";
                                    for (int i = 0; i < output.size() && i < 4; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[5], "|");
                                        }
                                        hashArray[0].hash[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[5], value);
                                    }
                                    break;
                                default:
                                    // Items 2 to 5 map to hash rows 1 to 4
                                    final int sightRow = accessory - 1;
                                    app.ui2.ViewUtils.splitInto(hashArray[0].hash[sightRow], "\\|", -1, output);
                                    while (output.size() < 2) {
                                        output.add("");
                                    }
                                    output.set(1, items[0]);
                                    hashArray[0].hash[sightRow] = "";
                                    for (int i = 0; i < output.size() && i < 2; i++) {
                                        final String value = output.get(i);
                                        if (i > 0) {
                                            hashArray[0].hash[sightRow] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[sightRow], "|");
                                        }
                                        hashArray[0].hash[sightRow] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[0].hash[sightRow], value);
                                    }
                                    break;
                            }
                            break;
                        // Butt items use entry 5 and reading field 1. Grip items use entry 3 and
                        // reading field 2. Each item owns one row of hash, and the value goes into
                        // field 1.
                        case 1:
                            app.ui2.ViewUtils.splitInto(hashArray[5].hash[accessory], "\\|", -1, output);
                            while (output.size() < 2) {
                                output.add("");
                            }
                            output.set(1, items[1]);
                            hashArray[5].hash[accessory] = "";
                            for (int i = 0; i < output.size() && i < 2; i++) {
                                final String value = output.get(i);
                                if (i > 0) {
                                    hashArray[5].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[5].hash[accessory], "|");
                                }
                                hashArray[5].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[5].hash[accessory], value);
                            }
                            break;
                        case 2:
                            app.ui2.ViewUtils.splitInto(hashArray[3].hash[accessory], "\\|", -1, output);
                            while (output.size() < 2) {
                                output.add("");
                            }
                            output.set(1, items[2]);
                            hashArray[3].hash[accessory] = "";
                            for (int i = 0; i < output.size() && i < 2; i++) {
                                final String value = output.get(i);
                                if (i > 0) {
                                    hashArray[3].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[3].hash[accessory], "|");
                                }
                                hashArray[3].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[3].hash[accessory], value);
                            }
                            break;
                        case 3:
                            // Muzzle items are packed three per row, in fields 3 to 5 of a
                            // six-field string. For example, item 4 gives row 1 and column 1, so
                            // the reading lands in field 4 of hash[1].
                            muzzle_row = accessory / 3;
                            muzzle_col = accessory % 3;
                            app.ui2.ViewUtils.splitInto(hashArray[2].hash[muzzle_row], "\\|", -1, output);
                            while (output.size() < 6) {
                                output.add("");
                            }
                            output.set(3 + muzzle_col, items[3]);
                            hashArray[2].hash[muzzle_row] = "";
                            for (int i = 0; i < output.size() && i < 6; i++) {
                                String value = output.get(i);
                                if (i > 0) {
                                    hashArray[2].hash[muzzle_row] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[2].hash[muzzle_row], "|");
                                }
                                hashArray[2].hash[muzzle_row] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[2].hash[muzzle_row], value);
                            }
                            break;
                        case 4:
                            app.ui2.ViewUtils.splitInto(hashArray[7].hash[accessory], "\\|", -1, output);
                            while (output.size() < 2) {
                                output.add("");
                            }
                            output.set(1, items[5]);
                            hashArray[7].hash[accessory] = "";
                            for (int i = 0; i < output.size() && i < 2; i++) {
                                final String value = output.get(i);
                                if (i > 0) {
                                    hashArray[7].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[7].hash[accessory], "|");
                                }
                                hashArray[7].hash[accessory] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), hashArray[7].hash[accessory], value);
                            }
                            break;
                    }
                }
                if (toast) {
                    final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                    weaponDetectorClient.saveConfig();
                    OverlayManager.getInstance().showToast(view.context, view.context.getString(R.string.save_success), true);
                    weaponDetectorClient.sendUpdate(true,null, null ,null, null, null, true);
                    // The list is rebuilt only after saving, so the new "*" marks reflect the
                    // stored fields.
                    view.refreshAccessoryList();
                }
            }
        }
    }

    /**
     * Builds the item list for the alternate layout. An item gets a trailing "*" when its
     * reference field is non-empty. Marks are read from the first bag only, while saves write to
     * every bag. With no slot or no bags, the adapter stays null and the list shows nothing.
     */
    public void refreshApexAccessoryList() {
        ArrayAdapter<String> adapter = null;
        String[] itemArray;
        ArrayList<String> items = new ArrayList<>();
        if (slotList.getCheckedItemPosition() >= 0) {
            final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
            WeaponConfig.BagInfo[] bagArray = weaponDetectorClient.getBags();
            WeaponConfig.HashInfo[] hashArray = null;
            if (bagArray != null) {
                if (slotList.getCheckedItemPosition() == 0) {
                    hashArray = bagArray[0].first;
                } else {
                    hashArray = bagArray[0].second;
                }
            }
            final WeaponConfig.WeaponInfo[] weaponArray = weaponDetectorClient.getWeapons();
            // When there are no bags, the selector is -1, which falls to default and leaves the
            // adapter null.
            switch (hashArray == null ? -1 : accessoryList.getCheckedItemPosition()) {
                // 倍镜
                case 0:
                    // The ten sight items read hash[0] through hash[6], matching the field
                    // positions written by saveAccessoryHash in this layout.
                    if (hashArray[0].hash.length > 0) {
                        itemArray = new String[10];
                        itemArray[0] = context.getString(R.string.calibrate_sight_1);
                        items.clear();
                        // splitInto's return value is the field count, so the size check runs
                        // before get. The same parsed fields of hash[0] are reused for the next
                        // two items without splitting again.
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                            itemArray[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[0], "*");
                        }
                        itemArray[1] = context.getString(R.string.calibrate_sight_2);
                        if (items.size() > 4 && !items.get(4).isEmpty()) {
                            itemArray[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[1], "*");
                        }
                        itemArray[2] = context.getString(R.string.calibrate_sight_2_1);
                        if (items.size() > 5 && !items.get(5).isEmpty()) {
                            itemArray[2] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[2], "*");
                        }
                        itemArray[3] = context.getString(R.string.calibrate_sight_3);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[1], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                            itemArray[3] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[3], "*");
                        }
                        itemArray[4] = context.getString(R.string.calibrate_sight_3) + context.getString(R.string.calibrate_sight_adjustable);
                        if (items.size() > 3 && !items.get(3).isEmpty()) {
                            itemArray[4] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[4], "*");
                        }
                        itemArray[5] = context.getString(R.string.calibrate_sight_4);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[5], "*");
                        }
                        itemArray[6] = context.getString(R.string.calibrate_sight_5);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[6] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[6], "*");
                        }
                        itemArray[7] = context.getString(R.string.calibrate_sight_6);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[7] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[7], "*");
                        }
                        itemArray[8] = context.getString(R.string.calibrate_sight_7);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[5], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[8] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[8], "*");
                        }
                        itemArray[9] = context.getString(R.string.calibrate_sight_8);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[6], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[9] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[9], "*");
                        }
                    } else {
                        itemArray = new String[]{};
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                case 1:
                    // Butt and grip have no items in this layout, so an empty list is shown.
                    itemArray = new String[]{};
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                case 2:
                    itemArray = new String[]{};
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                // 枪口
                case 3:
                    if (hashArray[2].hash.length > 0) {
                        // The four muzzle items are labeled with muzzleNames entries 1 to 4. Each
                        // one is marked from field 1 of hash[0] to hash[3].
                        final String[] muzzleArray = WeaponDetectorClient.getInstance().muzzleNames;
                        itemArray = new String[4];
                        items.clear();
                        app.ui2.ViewUtils.splitInto(hashArray[2].hash[0], "\\|", -1, items);
                        itemArray[0] = muzzleArray[1];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            itemArray[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[0], "*");
                        }
                        items.clear();
                        app.ui2.ViewUtils.splitInto(hashArray[2].hash[1], "\\|", -1, items);
                        itemArray[1] = muzzleArray[2];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            itemArray[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[1], "*");
                        }
                        items.clear();
                        app.ui2.ViewUtils.splitInto(hashArray[2].hash[2], "\\|", -1, items);
                        itemArray[2] = muzzleArray[3];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            itemArray[2] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[2], "*");
                        }
                        items.clear();
                        app.ui2.ViewUtils.splitInto(hashArray[2].hash[3], "\\|", -1, items);
                        itemArray[3] = muzzleArray[4];
                        if (items.size() > 1 && !items.get(1).isEmpty()) {
                            itemArray[3] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[3], "*");
                        }
                    } else {
                        itemArray = new String[]{};
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                // 武器
                case 4:
                    // There is one item per configured weapon. Weapon i is marked from field 1 of
                    // hash[i] in entry 7, so that entry needs at least as many rows as there are
                    // weapons.
                    if (weaponArray.length > 0) {
                        itemArray = new String[weaponArray.length];
                        for (int i = 0; i < weaponArray.length; i++) {
                            items.clear();
                            app.ui2.ViewUtils.splitInto(hashArray[7].hash[i], "\\|", -1, items);
                            itemArray[i] = weaponArray[i].name;
                            if (items.size() > 1 && !items.get(1).isEmpty()) {
                                itemArray[i] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[i], "*");
                            }
                        }
                    } else {
                        itemArray = new String[]{};
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                default:
            }
        }
        sightAccessoryList.setAdapter(adapter);
    }

    /**
     * Builds the item list for the standard layout with the same "*" rule as the alternate one. It
     * reads the first bag's array for the checked slot and delegates at once when isApexLegends is
     * set.
     */
    public void refreshAccessoryList() {
        if (isApexLegends) {
            refreshApexAccessoryList();
            return;
        }
        ArrayAdapter<String> adapter = null;
        String[] itemArray;
        ArrayList<String> items = new ArrayList<>();
        if (slotList.getCheckedItemPosition() >= 0) {
            final WeaponConfig.BagInfo[] bagArray = WeaponDetectorClient.getInstance().getBags();
            WeaponConfig.HashInfo[] hashArray = null;
            if (bagArray != null) {
                if (slotList.getCheckedItemPosition() == 0) {
                    hashArray = bagArray[0].first;
                } else {
                    hashArray = bagArray[0].second;
                }
            }
            switch (hashArray == null ? -1 : accessoryList.getCheckedItemPosition()) {
                // Eight sight items. Items 0 and 1 are fields 2 and 3 of hash[0]. Items 2 to 5 are
                // field 1 of hash[1] to hash[4]. Items 6 and 7 are fields 2 and 3 of hash[5].
                case 0:
                    itemArray = new String[8];
                    itemArray[0] = context.getString(R.string.calibrate_sight_1);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[0], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                        itemArray[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[0], "*");
                    }
                    itemArray[1] = context.getString(R.string.calibrate_sight_2);
                    if (items.size() > 3 && !items.get(3).isEmpty()) {
                        itemArray[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[1], "*");
                    }
                    itemArray[2] = context.getString(R.string.calibrate_sight_3);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[1], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[2] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[2], "*");
                    }
                    itemArray[3] = context.getString(R.string.calibrate_sight_4);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[3] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[3], "*");
                    }
                    itemArray[4] = context.getString(R.string.calibrate_sight_5);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[4] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[4], "*");
                    }
                    itemArray[5] = context.getString(R.string.calibrate_sight_6);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[5], "*");
                    }
                    itemArray[6] = context.getString(R.string.calibrate_sight_7);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[5], "\\|", -1, items) > 2 && !items.get(2).isEmpty()) {
                        itemArray[6] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[6], "*");
                    }
                    itemArray[7] = context.getString(R.string.calibrate_sight_7_1);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[0].hash[5], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                        itemArray[7] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[7], "*");
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                case 1:
                    // The array is sized from the row count, but only the first three items are
                    // always filled, and a fourth only when a fourth row exists. So entry 5 needs
                    // at least three rows.
                    itemArray = new String[hashArray[5].hash.length];
                    itemArray[0] = context.getString(R.string.calibrate_butt_1);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[5].hash[0], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[0], "*");
                    }
                    itemArray[1] = context.getString(R.string.calibrate_butt_2);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[5].hash[1], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[1], "*");
                    }
                    itemArray[2] = context.getString(R.string.calibrate_butt_3);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[5].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[2] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[2], "*");
                    }
                    if (hashArray[5].hash.length > 3) {
                        itemArray[3] = context.getString(R.string.calibrate_butt_4);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[5].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[3] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[3], "*");
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                case 2:
                    // As for butt, the size follows the row count. Five grip items are always
                    // filled and a sixth only when a sixth row exists.
                    itemArray = new String[hashArray[3].hash.length];
                    itemArray[0] = context.getString(R.string.calibrate_grip_1);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[3].hash[0], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[0], "*");
                    }
                    itemArray[1] = context.getString(R.string.calibrate_grip_2);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[3].hash[1], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[1], "*");
                    }
                    itemArray[2] = context.getString(R.string.calibrate_grip_3);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[3].hash[2], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[2] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[2], "*");
                    }
                    itemArray[3] = context.getString(R.string.calibrate_grip_4);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[3].hash[3], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[3] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[3], "*");
                    }
                    itemArray[4] = context.getString(R.string.calibrate_grip_5);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[3].hash[4], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                        itemArray[4] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[4], "*");
                    }
                    if (hashArray[3].hash.length > 5) {
                        itemArray[5] = context.getString(R.string.calibrate_grip_6);
                        items.clear();
                        if (app.ui2.ViewUtils.splitInto(hashArray[3].hash[5], "\\|", -1, items) > 1 && !items.get(1).isEmpty()) {
                            itemArray[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[5], "*");
                        }
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                case 3:
                    // Nine muzzle items, three per row. Each row's fields 3 to 5 are read in
                    // order, matching the row and column split in saveAccessoryHash.
                    itemArray = new String[9];
                    itemArray[0] = context.getString(R.string.calibrate_muzzle_1);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[2].hash[0], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                        itemArray[0] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[0], "*");
                    }
                    itemArray[1] = context.getString(R.string.calibrate_muzzle_2);
                    if (items.size() > 4 && !items.get(4).isEmpty()) {
                        itemArray[1] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[1], "*");
                    }
                    itemArray[2] = context.getString(R.string.calibrate_muzzle_3);
                    if (items.size() > 5 && !items.get(5).isEmpty()) {
                        itemArray[2] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[2], "*");
                    }
                    itemArray[3] = context.getString(R.string.calibrate_muzzle_4);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[2].hash[1], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                        itemArray[3] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[3], "*");
                    }
                    itemArray[4] = context.getString(R.string.calibrate_muzzle_5);
                    if (items.size() > 4 && !items.get(4).isEmpty()) {
                        itemArray[4] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[4], "*");
                    }
                    itemArray[5] = context.getString(R.string.calibrate_muzzle_6);
                    if (items.size() > 5 && !items.get(5).isEmpty()) {
                        itemArray[5] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[5], "*");
                    }
                    itemArray[6] = context.getString(R.string.calibrate_muzzle_7);
                    items.clear();
                    if (app.ui2.ViewUtils.splitInto(hashArray[2].hash[2], "\\|", -1, items) > 3 && !items.get(3).isEmpty()) {
                        itemArray[6] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[6], "*");
                    }
                    itemArray[7] = context.getString(R.string.calibrate_muzzle_8);
                    if (items.size() > 4 && !items.get(4).isEmpty()) {
                        itemArray[7] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[7], "*");
                    }
                    itemArray[8] = context.getString(R.string.calibrate_muzzle_9);
                    if (items.size() > 5 && !items.get(5).isEmpty()) {
                        itemArray[8] = app.ui.ViewUtils.appendAndBuild(new StringBuilder(), itemArray[8], "*");
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, itemArray);
                    break;
                default:
            }
        }
        sightAccessoryList.setAdapter(adapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Detect adjustment is enabled and the current config is pushed right away, so the
        // detector works with this panel's data while it is shown.
        deviceInfo.enableDetectAdjust(true);
        final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
        weaponDetectorClient.sendUpdate(true, null,null, null, null, null, true);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivel.input.api.action.BAG_TITLE");
        // The receiver must be registered here and unregistered on detach in matching pairs.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        context.registerReceiver(bagTitleReceiver, intentFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.enableDetectAdjust(false);
        final WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
        // Besides disabling adjustment, the detector is suspended when the panel leaves the
        // screen.
        weaponDetectorClient.setSuspended(true);
        context.unregisterReceiver(bagTitleReceiver);
    }
}
