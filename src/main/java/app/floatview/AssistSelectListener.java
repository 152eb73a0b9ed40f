/*
 * Writes a spinner's chosen position into the shared mouse mapping data; clearing the selection
 * leaves the stored value unchanged.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.game.util.DeviceState;

public final class AssistSelectListener implements AdapterView.OnItemSelectedListener {
   public final DeviceState deviceState;

   public AssistSelectListener(DeviceState deviceState) {
      this.deviceState = deviceState;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
      // The zero-based index is stored as is, so the first entry saves 0.
      this.deviceState.deviceState.mouseMappingFunctionData = pos;
   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
