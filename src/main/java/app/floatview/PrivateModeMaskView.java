/*
 * Builds a mask over the home, kill and ranking areas, then fills five labels with a fixed prefix
 * and the display name of a device entry picked at random. The constructor chooses the tablet or
 * phone layout. It fetches one filtered entry list and draws an independent random index into it
 * for each label, so labels can repeat. Each of the three setters toggles one mask and then asks
 * the overlay manager's mini info view, when one exists, to refresh.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;

import java.util.ArrayList;

public final class PrivateModeMaskView extends LinearLayout {

    public final View maskHome;
    public final View maskKill;

    public final View maskRanking;

    public PrivateModeMaskView(Context context) {
        super(context);
        Context context2 = context;
        // Both layout resources are searched with the same view ids below.
        boolean isTablet = AppHelper.isTablet(context2);
        LayoutInflater.from(context2).inflate(isTablet ? R.layout.floatview_private_mode_pad : R.layout.floatview_private_mode, this);
        this.maskHome = findViewById(R.id.maskHome);
        this.maskRanking = findViewById(R.id.maskRanking);
        this.maskKill = findViewById(R.id.maskKill);
        Device device = Device.getInstance();
        // This one filtered list supplies the names for all five labels.
        ArrayList list = device.filterEntries(2, false);
        TextView tv = findViewById(R.id.maskHome1);
        // Math.random() returns a value in [0,1), so the product stays below size. The clamp keeps
        // the index in range: with size 4, i falls in 0..3.
        int i = (int) (Math.random() * ((double) list.size()));
        if (i >= list.size()) {
            i = list.size() - 1;
        }
        // The entry's name is resolved back to its full config, which provides the display name.
        Device.DeviceConfig dc = device.findConfigByName(((Device.DeviceEntry) list.get(i)).name);
        tv.setText("\u4ec1\u9b54" + dc.getDisplayMame());

        TextView tv2 = findViewById(R.id.maskHome2);
        int i2 = (int) (Math.random() * ((double) list.size()));
        if (i2 >= list.size()) {
            i2 = list.size() - 1;
        }
        Device.DeviceConfig dc2 = device.findConfigByName(((Device.DeviceEntry) list.get(i2)).name);
        tv2.setText("\u4ec1\u9b54" + dc2.getDisplayMame());

        TextView tv3 = findViewById(R.id.maskRanking1);
        int i3 = (int) (Math.random() * ((double) list.size()));
        if (i3 >= list.size()) {
            i3 = list.size() - 1;
        }
        Device.DeviceConfig dc3 = device.findConfigByName(((Device.DeviceEntry) list.get(i3)).name);
        tv3.setText("\u4ec1\u9b54" + dc3.getDisplayMame());

        TextView tv4 = findViewById(R.id.maskRanking2);
        int i4 = (int) (Math.random() * ((double) list.size()));
        if (i4 >= list.size()) {
            i4 = list.size() - 1;
        }
        Device.DeviceConfig dc4 = device.findConfigByName(((Device.DeviceEntry) list.get(i4)).name);
        tv4.setText("\u4ec1\u9b54" + dc4.getDisplayMame());

        TextView tv5 = findViewById(R.id.maskKill1);
        int i5 = (int) (Math.random() * ((double) list.size()));
        if (i5 >= list.size()) {
            i5 = list.size() - 1;
        }
        Device.DeviceConfig dc5 = device.findConfigByName(((Device.DeviceEntry) list.get(i5)).name);
        tv5.setText("\u4ec1\u9b54" + dc5.getDisplayMame());

    }

    public void setMaskHomeVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the mask's space in the layout, so neighbouring views
        // do not shift.
        maskHome.setVisibility(visible ? VISIBLE : INVISIBLE);
        // The mini info view may not have been created, hence the null check before refreshing.
        MiniInfoView miniInfoView = OverlayManager.getInstance().miniInfoView;
        if (miniInfoView != null) {
            miniInfoView.refresh();
        }
    }

    public void setMaskKillVisible(boolean visible) {
        maskKill.setVisibility(visible ? VISIBLE : INVISIBLE);
        MiniInfoView miniInfoView = OverlayManager.getInstance().miniInfoView;
        if (miniInfoView != null) {
            miniInfoView.refresh();
        }
    }

    public void setMaskRankingVisible(boolean visible) {
        maskRanking.setVisibility(visible ? VISIBLE : INVISIBLE);
        MiniInfoView miniInfoView = OverlayManager.getInstance().miniInfoView;
        if (miniInfoView != null) {
            miniInfoView.refresh();
        }
    }
}
