package app.floatview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.FeatureFlags;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import input.protocol.GamePackageRegistry;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class TouchContinueView extends RelativeLayout {
   public final Context context;
   public final DeviceState state;
   public final int seekBarMax;
   public final View continueMaskView;
   public final Button firearmsCheckbox;
   public final int weaponIndex;
   public final TextView fpsCountView;
   public final Button sightModeCheckbox;
   public final Button figureModeCheckbox;
   public final Button sightAutoOnCheckbox;
   public final View sightFigureModeMask;
   public final TextView speedValueText;
   public final TextView detailText;
   public final View fpsMaskView;
   public final Button fpsCheckbox;
   public final TextView driverModeText;
   public final TextView flashplayModeText;
   public final TextView sightValueText;
   public final SeekBar sightSeekBar;
   public final View gyroscopeMaskView;
   public final Button gyroscopeCheckbox;
   public final TextView gyroAloneText;
   public final TextView gyroSightOnText;
   public final TextView gyroFlashplayText;
   public final TextView startKeyValueText;
   public final ImageView startKeyIcon;
   public final int startKeyDefaultColor;
   public final TextView startKeyAddText;
   public final TextView rangeLowText;
   public final SeekBar rangeLowSeekBar;
   public final TextView rangeHighText;
   public final SeekBar rangeHighSeekBar;
   public final RelativeLayout mainLayout;
   public View pickerLayout;
   public ListView sensitivityList;
   public ListView sightList;
   public ListView buttList;
   public ListView gripList;
   public ListView muzzleList;
   public int mouseLockAgainDelay;
   public final RelativeLayout fingerTestLayout;
   public final TextView fingerTestValue;
   public final TextView fingerTouchPrompt;
   public final TextView fingerResultText;
   public final TextView fingerWarningText;
   public final CountDownTimer fingerTestTimer;
   public final RelativeLayout fingerNoticeLayout;
   public final CountDownTimer fingerNoticeTimer;
   public boolean fingerTesting = false;
   public boolean fingerNoticeShown = false;
   public int fingerTapCount = 0;
   public boolean receiverRegistered;
   public final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent intent) {
         String action = intent.getAction();
         if (action == null) {
            return;
         }

         TextView targetTextView;
         String displayText;
         if (action.equals("com.ixvivel.game.floatview.FloatViewPropertyFingerSpeedInput")) {
            // finger speed input
            float tapsPerSecond = state.deviceState.sensitivity / 10.0f;
            DecimalFormat df = new DecimalFormat("0.0");
            String tapsPerSecondStr = df.format(tapsPerSecond);
            speedValueText.setText(tapsPerSecondStr);

            // Compute continue/interval times from the finger speed:
            // 1000 / tapsPerSecond = ms per tap, divide by 2 for press/release
            int interval = (int) ((1000 / tapsPerSecond) / 2);
            int offset = (int) ((Math.random() * interval));
            if (offset == 0) {
               offset++;
            }
            continueTimeMin = interval - offset;
            continueTimeMax = interval + offset;

            offset = (int) ((Math.random() * interval));
            if (offset == 0) {
               offset++;
            }
            intervalTimeMin = interval - offset;
            intervalTimeMax = interval + offset;

            // Save settings
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_continue_time_min", continueTimeMin).apply();
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_continue_time_max", continueTimeMax).apply();
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_interval_time_min", intervalTimeMin).apply();
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_interval_time_max", intervalTimeMax).apply();
            DeviceInfo.getInstance().setParam();

            String detailStr = context.getString(R.string.property_setting_finger_speed_touch_continue_time,
                    continueTimeMin, continueTimeMax)
                    + "\n"
                    + context.getString(R.string.property_setting_finger_speed_touch_interval_time,
                    intervalTimeMin, intervalTimeMax);

            targetTextView = detailText;
            displayText = detailStr;

         } else if (action.equals("com.ixvivel.game.floatview.FloatViewGyroscopeFpsStartKeySelect")) {
            // start key selected
            String keyValue = state.deviceState.gyroscopeFpsStartKey;
            if ("H".equals(keyValue)) {
               if (DeviceState.getInstance().isMouseSupported()) {
                  startKeyValueText.setTextColor(DeviceKeys.getColor(startKeyDefaultColor, null, keyValue));
                  startKeyValueText.setVisibility(View.VISIBLE);
               } else {
                  startKeyIcon.setImageResource(R.drawable.logo);
                  startKeyIcon.setVisibility(View.VISIBLE);
               }
            } else {
               startKeyValueText.setTextColor(DeviceKeys.getColor(startKeyDefaultColor, null, keyValue));
               startKeyValueText.setVisibility(View.VISIBLE);
            }
            String keyLabel = DeviceKeys.getKeyLabel(null, keyValue);
            startKeyValueText.setText(keyLabel);

            displayText = context.getResources().getString(R.string.property_setting_macro_delete);
            targetTextView = startKeyAddText;
         } else {
            return;
         }
         targetTextView.setText(displayText);
      }
   };
   public long pressTime = 0, releaseTime = 0;
   public int continueTimeMin = 0, continueTimeMax = 0, intervalTimeMin = 0, intervalTimeMax = 0;
   public final ArrayList<Integer> continueTimes = new ArrayList<>();
   public final ArrayList<Integer> intervalTimes = new ArrayList<>();

   public TouchContinueView(final Context context) {
      super(context);
      this.context = context;
      state = DeviceState.getInstance();
      LayoutInflater inflater = LayoutInflater.from(context);
      inflater.inflate(R.layout.floatview_property_key_singletouch_continue, this);

      seekBarMax = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
            context.getResources().getDisplayMetrics());

      // detail
      TextView desc = (TextView) findViewById(R.id.desc);
      if (state.deviceState.touchStyle == 0) {
         desc.setText(R.string.property_setting_touch_normal_detail);
      } else {
         desc.setText(R.string.property_setting_touch_continue_detail);
      }

      // area: touch continue mask
      continueMaskView = findViewById(R.id.area_continue_mask);

      // firearms: on/off
      firearmsCheckbox = (Button) findViewById(R.id.checkbox_firearms);
      View firearmsWrapper = findViewById(R.id.ll_checkbox_firearms);
      firearmsWrapper.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.speed == 0) {
               state.deviceState.speed = 1;
               firearmsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
               continueMaskView.setVisibility(View.GONE);
            } else {
               state.deviceState.speed = 0;
               firearmsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               if (state.deviceState.touchStyle == 0) {
                  continueMaskView.setVisibility(View.VISIBLE);
               } else {
                  continueMaskView.setVisibility(View.GONE);
               }
            }

            updateWeaponName();
            updateFpsAssist();
         }
      });
      if (state.deviceState.speed == 0) {
         firearmsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         if (state.deviceState.touchStyle == 0) {
            continueMaskView.setVisibility(View.VISIBLE);
         } else {
            continueMaskView.setVisibility(View.GONE);
         }
      } else {
         firearmsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
         continueMaskView.setVisibility(View.GONE);
      }

      WeaponDetectorClient client = WeaponDetectorClient.getInstance();
      int weaponIndex = client.selectedWeapon;
      if (weaponIndex >= 0) {
         this.weaponIndex = client.weaponIds[weaponIndex];
      } else this.weaponIndex = -2;

      GameConfig config = GameConfig.getInstance();
      String pkg = config.currentName;
      boolean hasWeaponInGame = client.hasFirearms();
      if (hasWeaponInGame == false) {
         findViewById(R.id.ll_firearms).setVisibility(View.GONE);
         int type = state.deviceState.touchStyle;
         if (type == 0) {
            findViewById(R.id.rl_continue).setVisibility(View.GONE);
         }
      }

      //fps count
      fpsCountView = (TextView) findViewById(R.id.tv_setup_fps_count);
      fpsCountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      fpsCountView.getPaint().setAntiAlias(true);
      fpsCountView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (pickerLayout.isShown()) {
               pickerLayout.setVisibility(View.GONE);
               mainLayout.setVisibility(View.VISIBLE);
            } else {
               pickerLayout.setVisibility(View.VISIBLE);
               mainLayout.setVisibility(View.GONE);
            }
         }
      });

      // sight mode
      final GameSettings settings = GameSettings.getInstance();
      sightModeCheckbox = (Button) findViewById(R.id.checkbox_sight_mode);
      boolean isSightModeEnable = settings.isSightMode();
      Drawable checkboxBg = isSightModeEnable ?
            context.getDrawable(R.drawable.float_setting_checkbox_yes) :
            context.getDrawable(R.drawable.float_setting_checkbox_no);
      sightModeCheckbox.setBackground(checkboxBg);

      View sightModeWrapper = findViewById(R.id.ll_checkbox_sight_mode);
      sightModeWrapper.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            boolean isSightModeEnable = settings.isSightMode();
            Drawable checkboxBg;
            if (isSightModeEnable) {
               settings.setSightMode(false);
               checkboxBg = context.getDrawable(R.drawable.float_setting_checkbox_no);
               sightModeCheckbox.setBackground(checkboxBg);
            } else {
               settings.setSightMode(true);
               checkboxBg = context.getDrawable(R.drawable.float_setting_checkbox_yes);
               sightModeCheckbox.setBackground(checkboxBg);

               // Show remind dialog only when enables the sight mode.
               boolean shouldRemind = GameSettings.getInstance()
                       .preferences.getBoolean("sight_mode_remind", true);
               if (shouldRemind) {
                  AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                          .setTitle(R.string.sight_mode)
                          .setMessage(R.string.enable_sight_mode_remind)
                          .setPositiveButton(android.R.string.ok, new SightModeDismissListener())
                          .setNegativeButton(R.string.not_remind_again, new SightModeRemindListener())
                          .create();
                  Window window = dialog.getWindow();
                  if (window != null) androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                  app.ui.ViewUtils.showDialog(dialog);
               }
            }
         }
      });
      sightModeWrapper.setVisibility(View.GONE);
      // figure mode
      figureModeCheckbox = (Button) findViewById(R.id.checkbox_figure_mode);
      boolean isFigureModeEnable = settings.isFigureMode();
      checkboxBg = isFigureModeEnable ? context.getDrawable(R.drawable.float_setting_checkbox_yes) :
            context.getDrawable(R.drawable.float_setting_checkbox_no);
      figureModeCheckbox.setBackground(checkboxBg);

      View figureModeWrapper = findViewById(R.id.ll_checkbox_figure_mode);
      figureModeWrapper.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            boolean isFigureModeEnable = settings.isFigureMode();
            Drawable checkboxBg;
            if (isFigureModeEnable) {
               settings.setFigureMode(false);
               checkboxBg = context.getDrawable(R.drawable.float_setting_checkbox_no);
               figureModeCheckbox.setBackground(checkboxBg);
            } else {
               settings.setFigureMode(true);
               checkboxBg = context.getDrawable(R.drawable.float_setting_checkbox_yes);
               figureModeCheckbox.setBackground(checkboxBg);

               // Show remind dialog only when enables the figure mode.
               boolean shouldRemind = GameSettings.getInstance()
                       .preferences.getBoolean("figure_mode_remind", true);
               if (shouldRemind) {
                  AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                          .setTitle(R.string.figure_mode)
                          .setMessage(R.string.enable_figure_mode_remind)
                          .setPositiveButton(android.R.string.ok, new FigureModeDismissListener())
                          .setNegativeButton(R.string.not_remind_again, new FigureModeRemindListener())
                          .create();
                  Window window = dialog.getWindow();
                  if (window != null) androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                  app.ui.ViewUtils.showDialog(dialog);
               }
            }
         }
      });
      figureModeWrapper.setVisibility(View.GONE);

      // sight auto on: on/off
      sightAutoOnCheckbox = (Button) findViewById(R.id.checkbox_sight_auto_on);
      checkboxBg = state.deviceState.sightAutoOn == 1 ? context.getDrawable(R.drawable.float_setting_checkbox_yes) :
            context.getDrawable(R.drawable.float_setting_checkbox_no);
      sightAutoOnCheckbox.setBackground(checkboxBg);

      View sightAutoOnWrapper = findViewById(R.id.ll_checkbox_sight_auto_on);
      sightAutoOnWrapper.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.sightAutoOn == 1) {
               state.deviceState.sightAutoOn = 0;
               sightAutoOnCheckbox.setBackground(context.getDrawable(R.drawable.float_setting_checkbox_no));
            } else {
               state.deviceState.sightAutoOn = 1;
               sightAutoOnCheckbox.setBackground(context.getDrawable(R.drawable.float_setting_checkbox_yes));
            }
         }
      });

      // sight and figure-mode
      sightFigureModeMask = findViewById(R.id.sight_figure_mode_mask);
      View sightFigureModeContainer = findViewById(R.id.sight_figure_mode_container);
      GameConfig gameConfig = GameConfig.getInstance();
      String currentName = gameConfig.currentName;
      if (client.hasFirearms()) {
         sightFigureModeContainer.setVisibility(View.VISIBLE);
      } else {
         sightFigureModeContainer.setVisibility(View.GONE);
      }

      // value
      speedValueText = (TextView) findViewById(R.id.value);

      int cellTableValue = state.deviceState.sensitivity;
      DecimalFormat df = new DecimalFormat("0.0");
      float tapsPerSecond = cellTableValue / 10.0f;
      String tapsPerSecondStr = df.format(tapsPerSecond);
      speedValueText.setText(tapsPerSecondStr);

      int prefContinueMin = settings.preferences
              .getInt("finger_speed_continue_time_min", 30);
      int prefContinueMax = settings.preferences
              .getInt("finger_speed_continue_time_max", 60);
      int prefIntervalMin = settings.preferences
              .getInt("finger_speed_interval_time_min", 80);
      int prefIntervalMax = settings.preferences
              .getInt("finger_speed_interval_time_max", 120);
      String continueTime = context.getString(R.string.property_setting_finger_speed_touch_continue_time,
              prefContinueMin, prefContinueMax);
      String intervalTime = context.getString(R.string.property_setting_finger_speed_touch_interval_time,
              prefIntervalMin, prefIntervalMax);
      String detailStr = continueTime + "\n" + intervalTime;
      detailText = (TextView) findViewById(R.id.detail_value);
      detailText.setText(detailStr);
      
      //fps
      fpsMaskView = findViewById(R.id.area_fps_mask);
      fpsCheckbox = (Button) findViewById(R.id.checkbox_c);

      View checkboxWrapper = findViewById(R.id.layout_checkbox_c);
      checkboxWrapper.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.fpsStyle == 0) {
               state.deviceState.fpsStyle = 1;
               fpsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

               fpsMaskView.setVisibility(View.GONE);
            } else {
               state.deviceState.fpsStyle = 0;
               fpsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               fpsMaskView.setVisibility(View.VISIBLE);
            }

            updateFpsAssist();
         }
      });
      if (state.deviceState.fpsStyle == 0) {
         fpsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));

         fpsMaskView.setVisibility(View.VISIBLE);
      } else {
         fpsCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));

         fpsMaskView.setVisibility(View.GONE);
      }

      // driver mode
      Resources resource = context.getResources();
      final Drawable checked = resource.getDrawable(R.drawable.float_setting_icon_checkbox_checked);
      final Drawable unchecked = resource.getDrawable(R.drawable.float_setting_icon_checkbox_unchecked);
      driverModeText = (TextView) findViewById(R.id.rb_mode_driver);
      driverModeText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.fpsShootMode != 0) {
               driverModeText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
               flashplayModeText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);

               state.deviceState.fpsShootMode = 0;
            }
         }
      });
      flashplayModeText = (TextView) findViewById(R.id.rb_mode_flashplay);
      flashplayModeText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.fpsShootMode != 1) {
               driverModeText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
               flashplayModeText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);

               state.deviceState.fpsShootMode = 1;
            }
         }
      });

      int touchMode = state.deviceState.touchStyle;
      if (touchMode == 1) {
         flashplayModeText.setVisibility(View.INVISIBLE);
      }

      int driverMode = state.deviceState.fpsShootMode;
      if (driverMode == 0) {
         driverModeText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
         flashplayModeText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
      } else {
         driverModeText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
         flashplayModeText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
      }

      // aim detector
      sightValueText = (TextView) findViewById(R.id.value_2);
      int sightValue = state.deviceState.fpsShootCount;
      if (sightValue < 0 || sightValue > 250) {
         sightValue = 250;
         state.deviceState.fpsShootCount = sightValue;
      }
      sightValueText.setText(String.valueOf(sightValue));

      sightSeekBar = (SeekBar) findViewById(R.id.seekbar_2);
      sightSeekBar.setMax(250);
      sightSeekBar.setProgress(sightValue);
      sightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            state.deviceState.fpsShootCount = progress;
            sightValueText.setText(String.valueOf(progress));
         }
      });

      // btns
      Button down_2 = (Button) findViewById(R.id.btn_minus_2);
      down_2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int progress2 = state.deviceState.fpsShootCount - 1;
            if (progress2 < 0) {
               progress2 = 0;
            }
            sightSeekBar.setProgress(progress2);
            sightValueText.setText(String.valueOf(progress2));
            state.deviceState.fpsShootCount = progress2;
         }
      });
      Button up_2 = (Button) findViewById(R.id.btn_plus_2);
      up_2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int progress2 = state.deviceState.fpsShootCount + 1;
            if (progress2 > 250) {
               progress2 = 250;
            }
            sightSeekBar.setProgress(progress2);
            sightValueText.setText(String.valueOf(progress2));
            state.deviceState.fpsShootCount = progress2;
         }
      });

      // area: gyroscope fps
      gyroscopeMaskView = findViewById(R.id.area_gyroscope_fps_mask);
      gyroscopeCheckbox = (Button) findViewById(R.id.checkbox_gyroscope);

      View gyroscopeCheckboxWrapper = findViewById(R.id.ll_checkbox_gyroscope);
      gyroscopeCheckboxWrapper.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.gyroscopeFpsStyle == 0) {
               state.deviceState.gyroscopeFpsStyle = 1;
               gyroscopeCheckbox.setBackground(context.getResources()
                       .getDrawable(R.drawable.float_setting_checkbox_yes));

               gyroscopeMaskView.setVisibility(View.GONE);
            } else {
               state.deviceState.gyroscopeFpsStyle = 0;
               gyroscopeCheckbox.setBackground(context.getResources()
                       .getDrawable(R.drawable.float_setting_checkbox_no));

               gyroscopeMaskView.setVisibility(View.VISIBLE);
            }
         }
      });
      int gyroEnabled = state.deviceState.gyroscopeFpsStyle;
      Resources res = context.getResources();
      if (gyroEnabled == 0) {
         gyroscopeCheckbox.setBackground(res.getDrawable(R.drawable.float_setting_checkbox_no));

         gyroscopeMaskView.setVisibility(View.VISIBLE);
      } else {
         gyroscopeCheckbox.setBackground(res.getDrawable(R.drawable.float_setting_checkbox_yes));

         gyroscopeMaskView.setVisibility(View.GONE);
      }

      final View startKeyMask = findViewById(R.id.area_gyroscope_fps_startkey_mask);
      gyroAloneText = (TextView) findViewById(R.id.rb_gyroscope_mode_alone);
      gyroAloneText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.gyroscopeFpsShootMode != 0) {
               gyroAloneText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
               gyroSightOnText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
               gyroFlashplayText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);

               state.deviceState.gyroscopeFpsShootMode = 0;
               startKeyMask.setVisibility(View.GONE);
            }
         }
      });
      gyroSightOnText = (TextView) findViewById(R.id.rb_gyroscope_mode_sight_on);
      gyroSightOnText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.gyroscopeFpsShootMode != 2) {
               gyroAloneText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
               gyroSightOnText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
               gyroFlashplayText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);

               state.deviceState.gyroscopeFpsShootMode = 2;
               startKeyMask.setVisibility(View.VISIBLE);
            }
         }
      });
      gyroFlashplayText = (TextView) findViewById(R.id.rb_gyroscope_mode_flashplay);
      gyroFlashplayText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (state.deviceState.gyroscopeFpsShootMode != 1) {
               gyroAloneText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
               gyroSightOnText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
               gyroFlashplayText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);

               state.deviceState.gyroscopeFpsShootMode = 1;
               startKeyMask.setVisibility(View.VISIBLE);
            }
         }
      });
      int gyroMode = state.deviceState.gyroscopeFpsShootMode;
      if (gyroMode == 0) {
         gyroAloneText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
         gyroSightOnText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
         gyroFlashplayText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);

         startKeyMask.setVisibility(View.GONE);
      } else {
         gyroAloneText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);

         if (gyroMode == 1) {
            gyroSightOnText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            gyroFlashplayText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
         } else {
            gyroSightOnText.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            gyroFlashplayText.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
         }

         startKeyMask.setVisibility(View.VISIBLE);
      }

      // start key
      startKeyValueText = (TextView) findViewById(R.id.gyroscope_fps_value_start_key);
      startKeyIcon = (ImageView) findViewById(R.id.value_start_key_icon);
      startKeyDefaultColor = startKeyValueText.getCurrentTextColor();
      startKeyAddText = (TextView) findViewById(R.id.gyroscope_fps_add_start_key);
      startKeyAddText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            String label = startKeyAddText.getText().toString();
            if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_add, label)) {
               // show the start key overlay
               OverlayManager manager = OverlayManager.miniInfoView();
               if (manager.startKeyView == null) {
                  manager.startKeyView = new GyroscopeStartKeyView(manager.context);
                  if (manager.startKeyParams == null) {
                     WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                     manager.startKeyParams = params;
                     params.format = PixelFormat.RGBA_8888;
                     params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                     if (Build.VERSION.SDK_INT >= 28) {
                        (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                     }
                     manager.startKeyParams.type = OverlayManager.getWindowType();
                     WindowManager.LayoutParams startKeyParams = manager.startKeyParams;
                     startKeyParams.gravity = Gravity.CENTER;
                     startKeyParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                     startKeyParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                     startKeyParams.x = 0;
                     startKeyParams.y = 0;
                  }
                  manager.addView(manager.startKeyView, manager.startKeyParams);
                  manager.refresh();
               }
            } else if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_macro_delete, label)) {
               startKeyValueText.setVisibility(View.GONE);
               startKeyIcon.setVisibility(View.GONE);

               label = context.getResources().getString(R.string.property_setting_macro_add);
               startKeyAddText.setText(label);

               state.deviceState.gyroscopeFpsStartKey = null;
            }
         }
      });
      String keyName = state.deviceState.gyroscopeFpsStartKey;
      if (keyName != null) {
         if ("H".equals(keyName)) {
            if (DeviceState.getInstance().isMouseSupported()) {
               String keyLabel = DeviceKeys.getKeyLabel(null, keyName);
               startKeyValueText.setText(keyLabel);
               startKeyValueText.setTextColor(
                     DeviceKeys.getColor(startKeyDefaultColor, null, keyName));
               startKeyValueText.setVisibility(View.VISIBLE);
            } else {
               startKeyIcon.setImageResource(R.drawable.logo);
               startKeyIcon.setVisibility(View.VISIBLE);
            }
         } else {
            String keyLabel = DeviceKeys.getKeyLabel(null, keyName);
            startKeyValueText.setText(keyLabel);
            startKeyValueText.setTextColor(
                  DeviceKeys.getColor(startKeyDefaultColor, null, keyName));
            startKeyValueText.setVisibility(View.VISIBLE);
         }

         String label = context.getResources().getString(R.string.property_setting_macro_delete);
         startKeyAddText.setText(label);
      } else {
         startKeyValueText.setVisibility(View.GONE);
         startKeyIcon.setVisibility(View.GONE);

         String label = context.getResources().getString(R.string.property_setting_macro_add);
         startKeyAddText.setText(label);
      }

      // range
      rangeLowText = (TextView) findViewById(R.id.value_3);
      int rangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
      int low = rangePacked & 0XFFFF;
      int high = (rangePacked >> 16) & 0XFFFF;
      if (low < 0 || low > seekBarMax) {
         low = seekBarMax / 2;
         rangePacked = (high << 16) | low;
         state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;
      }
      rangeLowText.setText(String.valueOf(low));

      rangeLowSeekBar = (SeekBar) findViewById(R.id.seekbar_3);
      rangeLowSeekBar.setMax(seekBarMax);
      rangeLowSeekBar.setProgress(low);
      rangeLowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int aRangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
            int aHigh = (aRangePacked >> 16) & 0XFFFF;
            int aLow = progress;
            int rangePacked = (aHigh << 16) | aLow;
            state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;

            rangeLowText.setText(String.valueOf(progress));
         }
      });

      // btns
      Button rangeLowMinus = (Button) findViewById(R.id.btn_minus_3);
      rangeLowMinus.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int rangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
            int low = rangePacked & 0XFFFF;
            int high = (rangePacked >> 16) & 0XFFFF;

            low--;
            if (low < 0) {
               low = 0;
            }
            rangeLowSeekBar.setProgress(low);
            rangeLowText.setText(String.valueOf(low));

            rangePacked = (high << 16) | low;
            state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;
         }
      });
      Button rangeLowPlus = (Button) findViewById(R.id.btn_plus_3);
      rangeLowPlus.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int rangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
            int low = rangePacked & 0XFFFF;
            int high = (rangePacked >> 16) & 0XFFFF;

            low++;
            if (low > seekBarMax) {
               low = seekBarMax;
            }
            rangeLowSeekBar.setProgress(low);
            rangeLowText.setText(String.valueOf(low));

            rangePacked = (high << 16) | low;
            state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;
         }
      });

      rangeHighText = (TextView) findViewById(R.id.value_4);
      rangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
      low = rangePacked & 0XFFFF;
      high = (rangePacked >> 16) & 0XFFFF;
      if (high < 0 || high > seekBarMax) {
         high = 0;
         rangePacked = low | (high << 16);
         state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;
      }
      rangeHighText.setText(String.valueOf(high));

      rangeHighSeekBar = (SeekBar) findViewById(R.id.seekbar_4);
      rangeHighSeekBar.setMax(seekBarMax);
      rangeHighSeekBar.setProgress(high);
      rangeHighSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int aRangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
            int aLow = aRangePacked & 0XFFFF;
            int aHigh = progress;
            int rangePacked = aLow | (aHigh << 16);
            state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;

            rangeHighText.setText(String.valueOf(progress));
         }
      });
      // btns
      Button rangeHighMinus = (Button) findViewById(R.id.btn_minus_4);
      rangeHighMinus.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int rangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
            int low = rangePacked & 0XFFFF;
            int high = (rangePacked >> 16) & 0XFFFF;

            high--;
            if (high < 0) {
               high = 0;
            }
            rangeHighSeekBar.setProgress(high);
            rangeHighText.setText(String.valueOf(high));

            rangePacked = low | (high << 16);
            state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;
         }
      });
      Button rangeHighPlus = (Button) findViewById(R.id.btn_plus_4);
      rangeHighPlus.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int rangePacked = ((state.deviceState.fpsShootCountRight << 16) | (state.deviceState.fpsShootCountLeft & 0XFFFF));
            int low = rangePacked & 0XFFFF;
            int high = (rangePacked >> 16) & 0XFFFF;

            high++;
            if (high > seekBarMax) {
               high = seekBarMax;
            }
            rangeHighSeekBar.setProgress(high);
            rangeHighText.setText(String.valueOf(high));

            rangePacked = low | (high << 16);
            state.deviceState.fpsShootCountLeft = rangePacked & 0XFFFF;
         state.deviceState.fpsShootCountRight = (rangePacked >> 16) & 0XFFFF;
         }
      });

      mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
      initPickerLists();

      updateWeaponName();
      updateFpsAssist();

      // mouse right drop..
      if (AppHelper.hasMouse()) {
         LinearLayout mouseRightDropAreaView = (LinearLayout) findViewById(R.id.ll_mouse_right_drop);
         String model = state.deviceState.title;
         String packageName = GameConfig.getInstance().currentName;
         if ("M2".equals(model) && GamePackageRegistry.isPubgGroupB(GamePackageRegistry.getPackageId(packageName))) {
            mouseRightDropAreaView.setVisibility(View.VISIBLE);
         }
         final Button mouseRightDropCheckbox = (Button) findViewById(R.id.checkbox_mouse_right_drop);
         findViewById(R.id.ll_checkbox_mouse_right_drop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (state.deviceState.mouseRightDrop == 0) {
                  state.deviceState.mouseRightDrop = 1;
                  mouseRightDropCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
               } else {
                  state.deviceState.mouseRightDrop = 0;
                  mouseRightDropCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               }
            }
         });
         if (state.deviceState.mouseRightDrop == 0) {
            mouseRightDropCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         } else {
            mouseRightDropCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
         }

         LinearLayout mouseLockUnlockAreaView = (LinearLayout) findViewById(R.id.ll_mouse_lock_unlock);
         if (!"MOUSE".equals(state.deviceState.title) && !"WHEEL".equals(state.deviceState.title)) {
            mouseLockUnlockAreaView.setVisibility(View.VISIBLE);
         }
         final Button mouseLockUnlockCheckbox = (Button) findViewById(R.id.checkbox_mouse_lock_unlock);
         findViewById(R.id.ll_checkbox_mouse_lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (state.deviceState.mouseLockUnlock == 0) {
                  state.deviceState.mouseLockUnlock = 1;
                  mouseLockUnlockCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
               } else {
                  state.deviceState.mouseLockUnlock = 0;
                  mouseLockUnlockCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               }
            }
         });
         if (state.deviceState.mouseLockUnlock == 0) {
            mouseLockUnlockCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         } else {
            mouseLockUnlockCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
         }

         final Button mouseLockUnlockCallCheckbox = (Button) findViewById(R.id.checkbox_mouse_lock_unlock_call);
         findViewById(R.id.ll_checkbox_mouse_lock_unlock_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (state.deviceState.mouseLockUnlockCall == 0) {
                  state.deviceState.mouseLockUnlockCall = 1;
                  mouseLockUnlockCallCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
               } else {
                  state.deviceState.mouseLockUnlockCall = 0;
                  mouseLockUnlockCallCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               }
            }
         });
         if (state.deviceState.mouseLockUnlockCall == 0) {
            mouseLockUnlockCallCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         } else {
            mouseLockUnlockCallCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
         }

         View includeView = findViewById(R.id.mouse_lock_unlock_seekbar);
         TextView tv_title = (TextView) includeView.findViewById(R.id.tv_title);
         tv_title.setText(R.string.property_setting_delay);
         final TextView lockUnlockValueView = (TextView) includeView.findViewById(R.id.value);
         int lockUnlockDelay = state.deviceState.mouseLockUnlockDelay;
         if (lockUnlockDelay < 0 || lockUnlockDelay > 1000) {
            lockUnlockDelay = 1000;
            state.deviceState.mouseLockUnlockDelay = lockUnlockDelay;
         }
         lockUnlockValueView.setText(String.valueOf(state.deviceState.mouseLockUnlockDelay / 1000.0f));
         final SeekBar lockUnlockDelaySeekBar = (SeekBar) includeView.findViewById(R.id.seekbar);
         lockUnlockDelaySeekBar.setMax(1000);
         lockUnlockDelaySeekBar.setProgress(state.deviceState.mouseLockUnlockDelay);
         lockUnlockDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               progress = (progress / 10) * 10;

               state.deviceState.mouseLockUnlockDelay = progress;
               lockUnlockValueView.setText(String.valueOf(progress / 1000.0f));
            }
         });

         Button down = (Button) includeView.findViewById(R.id.btn_minus);
         down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int progress = state.deviceState.mouseLockUnlockDelay - 10; // step is ten msec.
               if (progress < 0) {
                  progress = 0;
               }
               lockUnlockDelaySeekBar.setProgress(progress);
               lockUnlockValueView.setText(String.valueOf(progress / 1000.0f));
               state.deviceState.mouseLockUnlockDelay = progress;
            }
         });
         Button up = (Button) includeView.findViewById(R.id.btn_plus);
         up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int progress = state.deviceState.mouseLockUnlockDelay + 10; // step is ten msec.
               if (progress > 1000) {
                  progress = 1000;
               }
               lockUnlockDelaySeekBar.setProgress(progress);
               lockUnlockValueView.setText(String.valueOf(progress / 1000.0f));
               state.deviceState.mouseLockUnlockDelay = progress;
            }
         });

         // LOCK AGAIN
         LinearLayout mouseLockAgain_AreaView = (LinearLayout) findViewById(R.id.ll_mouse_lock_again);
         if (!"MOUSE".equals(state.deviceState.title) && !"WHEEL".equals(state.deviceState.title)) {
            mouseLockAgain_AreaView.setVisibility(View.VISIBLE);
         }

         final Button mouseLockAgain_Checkbox = (Button) findViewById(R.id.checkbox_mouse_lock_again);
         findViewById(R.id.ll_checkbox_mouse_lock_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (state.deviceState.mouseLockAgain == 0) {
                  state.deviceState.mouseLockAgain = 1;
                  mouseLockAgain_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
               } else {
                  state.deviceState.mouseLockAgain = 0;
                  mouseLockAgain_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               }
            }
         });
         if (state.deviceState.mouseLockAgain == 0) {
            mouseLockAgain_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         } else {
            mouseLockAgain_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
         }

         View mouseLockAgain_SeekbarView = findViewById(R.id.mouse_lock_again_seekbar);
         TextView tv_lockAgainTitle = (TextView) mouseLockAgain_SeekbarView.findViewById(R.id.tv_title);
         tv_lockAgainTitle.setText(R.string.property_setting_delay);
         final TextView lockAgainValueView = (TextView) mouseLockAgain_SeekbarView.findViewById(R.id.value);
         int lockAgainDelay = state.deviceState.mouseLockAgainDelay;
         if (lockAgainDelay < 0 || lockAgainDelay > 1000) {
            lockAgainDelay = 1000;
            state.deviceState.mouseLockAgainDelay = lockAgainDelay;
         }
         lockAgainValueView.setText(String.valueOf(state.deviceState.mouseLockAgainDelay / 1000.0f));

         final SeekBar mouseLockAgain_SeekBar = (SeekBar) mouseLockAgain_SeekbarView.findViewById(R.id.seekbar);
         mouseLockAgain_SeekBar.setMax(1000);
         mouseLockAgain_SeekBar.setProgress(state.deviceState.mouseLockAgainDelay);
         mouseLockAgain_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               progress = (progress / 10) * 10;

               state.deviceState.mouseLockAgainDelay = progress;
               lockAgainValueView.setText(String.valueOf(progress / 1000.0f));
            }
         });
         Button down_lockAgain = (Button) mouseLockAgain_SeekbarView.findViewById(R.id.btn_minus);
         down_lockAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int progress = state.deviceState.mouseLockAgainDelay - 10; // step is ten msec.
               if (progress < 0) {
                  progress = 0;
               }
               mouseLockAgain_SeekBar.setProgress(progress);
               lockAgainValueView.setText(String.valueOf(progress / 1000.0f));
               state.deviceState.mouseLockAgainDelay = progress;
            }
         });
         Button up_lockAgain = (Button) mouseLockAgain_SeekbarView.findViewById(R.id.btn_plus);
         up_lockAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int progress = state.deviceState.mouseLockAgainDelay + 10; // step is ten msec.
               if (progress > 1000) {
                  progress = 1000;
               }
               mouseLockAgain_SeekBar.setProgress(progress);
               lockAgainValueView.setText(String.valueOf(progress / 1000.0f));
               state.deviceState.mouseLockAgainDelay = progress;
            }
         });
         mouseLockAgainDelay = state.deviceState.mouseLockAgainDelay;

         // LAUNCH MODE
         final TextView modePressView = (TextView) findViewById(R.id.launch_mode_press);
         final TextView modeReleaseView = (TextView) findViewById(R.id.launch_mode_release);
         final TextView modeReloadView = (TextView) findViewById(R.id.launch_mode_long_press);
         modePressView.setOnClickListener(new ShootModeClickListener(
               checked, unchecked,
               mouseLockAgain_SeekBar, lockAgainValueView,
               modePressView, modeReleaseView, modeReloadView, this));
         modeReleaseView.setOnClickListener(new AutoModeClickListener(
               unchecked, checked,
               mouseLockAgain_SeekBar, lockAgainValueView,
               modePressView, modeReleaseView, modeReloadView, this));
         modeReloadView.setOnClickListener(new ReloadModeClickListener(
               unchecked, checked,
               mouseLockAgain_SeekBar, lockAgainValueView,
               modePressView, modeReleaseView, modeReloadView, this));
         int launchMode = state.deviceState.mouseLockAgainTouchType;
         if (launchMode == 2) {
            modePressView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            modeReleaseView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            modeReloadView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
         } else {
            modePressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);

            if (launchMode != 3) {
               modeReleaseView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
               modeReloadView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            } else {
               modeReleaseView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
               modeReloadView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            }
         }

         // PUSH JOYSTICK AGAIN
         LinearLayout mouse_push_joystick_again_areaView = (LinearLayout) findViewById(R.id.ll_mouse_push_joystick_again);
         if (!"MOUSE".equals(state.deviceState.title) && !"WHEEL".equals(state.deviceState.title)) {
            mouse_push_joystick_again_areaView.setVisibility(View.VISIBLE);
         }

         final Button mouse_push_joystick_again_Checkbox = (Button) findViewById(R.id.checkbox_mouse_push_joystick_again);
         findViewById(R.id.ll_checkbox_mouse_push_joystick_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (state.deviceState.mousePushJoystickAgain == 0) {
                  state.deviceState.mousePushJoystickAgain = 1;
                  mouse_push_joystick_again_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
               } else {
                  state.deviceState.mousePushJoystickAgain = 0;
                  mouse_push_joystick_again_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
               }
            }
         });
         if (state.deviceState.mousePushJoystickAgain == 0) {
            mouse_push_joystick_again_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
         } else {
            mouse_push_joystick_again_Checkbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
         }

         View mouse_push_joystick_again_SeekbarView = findViewById(R.id.mouse_push_joystick_again_seekbar);
         TextView tv_mouse_push_joystick_again_SeekbarTitle = (TextView) mouse_push_joystick_again_SeekbarView.findViewById(R.id.tv_title);
         tv_mouse_push_joystick_again_SeekbarTitle.setText(R.string.property_setting_delay);
         final TextView mouse_push_joystick_again_SeekbarValueView = (TextView) mouse_push_joystick_again_SeekbarView.findViewById(R.id.value);
         int pushJoystickDelay = state.deviceState.mousePushJoystickAgainDelay;
         if (pushJoystickDelay < 0 || pushJoystickDelay > 1000) {
            pushJoystickDelay = 1000;
            state.deviceState.mousePushJoystickAgainDelay = pushJoystickDelay;
         }
         mouse_push_joystick_again_SeekbarValueView.setText(String.valueOf(state.deviceState.mousePushJoystickAgainDelay / 1000.0f));

         final SeekBar mouse_push_joystick_again_SeekBar = (SeekBar) mouse_push_joystick_again_SeekbarView.findViewById(R.id.seekbar);
         mouse_push_joystick_again_SeekBar.setMax(1000);
         mouse_push_joystick_again_SeekBar.setProgress(state.deviceState.mousePushJoystickAgainDelay);
         mouse_push_joystick_again_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               progress = (progress / 10) * 10;

               state.deviceState.mousePushJoystickAgainDelay = progress;
               mouse_push_joystick_again_SeekbarValueView.setText(String.valueOf(progress / 1000.0f));
            }
         });
         Button down_pushJoystick = (Button) mouse_push_joystick_again_SeekbarView.findViewById(R.id.btn_minus);
         down_pushJoystick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int progress = state.deviceState.mousePushJoystickAgainDelay - 10; // step is ten msec.
               if (progress < 0) {
                  progress = 0;
               }
               mouse_push_joystick_again_SeekBar.setProgress(progress);
               mouse_push_joystick_again_SeekbarValueView.setText(String.valueOf(progress / 1000.0f));
               state.deviceState.mousePushJoystickAgainDelay = progress;
            }
         });
         Button up_pushJoystick = (Button) mouse_push_joystick_again_SeekbarView.findViewById(R.id.btn_plus);
         up_pushJoystick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               int progress = state.deviceState.mousePushJoystickAgainDelay + 10; // step is ten msec.
               if (progress > 1000) {
                  progress = 1000;
               }
               mouse_push_joystick_again_SeekBar.setProgress(progress);
               mouse_push_joystick_again_SeekbarValueView.setText(String.valueOf(progress / 1000.0f));
               state.deviceState.mousePushJoystickAgainDelay = progress;
            }
         });
         // PUSH JOYSTICK AGAIN
      }

      // finger speed test...
      fingerTestLayout = (RelativeLayout) findViewById(R.id.rl_finger_speed_test);
      final Button fingerSpeedTestButton = (Button) findViewById(R.id.finger_speed_test);
      fingerSpeedTestButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (GameSettings.getInstance().preferences
                    .getBoolean("finger_speed_input", false)) {
               // floating finger speed input.
               OverlayManager manager = OverlayManager.miniInfoView();
               if (manager.speedInputView == null) {
                  manager.speedInputView = new FingerSpeedInputView(manager.context);
                  if (manager.speedInputParams == null) {
                     WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                     manager.speedInputParams = params;
                     params.format = PixelFormat.RGBA_8888;
                     params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                     if (Build.VERSION.SDK_INT >= 28) {
                        (params).layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                     }
                     manager.speedInputParams.type = OverlayManager.getWindowType();
                     WindowManager.LayoutParams speedInputParams = manager.speedInputParams;
                     speedInputParams.gravity = Gravity.CENTER;
                     speedInputParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                     speedInputParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                     speedInputParams.x = 0;
                     speedInputParams.y = 0;
                  }
                  manager.addView(manager.speedInputView, manager.speedInputParams);
                  manager.refresh();
               }
            } else {
               // finger speed test.
               fingerTesting = false;
               fingerTestValue.setText("0");
               fingerTouchPrompt.setText(R.string.property_setting_finger_speed_touch);
               Resources res = context.getResources();
               int minimumClicks = 10;
               String formatStr = res.getString(R.string.property_setting_finger_speed_hint);
               String relustString = String.format(formatStr, minimumClicks);
               fingerResultText.setText(relustString);
               fingerWarningText.setVisibility(View.INVISIBLE);
               fingerTestLayout.setVisibility(View.VISIBLE);

               Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOn");
               context.sendBroadcast(intent);
               mainLayout.setVisibility(View.GONE);
            }
         }
      });
      fingerTestValue = (TextView) findViewById(R.id.finger_speed_value);
      fingerTouchPrompt = (TextView) findViewById(R.id.finger_speed_touch);
      fingerResultText = (TextView) findViewById(R.id.finger_speed_result);
      fingerWarningText = (TextView) findViewById(R.id.finger_speed_warning);
      Resources resources = context.getResources();
      String resultString = resources.getString(R.string.property_setting_finger_speed_hint);
      fingerResultText.setText(String.format(resultString, 10));
      TextView fingerSpeedReset = (TextView) findViewById(R.id.finger_speed_reset);
      fingerSpeedReset.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (fingerTestTimer != null) {
               fingerTestTimer.cancel();
            }

            fingerTesting = false;
            fingerTestValue.setText("0");
            fingerTouchPrompt.setText(R.string.property_setting_finger_speed_touch);
            Resources res = context.getResources();
            int minimumClicks = 10;
            String formatStr = res.getString(R.string.property_setting_finger_speed_hint);
            String relustString = String.format(formatStr, minimumClicks);
            fingerResultText.setText(relustString);
            fingerWarningText.setVisibility(View.INVISIBLE);
         }
      });
      TextView fingerSpeedCancel = (TextView) findViewById(R.id.finger_speed_cancel);
      fingerSpeedCancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (fingerTestTimer != null) {
               fingerTestTimer.cancel();
            }

            mainLayout.setVisibility(View.VISIBLE);
            fingerTestLayout.setVisibility(View.GONE);
            Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOff");
            context.sendBroadcast(intent);
         }
      });
      TextView fingerSpeedApply = (TextView) findViewById(R.id.finger_speed_apply);
      fingerSpeedApply.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (fingerTesting) return;

            int cellTableValue = fingerTapCount;
            DecimalFormat df = new DecimalFormat("0.0");
            String cellTableString = df.format(cellTableValue / 5.0f);
            speedValueText.setText(cellTableString);

            // scale cell table...
            if (cellTableValue < 5) {
               cellTableValue = 5;
            }
            cellTableValue = cellTableValue * 2;
            state.deviceState.sensitivity = cellTableValue;
            mainLayout.setVisibility(View.VISIBLE);
            fingerTestLayout.setVisibility(View.GONE);

            // finger speed test off
            Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOff");
            context.sendBroadcast(intent);

            // save the measured times
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_continue_time_min", continueTimeMin).apply();
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_continue_time_max", continueTimeMax).apply();
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_interval_time_min", intervalTimeMin).apply();
            GameSettings.getInstance().preferences.edit()
                    .putInt("finger_speed_interval_time_max", intervalTimeMax).apply();
            DeviceInfo.getInstance().setParam();
            String continueTime = context.getString(
                  R.string.property_setting_finger_speed_touch_continue_time,
                  continueTimeMin, continueTimeMax
                  );
            String intervalTime = context.getString(
                  R.string.property_setting_finger_speed_touch_interval_time,
                  intervalTimeMin, intervalTimeMax
                  );
            String detailStr = continueTime + "\n" + intervalTime;
            detailText.setText(detailStr);
         }
      });
      fingerTestTimer = new CountDownTimer(5 * 1000, 10) {
         @Override
         public void onTick(long millisUntilFinished) {
            NumberFormat numberFormat = new DecimalFormat("0.00");
            double seconds = ((double) millisUntilFinished) / 1000.0;
            String secondsString = numberFormat.format(seconds);
            fingerTouchPrompt.setText(secondsString + "S");
         }

         @Override
         public void onFinish() {
            fingerTesting = false;
            String countDesc = context.getString(R.string.property_setting_finger_speed_count, fingerTapCount);
            fingerTouchPrompt.setText(countDesc);
            continueTimeMin = secondSmallest(TouchContinueView.this, continueTimes);
            continueTimeMax = secondLargest(TouchContinueView.this, continueTimes);
            intervalTimeMin = secondSmallest(TouchContinueView.this, intervalTimes);
            intervalTimeMax = secondLargest(TouchContinueView.this, intervalTimes);

            String continueTime = context.getString(
                  R.string.property_setting_finger_speed_touch_continue_time,
                  continueTimeMin, continueTimeMax
                  );
            String intervalTime = context.getString(
                  R.string.property_setting_finger_speed_touch_interval_time,
                  intervalTimeMin, intervalTimeMax
                  );
            String detailStr = continueTime + "\n" + intervalTime;
            fingerResultText.setText(detailStr);

            if (fingerTapCount < 10) {
               fingerWarningText.setVisibility(View.VISIBLE);
            }
         }
      };

      // finger speed input
      fingerNoticeLayout = (RelativeLayout) findViewById(R.id.rl_finger_speed_input_notice);
      final LinearLayout fingerNoticeTestDecorView = (LinearLayout) findViewById(R.id.ll_finger_speed_test_checkbox);
      final TextView fingerNoticeCancelView = (TextView) findViewById(R.id.finger_speed_input_notice_cancel);
      final TextView fingerNoticeOkView = (TextView) findViewById(R.id.finger_speed_input_notice_ok);
      final TextView fingerNoticeTimer_textView = (TextView) findViewById(R.id.finger_speed_input_timer);
      String fingerInputTimerString = this.context.getString(R.string.property_setting_finger_speed_input_timer, 5);
      fingerNoticeTimer_textView.setText(fingerInputTimerString);
      final Button fingerNoticeTestDecorCheckbox = (Button) findViewById(R.id.btn_finger_speed_test_checkbox);
      fingerNoticeTestDecorView.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            boolean old = GameSettings.getInstance().preferences
                    .getBoolean("finger_speed_input", false);
            if (old == false) {
               // show notice.
               fingerNoticeTimer_textView.setVisibility(View.VISIBLE);
               int color = context.getResources().getColor(R.color.lib_color_17);
               fingerNoticeOkView.setTextColor(color);

               fingerNoticeLayout.setVisibility(View.VISIBLE);
               mainLayout.setVisibility(View.GONE);
               findViewById(R.id.ll_touch_target).setVisibility(View.GONE);

               fingerNoticeShown = true;
               fingerNoticeTimer.start();
            } else {
               Drawable unchecked = context.getDrawable(R.drawable.float_setting_checkbox_no);
               fingerNoticeTestDecorCheckbox.setBackground(unchecked);
               fingerSpeedTestButton.setText(R.string.property_setting_finger_speed_test);
               app.ui.ViewUtils.putBooleanPref(GameSettings.getInstance().preferences,
                     "finger_speed_input", false);
            }
         }
      });
      int stringId;
      boolean speedInputEnabled = GameSettings.getInstance().preferences
              .getBoolean("finger_speed_input", false);
      if (speedInputEnabled) {
         Drawable right = context.getDrawable(R.drawable.float_setting_checkbox_yes);
         fingerNoticeTestDecorCheckbox.setBackground(right);
         stringId = R.string.property_setting_finger_speed_input;
      } else {
         Drawable right = context.getDrawable(R.drawable.float_setting_checkbox_no);
         fingerNoticeTestDecorCheckbox.setBackground(right);
         stringId = R.string.property_setting_finger_speed_test;
      }
      fingerSpeedTestButton.setText(stringId);

      Device device = Device.getInstance();
      Iterator iterator = device.filterEntries(2, false).iterator();
      boolean hasFingerSpeedModel = false;
      while (iterator.hasNext()) {
         Device.DeviceEntry entry = (Device.DeviceEntry) iterator.next();
         if (entry.name.equals("M20") || entry.name.equals("S30")) {
            hasFingerSpeedModel = true;
            break;
         }
      }
      boolean showFlag = AppHelper.isDefaultMode() || FeatureFlags.isDevBuild || hasFingerSpeedModel;
      int showMode;
      if (showFlag) {
         showMode = View.VISIBLE;
      } else {
         showMode = View.GONE;
      }
      findViewById(R.id.ll_finger_speed_test_checkbox).setVisibility(showMode);
      fingerNoticeCancelView.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            if (fingerNoticeTimer != null) {
               fingerNoticeTimer.cancel();
            }

            mainLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_touch_target).setVisibility(View.VISIBLE);
            fingerNoticeLayout.setVisibility(View.GONE);
         }
      });
      fingerNoticeOkView.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            if (fingerNoticeShown == true) return;

            Drawable right = context.getDrawable(R.drawable.float_setting_checkbox_yes);
            fingerNoticeTestDecorCheckbox.setBackground(right);
            fingerSpeedTestButton.setText(R.string.property_setting_finger_speed_input);
            app.ui.ViewUtils.putBooleanPref(GameSettings.getInstance().preferences,
                  "finger_speed_input", true);

            mainLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_touch_target).setVisibility(View.VISIBLE);
            fingerNoticeLayout.setVisibility(View.GONE);
         }
      });
      fingerNoticeTimer = new CountDownTimer(5 * 1000, 1*1000) {
         @Override
         public void onTick(long millisUntilFinished) {
            int seconds = (int) (((double) millisUntilFinished) / 1000.0);
            String string = context.getString(R.string.property_setting_finger_speed_input_timer,
                  seconds);
            fingerNoticeTimer_textView.setText(string);
         }

         @Override
         public void onFinish() {
            fingerNoticeShown = false;

            fingerNoticeTimer_textView.setVisibility(View.INVISIBLE);
            int color = context.getResources().getColor(R.color.lib_color_8);
            fingerNoticeOkView.setTextColor(color);
         }
      };

      WeaponDetectorClient client1 = WeaponDetectorClient.getInstance();
      GameConfig config1 = GameConfig.getInstance();
      String pkg1 = config1.currentName;
      hasWeaponInGame = client1.hasFirearms();
      if (hasWeaponInGame == false || AppHelper.hasMouse()) {
         findViewById(R.id.gyroscope_div).setVisibility(View.GONE);
         findViewById(R.id.ll_checkbox_gyroscope).setVisibility(View.GONE);
         findViewById(R.id.rl_gyroscope).setVisibility(View.GONE);
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // finger speed test: count taps on the prompt and record press/release times
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();
      int action = event.getAction();
      int[] location = new int[2];
      fingerTouchPrompt.getLocationInWindow(location);
      switch (action) {
         case MotionEvent.ACTION_DOWN: {
            if (x > location[0]
                  && x < location[0] + fingerTouchPrompt.getWidth()
                  && y > location[1]
                  && y < location[1] + fingerTouchPrompt.getHeight()) {
               String prompt = fingerTouchPrompt.getText().toString();
               if (app.ui2.ViewUtils.equalsResourceString(context, R.string.property_setting_finger_speed_touch, prompt)) {
                  fingerTesting = true;
                  fingerTestTimer.start();
                  fingerTapCount = 0;
                  pressTime = 0;
                  releaseTime = 0;
                  continueTimes.clear();
                  intervalTimes.clear();
               }
               if (fingerTesting) {
                  pressTime = System.currentTimeMillis();
                  if (releaseTime > 0) {
                     int intervalTime = (int) (pressTime - releaseTime);
                     intervalTimes.add(intervalTime);
                  }
                  fingerTapCount++;
                  fingerTestValue.setText(String.valueOf(fingerTapCount));
               }
            }
            break;
         }

         case MotionEvent.ACTION_UP:
            if (fingerTesting) {
               releaseTime = System.currentTimeMillis();
               int continueTime = (int) (releaseTime - pressTime);
               continueTimes.add(continueTime);
            }
            break;

         default:
            break;
      }
      return true;
   }

   // Returns the smallest value left after removing the smallest one from the list.
   public static int secondSmallest(TouchContinueView view, ArrayList<Integer> list) {
      int tag = 0;
      int smallest = 5000000;
      int secondSmallest = 5000000;
      if (list.size() == 0) {
         secondSmallest = 0;
      } else if (list.size() == 1) {
         secondSmallest = list.get(0);
      } else {
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i) <= smallest) {
               smallest = list.get(i);
               tag = i;
            }
         }
         list.remove(tag);
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i) <= secondSmallest) {
               secondSmallest = list.get(i);
            }
         }
      }
      return secondSmallest;
   }

   // Returns the largest value left after removing the largest one from the list.
   public static int secondLargest(TouchContinueView view, ArrayList<Integer> list) {
      int newvalue = 0;
      int largest = 0;
      int secondMaximum = 0;
      int tag = 0;
      if (list.size() == 0) {
         newvalue = 0;
      } else if (list.size() == 1) {
         newvalue = list.get(0);
      } else {
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i) >= largest) {
               largest = list.get(i);
               tag = i;
            }
         }
         list.remove(tag);
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i) >= secondMaximum) {
               secondMaximum = list.get(i);
            }
         }
         newvalue = secondMaximum;
      }
      return newvalue;
   }

   public final void initPickerLists() {
      pickerLayout = findViewById(R.id.ll_setting_picker);

      WeaponDetectorClient client = WeaponDetectorClient.getInstance();
      WeaponDetectorClient.WeaponSetup setup = client.getSetup(weaponIndex);

      sensitivityList = (ListView) pickerLayout.findViewById(R.id.sensitivity);
      ArrayAdapter<String> sensitivityAdapter = new ArrayAdapter<>(context,
            R.layout.assist_setup_list_item, WeaponDetectorClient.sensitivityNames);
      sensitivityList.setAdapter(sensitivityAdapter);
      sensitivityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      sensitivityList.setItemChecked(setup.sensitivity, true);
      sensitivityList.setSelection(setup.sensitivity);

      sightList = (ListView) pickerLayout.findViewById(R.id.sight);
      ArrayAdapter<String> sightAdapter = new ArrayAdapter<>(context,
            R.layout.assist_setup_list_item, WeaponDetectorClient.sightNames);
      sightList.setAdapter(sightAdapter);
      sightList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      sightList.setItemChecked(setup.sight, true);

      buttList = (ListView) pickerLayout.findViewById(R.id.butt);
      ArrayAdapter<String> buttAdapter = new ArrayAdapter<>(context,
            R.layout.assist_setup_list_item, WeaponDetectorClient.buttNames);
      buttList.setAdapter(buttAdapter);
      buttList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      buttList.setItemChecked(setup.butt, true);

      gripList = (ListView) pickerLayout.findViewById(R.id.grip);
      ArrayAdapter<String> gripAdapter = new ArrayAdapter<>(context,
            R.layout.assist_setup_list_item, WeaponDetectorClient.gripNames);
      gripList.setAdapter(gripAdapter);
      gripList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      gripList.setItemChecked(setup.grip, true);

      muzzleList = (ListView) pickerLayout.findViewById(R.id.muzzle);
      ArrayAdapter<String> muzzleAdapter = new ArrayAdapter<>(context,
            R.layout.assist_setup_list_item, WeaponDetectorClient.muzzleNames);
      muzzleList.setAdapter(muzzleAdapter);
      muzzleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      muzzleList.setItemChecked(setup.muzzle, true);
      if (muzzleAdapter.getCount() == 0) {
         View titleView = pickerLayout.findViewById(R.id.muzzle_title);
         titleView.setVisibility(View.GONE);

         muzzleList.setVisibility(View.GONE);
      }

      View apply = findViewById(R.id.btn_apply);
      apply.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view_here) {
            pickerLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            applySetup();
         }
      });

      View cancel = findViewById(R.id.btn_cancel);
      cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view_here) {
            pickerLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
         }
      });
   }

   private void applySetup() {
      WeaponDetectorClient client = WeaponDetectorClient.getInstance();
      WeaponDetectorClient.WeaponSetup setup = client.getSetup(weaponIndex);

      setup.sensitivity = sensitivityList.getCheckedItemPosition();

      setup.sight = sightList.getCheckedItemPosition();
      setup.butt = buttList.getCheckedItemPosition();
      setup.grip = gripList.getCheckedItemPosition();
      setup.muzzle = muzzleList.getCheckedItemPosition();

      int aimValue = client.getAimValue(weaponIndex);
      if (aimValue >= 0) {
         int progress = aimValue;
         if (progress > 250) {
            progress = 250;
         }
         sightSeekBar.setProgress(progress);
         sightValueText.setText(String.valueOf(progress));
         state.deviceState.fpsShootCount = progress;
      }
   }

   public final void updateWeaponName() {
      TextView nameView = (TextView) findViewById(R.id.weapon_name);
      if (state.deviceState.speed == 0) {
         nameView.setText(null);
      } else {
         WeaponDetectorClient client = WeaponDetectorClient.getInstance();
         int index = weaponIndex;
         nameView.setText(client.getWeaponName(index));

         if (index >= 0) {
            state.deviceState.fpsShootCount = client.loadAimValue(index);
            sightSeekBar.setProgress(state.deviceState.fpsShootCount);
         }
      }
   }

   public final void updateFpsAssist() {
      View fpsCountMaskView = findViewById(R.id.area_fps_count_mask);
      if (state.deviceState.fpsStyle == 0
            || state.deviceState.speed == 0
            || weaponIndex >= 0) {
         fpsCountMaskView.setVisibility(View.GONE);
      } else {
         fpsCountMaskView.setVisibility(View.VISIBLE);
      }

      TextView helpView = (TextView) findViewById(R.id.tv_help);
      if (state.deviceState.speed == 0) {
         helpView.setVisibility(View.GONE);
      } else {
         if (weaponIndex < 0) {
            helpView.setText(R.string.property_setting_fps_assist_tips_no_weapon);
         } else {
            Object[] formatArgs = {WeaponDetectorClient.getInstance().getWeaponName(weaponIndex)};
            String string = context.getString(R.string.property_setting_fps_assist_tips, formatArgs);
            helpView.setText(Html.fromHtml(string));
         }
         helpView.setVisibility(View.VISIBLE);
      }

      if (fpsCountMaskView.getVisibility() == View.VISIBLE
            || fpsMaskView.getVisibility() == View.VISIBLE
            || state.deviceState.speed == 0) {
         fpsCountView.setVisibility(View.GONE);
         pickerLayout.setVisibility(View.GONE);
         mainLayout.setVisibility(View.VISIBLE);

         if (fpsMaskView.getVisibility() != View.VISIBLE) {
            sightFigureModeMask.setVisibility(View.VISIBLE);
         } else {
            sightFigureModeMask.setVisibility(View.GONE);
         }
      } else {
         fpsCountView.setVisibility(View.VISIBLE);
         sightFigureModeMask.setVisibility(View.GONE);
      }

      if (state.deviceState.speed == 0
            && fpsMaskView.getVisibility() != View.VISIBLE) {
         sightFigureModeMask.setVisibility(View.VISIBLE);
      } else {
         sightFigureModeMask.setVisibility(View.GONE);
      }
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (receiverRegistered == false) {
         receiverRegistered = true;

         IntentFilter filter = new IntentFilter();
         filter.addAction("com.ixvivel.game.floatview.FloatViewPropertyFingerSpeedInput");
         filter.addAction("com.ixvivel.game.floatview.FloatViewGyroscopeFpsStartKeySelect");
         context.registerReceiver(settingsReceiver, filter);
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      if (receiverRegistered) {
         context.unregisterReceiver(settingsReceiver);
         receiverRegistered = false;

         if (fingerTestLayout.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewPropertyTouchContinue.fingerTestOff");
            context.sendBroadcast(intent);
         }
      }

      super.onDetachedFromWindow();
   }

   class ShootModeClickListener implements View.OnClickListener {
      private final TextView modePressView;
      private final TextView modeReleaseView;
      private final TextView modeReloadView;
      private final Drawable checked;
      private final Drawable unchecked;
      private final SeekBar lockAgain_SeekBar;
      private final TextView lockAgainValueView;
      private final TouchContinueView owner;

      ShootModeClickListener(
            Drawable checked, Drawable unchecked,
            SeekBar lockAgain_SeekBar, TextView lockAgainValueView,
            TextView modePressView, TextView modeReleaseView, TextView modeReloadView,
            TouchContinueView owner) {
         this.checked = checked;
         this.unchecked = unchecked;
         this.lockAgain_SeekBar = lockAgain_SeekBar;
         this.lockAgainValueView = lockAgainValueView;
         this.modePressView = modePressView;
         this.modeReleaseView = modeReleaseView;
         this.modeReloadView = modeReloadView;
         this.owner = owner;
      }

      @Override
      public void onClick(View view) {
         if (state.deviceState.mouseLockAgainTouchType != 2) {
            modePressView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            modeReleaseView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            modeReloadView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            state.deviceState.mouseLockAgainTouchType = 2;

            lockAgain_SeekBar.setFocusable(true);
            lockAgain_SeekBar.setFocusableInTouchMode(true);
            lockAgain_SeekBar.setProgress(mouseLockAgainDelay);
            lockAgainValueView.setText(String.valueOf(mouseLockAgainDelay / 1000.0f));
            lockAgainValueView.setEnabled(true);
            owner.findViewById(R.id.btn_minus).setEnabled(true);
            owner.findViewById(R.id.btn_plus).setEnabled(true);
         }
      }
   }

   class ReloadModeClickListener implements OnClickListener {
      private final TextView modePressView;
      private final TextView modeReleaseView;
      private final TextView modeReloadView;
      private final Drawable checked, unchecked;
      private final SeekBar lockAgain_SeekBar;
      private final TextView lockAgainValueView;
      private final TouchContinueView owner;

      ReloadModeClickListener(
            Drawable unchecked, Drawable checked,
            SeekBar lockAgain_SeekBar, TextView lockAgainValueView,
            TextView modePressView, TextView modeReleaseView, TextView modeReloadView,
            TouchContinueView owner) {
         this.checked = checked;
         this.unchecked = unchecked;
         this.lockAgain_SeekBar = lockAgain_SeekBar;
         this.lockAgainValueView = lockAgainValueView;
         this.modePressView = modePressView;
         this.modeReleaseView = modeReleaseView;
         this.modeReloadView = modeReloadView;
         this.owner = owner;
      }

      @Override
      public void onClick(View view) {
         int launchMode = state.deviceState.mouseLockAgainTouchType;
         if (launchMode == 2 || launchMode == 3) {
            modePressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            modeReleaseView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            modeReloadView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            state.deviceState.mouseLockAgainTouchType = 1;

            lockAgain_SeekBar.setFocusable(true);
            lockAgain_SeekBar.setFocusableInTouchMode(true);
            lockAgain_SeekBar.setProgress(mouseLockAgainDelay);
            lockAgainValueView.setText(String.valueOf(mouseLockAgainDelay / 1000.0f));
            lockAgainValueView.setEnabled(true);
            owner.findViewById(R.id.btn_minus).setEnabled(true);
            owner.findViewById(R.id.btn_plus).setEnabled(true);
         }
      }
   }

   class AutoModeClickListener implements OnClickListener {
      private final TextView modePressView;
      private final TextView modeReleaseView;
      private final TextView modeReloadView;
      private final Drawable checked, unchecked;
      private final SeekBar lockAgain_SeekBar;
      private final TextView lockAgainValueView;
      private final TouchContinueView owner;

      AutoModeClickListener(
            Drawable unchecked, Drawable checked,
            SeekBar lockAgain_SeekBar, TextView lockAgainValueView,
            TextView modePressView, TextView modeReleaseView, TextView modeReloadView,
            TouchContinueView owner) {
         this.checked = checked;
         this.unchecked = unchecked;
         this.lockAgain_SeekBar = lockAgain_SeekBar;
         this.lockAgainValueView = lockAgainValueView;
         this.modePressView = modePressView;
         this.modeReleaseView = modeReleaseView;
         this.modeReloadView = modeReloadView;
         this.owner = owner;
      }

      @Override
      public void onClick(View view) {
         if (state.deviceState.mouseLockAgainTouchType != 3) {
            modePressView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            modeReleaseView.setCompoundDrawablesWithIntrinsicBounds(checked, null, null, null);
            modeReloadView.setCompoundDrawablesWithIntrinsicBounds(unchecked, null, null, null);
            state.deviceState.mouseLockAgainTouchType = 3;

            // the lock again delay is not used in this mode
            lockAgain_SeekBar.setFocusable(false);
            lockAgain_SeekBar.setFocusableInTouchMode(false);
            lockAgain_SeekBar.setProgress(0);
            lockAgainValueView.setText("0.0");
            lockAgainValueView.setEnabled(false);
            owner.findViewById(R.id.btn_minus).setEnabled(false);
            owner.findViewById(R.id.btn_plus).setEnabled(false);
         }
      }
   }

}

// vim: sw=3 ts=3 et
