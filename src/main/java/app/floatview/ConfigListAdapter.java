package app.floatview;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

/**
 * The configs of the current game and device (DbManager.listConfigPairs), one row each, in the
 * overlay's config list (OverlayManager.showConfigList): a tap on the name enables the config
 * (MacroEnableSingleClickListener), On enables and applies it (MacroEnableClickListener), Off
 * disables it (MacroDisableClickListener); a macro-locked config refuses both.
 */
public final class ConfigListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<Pair<Integer, String>> configs;

    public ConfigListAdapter(Context context) {
        this.context = context;
        configs = DbManager.getInstance().listConfigPairs(DeviceState.getInstance().getConfigId(),
                GameConfig.getInstance().currentName);
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return configs.get(position).first;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<Integer, String> entry = configs.get(position);
        LinearLayout row = new LinearLayout(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        TextView name = new TextView(context);
        name.setText(entry.second);
        name.setOnClickListener(new MacroEnableSingleClickListener(entry));
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView on = new TextView(context);
        on.setText(R.string.open);
        on.setOnClickListener(new MacroEnableClickListener(this, entry));
        row.addView(on);
        TextView off = new TextView(context);
        off.setText(R.string.not_open);
        off.setOnClickListener(new MacroDisableClickListener(this, entry));
        row.addView(off);
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(0xFFFFFFFF);
            row.getChildAt(i).setPadding(pad, pad, pad, pad);
        }
        return row;
    }
}
