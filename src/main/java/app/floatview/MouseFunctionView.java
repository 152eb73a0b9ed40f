/*
 * Builds the mouse function settings page. A function spinner picks a byte code, and a resolution
 * slider and an assist chooser are shown only for particular codes. The slider range comes from
 * the first mouse entry among the device configs, scaled down by its step. All three controls
 * write into the same shared mouse config: the function spinner saves the code, while the slider
 * and assist chooser both write the data field. The initial selection and row visibility are set
 * here once, and FunctionSelectListener keeps them up to date afterwards.
 */
package app.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.miracletek.game.R;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

public final class MouseFunctionView extends RelativeLayout {
   public MouseFunctionView(Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_mouse_function, this);
      DeviceState deviceState = DeviceState.getInstance();
      Resources resources = this.getResources();
      Device device = Device.getInstance();
      Device.DeviceConfig[] configs;
      int count = (configs = device.configs).length;

      Device.DeviceConfig mouseConfig = null;
      // Scans configs in order and keeps the first mouse entry; the range and step lookups below
      // need such an entry to exist.
      for(int i = 0; i < count; ++i) {
         Device.DeviceConfig config = configs[i];
         if (config.isMouse()) {
            mouseConfig = config;
            break;
         }
      }

      // range[0] is used as the lower CPI bound and range[1] as the upper.
      final int[] range = mouseConfig.getCpiRange();
      final int step = mouseConfig.getCpiStep();
      int cpiCur = deviceState.deviceState.mouseMappingFunctionData;
      // Clamps only the local starting value; e.g. range 400..3200 with stored 100 starts at 400,
      // while the stored field is left as is.
      if (cpiCur < range[0]) {
         cpiCur = range[0];
      }

      if (cpiCur > range[1]) {
         cpiCur = range[1];
      }

      View resolutionRow = this.findViewById(R.id.ll_mouse_function_resolution);
      // Bounds and start are passed in units of steps. For example, range 400..3200 with step 100
      // gives 4..32, and a current 1650 becomes 16 by integer division, so the slider lands on
      // 1600.
      new SeekBarRow(this.findViewById(R.id.mouse_function_resolution_seekbar), range[0] / step, range[1] / step, cpiCur / step, 0, new CpiStepCallback(deviceState, step));
      View assistRow = this.findViewById(R.id.ll_mouse_function_choose_assist);
      Spinner spinner = (Spinner)this.findViewById(R.id.mouse_function_choose_assist);
      // This chooser and the resolution slider both write deviceState.mouseMappingFunctionData.
      spinner.setOnItemSelectedListener(new AssistSelectListener(deviceState));
      ArrayList intensityNames = new ArrayList();
      intensityNames.add(resources.getString(R.string.mouse_intensity_value1));
      intensityNames.add(resources.getString(R.string.mouse_intensity_value2));
      intensityNames.add(resources.getString(R.string.mouse_intensity_value3));
      intensityNames.add(resources.getString(R.string.mouse_intensity_value4));
      intensityNames.add(resources.getString(R.string.mouse_intensity_value5));
      spinner.setAdapter(new ArrayAdapter(context, R.layout.settings_spinner_item, R.id.text, intensityNames));
      // The modulo keeps the index within the five entries, because the field may hold a CPI value
      // written by the slider; e.g. 1600 % 5 = 0 selects the first entry.
      spinner.setSelection(deviceState.deviceState.mouseMappingFunctionData % intensityNames.size());
      // Names and codes are added in pairs so each spinner position maps to its code; the codes
      // are not in numeric order.
      ArrayList functionNames = new ArrayList();
      ArrayList functionCodes = new ArrayList();
      functionNames.add(resources.getString(R.string.no_config));
      functionCodes.add(Byte.valueOf((byte)0));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_toggle_cpi));
      functionCodes.add(Byte.valueOf((byte)1));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_next_cpi));
      functionCodes.add(Byte.valueOf((byte)2));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_previous_cpi));
      functionCodes.add(Byte.valueOf((byte)3));
      functionNames.add(resources.getString(R.string.property_setting_mouse_function_next_step_cpi));
      functionCodes.add(Byte.valueOf((byte)10));
      functionNames.add(resources.getString(R.string.property_setting_mouse_function_previous_step_cpi));
      functionCodes.add(Byte.valueOf((byte)11));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_toggle_assist));
      functionCodes.add(Byte.valueOf((byte)4));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_choose_assist));
      functionCodes.add(Byte.valueOf((byte)12));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_next_assist));
      functionCodes.add(Byte.valueOf((byte)5));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_previous_assist));
      functionCodes.add(Byte.valueOf((byte)6));
      functionNames.add(resources.getString(R.string.mouse_key_mapping_function_press_cpi));
      functionCodes.add(Byte.valueOf((byte)9));
      spinner = (Spinner)this.findViewById(R.id.function_spinner);
      spinner.setAdapter(new ArrayAdapter(context, R.layout.settings_spinner_item, R.id.text, functionNames));
      spinner.setOnItemSelectedListener(new FunctionSelectListener(deviceState, functionCodes, resolutionRow, assistRow));

      // Selects the entry whose code equals the saved function; an unknown code leaves the spinner
      // at its first entry.
      for(int pos = 0; pos < functionCodes.size(); ++pos) {
         if ((Byte)functionCodes.get(pos) == deviceState.deviceState.mouseMappingFunction) {
            spinner.setSelection(pos);
            break;
         }
      }

      // Code 0 sits at position 0, so this selects the "no config" entry.
      if (deviceState.deviceState.mouseMappingFunction == 0) {
         spinner.setSelection(0);
      }

      // Code 9 shows the resolution row, code 12 the assist chooser
      if ((Byte)functionCodes.get(spinner.getSelectedItemPosition()) == 9) {
         resolutionRow.setVisibility(VISIBLE);
      } else {
         resolutionRow.setVisibility(GONE);
      }

      if ((Byte)functionCodes.get(spinner.getSelectedItemPosition()) == 12) {
         assistRow.setVisibility(VISIBLE);
      } else {
         assistRow.setVisibility(GONE);
      }

   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
   }
}
