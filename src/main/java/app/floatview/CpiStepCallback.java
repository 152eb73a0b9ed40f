/*
 * Maps slider positions to multiples of a fixed step, both for the shown label and for the shared
 * mouse mapping data.
 */
package app.floatview;

import com.ixvivel.game.util.DeviceState;

public final class CpiStepCallback implements SeekBarRow.ValueListener {
   public final int step;
   public final DeviceState deviceState;

   public CpiStepCallback(DeviceState deviceState, int step) {
      this.deviceState = deviceState;
      this.step = step;
   }

   @Override
   public final String formatValue(int pos) {
      // Example: with step 50, position 4 shows "200".
      return String.valueOf(pos * this.step);
   }

   @Override
   public final void onValueChanged(int pos, int flags) {
      // Stores the same product formatValue shows, so label and saved value agree.
      this.deviceState.deviceState.mouseMappingFunctionData = pos * this.step;
   }
}
