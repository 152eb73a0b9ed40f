/*
 * Provides an overlay editor where the user places, numbers, renames and removes macro keys. Each
 * key view mirrors one ShapeItem, held either in the loaded template group or in the device
 * state's own item list, and every handler picks the list with the same macroGroup != null test.
 * The constructor inflates the layout and wires the collapse, finish, minus and plus buttons. It
 * waits for the first global layout before creating key views, so that screen offsets are known.
 * Touches then go through onTouchEvent: a press selects a key, a quick second press opens the
 * property overlay, a drag moves the key with two guide lines, a held press opens a rename dialog,
 * and release writes the key's new centre back into its item.
 */
package app.floatview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.DebugUtils;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 悬浮窗编辑视图，用来设置各种宏键盘属性
 */
public final class MacroEditView extends OrientationLayout {
    public final Context context;
    public final RelativeLayout activeLayout;
    public final View hLine;
    public final View vLine;
    public final DeviceState gameState;
    /**
     * Maps each item's version string to the key view drawn for it; handlers find the item behind
     * a view by comparing ShapeItem.version with this key.
     */
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    /**
     * Pixel height of a key, used as the vertical half-size when converting between a view's
     * top-left position and the centre stored in its item.
     */
    public final int keyHeight;
    public final TextView macroNumber;
    public final int screenWidth;
    public final int screenHeight;
    public final int layoutWidth;
    public final int layoutHeight;
    public final LinearLayout editLayout;
    public final ImageView hideButton;
    public final SettingsGroup macroGroup;
    /**
     * Width of the most recently created or released key view, applied to every key when laying
     * out and converting positions.
     */
    public int keyWidth;
    /**
     * The constructor replaces this with 2 dp in pixels; a move becomes a drag only once either
     * axis moves farther than this.
     */
    public int touchSlop = 6;
    /**
     * Version of the key under the current press, or null when the press began on empty space.
     */
    public String pressedKey = null;
    /**
     * Set when a press lands on a key, and cleared for double-taps and presses on empty space;
     * MOVE and UP act on the key only while it is true.
     */
    public boolean longPressing = false;
    public boolean dragging = false;
    /**
     * Keeps the rename dialog to one per press; every DOWN resets it.
     */
    public boolean dialogShown = false;
    /**
     * Screen position where the current press began; drag offsets are measured from this point.
     */
    public float downRawX, downRawY;
    /**
     * The key view's position at the press, so a drag applies the total finger movement instead of
     * adding up small steps.
     */
    public float keyStartX, keyStartY;
    /**
     * Times of the latest and the previous key press; their gap decides double-tap versus single
     * press, and pressTime also starts the 500 ms hold for renaming.
     */
    public long pressTime = 0;
    public long lastPressTime = 0;
    public int panelState = 0;  // 当前控制菜单是折叠还是展开 0－展开 1-折叠

    public MacroEditView(Context ctx) {
        super(ctx);

        this.context = ctx;
        gameState = DeviceState.getInstance();
        // Non-null when a page template is loaded; edits then go to this group, otherwise to the
        // device state's own items.
        macroGroup = gameState.deviceState.pageTemplate;

        LayoutInflater.from(ctx).inflate(R.layout.floatview_property_key_macro_edit, this);

        View macroEditLayout = findViewById(R.id.property_macro_edit_window_layout);
        // Reads the size declared for the layout, which getViewWidth and getViewHeight return and
        // which later sizes the property overlay window.
        layoutWidth = macroEditLayout.getLayoutParams().width;
        layoutHeight = macroEditLayout.getLayoutParams().height;

        DeviceInfo deviceInfo = DeviceInfo.getInstance();

        screenWidth = deviceInfo.getDisplayWidth();
        screenHeight = deviceInfo.screenHeightOriented();
        touchSlop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2f, getResources().getDisplayMetrics());

        keyHeight = ctx.getResources().getDimensionPixelSize(R.dimen.float_mapping_icon_height_press);

        hLine = findViewById(R.id.h_line);
        // The guide lines sit off-screen at -100 until a drag moves them onto the key centre.
        hLine.setY(-100);
        vLine = findViewById(R.id.v_line);
        vLine.setX(-100);

        editLayout = findViewById(R.id.ll_edit_layout);
        hideButton = findViewById(R.id.ic_hide);
        // Toggles the edit panel; INVISIBLE keeps the panel's space, so the rest of the layout
        // does not shift.
        hideButton.setOnClickListener(v -> {
            if (panelState == 1) {     // 当前是折叠状态，点击展开
                editLayout.setVisibility(View.VISIBLE);
                hideButton.setImageResource(R.drawable.float_view_setting_config_icon_shrink);
                panelState = 0;
            } else if (panelState == 0) {
                editLayout.setVisibility(View.INVISIBLE);
                hideButton.setImageResource(R.drawable.float_view_setting_config_icon_expand);
                panelState = 1;
            }
        });

        macroNumber = findViewById(R.id.tv_macro_number);

        ((Button) findViewById(R.id.btn_finish)).setOnClickListener(view -> {
            //如果是载入了宫格模板，那么单独更新所属的分组
            if (macroGroup != null) {
                // Finds the page group whose version matches the template and overwrites its
                // settings; its items are cleared and refilled with new ShapeItem objects copied
                // from the template's items.
                ArrayList<SettingsGroup> groups = gameState.deviceState.pages;
                if (groups != null && groups.size() > 0) {
                    for (int i = 0; i < groups.size(); i++) {
                        SettingsGroup group = groups.get(i);

                        if (group != null) {
                            if (group.version.equals(macroGroup.version)) {
                                group.flags = macroGroup.flags;
                                group.offset = macroGroup.offset;
                                group.columns = macroGroup.columns;
                                group.width = macroGroup.width;
                                group.rows = macroGroup.rows;
                                group.height = macroGroup.height;
                                group.name = macroGroup.name;
                                group.selected = macroGroup.selected;
                                group.hint = macroGroup.hint;
                                group.tag = macroGroup.tag;
                                group.clearItems();

                                //同步更新items
                                ArrayList<ShapeItem> groupItems = macroGroup.items;
                                if (groupItems != null && groupItems.size() > 0) {
                                    for (int j = 0; j < groupItems.size(); j++) {
                                        ShapeItem item = new ShapeItem();
                                        item.copyFrom(groupItems.get(j));
                                        group.addItem(item);
                                    }
                                }

                                // Only the first group with a matching version is updated.
                                break;
                            }
                        }
                    }
                }
            }

            // Broadcasts the result action, then removes this view through the overlay manager and
            // drops the manager's reference to it.
            Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewProperty.result");
            context.sendBroadcast(intent);
            OverlayManager manager = OverlayManager.getInstance();
            MacroEditView mev = manager.macroEditView;
            if (mev != null) {
                manager.removeView(mev);
                manager.macroEditView = null;
            }
        });

        ((Button) findViewById(R.id.btn_minus)).setOnClickListener(view -> {
            // Keeps at least one key; with 1 key, minus would give 0, so only a toast is shown.
            int minus = getKeyCount() - 1;
            if (minus < 1) {
                Toast.makeText(context, R.string.property_setting_marco_min_hint, Toast.LENGTH_SHORT).show();
            } else {
                macroNumber.setText(String.valueOf(minus));

                //当前项数大于0，则删除最后一项
                ArrayList<ShapeItem> items = macroGroup != null ? macroGroup.items : gameState.deviceState.items;

                if (items != null && items.size() > 0) {
                    // Takes the last item's version to find its view, so the view and the item are
                    // removed together and the list stays in step with keyViews.
                    String tag = items.get(items.size() - 1).version;
                    FloatViewMappingKey keyView = keyViews.get(tag);

                    if (keyView != null) {
                        MacroEditView.this.activeLayout.removeView(keyView);
                        keyViews.remove(tag);
                    }

                    if (macroGroup != null) {
                        if (macroGroup.items != null && macroGroup.items.size() != 0) {
                            macroGroup.items.remove(macroGroup.items.size() - 1);
                        }
                    } else {
                        ArrayList<ShapeItem> sourceItems = gameState.deviceState.items;

                        if (sourceItems != null && sourceItems.size() != 0) {
                            sourceItems.remove(sourceItems.size() - 1);
                        }
                    }
                }
            }
        });

        ((Button) findViewById(R.id.btn_plus)).setOnClickListener(view -> {
            // Caps the macro at 20 keys; a press that would make 21 only shows the maximum
            // message, formatted with 20.
            int plus = getKeyCount() + 1;
            if (plus > 20) {
                Toast.makeText(context, String.format(context.getResources()
                                .getString(R.string.property_setting_marco_max),
                        20), Toast.LENGTH_SHORT).show();
            } else {

                macroNumber.setText(String.valueOf(plus));
                // The count text is set first; addMacroKey then adds both the item and its view.
                addMacroKey(MacroEditView.this);
            }
        });

        activeLayout = findViewById(R.id.active_layout);

        //动态加载一些图标进来
        activeLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the keys are built only once, after
                        // the first layout has given activeLayout a real screen position.
                        activeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int keyCount = getKeyCount();
                        if (keyCount > 0) {
                            //首次进入动态添加当前所有的按键
                            ArrayList<ShapeItem> items = macroGroup != null ? macroGroup.items : gameState.deviceState.items;

                            if (items != null) {

                                //获取悬浮窗默认位置（左上角）
                                int[] location = new int[2];
                                // Items store key centres in screen coordinates; subtracting half
                                // the key size and the layout's screen origin gives the view's
                                // top-left inside activeLayout.
                                activeLayout.getLocationOnScreen(location);

                                for (int i = 0; i < items.size(); i++) {

                                    if (items.get(i) != null) {
                                        FloatViewMappingKey fmv = new FloatViewMappingKey(context);
                                        fmv.setKeyAndDesc(gameState.deviceState.title, items.get(i).label);
                                        fmv.setShowPressed(false);
                                        // Keys are numbered by their position in the list,
                                        // starting at 1.
                                        fmv.setShowIndex(i + 1, true);

                                        keyWidth = fmv.getViewWidth();
                                        activeLayout.addView(fmv);

                                        //设置按键位置信息，位置信息保存在item中
                                        int x = items.get(i).origin.x - keyWidth / 2 - location[0];
                                        int y = items.get(i).origin.y - keyHeight / 2 - location[1];

                                        fmv.setX(x);
                                        fmv.setY(y);
                                        keyViews.put(items.get(i).version, fmv);
                                    }
                                }
                            }

                        } else {
                            //首次进入动态添加一个按键
                            addMacroKey(MacroEditView.this);
                        }
                        // Shows the final count, which includes the key added in the empty case.
                        macroNumber.setText(String.valueOf(getKeyCount()));
                    }
                });
    }

    public final int getKeyCount() {
        // Counts items rather than views, so the result follows the model even before any key view
        // exists.
        return macroGroup != null ? macroGroup.getItemCount() : gameState.deviceState.getItemCount();
    }

    //关键按键逻辑
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // Resolved once per event; the double-tap and release steps search this same list by
        // version.
        ArrayList<ShapeItem> items = macroGroup != null ? macroGroup.items : gameState.deviceState.items;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawX;
                downRawY = rawY;
                dragging = false;
                dialogShown = false;

                // 判断哪个按键被按下
                String key = null;
                // Hit-tests in screen coordinates against each view's on-screen rectangle; the
                // first key found wins, so HashMap order decides between overlapping keys.
                for (String version : keyViews.keySet()) {
                    FloatViewMappingKey fmv = keyViews.get(version);
                    int[] location = new int[2];
                    fmv.getLocationOnScreen(location);
                    RectF r = new RectF(location[0], location[1],
                            location[0] + fmv.getViewWidth(),
                            location[1] + fmv.getViewHeight());
                    if (r.contains(event.getRawX(), event.getRawY())) {
                        key = version;
                        break;
                    }
                }

                pressedKey = key;
                if (key != null) {
                    longPressing = true;
                    // The gap is measured between any two key presses, not per key, so tapping one
                    // key and then another within 500 ms counts as a double-tap on the second.
                    lastPressTime = pressTime;
                    pressTime = System.currentTimeMillis();

                    //距离上次点击的时间间隔不超过500ms说明是双击事件，应该直接打开属性界面
                    if ((pressTime - lastPressTime) <= 500L) {
                        longPressing = false;
                        OverlayManager manager;

                        FloatViewMappingKey pressedView = keyViews.get(pressedKey);
                        if (items != null) {
                            //记录被双击的按键信息，供属性界面编辑
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) != null
                                        && items.get(i).version.equals(pressedKey)) {
                                    // The copy goes into selectedItem when a template is loaded,
                                    // otherwise into the device state's itemTemplate; either one
                                    // is created on first use.
                                    if (macroGroup != null) {
                                        if (macroGroup.selectedItem == null) {
                                            macroGroup.selectedItem = new ShapeItem();
                                        }

                                        macroGroup.selectedItem.copyFrom(items.get(i));
                                    } else {
                                        if (gameState.deviceState.itemTemplate == null) {
                                            gameState.deviceState.itemTemplate = new ShapeItem();
                                        }

                                        gameState.deviceState.itemTemplate.copyFrom(items.get(i));
                                    }

                                    break;
                                }
                            }
                        }
                        //只能添加一次
                        manager = OverlayManager.getInstance();
                        // The property overlay is added only while none exists, so a later
                        // double-tap only replaces the copied item.
                        if (manager.macroPropertyView == null) {
                            manager.macroPropertyView = new MacroPropertyLayout(manager.context);

                            // The window params are built once and reused; their size is taken
                            // from the active edit view, so manager.macroEditView must be set at
                            // this point.
                            if (manager.macroPropertyParams == null) {
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                manager.macroPropertyParams = params;
                                params.format = PixelFormat.RGBA_8888;
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                if (Build.VERSION.SDK_INT >= 28) {
                                    (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                }
                                params.type = OverlayManager.getWindowType();
                                params.gravity = Gravity.CENTER;
                                params.width = manager.macroEditView.getViewWidth();
                                params.height = manager.macroEditView.getViewHeight();
                                params.x = 0;
                                params.y = 0;
                            }

                            manager.addView(manager.macroPropertyView, manager.macroPropertyParams);
                            manager.refresh();
                        }

                        // Returns before the highlight logic, so a double-tap leaves key
                        // highlights as they were.
                        return true;
                    } else {
                        //距上次点击的时间超过双击的间隔，说明不是双击事件。设置按键为按压状态，为滑动截取做准备。
                        FloatViewMappingKey pressedView = keyViews.get(pressedKey);
                        // Remembers where the key started, so MOVE can place it at that start plus
                        // the total finger movement.
                        keyStartX = pressedView.getX();
                        keyStartY = pressedView.getY();

                        //如果按键已经是按压状态，则不再重置其他按键
                        boolean existPressState = false;

                        // If the pressed key is already highlighted, the highlight is left alone;
                        // otherwise all keys are cleared and only this key is highlighted.
                        String groupVersionPressed = pressedKey;
                        do {
                            if (groupVersionPressed != null) {
                                FloatViewMappingKey fmvGrouping = keyViews.get(groupVersionPressed);
                                if (fmvGrouping != null && fmvGrouping.getShowPressed()) {
                                    existPressState = true;
                                    break;
                                }
                            }
                        } while (false);

                        if (!existPressState) {
                            resetKeyStates();

                            FloatViewMappingKey _pressedView = keyViews.get(pressedKey);
                            if (_pressedView != null) {
                                _pressedView.setShowPressed(true);
                            }
                        }
                        return true;
                    }
                } else {
                    // A press on empty space clears every highlight and turns off dragging for
                    // this gesture.
                    resetKeyStates();
                    longPressing = false;
                    return true;
                }

            case MotionEvent.ACTION_MOVE:
                if (longPressing) {
                    // Once the slop is crossed, dragging stays true for the rest of the gesture,
                    // so small later movements still move the key.
                    if (dragging || Math.abs(downRawX - rawX) > touchSlop
                            || Math.abs(downRawY - rawY) > touchSlop) {
                        dragging = true;
                        FloatViewMappingKey curKey = keyViews.get(pressedKey);
                        if (curKey != null) {
                            // Example: the key started at (100, 200) and the finger moved from
                            // (300, 500) to (340, 470), so the key is placed at (140, 170).
                            curKey.setX(keyStartX + rawX - downRawX);
                            curKey.setY(keyStartY + rawY - downRawY);

                            //横竖两条辅助线跟随按键中心移动
                            float _x = keyStartX + rawX - downRawX + curKey.getViewWidth() / 2;
                            float _y = keyStartY + rawY - downRawY + curKey.getViewHeight() / 2;

                            hLine.setY(_y - hLine.getHeight() / 2);
                            vLine.setX(_x - vLine.getWidth() / 2);
                        }
                    }

                    //按下按键500ms时间后，呼出按键命名框
                    if ((pressedKey != null
                            && (System.currentTimeMillis() - pressTime) > 500L)
                            && !dragging && !dialogShown) {
                        FloatViewMappingKey pressedView = keyViews.get(pressedKey);

                        View root = LayoutInflater.from(context).inflate(R.layout.edittext, null);

                        EditText editText = root.findViewById(R.id.editText);
                        AlertDialog dialog = new AlertDialog.Builder(
                                context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(R.string.property_setting_add_key_desc)
                                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                                    // Stores the typed text as the key's label and writes it into
                                    // the item with the matching version.
                                    if (pressedView != null) {
                                        pressedView.setDesc(editText.getText().toString());

                                        ArrayList<ShapeItem> _items = macroGroup != null ? macroGroup.items : gameState.deviceState.items;

                                        if (_items != null) {
                                            for (int i = 0; i < _items.size(); i++) {
                                                if (_items.get(i) != null
                                                        && _items.get(i).version.equals(pressedKey)) {
                                                    _items.get(i).label = pressedView.getDesc();

                                                    if (macroGroup != null) {
                                                        macroGroup.items.get(i).copyFrom(_items.get(i));
                                                    } else {
                                                        gameState.deviceState.items.get(i).copyFrom(_items.get(i));
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Both buttons clear focus and hide the soft keyboard before
                                    // the dialog closes.
                                    editText.clearFocus();
                                    InputMethodManager editTextManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    editTextManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                })
                                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                                    editText.clearFocus();
                                    InputMethodManager editTextManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    editTextManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                })
                                .setCancelable(false)
                                .create();

                        if (dialog.getWindow() != null) {
                            DebugUtils.setOverlayWindowType(dialog.getWindow());
                            // The custom view is attached only when the dialog has a window, with
                            // 50 px left and right spacing and 25 px top spacing.
                            dialog.setView(root, 50, 25, 50, 0);
                        }
                        // The field starts with the key's current label.
                        editText.setText(pressedView.getDesc());

                        editText.setTextColor(context.getResources().getColor(R.color.colorTextTertiary));

                        dialog.show();

                        final DeviceInfo di = DeviceInfo.getInstance();

                        // Runs after the dialog is laid out; the keyboard is requested only when
                        // the oriented height is greater than the display width, otherwise the
                        // field just takes focus.
                        root.post(() -> {
                            if (di.screenHeightOriented() > di.getDisplayWidth()) {
                                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null) {
                                    editText.requestFocus();
                                    inputManager.showSoftInput(editText, 0);
                                }
                            } else {
                                editText.requestFocus();
                            }
                        });

                        OverlayManager.getInstance().refresh();
                        dialogShown = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Release always clears highlights, so a key stays highlighted only while the
                // finger is down.
                resetKeyStates();

                if (longPressing) {
                    if (longPressing) {
                        // Moves the guide lines off-screen again, offset by half their thickness.
                        hLine.setY(-100 - hLine.getHeight() / 2);
                        vLine.setX(-100 - vLine.getWidth() / 2);
                        FloatViewMappingKey pressedView = keyViews.get(pressedKey);

                        //拖动后根据按键的新坐标更新按键信息
                        keyWidth = pressedView.getViewWidth();

                        //获取悬浮窗当前位置（左上角）
                        int[] location = new int[2];
                        activeLayout.getLocationOnScreen(location);

                        //更新按键信息
                        if (items != null) {

                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) != null
                                        && items.get(i).version.equals(pressedKey)) {
                                    // Example: a view at (465, 1260), a 150x150 key and the layout
                                    // at (0, 60) give x = 465 + 75 + 0 = 540 and y = 1260 + 75 +
                                    // 60 = 1395.
                                    int x = (int) (pressedView.getX() + keyWidth / 2 + location[0]);
                                    int y = (int) (pressedView.getY() + keyHeight / 2 + location[1]);

                                    //第i个按键，移动后的新位置坐标信息
                                    items.get(i).origin = new Point(x, y);

                                    //按，拖动按键，拖动后，拖动按键保存拖动后的最新位置
                                    items.get(i).copyFrom(items.get(i));
                                    break;
                                }
                            }
                        }
                    }
                }

                break;

            default:
                break;
        }
        // Every event is reported as handled, so the whole gesture keeps arriving at this view.
        return true;
    }

    /**
     * Returns the width declared for the layout, which sizes the property overlay window.
     */
    public int getViewWidth() {
        return layoutWidth;
    }

    public int getViewHeight() {
        return layoutHeight;
    }

    /**
     * 遍历所有按键,将按键的shown置为不显示按压状态,即没有按压
     */
    public final void resetKeyStates() {
        // 恢复所有按键的状态
        for (String version : keyViews.keySet()) {
            FloatViewMappingKey fmv = keyViews.get(version);
            if (fmv != null) {
                fmv.setShowPressed(false);
            }
        }
    }

    //添加某个按键对应一个悬浮窗
    public static void addMacroKey(MacroEditView view) {
        // A new key gets version count+1, and nothing is added if a view already uses that
        // version.
        int macroNumber = view.getKeyCount();
        if (view.keyViews.get(String.valueOf(macroNumber + 1)) == null) {

            //获取悬浮窗当前位置（左上角）
            int[] location = new int[2];
            view.activeLayout.getLocationOnScreen(location);

            FloatViewMappingKey fmv = new FloatViewMappingKey(view.context);
            fmv.setKeyAndDesc(view.gameState.deviceState.title, "");
            fmv.setShowPressed(false);
            fmv.setClickable(false);
            fmv.setShowIndex(macroNumber + 1, true);

            view.keyWidth = fmv.getViewWidth();
            view.activeLayout.addView(fmv);

            int x, y;

            //新建按键的位置坐标信息
            ShapeItem item = new ShapeItem();
            item.version = String.valueOf(macroNumber + 1);

            int keyCountOneLine;
            // Portrait places 5 keys per row and landscape 10; rows are centred horizontally and
            // start at half the screen height.
            if (view.screenWidth < view.screenHeight) {
                keyCountOneLine = 5;    //竖屏默认每行5个
            } else {
                keyCountOneLine = 10;   //宽屏默认每行10个
            }

            // Example: portrait 1080x2340, keyWidth 150, macroNumber 7 gives x = (1080 - 750) / 2
            // + 2 * 150 = 465 and y = 1170 + 1 * keyHeight, which is row two.
            x = (view.screenWidth - keyCountOneLine * view.keyWidth) / 2 + (macroNumber % keyCountOneLine) * view.keyWidth;
            y = (int) (view.screenHeight / 2 + (macroNumber / keyCountOneLine) * view.keyHeight);

            // The item stores the key's centre in screen coordinates, while the view is placed by
            // its top-left corner relative to activeLayout.
            item.origin = new Point(x + view.keyWidth / 2, y + view.keyHeight / 2);

            // The item goes into the same list that the other handlers read, so getKeyCount rises
            // by one.
            if (view.macroGroup != null) {
                view.macroGroup.addItem(item);
            } else {
                view.gameState.deviceState.addItem(item);
            }

            //按键视图以左上角定位，需减去布局在屏幕上的偏移
            fmv.setX(x - location[0]);
            fmv.setY(y - location[1]);

            view.keyViews.put(String.valueOf(macroNumber + 1), fmv);
        }
    }
}
