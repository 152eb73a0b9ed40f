/*
 * Builds the save-config dialog shown in the overlay, with a title field and two confirm layers.
 * The first OK shades and shows coverLayout and hides hintLayout; the second OK runs
 * SaveClickListener. isNewConfig chooses between overwriting the config resolved for this device
 * and game, with its title prefilled, and saving under a new title from an empty field. dismiss
 * closes the dialog for the cancel buttons, the back key and a finished save. It notifies the
 * handler and restarts detection only when the close is not a cancel, always broadcasts the
 * result, and removes the overlay's saveConfigView.
 */
package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

public final class SaveConfigView extends RelativeLayout {
    public final Context context;
    public final EditText titleEdit;
    public final RelativeLayout coverLayout;
    public final RelativeLayout hintLayout;
    public final Handler handler;
    /**
     * Index and title of the config bound to this device config, device name and game. It may be
     * null, as the prefill check allows. Save as replaces it with the new config.
     */
    public Pair<Integer, String> titlePair;
    /**
     * Sent as the close extra of every dismiss broadcast.
     */
    public boolean closeOnSave = false;
    public boolean isNewConfig = false;
    /**
     * The mapping list SaveClickListener writes. The constructor does not set it, so it must be
     * assigned before the final OK, or the overwrite save does nothing.
     */
    public ArrayList<MouseConfig> gameList;

    public SaveConfigView(final Context context, boolean isNewConfig, CurrentConfigView.SaveResultHandler handler) {
        super(context);
        this.context = context;
        this.isNewConfig = isNewConfig;
        this.handler = handler;
        LayoutInflater.from(context).inflate(R.layout.floatview_layout_save_config, this);

        titleEdit = (EditText) findViewById(R.id.edit_title);
        DeviceState settings = DeviceState.getInstance();
        DbManager db = DbManager.getInstance();
        // Resolved even for save as, where it matters only until SaveClickListener replaces it.
        titlePair = db.resolveConfig(settings.getConfigId(), settings.getDeviceName(), GameConfig.getInstance().currentName);
        if (isNewConfig) {
            titleEdit.setText("");
        } else {
            if (titlePair != null) {
                titleEdit.setText(titlePair.second);
            }
        }
        ((Button) findViewById(R.id.btn_clear_text)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEdit.setText("");
            }
        });

        // 确定按钮
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The first OK only switches layers: it shades and shows coverLayout and hides the
                // hint.
                coverLayout.setBackgroundColor(context.getResources().getColor(R.color.lib_shadow));

                coverLayout.setVisibility(VISIBLE);
                hintLayout.setVisibility(GONE);
            }
        });

        // 取消按钮
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                SaveConfigView.this.dismiss(true);
            }
        });

        // 确定按钮2：保存
        ((TextView) findViewById(R.id.tv_ok_2)).setOnClickListener(new SaveClickListener(this));

        //取消按钮2
        ((TextView) findViewById(R.id.tv_cancel_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveConfigView.this.dismiss(true);
            }
        });

        // 取消对话框
        ((TextView) findViewById(R.id.tv_cancel_3)).setOnClickListener(new CancelClickListener(this));

        // 隐藏提示对话框
        ((TextView) findViewById(R.id.tv_ok_3)).setOnClickListener(new HintHideClickListener(this));

        // These fields are assigned after the listeners above are created. That works because the
        // listeners read them only when clicked.
        coverLayout = (RelativeLayout) findViewById(R.id.cover_layout);
        hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
    }

    public void dismiss(boolean cancel) {
        // Only a close that is not a cancel sends message 0 to the handler and restarts detection
        // with the current detectConfig.
        if (!cancel && handler != null)
            handler.sendEmptyMessage(0);
        // a completed save (save or save as, the device bound to it) sends packet 15 again, with the
        // detection areas (V1 to V5) as saved
        if (!cancel)
            WeaponDetectorClient.getInstance().startDetector(WeaponDetectorClient.getInstance().detectConfig);
        // The broadcast goes out for both outcomes, and the cancel extra tells receivers which one
        // it was.
        Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewSaveConfig");
        intent.putExtra("close", closeOnSave);
        intent.putExtra("cancel", cancel);
        context.sendBroadcast(intent);

        // Removal goes through the overlay's reference. Clearing it means a second dismiss finds
        // null and does not remove the view again.
        OverlayManager overlay = OverlayManager.getInstance();
        SaveConfigView saveConfigView = overlay.saveConfigView;
        if (saveConfigView != null) {
            overlay.removeView(saveConfigView);
            overlay.saveConfigView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so it never reaches what lies beneath. It closes as
        // a cancel only on release, so one press dismisses once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                dismiss(true);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
