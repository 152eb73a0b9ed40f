/*
 * Builds the property popup for a slide key, which edits the target item's slide distance and its
 * touch-target mapping. The target is the page template's selected item when a page template
 * exists at construction, otherwise deviceState.itemTemplate, and the private getters and setters
 * route every read and write there. The item's sortOrder picks the direction text, and the seek
 * bar and minus and plus buttons keep the size between 0 and maxValue. A spinner maps list
 * positions to key strings stored in the item's mapping, and its row is hidden when the current
 * game mode is not supported.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;

import app.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Property popup for slide-type keys (swipe gestures).
 * Shows the swipe direction and configures touch target mapping and distance value.
 */
public final class TouchTargetSlideView extends RelativeLayout
{
    public final TextView valueText;
    public final SeekBar seekBar;
    /**
     * Fixed at construction from the display width, so a later width change does not move the
     * limit.
     */
    public final int maxValue;
    public final DeviceState deviceState = DeviceState.getInstance();
    public final SettingsGroup keyProperty;

    public TouchTargetSlideView(Context context) {
        super(context);
        keyProperty = deviceState.deviceState.pageTemplate;

        LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_sub_slide, this);
        // Slide distance is limited to three quarters of the display width
        maxValue = ((DeviceInfo.getInstance().getDisplayWidth()) * 3 / 4);

        TextView descriptionView = this.findViewById(R.id.desc);
        ShapeItem itemPattern = keyProperty != null ? keyProperty.selectedItem : deviceState.deviceState.itemTemplate;
        // sortOrder values 0 to 7 select a direction text; any other value leaves the description
        // as the layout defines it.
        switch (itemPattern.sortOrder) {
            case 0:
                descriptionView.setText(R.string.property_setting_slide_up_desc);
                break;
            case 1:
                descriptionView.setText(R.string.property_setting_slide_down_desc);
                break;
            case 2:
                descriptionView.setText(R.string.property_setting_slide_left_desc);
                break;
            case 3:
                descriptionView.setText(R.string.property_setting_slide_right_desc);
                break;
            case 4:
                descriptionView.setText(R.string.property_setting_slide_left_up_desc);
                break;
            case 5:
                descriptionView.setText(R.string.property_setting_slide_right_up_desc);
                break;
            case 6:
                descriptionView.setText(R.string.property_setting_slide_left_down_desc);
                break;
            case 7:
                descriptionView.setText(R.string.property_setting_slide_right_down_desc);
                break;
        }

        valueText = this.findViewById(R.id.value);
        int value = getValue();
        // A stored size outside 0 to maxValue is replaced by maxValue, not by the nearer end, e.g.
        // -1 becomes 810 on a 1080-wide display.
        if (value < 0 || value > maxValue) {
            value = maxValue;
            setValue(value);
        }
        valueText.setText(String.valueOf(getValue()));

        seekBar = this.findViewById(R.id.seekbar);
        seekBar.setMax(maxValue);
        seekBar.setProgress(getValue());
        // This field is non-null here because instance field initializers run before the rest of
        // the constructor body, even though it is declared further down.
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        Button minusButton = this.findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(v ->
        {
            int value1 = getValue() - 1;
            // Steps down by one and stops at 0; setProgress also fires the seek-bar listener on a
            // change, writing the same value as setValue below.
            if (value1 < 0) {
                value1 = 0;
            }
            seekBar.setProgress(value1);
            valueText.setText(String.valueOf(value1));
            setValue(value1);
        });
        Button plusButton = this.findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(v ->
        {
            int value12 = getValue() + 1;
            // Steps up by one and stops at maxValue, e.g. 810 stays 810 on a 1080-wide display.
            if (value12 > maxValue) {
                value12 = maxValue;
            }
            seekBar.setProgress(value12);
            valueText.setText(String.valueOf(value12));
            setValue(value12);
        });

        // labels holds the shown texts and translationKeys the stored strings; the spinner handler
        // and the selection loop read both with the same index, so their entries must line up one
        // for one.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> translationKeys = new ArrayList<>();

        // Always add "Mapping" item first
        ViewUtils.addStringResource(context.getResources(), R.string.touch_target_mapping, labels, translationKeys, "mapping");

        ViewUtils.addStringResource(context.getResources(), R.string.probe_left, labels, translationKeys, "probe_left");
        ViewUtils.addStringResource(context.getResources(), R.string.probe_right, labels, translationKeys, "probe_right");
        ViewUtils.addStringResource(context.getResources(), R.string.squat, labels, translationKeys, "squat");
        ViewUtils.addStringResource(context.getResources(), R.string.voldemort, labels, translationKeys, "voldemort");
        ViewUtils.addStringResource(context.getResources(), R.string.sight_on, labels, translationKeys, "sight");
        ViewUtils.addStringResource(context.getResources(), R.string.touch_target_fire, labels, translationKeys, "fire");
        ViewUtils.addStringResource(context.getResources(), R.string.bag, labels, translationKeys, "bag");
        ViewUtils.addStringResource(context.getResources(), R.string.sight_chooser, labels, translationKeys, "sight_chooser");
        ViewUtils.addStringResource(context.getResources(), R.string.touch_target_bag_sight1, labels, translationKeys, "bag_sight1");
        ViewUtils.addStringResource(context.getResources(), R.string.touch_target_bag_sight2, labels, translationKeys, "bag_sight2");

        Spinner validTouchTarget = findViewById(R.id.touch_target);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.settings_spinner_item, R.id.text, labels);
        validTouchTarget.setAdapter(adapter);
        validTouchTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The key at the chosen position, not the shown label, is written to the item's
                // mapping.
                String uk = translationKeys.get(i);
                applyTouchTarget(TouchTargetSlideView.this, uk);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the stored mapping by finding its key; if no key matches, including when
        // mapping is null, no selection is made here and the spinner keeps its first entry.
        for(int i = 0; i < labels.size(); i++) {
            String uk = translationKeys.get(i);
            if (uk.equals(getTouchTarget())) {
                validTouchTarget.setSelection(i);
                break;
            }
        }

        // Only the row is hidden; the stored mapping and the spinner listener stay as they are.
        if (!WeaponDetectorClient.getInstance().isModeSupported(GameConfig.getInstance().mode)) {
            View viewById = this.findViewById(R.id.ll_touch_target);
            viewById.setVisibility(View.GONE);
        }
    }

    private String getTouchTarget() {
        return (keyProperty != null ? keyProperty.selectedItem : deviceState.deviceState.itemTemplate).mapping;
    }

    private void setTouchTarget(String touchTarget) {
        (keyProperty != null ? keyProperty.selectedItem : deviceState.deviceState.itemTemplate).mapping = touchTarget;
    }

    public final int getValue() {
        return (keyProperty != null ? keyProperty.selectedItem : deviceState.deviceState.itemTemplate).size;
    }

    public final void setValue(int value) {
        (keyProperty != null ? keyProperty.selectedItem : deviceState.deviceState.itemTemplate).size = value;
    }

    /**
     * Writes every progress change, from dragging or from setProgress calls, into the item's size
     * and the number text.
     */
    final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setValue(progress);
            valueText.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Static entry point that the spinner's anonymous listener uses to write the chosen key
     * through setTouchTarget.
     */
    public static void applyTouchTarget(TouchTargetSlideView touchTargetSlideView, String uk) {
        touchTargetSlideView.setTouchTarget(uk);
    }
}
