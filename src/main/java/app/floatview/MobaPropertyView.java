/*
 * Builds the MOBA key property popup, which edits one shared value from 0 to 126 and two on/off
 * flags, all stored directly on the MouseConfig held by the DeviceState singleton. The constructor
 * inflates the layout and clamps the stored value. It then wires a seek bar and minus and plus
 * buttons that each write the same field and refresh the number text. Two row click handlers
 * toggle the alone and reverse flags and swap the checkbox drawable to match, and no copy is kept,
 * so every edit lands in settings.deviceState at once.
 */
package app.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceState;

/**
 * Property popup for MOBA mode keys.
 * Configures a value from 0 to 126 and the alone and reverse settings.
 */
public final class MobaPropertyView extends RelativeLayout
{
    public final Context context;
    public final DeviceState settings;
    public final TextView valueText;
    public final SeekBar seekBar;
    public final Button reverseCheckbox;
    public final Button aloneCheckbox;

    public MobaPropertyView(Context context) {
        super(context);
        this.context = context;
        settings = DeviceState.getInstance();

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_moba, this);

        valueText = this.findViewById(R.id.value);
        MouseConfig deviceStateLegacy = settings.deviceState;
        int value = deviceStateLegacy.mobaRadius;
        // An out-of-range stored value is reset to the maximum, not clamped to the nearer end:
        // both -5 and 200 become 126, and the reset is written back before the seek bar reads it.
        if (value < 0 || value > 126) {
            value = 126;
            deviceStateLegacy.mobaRadius = value;
        }
        valueText.setText(String.valueOf(deviceStateLegacy.mobaRadius));

        seekBar = this.findViewById(R.id.seekbar);
        seekBar.setMax(126);
        // The listener is attached after this call, so setting the starting progress does not
        // write back to the settings.
        seekBar.setProgress(settings.deviceState.mobaRadius);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.deviceState.mobaRadius = progress;
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button minusButton = this.findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(v ->
        {
            int temp = settings.deviceState.mobaRadius - 1;
            if (temp < 0)
                temp = 0;
            // Steps down by one and stops at 0, e.g. 1 becomes 0 and 0 stays 0; setProgress also
            // fires the seek-bar listener on a change, which writes the same value as the
            // assignment below.
            seekBar.setProgress(temp);
            valueText.setText(String.valueOf(temp));
            settings.deviceState.mobaRadius = temp;
        });
        Button plusButton = this.findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(v ->
        {
            int temp = settings.deviceState.mobaRadius + 1;
            // Steps up by one and stops at the seek-bar maximum of 126, so 125 and 126 both give
            // 126.
            if (temp > 126)
                temp = 126;
            seekBar.setProgress(temp);
            valueText.setText(String.valueOf(temp));
            settings.deviceState.mobaRadius = temp;
        });

        aloneCheckbox = this.findViewById(R.id.checkbox_alone);
        View aloneLayout = this.findViewById(R.id.ll_alone);
        aloneLayout.setOnClickListener(v ->
        {
            // Any non-zero value counts as on: a click then resets it to 0, and only 0 switches it
            // to 1.
            if (settings.deviceState.mobaAlone == 0) {
                settings.deviceState.mobaAlone = 1;
                aloneCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
                settings.deviceState.mobaAlone = 0;
                aloneCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            }
        });
        // The checkbox's starting look follows the stored flag, using the same zero-means-off rule
        // as the click handler.
        int alone = settings.deviceState.mobaAlone;
        Drawable drawable = alone == 0 ?
                context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) :
                context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes);
        aloneCheckbox.setBackground(drawable);

        reverseCheckbox = this.findViewById(R.id.checkbox_reverse);
        View reverseLayout = this.findViewById(R.id.ll_reverse);
        reverseLayout.setOnClickListener(v ->
        {
            // The reverse toggle keeps its on/off state in offsetY, using the same 0 or 1 scheme
            // as the alone flag.
            if (settings.deviceState.offsetY == 0) {
                settings.deviceState.offsetY = 1;
                reverseCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
                settings.deviceState.offsetY = 0;
                reverseCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            }
        });
        int offsetY = settings.deviceState.offsetY;
        Resources resources = context.getResources();
        Drawable reverseDrawable = offsetY == 0 ?
                resources.getDrawable(R.drawable.float_setting_checkbox_no) :
                resources.getDrawable(R.drawable.float_setting_checkbox_yes);
        reverseCheckbox.setBackground(reverseDrawable);

    }
}
