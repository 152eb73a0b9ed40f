/*
 * Builds a settings panel whose spinner chooses the touch target mapping. Display strings and
 * their keys are kept in two parallel lists, and a selection writes the key to the mapping of the
 * page template's selected item, or of the global item template when there is no page template.
 * The spinner starts on the stored key, and the option row is hidden when the weapon detector
 * client does not support the current mode.
 */
package app.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.ui.ViewUtils;
import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸屏目标管理界面
 */
public final class TouchTargetLayout extends RelativeLayout {

    // 全局设置实例
    public final DeviceState settingsHolder = DeviceState.getInstance();

    // 当前页面模板，可能为空
    public final SettingsGroup touchTargetHolder = settingsHolder.deviceState.pageTemplate;

    // 构造函数
    public TouchTargetLayout(Context context) {
        super(context);

        // 加载指定的布局，初始化相关属性和状态
        LayoutInflater.from(context).inflate(
                R.layout.floatview_property_key_macro_sub_singletouch_normal,
                this);

        final Resources resources = this.getResources();
        // The two lists are used in parallel: the spinner position from descriptions is used
        // directly as an index into keys.
        final ArrayList<String> descriptions = new ArrayList<>();
        final ArrayList<String> keys = new ArrayList<>();

        // 加载触摸屏内容字符串资源
        ViewUtils.addStringResource(resources, R.string.touch_target_mapping, descriptions, keys, "mapping");
        ViewUtils.addStringResource(resources, R.string.probe_left, descriptions, keys, "probe_left");
        ViewUtils.addStringResource(resources, R.string.probe_right, descriptions, keys, "probe_right");
        ViewUtils.addStringResource(resources, R.string.squat, descriptions, keys, "squat");
        ViewUtils.addStringResource(resources, R.string.voldemort, descriptions, keys, "voldemort");
        ViewUtils.addStringResource(resources, R.string.sight_on, descriptions, keys, "sight");
        ViewUtils.addStringResource(resources, R.string.touch_target_fire, descriptions, keys, "fire");
        ViewUtils.addStringResource(resources, R.string.bag, descriptions, keys, "bag");
        ViewUtils.addStringResource(resources, R.string.sight_chooser, descriptions, keys, "sight_chooser");
        ViewUtils.addStringResource(resources, R.string.touch_target_bag_sight1, descriptions, keys, "bag_sight1");
        ViewUtils.addStringResource(resources, R.string.touch_target_bag_sight2, descriptions, keys, "bag_sight2");

        // 根据触摸目标设置下拉菜单
        final Spinner targetSpinner = (Spinner) findViewById(R.id.touch_target);
        final ArrayAdapter<String> touchTargetAdapter = new ArrayAdapter<String>(context, R.layout.settings_spinner_item,
                R.id.text, descriptions);
        targetSpinner.setAdapter(touchTargetAdapter);


        // A spinner reports its selection once it is laid out, so if no key matched the stored
        // one, the first entry's key can be written back here.
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                final String key = keys.get(position);
                TouchTargetLayout.this.setTouchTarget(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Linear scan for the stored key that stops at the first match; if none matches, the
        // spinner stays on its first entry.
        for (int index = 0; index < descriptions.size(); ++index) {
            final String key = keys.get(index);
            if (key.equals(this.getTouchTarget())) {
                targetSpinner.setSelection(index);
                break;
            }
        }

        // 检测客户端不支持当前模式时，隐藏触摸目标选项
        if (!WeaponDetectorClient.getInstance().isModeSupported(GameConfig.getInstance().mode)) {
            // Only the row is hidden; the spinner and its listener are still set up.
            findViewById(R.id.ll_touch_target).setVisibility(GONE);
        }
    }


    /**
     * Falls back to the global item template when the page template captured at construction was
     * null, and setTouchTarget makes the same choice, so reads and writes reach one object. A
     * template assigned after construction is not seen.
     */
    private String getTouchTarget() {
        final SettingsGroup holder = touchTargetHolder;
        // 没有页面模板时使用全局默认项
        return (holder != null ? holder.selectedItem : settingsHolder.deviceState.itemTemplate).mapping;
    }

    /**
     * Uses the same holder choice as getTouchTarget, so the next read returns this key.
     */
    private void setTouchTarget(String value) {
        final SettingsGroup holder = touchTargetHolder;
        (holder != null ? holder.selectedItem : settingsHolder.deviceState.itemTemplate).mapping = value;
    }
}
