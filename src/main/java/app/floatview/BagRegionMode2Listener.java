package app.floatview;

import com.suke.widget.SwitchButton;

/** The bag-region mode 2 switch of the detection settings dialog. */
public final class BagRegionMode2Listener implements SwitchButton.OnCheckedChangeListener {
    public final DetectSettingsClickListener owner;

    public BagRegionMode2Listener(DetectSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(SwitchButton view, boolean isChecked) {
        owner.bagRegionMode2 = isChecked;
    }
}
