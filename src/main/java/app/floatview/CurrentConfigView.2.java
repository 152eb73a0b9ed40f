package app.floatview;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.PackedDimension;

import app.mode.GameModes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Overlay for editing key mappings. keyViews holds one view per binding title plus shadow
 * positions under "TITLE:n", with n from 1. shapeViews holds the simulator shape for simulated
 * titles.
 */
public final class CurrentConfigView extends BaseOverlay {
   public final LinearLayout guideLayout;

   public ArrayList<MouseConfig> bindings;

   public final LinearLayout contentLayout;

   public final TextView labelB;

   public final int minKeySize;

   public final RelativeLayout keyContainer;

   public final TextView labelM;

   public final TextView labelH;

   public final LinearLayout bottomPanel;

   public final int anchorPoint;

   public final RelativeLayout gamepadLayout;

   public final int[] location = {0, 0};

   public final TextView labelLTB;

   public final ClickHandler callback;

   public final TextView labelLT;

   public final LinearLayout bottomLayout;

   public final TextView labelLB;

   public final Context context;

   public boolean applyAfterSave = false;

   public final HashMap<String, FloatViewMappingKey> keyViews = new HashMap<>();

   public final View cursorX;
   public final View anchor;

   public final TextView labelLBB;

   public final ImageView iconView;

   public final TextView labelLBA;
   public final LinearLayout bottomBar;
   public final TextView labelA;
   public final TextView labelLTA;
   public final TextView labelExt1;
   public final RelativeLayout editKeysLayout;
   public final HashMap<String, SimulatorKeyView> shapeViews = new HashMap<>();
   public final ImageView backgroundImage;
   public boolean comboMode;
   public int visibilityMode = 0;
   public int displayMode;
   public boolean active = false;
   public String downKey = null;

   public final void removeKey(String keyName) {
      FloatViewMappingKey keyView = keyViews.get(keyName);
      ViewGroup container = keyContainer;
      Context context = CurrentConfigView.this.context;
      // A shadow key is an extra position of a key, stored under "KEY:n"
      boolean isShadow = false;
      if (keyView != null) {
         if (keyView.getShadowKeyName() != null) {
            isShadow = true;
         } else {
            // Removing a primary key also removes its shadow views. The match is a substring test
            // on "NAME:", so any key containing that text goes too. Removal goes through the
            // iterator because removing through the map while iterating would throw
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, FloatViewMappingKey>> iterator = keyViews.entrySet().iterator();
            while (iterator.hasNext()) {
               String key = iterator.next().getKey();
               if (key.contains(keyName + ":")) {
                  container.removeView(keyViews.get(key));
                  iterator.remove();
               }
            }
         }

         container.removeView(keyView);
         this.keyViews.remove(keyName);
         String keyLabel;
         View labelViewTemp = null;
         // In combo mode the released key's TextView is found by its hint. Otherwise the fixed
         // label for that name gets its default text back and stops taking clicks.
         if (CurrentConfigView.this.comboMode) {
            for (int i = 0; i < this.editKeysLayout.getChildCount(); i++) {
               View child = this.editKeysLayout.getChildAt(i);
               if (child instanceof TextView) {
                  TextView textView = (TextView) child;
                  if (keyName.equals(textView.getHint())) {
                     textView.setTextColor(-16711681);
                     textView.setClickable(false);
                     labelViewTemp = textView;
                     break;
                  }
               }
            }
         } else if ("A".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "A");
            labelViewTemp = CurrentConfigView.this.labelA;
            labelA.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("B".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "B");
            labelViewTemp = CurrentConfigView.this.labelB;
            labelB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("M".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "M");
            labelViewTemp = CurrentConfigView.this.labelM;
            labelM.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("H".equals(keyName)) {
            // An unsimulated "H" is shown by the logo icon instead of a text label.
            if (!DeviceKeys.isSimulated("H")) {
               iconView.setImageResource(R.drawable.logo);
               labelViewTemp = iconView;
            } else {
               keyLabel = DeviceKeys.getKeyLabel(null, "H");
               labelViewTemp = CurrentConfigView.this.labelH;
               labelH.setText(keyLabel);
               labelViewTemp.setClickable(false);
            }
         } else if ("LB".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LB");
            labelViewTemp = CurrentConfigView.this.labelLB;
            labelLB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LT".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LT");
            labelViewTemp = CurrentConfigView.this.labelLT;
            labelLT.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LB_A".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LB_A");
            labelViewTemp = CurrentConfigView.this.labelLBA;
            labelLBA.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LB_B".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LB_B");
            labelViewTemp = CurrentConfigView.this.labelLBB;
            labelLBB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LT_A".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LT_A");
            labelViewTemp = CurrentConfigView.this.labelLTA;
            labelLTA.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("LT_B".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "LT_B");
            labelViewTemp = CurrentConfigView.this.labelLTB;
            labelLTB.setText(keyLabel);
            labelViewTemp.setClickable(false);
         } else if ("EXT1".equals(keyName)) {
            keyLabel = DeviceKeys.getKeyLabel(null, "EXT1");
            labelViewTemp = CurrentConfigView.this.labelExt1;
            labelExt1.setText(keyLabel);
            labelViewTemp.setClickable(false);
         }
         if (labelViewTemp != null) {
            labelViewTemp.setBackground(context.getResources().getDrawable(R.drawable.float_mapping_gp_front));
         }
         SimulatorKeyView shapeView = this.shapeViews.get(keyName);
         if (shapeView != null) {
            container.removeView(shapeView);
            this.shapeViews.remove(keyName);
         }
      }
      // This runs even when no view was found for keyName, in which case a binding with that title
      // is still removed.
      for (int i = 0; i < this.bindings.size(); ++i) {
         MouseConfig binding = this.bindings.get(i);
         if (binding != null) {
            String[] keyParts = keyName.split(":");
            if (keyParts[0].equals(binding.title)) {
               if (isShadow) {
                  // Shadow names are "TITLE:n" with n counted from 1, so "A:2" removes pages[1]. A
                  // shadow name without ":n" fails on keyParts[1], and a non-numeric n throws
                  // NumberFormatException.
                  int pageIndex = Integer.parseInt(keyParts[1]) - 1;
                  if (binding.pages != null && binding.pages.size() != 0 && pageIndex < binding.pages.size()) {
                     binding.pages.remove(pageIndex);
                  }

                  // Every shadow view of this title is dropped, not just the one removed, because
                  // the survivors are rebuilt below with contiguous numbers. After removing "A:2"
                  // from "A:1".."A:3", the old "A:3" comes back as "A:2" and its page.version is
                  // updated to match.
                  Iterator<Map.Entry<String, FloatViewMappingKey>> iterator = keyViews.entrySet().iterator();
                  while (iterator.hasNext()) {
                     String key = iterator.next().getKey();
                     FloatViewMappingKey shadowView = keyViews.get(key);
                     if (key.contains(binding.title + ":")) {
                        container.removeView(shadowView);
                        iterator.remove();
                     }
                  }
                  // Re-create the remaining shadow keys with renumbered names
                  if (binding.pages != null && binding.pages.size() > 0) {
                     int iconHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);

                     for (int pageNumber = 0; pageNumber < binding.pages.size(); ++pageNumber) {
                        SettingsGroup page = binding.pages.get(pageNumber);
                        if (page != null) {
                           FloatViewMappingKey pageView = new FloatViewMappingKey(context);
                           pageView.setKeyAndDesc(binding.title, page.label);
                           pageView.setShowIndex(pageNumber + 1, false);
                           pageView.setShowPressed(false);
                           pageView.setShadowKeyName(binding.title);
                           int viewWidth = pageView.getViewWidth();
                           container.addView(pageView);
                           // Placed the same way as a new shadow key in addKey, centred on the
                           // page origin.
                           pageView.setX((float)(page.origin.x - viewWidth / 2 - location[0]));
                           pageView.setY((float)(page.origin.y - iconHeight / 2 - location[1]));
                           page.version = binding.title + ":" + String.valueOf(pageNumber + 1);
                           keyViews.put(page.version, pageView);
                        }
                     }
                  }
               } else {
                  bindings.remove(i);
               }
            }
         }
      }
   }

   /**
    * Adds a key at (x, y). If a view already exists for the title, this adds another shadow
    * position to it instead.
    */
   public final void addKey(String title, float x, float y) {
      int index = 0;
      FloatViewMappingKey keyView;
      final Context context = CurrentConfigView.this.context;
      if ((keyView = keyViews.get(title)) != null) {
         // The key already exists: add another position to it as a shadow key
         for (int i = 0; i < this.bindings.size(); i++) {
            MouseConfig binding = this.bindings.get(i);
            if (binding != null && title.equals(binding.title)) {
               SettingsGroup settingsGroup = new SettingsGroup();
               settingsGroup.origin = new Point((int)x, (int)y);
               // The index is 1-based and taken before addPage. With two pages already stored, the
               // new shadow is number 3 and is named "TITLE:3".
               if (binding.pages != null)
                  index = binding.pages.size() + 1;
               else
                  index = 1;
               settingsGroup.version = String.valueOf(index);
               binding.addPage(settingsGroup);
               int iconHeight = context.getResources().getDimensionPixelOffset(R.dimen.float_mapping_icon_height_press);
               keyView = new FloatViewMappingKey(context);
               keyView.setKeyAndDesc(binding.title, settingsGroup.label);
               keyView.setShowIndex(index, false);
               keyView.setShowPressed(false);
               keyView.setShadowKeyName(binding.title);
               int viewWidth = keyView.getViewWidth();
               keyContainer.addView(keyView);
               // The view is centred on the given point. For a 75 px wide view at x 300 with
               // location[0] of 0, X is 300 - 37 = 263, since viewWidth / 2 is integer division.
               // Vertical centring uses the icon press height, not the view's own height.
               keyView.setX((float)(settingsGroup.origin.x - viewWidth / 2 - location[0]));
               keyView.setY((float)(settingsGroup.origin.y - iconHeight / 2 - location[1]));
               // The full shadow name replaces the bare number stored in version above, and it
               // becomes the pressed key.
               this.downKey = binding.title + ":" + String.valueOf(index);
               settingsGroup.version = this.downKey;
               keyViews.put(this.downKey, keyView);
            }
         }
      } else {
         MouseConfig binding = new MouseConfig();
         binding.title = title;
         binding.origin = new Point((int)x, (int)y);
         this.bindings.add(binding);

         keyView = new FloatViewMappingKey(context);
         keyView.setKeyAndDesc(binding.title, binding.label);
         keyView.setShowPressed(false);
         keyView.setClickable(false);
         // The three badges show only for type 0 with kind at most 1, each gated by its own flag
         // equal to 1. Values 0 and 4 are View.VISIBLE and View.INVISIBLE, so a hidden badge keeps
         // its space.
         boolean showAssist = binding.type == 0 && binding.kind <= 1 && binding.primaryFlag == 1;
         if (keyView.assistText != null) {
            int assistVisibility = showAssist ? 0 : 4;
            keyView.assistText.setVisibility(assistVisibility);
         }

         boolean showWeaponDetect = binding.type == 0 && binding.kind <= 1 && binding.speed == 1;
         if (keyView.weaponDetectText != null) {
            int weaponDetectVisibility = showWeaponDetect ? 0 : 4;
            keyView.weaponDetectText.setVisibility(weaponDetectVisibility);
         }

         boolean showRelockMouse = binding.type == 0 && binding.kind <= 1 && binding.secondaryFlag == 1;
         if (keyView.relockMouseText != null) {
            int relockMouseVisibility = showRelockMouse ? 0 : 4;
            keyView.relockMouseText.setVisibility(relockMouseVisibility);
         }
         keyContainer.addView(keyView);
         keyView.setX(x - (float)location[0] - keyView.getViewWidth() / 2);
         keyView.setY(y - (float)location[1] - keyView.getViewHeight() / 2);
         keyViews.put(binding.title, keyView);
         if (DeviceKeys.isSimulated(binding.title)) {
            GameSettings settings = GameSettings.getInstance();
            // A negative scale falls back to the global simulator alpha. Either value is a
            // percentage, so 60 becomes an alpha of 0.6.
            float alpha = (binding.scale < 0.0F ? settings.getSimulatorAlpha() : binding.scale) / 100.0F;
            // An overrideId of 0 falls back to the global simulator size.
            int sizeId = binding.overrideId == 0 ? settings.getSimulatorSize() : binding.overrideId;
            PackedDimension dimension = new PackedDimension(context, sizeId);
            int width;
            int height;
            // Unit 0 gives a square of lowPx per side; any other unit gives lowPx by highPx. The
            // unit is also passed on as the shape.
            if (dimension.unit == 0) {
               width = height = dimension.lowPx;
            } else {
               width = dimension.lowPx;
               height = dimension.highPx;
            }

            SimulatorKeyView shapeView = new SimulatorKeyView(context, DeviceState.getInstance().getDeviceConfig(), width, height);
            shapeView.setAlpha(alpha);
            shapeView.setShape(dimension.unit);
            keyContainer.addView(shapeView);
            // Float halving keeps odd sizes exactly centred, unlike the integer halving used for
            // key views.
            shapeView.setX((float)binding.origin.x - (float)width / 2.0F - (float)CurrentConfigView.this.location[0]);
            shapeView.setY((float)binding.origin.y - (float)height / 2.0F - (float)CurrentConfigView.this.location[1]);
            shapeViews.put(binding.title, shapeView);
         }
      }
   }

   public final boolean isKeyBound(String keyName) {
      // Outside the LoL group of modes no key counts as bound. Inside it, only a binding with that
      // title, type 0 and kind 7 does.
      if (!GameModes.isLolGroup(GameConfig.getInstance().mode)) {
         return false;
      } else {
         for (int i = 0; i < this.bindings.size(); i++) {
            MouseConfig mouseConfig = this.bindings.get(i);
            if (mouseConfig != null && mouseConfig.title.equals(keyName) && mouseConfig.type == 0 && mouseConfig.kind == 7) {
               return true;
            }
         }
         return false;
      }
   }

   public int getViewHeight() {
      return this.anchorPoint;
   }

   public int getViewWidth() {
      return this.minKeySize;
   }

   public final void clearPressedState() {
      for (final String key : keyViews.keySet()) {
         FloatViewMappingKey keyView = keyViews.get(key);
         if (keyView != null) {
            keyView.setShowPressed(false);
         }
      }
   }

   public final void setPanelVisible(boolean visible) {
      if (visible) {
         // With a displayMode other than 0, showing changes nothing, while hiding still applies.
         if (this.displayMode == 0) {
            this.bottomBar.setVisibility(View.VISIBLE);
            // With a visibilityMode other than 0 the key panels stay GONE. Otherwise combo mode
            // picks the content layout or the bottom panel by the simple-mapping setting.
            if (this.visibilityMode == 0) {
               if (!this.comboMode) this.gamepadLayout.setVisibility(View.VISIBLE);
               else if (GameSettings.getInstance().isSimpleMappingKey()) {
                  this.bottomPanel.setVisibility(View.GONE);
                  this.contentLayout.setVisibility(View.VISIBLE);
               } else {
                  this.bottomPanel.setVisibility(View.VISIBLE);
                  this.contentLayout.setVisibility(View.GONE);
               }
            } else if (!this.comboMode) {
               this.gamepadLayout.setVisibility(View.GONE);
            } else {
               this.bottomPanel.setVisibility(View.GONE);
               this.contentLayout.setVisibility(View.GONE);
            }
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.guideLayout.setVisibility(View.VISIBLE);
            this.backgroundImage.setVisibility(View.VISIBLE);
         }
      } else {
         // Hiding uses INVISIBLE for the bars so they keep their layout space, and GONE for the
         // guide and background image.
         this.bottomBar.setVisibility(View.INVISIBLE);
         if (this.visibilityMode == 0) {
            if (!this.comboMode) this.gamepadLayout.setVisibility(View.INVISIBLE);
            else if (GameSettings.getInstance().isSimpleMappingKey()) {
               this.bottomPanel.setVisibility(View.GONE);
               this.contentLayout.setVisibility(View.INVISIBLE);
            } else {
               this.bottomPanel.setVisibility(View.INVISIBLE);
               this.contentLayout.setVisibility(View.GONE);
            }
         } else if (!this.comboMode) {
            this.gamepadLayout.setVisibility(View.GONE);
         } else {
            this.bottomPanel.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.GONE);
         }
         this.bottomLayout.setVisibility(View.INVISIBLE);
         this.guideLayout.setVisibility(View.GONE);
         this.backgroundImage.setVisibility(View.GONE);
      }
   }

   public final void moveCursor(float x, float y) {
      // The anchor moves only vertically and cursorX only horizontally, each centred on the given
      // coordinate.
      this.anchor.setY(y - this.anchor.getHeight() / 2);
      this.cursorX.setX(x - this.cursorX.getWidth() / 2);
   }

   public View getActiveKeyView() {
      if (this.keyContainer.getChildCount() > 0) {
         for (String key: keyViews.keySet()) {
            // HashMap order is unspecified, so with several candidates the returned view is
            // arbitrary. "JOYSTICK" and keys starting with "V" are never returned. Null comes back
            // when the container has no children.
            if (!"JOYSTICK".equals(key) && !key.startsWith("V")) {
               return keyViews.get(key);
            }
         }
      }
      return null;
   }

   /**
    * This is the live map, so changes by the caller change this view's keys.
    */
   public HashMap<String, FloatViewMappingKey> getMappingKeyHashMap() {
      return this.keyViews;
   }
}
