/*
 * Builds a slider with minus and plus buttons that edits the shared mouse mapping data as a whole
 * number from 0 up to a screen-derived maximum. Every path keeps the stored value, slider position
 * and number label in step. Dragging writes the progress through, and each button steps by one,
 * clamps, then updates all three.
 */
package app.floatview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceState;

public final class MouseCpiView extends RelativeLayout {
   public final DeviceState deviceState;
   public final int max;
   public final SeekBar seekBar;
   public final TextView valueText;

   public MouseCpiView(Context context) {
      super(context);
      this.deviceState = DeviceState.getInstance();
      LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_mouse, this);
      this.valueText = (TextView)this.findViewById(R.id.value);
      DeviceInfo devInfo = DeviceInfo.getInstance();
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // Upper bound: three quarters of the shorter screen side in dp
      this.max = (int)(Math.min(devInfo.screenWidth, devInfo.screenHeight) / dm.density * 3.0F / 4.0F);
      MouseConfig dps = this.deviceState.deviceState;
      // The resolution slider and assist chooser in this package write the same field, so values
      // beyond max can occur. Any out-of-range value, even a negative one, is replaced by max
      // rather than by the nearer end.
      if (dps.mouseMappingFunctionData < 0 || dps.mouseMappingFunctionData > this.max) {
         dps.mouseMappingFunctionData = this.max;
      }

      this.valueText.setText(String.valueOf(dps.mouseMappingFunctionData));
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      this.seekBar.setMax(this.max);
      // Progress is set after setMax so a saved value above the slider's default maximum is not
      // clipped.
      this.seekBar.setProgress(this.deviceState.deviceState.mouseMappingFunctionData);
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            MouseCpiView.this.deviceState.deviceState.mouseMappingFunctionData = progress;
            MouseCpiView.this.valueText.setText(String.valueOf(progress));
         }

         @Override
         public final void onStartTrackingTouch(SeekBar bar) {
         }

         @Override
         public final void onStopTrackingTouch(SeekBar bar) {
         }
      });
      ((Button)this.findViewById(R.id.btn_minus)).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Steps down by one and stops at 0, so 0 stays 0.
            int v = MouseCpiView.this.deviceState.deviceState.mouseMappingFunctionData - 1;
            if (v < 0) {
               v = 0;
            }

            MouseCpiView.this.seekBar.setProgress(v);
            MouseCpiView.this.valueText.setText(String.valueOf(v));
            MouseCpiView.this.deviceState.deviceState.mouseMappingFunctionData = v;
         }
      });
      ((Button)this.findViewById(R.id.btn_plus)).setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Mirrors the minus button, stopping at max instead of 0.
            int v = MouseCpiView.this.deviceState.deviceState.mouseMappingFunctionData + 1;
            if (v > MouseCpiView.this.max) {
               v = MouseCpiView.this.max;
            }

            MouseCpiView.this.seekBar.setProgress(v);
            MouseCpiView.this.valueText.setText(String.valueOf(v));
            MouseCpiView.this.deviceState.deviceState.mouseMappingFunctionData = v;
         }
      });
   }
}
