package floatview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the keys of the current mapping. It uses fixed per-key labels, or in combo mode the
 * TextView children of editKeysLayout, which are matched by hint.
 */
public final class CurrentConfigView extends OrientationLayout {

	public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();
	public final int[] location = { 0, 0 };
	public boolean comboMode;
	public final Context context;
	public final DeviceState configManager;
	public final View rootView;
	public final RelativeLayout editKeysLayout;
	public ArrayList<MouseConfig> bindings;
	public final TextView labelA;
	public final TextView labelB;
	public final TextView labelLB;
	public final TextView labelLT;
	public final TextView labelM;
	public final ImageView iconView;
	public final TextView labelH;
	public final TextView labelLBA;
	public final TextView labelLBB;
	public final TextView labelLTA;
	public final TextView labelLTB;
	public final TextView labelExt1;

	/**
	 * Re-applies text, colour, background and clickability to every key from bindings, the quick
	 * key, device support and the mouse binding. setEnabled is only ever called with false here,
	 * so a key disabled by one call stays disabled on later calls of this method.
	 */
	public final void refreshButtons() {
		if (keyViews == null) {
			return;
		}
		for (int i = 0; i < bindings.size(); i++) {
			MouseConfig mouseConfig = bindings.get(i);
			TextView label = null;
			View keyView = null;

			if (comboMode) {
				for (int k = 0; k < editKeysLayout.getChildCount(); k++) {
					View child = editKeysLayout.getChildAt(k);
					if (child instanceof TextView) {
						TextView textView0 = (TextView) child;
						// Combo-mode keys are found by their hint, not by a field. Only the first
						// TextView whose hint equals the binding title is updated. A binding with
						// no matching child is skipped.
						if (mouseConfig.title.equals(textView0.getHint())) {
							label = textView0;
							keyView = child;
							break;
						}
					}
				}
				// keyView is the same object as label here, so checking label alone covers both.
				if (label == null)
					continue;
				// A binding with pages and at least 5 keys hides its label text and makes the view
				// clickable. Anything less shows the plain cyan label and is not clickable.
				if (mouseConfig.pages != null && mouseConfig.getKeyCount() >= 5) {
					label.setTextColor(Color.TRANSPARENT);
					keyView.setClickable(true);
				} else {
					label.setTextColor(Color.CYAN);
					keyView.setClickable(false);
				}
				// MOUSE and WHEEL keep their current background here. Their colour is set again by
				// the final pass at the end of this method.
				if (!"MOUSE".equals(mouseConfig.title)
						&& !"WHEEL".equals(mouseConfig.title)) {
					// A "combination" child always gets the front background, even when keyViews
					// has an entry for its title.
					if (this.keyViews.get(mouseConfig.title) != null
							&& !"combination".equals(label.getHint())) {
						keyView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.bg_point_shadow_circle));
					} else {
						keyView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.float_mapping_gp_front));
					}
				}
				continue;
			}
			if ("A".equals(mouseConfig.title)) {
				label = this.labelA;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "A"));
					label.setClickable(false);
				}
				// The colour is derived from the label's current text colour. Any colour left from
				// an earlier call therefore feeds into this one.
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "A"));
				// An entry in keyViews for the key selects the shadow-circle background. With no
				// entry the key gets the front background.
				if (this.keyViews.get("A") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("B".equals(mouseConfig.title)) {
				label = this.labelB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "B"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "B"));
				if (this.keyViews.get("B") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("M".equals(mouseConfig.title)) {
				label = this.labelM;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "M"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "M"));
				if (this.keyViews.get("M") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("H".equals(mouseConfig.title)) {
				// H is drawn as text in labelH only when it is simulated. Otherwise it is drawn as
				// the logo in iconView, and image resource 0 clears the logo for a multi-key
				// binding.
				if (DeviceKeys.isSimulated("H")) {
					label = this.labelH;
					if (mouseConfig.pages != null
							&& mouseConfig.getKeyCount() >= 5) {
						label.setText("");
						label.setClickable(true);
					} else {
						label.setText(DeviceKeys.getKeyLabel(null, "H"));
						label.setClickable(false);
					}
					label.setTextColor(DeviceKeys.getColor(
							label.getCurrentTextColor(), null, "H"));
					if (this.keyViews.get("H") == null) {
						label.setBackground(context.getResources()
								.getDrawable(
										R.drawable.float_mapping_gp_front));
					} else {
						label.setBackground(context.getResources()
								.getDrawable(
										R.drawable.bg_point_shadow_circle));
					}
				} else {
					if (mouseConfig.pages != null
							&& mouseConfig.getKeyCount() >= 5) {
						this.iconView.setImageResource(0);
						this.iconView.setClickable(true);
					} else {
						this.iconView.setImageResource(R.drawable.logo);
						this.iconView.setClickable(false);
					}
					if (this.keyViews.get("H") != null) {
						this.iconView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.bg_point_shadow_circle));
					} else {
						this.iconView.setBackground(context.getResources()
								.getDrawable(
										R.drawable.float_mapping_gp_front));
					}
				}
			} else if ("LB".equals(mouseConfig.title)) {
				label = this.labelLB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LB"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LB"));
				if (this.keyViews.get("LB") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LT".equals(mouseConfig.title)) {
				label = this.labelLT;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LT"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LT"));
				if (this.keyViews.get("LT") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LB_A".equals(mouseConfig.title)) {
				label = this.labelLBA;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LB_A"));
				if (this.keyViews.get("LB_A") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LB_B".equals(mouseConfig.title)) {
				label = this.labelLBB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LB_B"));
				if (this.keyViews.get("LB_B") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LT_A".equals(mouseConfig.title)) {
				label = this.labelLTA;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LT_A"));
				if (this.keyViews.get("LT_A") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("LT_B".equals(mouseConfig.title)) {
				label = this.labelLTB;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "LT_B"));
				if (this.keyViews.get("LT_B") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			} else if ("EXT1".equals(mouseConfig.title)) {
				label = this.labelExt1;
				if (mouseConfig.pages != null
						&& mouseConfig.getKeyCount() >= 5) {
					label.setText("");
					label.setClickable(true);
				} else {
					label.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
					label.setClickable(false);
				}
				label.setTextColor(DeviceKeys.getColor(
						label.getCurrentTextColor(), null, "EXT1"));
				if (this.keyViews.get("EXT1") == null) {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.float_mapping_gp_front));
				} else {
					label.setBackground(context.getResources()
							.getDrawable(
									R.drawable.bg_point_shadow_circle));
				}
			}

		}
		// Grey out the key that is bound as the quick key
		String quickKey = GameSettings.getInstance().getQuickKeyName(
				DeviceState.getInstance().deviceIndex);
		int quickKeyColor = context.getResources()
				.getColor(R.color.color_gray_80);
		// The passes in this method run in a fixed order: bindings, then quick key, then
		// unsupported keys, then mouse keys. Each pass overwrites the colour and state set by the
		// one before, so moving a pass changes which look wins.
		if (comboMode) {
			for (int i = 0; i < editKeysLayout.getChildCount(); i++) {
				View child = editKeysLayout.getChildAt(i);
				if (child instanceof TextView) {
					TextView quickKeyLabel = (TextView) child;
					// Unlike the fixed-label branch, this calls equals on quickKey itself, so in
					// combo mode getQuickKeyName must not return null.
					if (quickKey.equals(quickKeyLabel.getHint())) {
						quickKeyLabel.setTextColor(quickKeyColor);
						child.setClickable(true);
						child.setEnabled(false);
						break;
					}
				}
			}
		} else {
			// Literal-first equals lets a null quickKey simply match nothing in this mode.
			if ("A".equals(quickKey)) {
				this.labelA.setText(DeviceKeys.getKeyLabel(null, "A"));
				this.labelA.setTextColor(quickKeyColor);
				this.labelA.setClickable(true);
				this.labelA.setEnabled(false);
			} else if ("B".equals(quickKey)) {
				this.labelB.setText(DeviceKeys.getKeyLabel(null, "B"));
				this.labelB.setTextColor(quickKeyColor);
				this.labelB.setClickable(true);
				this.labelB.setEnabled(false);
			} else if ("M".equals(quickKey)) {
				this.labelM.setText(DeviceKeys.getKeyLabel(null, "M"));
				this.labelM.setTextColor(quickKeyColor);
				this.labelM.setClickable(true);
				this.labelM.setEnabled(false);
			} else if ("H".equals(quickKey)) {
				this.iconView.setImageResource(R.drawable.logo_gray);
				this.iconView.setClickable(true);
				this.iconView.setEnabled(false);
			} else if ("LB".equals(quickKey)) {
				this.labelLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
				this.labelLB.setTextColor(quickKeyColor);
				this.labelLB.setClickable(true);
				this.labelLB.setEnabled(false);
				this.labelLBA.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
				this.labelLBA.setTextColor(quickKeyColor);
				this.labelLBA.setClickable(true);
				this.labelLBA.setEnabled(false);
				this.labelLBB.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
				this.labelLBB.setTextColor(quickKeyColor);
				this.labelLBB.setClickable(true);
				this.labelLBB.setEnabled(false);
			} else if ("LT".equals(quickKey)) {
				this.labelLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
				this.labelLT.setTextColor(quickKeyColor);
				this.labelLT.setClickable(true);
				this.labelLT.setEnabled(false);
				this.labelLTA.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
				this.labelLTA.setTextColor(quickKeyColor);
				this.labelLTA.setClickable(true);
				this.labelLTA.setEnabled(false);
				this.labelLTB.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
				this.labelLTB.setTextColor(quickKeyColor);
				this.labelLTB.setClickable(true);
				this.labelLTB.setEnabled(false);
			} else if ("EXT1".equals(quickKey)) {
				this.labelExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
				this.labelExt1.setTextColor(quickKeyColor);
				this.labelExt1.setClickable(true);
				this.labelExt1.setEnabled(false);
			}
		}
		// Grey out keys that the device does not support
		int disableColor = context.getResources().getColor(
				R.color.color_gray_80);
		if (comboMode) {
			int childCount = editKeysLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = editKeysLayout.getChildAt(i);
				// Every TextView child of editKeysLayout must have a hint here, because
				// getHint().toString() is called without a null check. Children hinted
				// "combination" skip the support test entirely.
				if (child instanceof TextView) {
					TextView disabledKey = (TextView) child;
					if ("combination".equals(disabledKey.getHint().toString()))
						continue;
					// A key is greyed if the device does not support it, or if it is a navigation
					// key for the current configIndex, except when configIndex is 2.
					if (!DeviceKeys.isKeySupported(null,
							disabledKey.getHint().toString())
							|| (DeviceKeys
							.isNavigate(this.configManager.configIndex,
									disabledKey.getHint().toString()) && this.configManager.configIndex != 2)) {
						disabledKey.setTextColor(disableColor);
						// Setting clickable together with disabled makes the view take touches
						// without acting on them. A plain disabled label would let the touch fall
						// through to views behind it. The same pairing is used in every greying
						// step below.
						child.setClickable(true);
						child.setEnabled(false);
						continue;
					}
				}
			}
		} else {
			// A
			if (!DeviceKeys.isKeySupported(null, "A")) {
				this.labelA.setText(DeviceKeys.getKeyLabel(null, "A"));
				this.labelA.setTextColor(disableColor);
				this.labelA.setClickable(true);
				this.labelA.setEnabled(false);
			} else if (DeviceKeys.isSimulated("A")) {
				// Simulated keys that are supported get 15 sp text. The one-argument setTextSize
				// uses sp, so it matches the 18 sp set for EXT1 below.
				this.labelA.setTextSize(15.0F);
			}
			// LB_A
			if (!DeviceKeys.isKeySupported(null, "LB_A")) {
				this.labelLBA.setText(DeviceKeys.getKeyLabel(null, "LB_A"));
				this.labelLBA.setTextColor(disableColor);
				this.labelLBA.setClickable(true);
				this.labelLBA.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LB_A")) {
				this.labelLBA.setTextSize(15.0F);
			}
			// LT_A
			if (!DeviceKeys.isKeySupported(null, "LT_A")) {
				this.labelLTA.setText(DeviceKeys.getKeyLabel(null, "LT_A"));
				this.labelLTA.setTextColor(disableColor);
				this.labelLTA.setClickable(true);
				this.labelLTA.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LT_A")) {
				this.labelLTA.setTextSize(15.0F);
			}
			// B
			if (!DeviceKeys.isKeySupported(null, "B")) {
				this.labelB.setText(DeviceKeys.getKeyLabel(null, "B"));
				this.labelB.setTextColor(disableColor);
				this.labelB.setClickable(true);
				this.labelB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("B")) {
				this.labelB.setTextSize(15.0F);
			}
			// LB_B
			if (!DeviceKeys.isKeySupported(null, "LB_B")) {
				this.labelLBB.setText(DeviceKeys.getKeyLabel(null, "LB_B"));
				this.labelLBB.setTextColor(disableColor);
				this.labelLBB.setClickable(true);
				this.labelLBB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LB_B")) {
				this.labelLBB.setTextSize(15.0F);
			}
			// LT_B
			if (!DeviceKeys.isKeySupported(null, "LT_B")) {
				this.labelLTB.setText(DeviceKeys.getKeyLabel(null, "LT_B"));
				this.labelLTB.setTextColor(disableColor);
				this.labelLTB.setClickable(true);
				this.labelLTB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LT_B")) {
				this.labelLTB.setTextSize(15.0F);
			}
			// M
			if (!DeviceKeys.isKeySupported(null, "M")) {
				this.labelM.setText(DeviceKeys.getKeyLabel(null, "M"));
				this.labelM.setTextColor(disableColor);
				this.labelM.setClickable(true);
				this.labelM.setEnabled(false);
			} else if (DeviceKeys.isSimulated("M")) {
				this.labelM.setTextSize(15.0F);
			}
			// H
			if (DeviceKeys.isSimulated("H")) {
				if (!DeviceKeys.isKeySupported(null, "H")) {
					this.labelH.setText(DeviceKeys.getKeyLabel(null, "H"));
					this.labelH.setTextColor(disableColor);
					this.labelH.setClickable(true);
					this.labelH.setEnabled(false);
				} else if (DeviceKeys.isSimulated("H")) {
					this.labelH.setTextSize(15.0F);
				}
			} else if (!DeviceKeys.isKeySupported(null, "H")) {
				this.iconView.setImageResource(0);
				this.iconView.setClickable(true);
				this.iconView.setEnabled(false);
			}
			// LB
			if (!DeviceKeys.isKeySupported(null, "LB")) {
				this.labelLB.setText(DeviceKeys.getKeyLabel(null, "LB"));
				this.labelLB.setTextColor(disableColor);
				this.labelLB.setClickable(true);
				this.labelLB.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LB")) {
				this.labelLB.setTextSize(15.0F);
			}
			// LT
			if (!DeviceKeys.isKeySupported(null, "LT")) {
				this.labelLT.setText(DeviceKeys.getKeyLabel(null, "LT"));
				this.labelLT.setTextColor(disableColor);
				this.labelLT.setClickable(true);
				this.labelLT.setEnabled(false);
			} else if (DeviceKeys.isSimulated("LT")) {
				this.labelLT.setTextSize(15.0F);
			}
			// EXT1
			if (!DeviceKeys.isKeySupported(null, "EXT1")) {
				this.labelExt1.setText(DeviceKeys.getKeyLabel(null, "EXT1"));
				this.labelExt1.setTextColor(disableColor);
				this.labelExt1.setClickable(true);
				this.labelExt1.setEnabled(false);
			} else if (DeviceKeys.isSimulated("EXT1")) {
				this.labelExt1.setTextSize(15.0F);
			} else {
				String key = DeviceKeys.getKeyLabel(null, "EXT1");
				// Only EXT1, when supported and not simulated, grows to 18 sp, and only when its
				// label has at most 2 characters. For example, a 2-letter label gets 18 sp, while
				// a 3-letter label keeps its size.
				if (key != null && key.length() <= 2) {
					this.labelExt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
		}
		if (comboMode) {
			// Grey out the key that the mouse binding uses
			String moveKey2 = null;
			// Only the first MOUSE binding is used. Its mouseKey names the edit-key child to grey,
			// so that key cannot be reused while it is bound to the mouse.
			for (int i = 0; i < this.bindings.size(); i++) {
				MouseConfig mouseConfig = this.bindings.get(i);
				if (mouseConfig != null && "MOUSE".equals(mouseConfig.title)) {
					moveKey2 = mouseConfig.mouseKey;
					break;
				}
			}
			if (moveKey2 != null) {
				int rightKeyColor = context.getResources().getColor(
						R.color.color_gray_80);
				for (int i = 0; i < editKeysLayout.getChildCount(); i++) {
					View child = editKeysLayout.getChildAt(i);
					if (child instanceof TextView) {
						TextView rightKeyLabel = (TextView) child;
						if (moveKey2.equals(rightKeyLabel.getHint())) {
							rightKeyLabel.setTextColor(rightKeyColor);
							child.setClickable(true);
							child.setEnabled(false);
							break;
						}
					}
				}
			}
			// This pass runs last, so the MOUSE and WHEEL children take their colour from whether
			// keyViews has an entry. Whatever the binding pass set for them is overwritten.
			for (int i = 0; i < editKeysLayout.getChildCount(); i++) {
				View child = editKeysLayout.getChildAt(i);
				if (child instanceof TextView) {
					TextView moveLabel = (TextView) child;
					if ("MOUSE".equals(moveLabel.getHint())
							|| "WHEEL".equals(moveLabel.getHint())) {
						if (keyViews.get(moveLabel.getHint()) != null) {
							moveLabel.setTextColor(Color.TRANSPARENT);
							child.setClickable(true);
						} else {
							moveLabel.setTextColor(Color.CYAN);
							child.setClickable(false);
						}
					}
				}
			}
		}

	}
}
