package app.floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mouse.MouseLockRule;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.ShadowLineView;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Overlay that edits key mappings. It keeps one view per key name in keyViews, positions shadow
 * keys relative to their parent, and draws lines between them.
 */
public final class ButtonLabelUpdater extends OrientationLayout {
	/**
	 * Upper limit on combination keys, checked only when editMode is 1.
	 */
	private static final int MAX_MAPPING_KEYS = 20;
	/**
	 * Upper limit on shadow keys per binding that has a pages list.
	 */
	private static final int MAX_SHADOW_KEYS = 5;
	public final Context context;
	public final int minKeySize;
	public final int anchorPoint;
	public final int screenWidth;
	public final int screenHeight;
	public boolean applyAfterSave = false;
	public TextView hintText;
	public TextView hintText2;
	public TextView firstKeyIcon;
	public ArrayList<MouseConfig> bindings;
	public final View anchor;
	public final ImageView closeButton;
	public final RelativeLayout keyContainer;
	public final ShadowLineView lineView;
	public final RelativeLayout gamepadLayout;
	public final LinearLayout bottomLayout;
	public final LinearLayout bottomPanel;
	public int configId;
	public boolean active = false;
	public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
	public final HashMap<String, SimulatorKeyView> shapeViews = new HashMap<>();
	/**
	 * Offset subtracted from shadow key origins when placing them in keyContainer.
	 */
	public final int[] location = { 0, 0 };
	public int editMode = 0;
	public int editState = 0;
	public int lineMode = 0;

	/**
	 * Adds a new key centred on the key-select panel, or on the screen centre if that panel is
	 * absent. Two limits are checked first, and a hint is shown on rejection. On success the panel
	 * is closed, the hint texts are cleared and applyAfterSave is set.
	 */
	public static void tryAddKey(ButtonLabelUpdater view, String title) {
		for (int i = 0; i < view.bindings.size(); i++) {
			MouseConfig device = view.bindings.get(i);
			if (device.title.equals(title)) {
				// Only the first binding with this title is checked. A binding with null pages has
				// no shadow-key limit.
				if (device.pages != null && device.getKeyCount() >= MAX_SHADOW_KEYS) {
					String msg = view.context.getString(R.string.shadowkey_max_hint, MAX_SHADOW_KEYS);
					OverlayManager.miniInfoView().showHint(view.context, msg, true);
					return;
				}
				break;
			}
		}
		if (view.editMode == 1) {
			int rkCount = 0;
			Set<String> keys = view.keyViews.keySet();
			for (String s : keys) {
				// Entries counted here are those whose protocol key list has more than one
				// element, looked up under the current device config id. Shadow entries
				// ("title:n") in keyViews are counted as well.
				if (DeviceKeys.getProtocolKeyList(DeviceState.getInstance().getConfigId(), s).size() > 1) {
					rkCount++;
				}
			}
			if (rkCount >= MAX_MAPPING_KEYS) {
				String msg = view.context.getString(R.string.combination_key_max_hint, MAX_MAPPING_KEYS);
				OverlayManager.miniInfoView().showHint(view.context, msg,true);
				return;
			}
		}
		float x = view.screenWidth / 2.0f;
		float y = view.screenHeight / 2.0f;
		View keySelectView = view.findViewById(R.id.ll_keymouse_mapping_select);
		if (keySelectView != null) {
			int[] location = new int[2];
			keySelectView.getLocationOnScreen(location);
			// This is the centre of the select view in screen coordinates. For example, location
			// (100, 200) with size 80x40 gives (140, 220).
			x = location[0] + keySelectView.getWidth() / 2.0f;
			y = location[1] + keySelectView.getHeight() / 2.0f;
		}
		view.addKey(title, x, y);
		view.redrawLines();
		view.closeButton.performClick();
		view.firstKeyIcon.setText("");
		view.hintText2.setText("");
		view.hintText.setText("");
		view.applyAfterSave = true;
	}

	/**
	 * Rebuilds every shadow key view of the binding named in key, replacing any views already
	 * present for it, and then redraws the connecting lines.
	 */
	public static void refreshShadowKeys(ButtonLabelUpdater view, String key) {
		// Only the part before the first ':' is used, so a key name or a shadow key name selects
		// the same binding.
		String[] id = key.split(":");
		for (int i = 0; i < view.bindings.size(); i++) {
			MouseConfig p = view.bindings.get(i);
			if (p != null && id[0].equals(p.title)) {
				// Removal goes through the iterator, because removing from keyViews directly while
				// iterating would throw ConcurrentModificationException.
				Iterator<Map.Entry<String, FloatViewMappingKey>> iterator = view.keyViews.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, FloatViewMappingKey> entry = iterator.next();
					String k = entry.getKey();
					FloatViewMappingKey keyView = view.keyViews.get(k);
					if (k.contains(p.title + ":")) {
						view.keyContainer.removeView(keyView);
						iterator.remove();
					}
				}
				ArrayList<SettingsGroup> sp = p.pages;
				if (sp != null && sp.size() > 0) {
					int protocolIconHeight = view.context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
					for (int j = 0; j < sp.size(); j++) {
						SettingsGroup shadowKey = sp.get(j);
						if (shadowKey != null) {
							FloatViewMappingKey shadowView = new FloatViewMappingKey(view.context);
							shadowView.setKeyAndDesc(p.title, shadowKey.label);
							// Shadow indexes shown to the user and used in keys are 1-based,
							// matching list position plus one.
							int sidx = j + 1;
							shadowView.setShowIndex(sidx, false);
							shadowView.setShowPressed(false);
							shadowView.setShadowKeyName(p.title);
							int width = shadowView.getViewWidth();
							view.keyContainer.addView(shadowView);
							// Shadow keys are stored by their centre point; subtracting half the
							// view size and the container's on-screen offset turns it into a
							// top-left position inside keyContainer. The width is read before
							// addView and the height comes from a fixed dimension resource.
							shadowView.setX(shadowKey.origin.x - width / 2 - view.location[0]);
							shadowView.setY(shadowKey.origin.y - protocolIconHeight / 2 - view.location[1]);
							// This "title:index" string is the keyViews key, and redrawLines looks
							// child views up by it. For example, the first shadow of key "A"
							// becomes "A:1".
							shadowKey.version = p.title + ":" + sidx;
							view.keyViews.put(shadowKey.version, shadowView);
						}
					}
				}
			}
		}
		view.redrawLines();
	}

	// Draws a line from each key's centre to the centre of each of its shadow keys.
	public final void redrawLines() {
		// Lines are cleared in every mode, so any lineMode other than 0 leaves no lines drawn.
		// invalidate still runs to repaint the cleared view.
		lineView.lines.clear();
		if (lineMode == 0) {
			for (MouseConfig p : bindings) {
				if (p != null) {
					FloatViewMappingKey parentKey = keyViews.get(p.title);
					if (parentKey != null) {
						int x = (int) parentKey.getX() + parentKey.getViewWidth() / 2;
						int y = (int) (parentKey.getY() + parentKey.getViewHeight() / 2);
						Point parentPoint = new Point(x, y);
						ArrayList<SettingsGroup> shadowKeys = p.pages;
						if (shadowKeys != null) {
							for (SettingsGroup shadowKey : shadowKeys) {
								if (shadowKey != null) {
									FloatViewMappingKey childKey = keyViews.get(shadowKey.version);
									if (childKey != null) {
										x = (int) childKey.getX() + childKey.getViewWidth() / 2;
										y = (int) (childKey.getY() + childKey.getViewHeight() / 2);
										Point childPoint = new Point(x, y);
										ShadowLineView.ShadowLine line = new ShadowLineView.ShadowLine(parentPoint, childPoint, 1.0f);
										lineView.lines.add(line);
									}
								}
							}
						}
					}
				}
			}
		}
		lineView.invalidate();
	}

	// Resizes each weapon key view to its rect for the given config, keeping it centred.
	public final void layoutIcons(int id) {
		configId = id;
		resetShapes();
		WeaponDetectorClient man = WeaponDetectorClient.getInstance();
		Size deviceSize = man.getSize();
		String profile = GameConfig.getInstance().currentName;
		int settingsGroup = GameConfig.getInstance().mode;
		GameSettings globalSettings = GameSettings.getInstance();
		MappingRectView v1 = (MappingRectView) keyViews.get("V1");
		if (v1 != null) {
			// Only V1 and V2 change their icon or outline here; the other keys are only resized.
			if (globalSettings.isWeaponShapeShown(profile)) {
				if (MouseLockRule.isNewStateGroup(settingsGroup)) {
					v1.showOutline(deviceSize.getWidth(), deviceSize.getHeight());
				} else {
					v1.setIcon(man.getIcon(configId));
				}
			} else {
				v1.setIcon(null);
				v1.setTitleString(context.getString(R.string.property_setting_touch_arms, 1));
			}
			MouseConfig gamepad = findDeviceConfig("V1");
			// scalePercent is a percentage, so 150 gives a ratio of 1.5. If no config exists for
			// the key, -1.0 is passed instead.
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			// V1 and V2 share getRectV1 and differ only by the last index, 0 or 1. V7 and V8 share
			// getRectV7 in the same way.
			Rect rv1 = man.getRectV1(configId, ratio, 0);
			if (rv1 != null) {
				// Half the size difference shifts the view so its centre stays put while it grows
				// to the rect. For example, a 120-wide rect on an 80-wide view moves it 20 px
				// left.
				int x = (rv1.width() - v1.getWidth()) / 2;
				int y = (rv1.height() - v1.getHeight()) / 2;
				v1.setX(v1.getX() - x);
				v1.setY(v1.getY() - y);
				v1.setIconSize(rv1.width(), rv1.height());
			}
		}
		MappingRectView v2 = (MappingRectView) keyViews.get("V2");
		if (v2 != null) {
			if (globalSettings.isWeaponShapeShown(profile)) {
				if (MouseLockRule.isNewStateGroup(settingsGroup)) {
					v2.showOutline(deviceSize.getWidth(), deviceSize.getHeight());
				} else {
					v2.setIcon(man.getIcon(configId));
				}
			} else {
				v2.setIcon(null);
				v2.setTitleString(context.getString(R.string.property_setting_touch_arms, 2));
			}
			MouseConfig gamepad = findDeviceConfig("V2");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv2 = man.getRectV1(configId, ratio, 1);
			if (rv2 != null) {
				int x = (rv2.width() - v2.getWidth()) / 2;
				int y = (rv2.height() - v2.getHeight()) / 2;
				v2.setX(v2.getX() - x);
				v2.setY(v2.getY() - y);
				v2.setIconSize(rv2.width(), rv2.height());
			}
		}
		MappingRectView v3 = (MappingRectView) keyViews.get("V3");
		if (v3 != null) {
			MouseConfig gamepad = findDeviceConfig("V3");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv3 = man.getRectV3(configId, ratio);
			if (rv3 != null) {
				int x = (rv3.width() - v3.getWidth()) / 2;
				int y = (rv3.height() - v3.getHeight()) / 2;
				v3.setX(v3.getX() - x);
				v3.setY(v3.getY() - y);
				v3.setIconSize(rv3.width(), rv3.height());
			}
		}
		MappingRectView v4 = (MappingRectView) keyViews.get("V4");
		if (v4 != null) {
			MouseConfig gamepad = findDeviceConfig("V4");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv4 = man.getRectV4(configId, ratio);
			if (rv4 != null) {
				int x = (rv4.width() - v4.getWidth()) / 2;
				int y = (rv4.height() - v4.getHeight()) / 2;
				v4.setX(v4.getX() - x);
				v4.setY(v4.getY() - y);
				v4.setIconSize(rv4.width(), rv4.height());
			}
		}
		MappingRectView v5 = (MappingRectView) keyViews.get("V5");
		if (v5 != null) {
			MouseConfig gamepad = findDeviceConfig("V5");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv5 = man.getRectV5(configId, ratio);
			if (rv5 != null) {
				int x = (rv5.width() - v5.getWidth()) / 2;
				int y = (rv5.height() - v5.getHeight()) / 2;
				v5.setX(v5.getX() - x);
				v5.setY(v5.getY() - y);
				v5.setIconSize(rv5.width(), rv5.height());
			}
		}
		MappingRectView v7 = (MappingRectView) keyViews.get("V7");
		if (v7 != null) {
			MouseConfig gamepad = findDeviceConfig("V7");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv7 = man.getRectV7(configId, ratio, 0);
			if (rv7 != null) {
				int x = (rv7.width() - v7.getWidth()) / 2;
				int y = (rv7.height() - v7.getHeight()) / 2;
				v7.setX(v7.getX() - x);
				v7.setY(v7.getY() - y);
				v7.setIconSize(rv7.width(), rv7.height());
			}
		}
		MappingRectView v8 = (MappingRectView) keyViews.get("V8");
		if (v8 != null) {
			MouseConfig gamepad = findDeviceConfig("V8");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv8 = man.getRectV7(configId, ratio, 1);
			if (rv8 != null) {
				int x = (rv8.width() - v8.getWidth()) / 2;
				int y = (rv8.height() - v8.getHeight()) / 2;
				v8.setX(v8.getX() - x);
				v8.setY(v8.getY() - y);
				v8.setIconSize(rv8.width(), rv8.height());
			}
		}
		MappingRectView v9 = (MappingRectView) keyViews.get("V9");
		if (v9 != null) {
			MouseConfig gamepad = findDeviceConfig("V9");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv9 = man.getRectV9(configId, ratio);
			if (rv9 != null) {
				int x = (rv9.width() - v9.getWidth()) / 2;
				int y = (rv9.height() - v9.getHeight()) / 2;
				v9.setX(v9.getX() - x);
				v9.setY(v9.getY() - y);
				v9.setIconSize(rv9.width(), rv9.height());
			}
		}
		MappingRectView v10 = (MappingRectView) keyViews.get("V10");
		if (v10 != null) {
			MouseConfig gamepad = findDeviceConfig("V10");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv10 = man.getRectV10(configId, ratio);
			if (rv10 != null) {
				int x = (rv10.width() - v10.getWidth()) / 2;
				int y = (rv10.height() - v10.getHeight()) / 2;
				v10.setX(v10.getX() - x);
				v10.setY(v10.getY() - y);
				v10.setIconSize(rv10.width(), rv10.height());
			}
		}
		MappingRectView v11 = (MappingRectView) keyViews.get("V11");
		if (v11 != null) {
			MouseConfig gamepad = findDeviceConfig("V11");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv11 = man.getRectV11(configId, ratio);
			if (rv11 != null) {
				int x = (rv11.width() - v11.getWidth()) / 2;
				int y = (rv11.height() - v11.getHeight()) / 2;
				v11.setX(v11.getX() - x);
				v11.setY(v11.getY() - y);
				v11.setIconSize(rv11.width(), rv11.height());
			}
		}
		MappingRectView v12 = (MappingRectView) keyViews.get("V12");
		if (v12 != null) {
			MouseConfig gamepad = findDeviceConfig("V12");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv12 = man.getRectV12(configId, ratio);
			if (rv12 != null) {
				int x = (rv12.width() - v12.getWidth()) / 2;
				int y = (rv12.height() - v12.getHeight()) / 2;
				v12.setX(v12.getX() - x);
				v12.setY(v12.getY() - y);
				v12.setIconSize(rv12.width(), rv12.height());
			}
		}
		MappingRectView v13 = (MappingRectView) keyViews.get("V13");
		if (v13 != null) {
			MouseConfig gamepad = findDeviceConfig("V13");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv13 = man.getRectV13(configId, ratio);
			if (rv13 != null) {
				int x = (rv13.width() - v13.getWidth()) / 2;
				int y = (rv13.height() - v13.getHeight()) / 2;
				v13.setX(v13.getX() - x);
				v13.setY(v13.getY() - y);
				v13.setIconSize(rv13.width(), rv13.height());
			}
		}
		MappingRectView v14 = (MappingRectView) keyViews.get("V14");
		if (v14 != null) {
			MouseConfig gamepad = findDeviceConfig("V14");
			float ratio = gamepad != null ? gamepad.scalePercent / 100.0f : -1.0f;
			Rect rv14 = man.getRectV14(configId, ratio);
			if (rv14 != null) {
				int x = (rv14.width() - v14.getWidth()) / 2;
				int y = (rv14.height() - v14.getHeight()) / 2;
				v14.setX(v14.getX() - x);
				v14.setY(v14.getY() - y);
				v14.setIconSize(rv14.width(), rv14.height());
			}
		}
		// Set only after every key has been laid out.
		active = true;
	}

}
