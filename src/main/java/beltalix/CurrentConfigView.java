package beltalix;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.ShadowLineView;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All final fields here must be assigned exactly once in every constructor, so adding a final
 * field means adding its assignment there too.
 */
public final class CurrentConfigView extends OrientationLayout {
    /**
     * Fields without an initializer start at Java defaults, so downX, scale, opacity and fadeAlpha
     * begin at zero, not one.
     */
    public float downX;
    public boolean isAnimating;
    public float scale;
    public boolean blocked;
    public boolean comboMode;
    public float opacity;
    public float fadeAlpha;
    public boolean applyAfterSave = false;
    public boolean isLocked = false;
    public boolean active = false;
    public boolean hasFloatWindow = false;
    /**
     * autoRepeat is the only flag that starts true.
     */
    public boolean autoRepeat = true;
    /**
     * Both maps hold one view per string key, so putting a repeated key replaces the earlier view.
     * Only the reference is final; entries can change.
     */
    public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
    public final HashMap<String, SimulatorKeyView> shapeViews = new HashMap<>();
    /**
     * Both coordinates start at zero. The array reference is fixed, but its two elements can be
     * overwritten.
     */
    public final int[] location = {0, 0};
    public int editMode = 0;
    public int editState = 0;
    /**
     * These key and text fields stay null until first assigned, so readers must allow for null.
     */
    public String lastKey = null;
    public String selectedKey = null;
    public int dragOffsetX = 0;
    public String downKey = null;
    public String pendingKey = null;
    public String lastText = null;
    public boolean hasPendingUpdate = false;
    public boolean receiverRegistered;
    public boolean isLoaded;
    public int displayMode;
    public final HashMap<String, FloatViewMappingKey> entryMap;
    public long lastClickTime;
    public MappingRectView currentPanel;
    public final FloatViewReceiver actionReceiver;
    public final ClickHandler callback;
    public final AdbPortCallback touchListener;
    public long lastUpdateTime;
    public long endTime;
    public final Context context;
    public final HideViewTask handler;
    public final DeviceState configManager;
    public final View anchor;
    public final int screenWidth;
    public final int screenHeight;
    public final int minKeySize;
    public final int anchorPoint;
    public final TextView titleText;
    /**
     * currentConfigPair and bindings start null.
     */
    public Pair<Integer, String> currentConfigPair;
    public final LinearLayout editKeysLayout;
    public final RelativeLayout mappingLayout;
    public final LinearLayout bottomPanel;
    public final RelativeLayout gamepadLayout;
    public final LinearLayout contentLayout;
    public final LinearLayout bottomLayout;
    public final LinearLayout bottomBar2;
    public final RelativeLayout bottomBar;
    public final RelativeLayout keyContainer;
    public final RelativeLayout footerLayout;
    public ArrayList<MouseConfig> bindings;
    public TextView countText;
    public TextView hintText;
    public TextView firstKeyIcon;
    public TextView plusKeyIcon;
    public TextView hintText2;
    public FloatViewMappingMouseRect frameView;
    public final MappingSimulatorView bounds;
    public final View cursorX;
    public final View cursorY;
    public final ImageView closeButton;
    public final ImageView backgroundImage;
    public int configId;
    public final TextView labelA;
    public final TextView labelB;
    public final TextView labelH;
    public final TextView labelLBA;
    public final TextView labelLBB;
    public final ImageView iconView;
    public final TextView labelLTA;
    public final TextView labelLTB;
    public final TextView labelM;
    public final TextView labelExt1;
    public final TextView buttonCombination;
    public final TextView labelExt5;
    public final TextView labelExt6;
    public final ShadowLineView lineView;
}
