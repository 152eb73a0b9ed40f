package com.ixvivel.game.floatview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import com.google.gson.Gson;
import app.floatview.OverlayManager;
import app.ui.ViewUtils;

public final class AssistAdjustFloatView extends LinearLayout {
    public final Context context;
    public final WindowManager windowManager;
    public final Point screenSize = new Point();
    public WindowManager.LayoutParams layoutParams;
    public final WeaponDetectorClient detectorClient;
    public final int weaponId;
    public final int adjustMode;

    public AssistAdjustFloatView(Context context, int weaponId, int adjustMode) {
        super(context);

        this.context = context;
        this.weaponId = weaponId;
        this.adjustMode = adjustMode;

        LayoutInflater.from(context).inflate(R.layout.floatview_assist_adjust, this);

        assistView = findViewById(R.id.assistAdjustView);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        }

        detectorClient = WeaponDetectorClient.getInstance();
        final OverlayManager overlayManager = OverlayManager.getInstance();

        TextView weaponName = findViewById(R.id.weapon_name);
        weaponName.setText(detectorClient.getWeaponName(weaponId));

        final View detail = findViewById(R.id.detail);

        TextView foldButton = findViewById(R.id.fold_unfold);
        foldButton.setOnClickListener(new FoldToggleListener(detail, foldButton));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assistView.dirty) {
                    AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.assist_adjust_modified_warning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (overlayManager.floatView != null) {
                                        overlayManager.removeView(overlayManager.floatView);
                                        overlayManager.floatView = null;
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    Window window = dialog.getWindow();

                    if (window != null) {
                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                    }
                    ViewUtils.showDialog(dialog);
                } else {
                    if (overlayManager.floatView != null) {
                        overlayManager.removeView(overlayManager.floatView);
                        overlayManager.floatView = null;
                    }
                }
            }
        });
        findViewById(R.id.btn_default).setOnClickListener(new DefaultButtonListener(this));
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[][] adjustment = null;
                if (adjustMode == 0) {
                    int[][] edited = assistView.toIntArray();
                    WeaponConfig.WeaponInfo defaultInfo = detectorClient.defaultConfig.getWeaponInfo(weaponId);
                    if (defaultInfo != null) {
                        String defaultJson = new Gson().toJson(defaultInfo.assistAdjustment);
                        String editedJson = new Gson().toJson(edited);
                        // Only store the edit when it differs from the default; otherwise null keeps the default
                        if (!defaultJson.equals(editedJson) && (!defaultJson.equals("null") || !editedJson.equals("[]"))) {
                            adjustment = edited;
                        }
                    } else {
                        adjustment = edited;
                    }
                    WeaponConfig.WeaponInfo info = detectorClient.weaponConfig.getWeaponInfo(weaponId);
                    if (info != null) {
                        info.assistAdjustment = adjustment;
                        detectorClient.saveConfig();
                    }
                } else if (adjustMode == 1) {
                    int[][] edited = assistView.toIntArray();
                    WeaponConfig.WeaponInfo defaultInfo = detectorClient.defaultConfig.getWeaponInfo(weaponId);
                    if (defaultInfo != null) {
                        String defaultJson = new Gson().toJson(defaultInfo.horizontalAssistAdjustment);
                        String editedJson = new Gson().toJson(edited);
                        if (!defaultJson.equals(editedJson) && (!defaultJson.equals("null") || !editedJson.equals("[]"))) {
                            adjustment = edited;
                        }
                    } else {
                        adjustment = edited;
                    }
                    WeaponConfig.WeaponInfo info = detectorClient.weaponConfig.getWeaponInfo(weaponId);
                    if (info != null) {
                        info.horizontalAssistAdjustment = adjustment;
                        detectorClient.saveConfig();
                    }
                }
                detectorClient.reload();
                overlayManager.showToast(context, context.getString(R.string.apply_success), true);
            }
        });

        final Button addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistView.addPoint();
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = assistView.getSelected();
                if (selected >= 0) {
                    assistView.removePoint(selected);
                }
            }
        });

        int[][] assistConfig;

        // Use the user's adjustment, falling back to the default configuration when it has none
        if (adjustMode == 0) {
            WeaponConfig currentConfig = detectorClient.weaponConfig;
            if (currentConfig == null) {
                assistConfig = null;
            } else {
                WeaponConfig.WeaponInfo info = currentConfig.getWeaponInfo(weaponId);
                if (info == null) {
                    assistConfig = null;
                } else {
                    assistConfig = info.assistAdjustment;
                    if (assistConfig == null) {
                        WeaponConfig defaultConfig = detectorClient.defaultConfig;
                        if (defaultConfig != null) {
                            WeaponConfig.WeaponInfo defaultInfo = defaultConfig.getWeaponInfo(weaponId);
                            if (defaultInfo != null) {
                                assistConfig = defaultInfo.assistAdjustment;
                            }
                        }
                    }
                }
            }
        } else {
            WeaponConfig currentConfig = detectorClient.weaponConfig;
            if (currentConfig == null) {
                assistConfig = null;
            } else {
                WeaponConfig.WeaponInfo info = currentConfig.getWeaponInfo(weaponId);
                if (info == null) {
                    assistConfig = null;
                } else {
                    assistConfig = info.horizontalAssistAdjustment;
                    if (assistConfig == null) {
                        WeaponConfig defaultConfig = detectorClient.defaultConfig;
                        if (defaultConfig != null) {
                            WeaponConfig.WeaponInfo defaultInfo = defaultConfig.getWeaponInfo(weaponId);
                            if (defaultInfo != null) {
                                assistConfig = defaultInfo.horizontalAssistAdjustment;
                            }
                        }
                    }
                }
            }
        }

        if (assistConfig != null) {
            for (int[] point : assistConfig) {
                assistView.points.add(new Pair<>((int) point[0], (int) point[1]));
            }
        }

        final View startView = findViewById(R.id.start);
        final TextView startNumText = startView.findViewById(R.id.value);
        final View percentView = findViewById(R.id.percent);
        final TextView percentNumText = percentView.findViewById(R.id.value);

        final SeekBar startSeekBar = startView.findViewById(R.id.seekbar);
        startSeekBar.setProgress(0);
        startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int selected = assistView.getSelected();
                if (selected < 1) {
                    return;
                }
                startNumText.setText(String.valueOf(assistView.getPoint(selected - 1).first + progress));
                if (startNumText.getText().length() > 0 && percentNumText.getText().length() > 0) {
                    assistView.insertPoint(selected, Integer.parseInt(startNumText.getText().toString()),
                            Integer.parseInt(percentNumText.getText().toString()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        startView.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = assistView.getSelected();
                if (selected < 1) {
                    return;
                }
                int progress = startSeekBar.getProgress() - 1;
                if (progress < 0) progress = 0;

                startSeekBar.setProgress(progress);
                startNumText.setText(String.valueOf(assistView.getPoint(selected - 1).first + progress));
                if (startNumText.getText().length() > 0 && percentNumText.getText().length() > 0) {
                    assistView.insertPoint(selected, Integer.parseInt(startNumText.getText().toString()),
                            Integer.parseInt(percentNumText.getText().toString()));
                }
            }
        });
        startView.findViewById(R.id.btn_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = assistView.getSelected();
                if (selected < 1) {
                    return;
                }
                int progress = startSeekBar.getProgress() + 1;
                if (progress > startSeekBar.getMax()) progress = startSeekBar.getMax();

                startSeekBar.setProgress(progress);
                startNumText.setText(String.valueOf(assistView.getPoint(selected - 1).first + progress));
                if (startNumText.getText().length() > 0 && percentNumText.getText().length() > 0) {
                    assistView.insertPoint(selected, Integer.parseInt(startNumText.getText().toString()),
                            Integer.parseInt(percentNumText.getText().toString()));
                }
            }
        });

        final SeekBar percentSeekBar = percentView.findViewById(R.id.seekbar);
        percentSeekBar.setMax(400);
        percentSeekBar.setProgress(300);
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentNumText.setText(String.valueOf(progress - 200));
                int selected = assistView.getSelected();
                if (selected < 0) {
                    return;
                }
                if (startNumText.getText().length() > 0 && percentNumText.getText().length() > 0) {
                    assistView.insertPoint(selected, Integer.parseInt(startNumText.getText().toString()),
                            Integer.parseInt(percentNumText.getText().toString()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        percentView.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = assistView.getSelected();
                if (selected < 0) {
                    return;
                }
                int progress = percentSeekBar.getProgress() - 1;
                if (progress < 0) progress = 0;
                percentSeekBar.setProgress(progress);
                percentNumText.setText(String.valueOf(progress - 200));
                if (startNumText.getText().length() > 0 && percentNumText.getText().length() > 0) {
                    assistView.insertPoint(selected, Integer.parseInt(startNumText.getText().toString()),
                            Integer.parseInt(percentNumText.getText().toString()));
                }
            }
        });
        percentView.findViewById(R.id.btn_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selected = assistView.getSelected();
                if (selected < 0) {
                    return;
                }
                int progress = percentSeekBar.getProgress() + 1;
                if (progress > percentSeekBar.getMax()) progress = percentSeekBar.getMax();
                percentSeekBar.setProgress(progress);
                percentNumText.setText(String.valueOf(progress - 200));
                if (startNumText.getText().length() > 0 && percentNumText.getText().length() > 0) {
                    assistView.insertPoint(selected, Integer.parseInt(startNumText.getText().toString()),
                            Integer.parseInt(percentNumText.getText().toString()));
                }
            }
        });

        assistView.setCallback(new AssistAdjustView.SelectionListener() {
            @Override
            public void onSelected(int idx) {
                startNumText.setText(null);
                percentNumText.setText(null);

                if (idx < 1) {
                    startSeekBar.setMax(0);
                    startSeekBar.setProgress(0);
                    startSeekBar.setEnabled(false);
                    startNumText.setText(String.valueOf(startSeekBar.getProgress()));
                } else {
                    int len = assistView.getAdjustmentSize();
                    startSeekBar.setMax((idx < (len - 1) ? assistView.getPoint(idx + 1).first : assistView.getPoint(idx - 1).first + 2500) - assistView.getPoint(idx - 1).first);
                    startSeekBar.setProgress(assistView.getPoint(idx).first - assistView.getPoint(idx - 1).first);
                    startSeekBar.setEnabled(true);
                    startNumText.setText(String.valueOf(startSeekBar.getProgress() + assistView.getPoint(idx - 1).first));
                }

                int percent = idx >= 0 ? assistView.getPoint(idx).second : 100;
                percentNumText.setText(String.valueOf(percent));
                percentSeekBar.setProgress(percent + 200);

                addButton.setText(idx < 0 ? context.getString(R.string.assist_adjust_add) : context.getString(R.string.assist_adjust_insert));
            }
        });

        assistView.dirty = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.input.api.action.ASSIST_START");
        filter.addAction("com.ixvivel.input.api.action.ASSIST_END");
        getContext().registerReceiver(assistReceiver, filter);
    }

    public final Runnable assistTicker = new Runnable() {
        @Override
        public void run() {
            assistView.setAssistEnd(SystemClock.uptimeMillis());
            assistView.postDelayed(this, 100);
        }
    };

    public final BroadcastReceiver assistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            TextView textView;

            if (action.equals("com.ixvivel.input.api.action.ASSIST_START")) {
                assistView.setAssistStart(intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));
                assistView.postDelayed(assistTicker, 100);

                textView = findViewById(R.id.assist_time);
                textView.setText("");
            } else if (action.equals("com.ixvivel.input.api.action.ASSIST_END")) {
                assistView.removeCallbacks(assistTicker);
                assistView.setAssistEnd(intent.getLongExtra("com.ixvivel.input.api.extra.TIME", SystemClock.uptimeMillis()));

                textView = findViewById(R.id.assist_time);
                textView.setText(assistView.getAssistTime() + " ms");
            }
        }
    };

    public final AssistAdjustView assistView;

    @Override
    public final void onAttachedToWindow() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.forceFlag = true;
        deviceInfo.enableDebug();

        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.forceFlag = false;
        deviceInfo.enableDebug();
        getContext().unregisterReceiver(assistReceiver);

        super.onDetachedFromWindow();
    }

    public float touchDownX, touchDownY, windowStartX, windowStartY;
    public boolean dragging;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchDownX = x;
                touchDownY = y;

                windowStartX = layoutParams.x;
                windowStartY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignore moves within the touch slop until dragging has started
                if (!dragging) {
                    if (Math.sqrt(ViewUtils.scaleAndOffset(touchDownY, y, touchDownY - y, (touchDownX - x) * (touchDownX - x))) <= ViewConfiguration.get(context).getScaledTouchSlop()) {
                        break;
                    }
                }
                dragging = true;
                layoutParams.x = (int) (windowStartX + x - touchDownX);
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                    touchDownX = windowStartX + x - layoutParams.x;
                } else if (layoutParams.x > screenSize.x - getWidth()) {
                    layoutParams.x = screenSize.x - getWidth();
                    touchDownX = windowStartX + x - layoutParams.x;
                }
                layoutParams.y = (int) (windowStartY + y - touchDownY);
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                    touchDownY = windowStartY + y - layoutParams.y;
                } else if (layoutParams.y > screenSize.y - getHeight()) {
                    layoutParams.y = screenSize.y - getHeight();
                    touchDownY = windowStartY + y - layoutParams.y;
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
            default:
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }
}
