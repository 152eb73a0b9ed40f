/*
 * Handles the mouse function spinner. The chosen position picks a byte code from a parallel list,
 * which is saved as the shared mouse mapping function and decides which of two extra rows is
 * shown. Code 9 reveals the resolution row and code 12 the assist row, and any other code hides
 * both.
 */
package app.floatview;

import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

public final class FunctionSelectListener implements AdapterView.OnItemSelectedListener {
   /**
    * Must hold codes in the same order as the spinner's entries, since one position indexes both.
    */
   public final List codes;
   public final DeviceState deviceState;
   public final View resolutionView;
   public final View assistView;

   public FunctionSelectListener(DeviceState deviceState, ArrayList codes, View resolutionView, View assistView) {
      this.deviceState = deviceState;
      this.codes = codes;
      this.resolutionView = resolutionView;
      this.assistView = assistView;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
      this.deviceState.deviceState.mouseMappingFunction = (Byte)this.codes.get(pos);
      if ((Byte)this.codes.get(pos) == 9) {
         this.resolutionView.setVisibility(View.VISIBLE);
      } else {
         this.resolutionView.setVisibility(View.GONE);
      }

      if ((Byte)this.codes.get(pos) == 12) {
         this.assistView.setVisibility(View.VISIBLE);
      } else {
         this.assistView.setVisibility(View.GONE);
      }

   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
