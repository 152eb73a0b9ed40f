/*
 * Builds a variant of the MOBA property popup that edits the currently selected item rather than a
 * device-wide value. Every read and write goes through the same choice: the page template's
 * selected item when a page template was present at construction, otherwise
 * deviceState.itemTemplate. getValue and setValue wrap the item's radius, which the seek bar and
 * minus and plus buttons keep between 0 and 126. The reverse row toggles the item's color between
 * 0 and 1, and the alone row from the shared layout is hidden.
 */
package app.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceState;

/**
 * Property popup for MOBA mode keys.
 * Configures a slide value and the reverse setting; the alone option is hidden.
 */
public final class MobaReverseView extends RelativeLayout
{
    public final Context context;
    public final DeviceState settings;
    /**
     * Captured once when the view is built, so a later change to pageTemplate is not seen, though
     * selectedItem is read afresh on each access.
     */
    public final SettingsGroup keyProperty;
    public final TextView valueText;
    public final SeekBar seekBar;
    public final Button reverseCheckbox;

    public MobaReverseView(Context context) {
        super(context);
        this.context = context;
        settings = DeviceState.getInstance();
        keyProperty = settings.deviceState.pageTemplate;

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_moba, this);

        valueText = this.findViewById(R.id.value);
        int value = getValue();
        // A stored radius outside 0 to 126 is replaced by 126, e.g. 300 and -1 both become 126,
        // before the text and seek bar show it.
        if (value < 0 || value > 126) {
            value = 126;
            setValue(value);
        }
        valueText.setText(String.valueOf(getValue()));

        seekBar = this.findViewById(R.id.seekbar);
        seekBar.setMax(126);
        seekBar.setProgress(getValue());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MobaReverseView.this.setValue(progress);
                // The text is read back through getValue right after the write, so it shows what
                // was stored on the target item.
                valueText.setText(String.valueOf(MobaReverseView.this.getValue()));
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
            int temp = getValue() - 1;
            if (temp < 0)
                temp = 0;
            seekBar.setProgress(temp);
            valueText.setText(String.valueOf(temp));
            MobaReverseView.this.setValue(temp);
        });
        Button plusButton = this.findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(v ->
        {
            int temp = getValue() + 1;
            if (temp > 126)
                temp = 126;
            seekBar.setProgress(temp);
            valueText.setText(String.valueOf(temp));
            MobaReverseView.this.setValue(temp);
        });

        View aloneLayout = this.findViewById(R.id.ll_alone);
        // The layout is shared with the full MOBA popup; hiding this row removes the alone option
        // here.
        aloneLayout.setVisibility(View.GONE);

        reverseCheckbox = this.findViewById(R.id.checkbox_reverse);
        View reverseLayout = this.findViewById(R.id.ll_reverse);
        reverseLayout.setOnClickListener(v ->
        {
            // The reverse flag lives in the item's color field; any non-zero value counts as on
            // and is reset to 0 by a click.
            if ((keyProperty != null ? keyProperty.selectedItem : settings.deviceState.itemTemplate).color == 0) {
                (keyProperty != null ? keyProperty.selectedItem : settings.deviceState.itemTemplate).color = 1;
                reverseCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
            } else {
                (keyProperty != null ? keyProperty.selectedItem : settings.deviceState.itemTemplate).color = 0;
                reverseCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
            }
        });
        int offsetY = (keyProperty != null ? keyProperty.selectedItem : settings.deviceState.itemTemplate).color;
        Drawable reverseDrawable = offsetY == 0 ?
                context.getResources().getDrawable(R.drawable.float_setting_checkbox_no) :
                context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes);
        reverseCheckbox.setBackground(reverseDrawable);
    }

    /**
     * Returns the radius of the target item, chosen the same way as every other access in this
     * class.
     */
    public final int getValue() {
        return (keyProperty != null ? keyProperty.selectedItem : settings.deviceState.itemTemplate).radius;
    }

    public final void setValue(int value) {
        (keyProperty != null ? keyProperty.selectedItem : settings.deviceState.itemTemplate).radius = value;
    }
}
