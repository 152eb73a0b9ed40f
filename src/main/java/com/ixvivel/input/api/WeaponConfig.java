/*
 * Holds a configuration tree, mapped by Gson as its SerializedName annotation shows, of weapons,
 * accessories, driving controls, bag screen regions and phone scan profiles, plus lookups into it.
 * The get-by-id methods scan arrays linearly, while getAllPhoneInfo ranks phone entries for a
 * screen size, using negative sizes as wildcards. BagInfo and DriverInfo may store coordinates
 * relative to the right edge; their adjust methods rewrite them in place to absolute values for a
 * given width, guarded by a flag so the shift happens once until BagInfo's flag is reset.
 */
package com.ixvivel.input.api;

import com.google.gson.annotations.SerializedName;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class WeaponConfig {
   public AccessoryInfo[] muzzles;
   public AccessoryInfo[] grips;
   public AccessoryInfo[] butts;
   public AccessoryInfo[] sights;
   public AccessoryInfo[] sensitivities;
   public DriverInfo[] drivers;
   public WeaponInfo[] weapons;
   public BagInfo[] bags;
   /**
    * Gson reads this array from either a phones or a devices key.
    */
   @SerializedName(
      alternate = {"devices"},
      value = "phones"
   )
   public PhoneInfo[] phones;
   public float sightOffRatio;
   public String[] detectParam;
   public long expiry;
   public String deviceType;
   public boolean horizontalAssist;
   public boolean locked;
   public int versionCode;
   public String boundAddress;
   public float smallestWidth;

   // Returns exact size matches first, then width-only matches, then entries that match any size.
   public PhoneInfo[] getAllPhoneInfo(int width, int height) {
      // Only the width is remapped; height is compared as given.
      int adjustedWidth = width;
      // Some screen widths share their phone entries with a nearby width.
      if (width == 1224) {
         adjustedWidth = 1228;
      } else if (width == 1128) {
         adjustedWidth = 1176;
      } else if (width == 1288) {
         adjustedWidth = 1344;
      } else if (width == 1216) {
         adjustedWidth = 1212;
      }

      ArrayList list = new ArrayList();
      // phones must be non-null. Three passes fill one list in priority order: exact width and
      // height, then matching width with negative height, then negative width and height. Example:
      // width 1224, height 2700 first takes entries of 1228 by 2700, then 1228 with negative
      // height, then the catch-all entries.
      PhoneInfo[] infos = this.phones;
      int count = infos.length;
      int index = 0;

      while(true) {
         // The exact pass is over; the same counters restart for the width-only pass.
         if (index >= count) {
            infos = this.phones;
            count = infos.length;
            index = 0;

            while(true) {
               // After the width-only pass, the catch-all pass runs and the method returns.
               if (index >= count) {
                  PhoneInfo[] allInfos = this.phones;
                  count = allInfos.length;

                  for(index = 0; index < count; ++index) {
                     PhoneInfo anySizeInfo = allInfos[index];
                     if (anySizeInfo.screenWidth < 0 && anySizeInfo.screenHeight < 0) {
                        list.add(anySizeInfo);
                     }
                  }

                  // With a non-negative height, each entry can satisfy only one pass, so none
                  // appears twice.
                  PhoneInfo[] result = new PhoneInfo[list.size()];
                  list.toArray(result);
                  return result;
               }

               PhoneInfo widthInfo = infos[index];
               if (widthInfo.screenWidth == adjustedWidth && widthInfo.screenHeight < 0) {
                  list.add(widthInfo);
               }

               ++index;
            }
         }

         PhoneInfo exactInfo = infos[index];
         if (exactInfo.screenWidth == adjustedWidth && exactInfo.screenHeight == height) {
            list.add(exactInfo);
         }

         ++index;
      }
   }

   /**
    * Linear scan returning the first entry with the id, so a duplicate id hides later ones; null
    * when absent or the array is empty. The other getters below work the same way.
    */
   public BagInfo getBagInfo(int id) {
      BagInfo[] infos = this.bags;
      int count = infos.length;

      for(int index = 0; index < count; ++index) {
         BagInfo info = infos[index];
         if (info.id == id) {
            return info;
         }
      }

      return null;
   }

   public DriverInfo getDriverInfo(int id) {
      DriverInfo[] infos = this.drivers;
      int count = infos.length;

      for(int index = 0; index < count; ++index) {
         DriverInfo info = infos[index];
         if (info.id == id) {
            return info;
         }
      }

      return null;
   }

   public PhoneInfo getPhoneInfo(int id) {
      // Looks up by id, unlike getAllPhoneInfo, which matches by screen size.
      PhoneInfo[] infos = this.phones;
      int count = infos.length;

      for(int index = 0; index < count; ++index) {
         PhoneInfo info = infos[index];
         if (info.id == id) {
            return info;
         }
      }

      return null;
   }

   public WeaponInfo getWeaponInfo(int id) {
      WeaponInfo[] infos = this.weapons;
      int count = infos.length;

      for(int index = 0; index < count; ++index) {
         WeaponInfo info = infos[index];
         if (info.id == id) {
            return info;
         }
      }

      return null;
   }

   public boolean isTablet() {
      // Only the exact lowercase string tablet matches; a null deviceType gives false.
      return "tablet".equals(this.deviceType);
   }

   public static class AccessoryInfo {
      public int id;
      public String name;
      public String shortName;
      private float factor;
      private float factor2;

      public float getFactor(boolean secondary) {
         // A factor2 of exactly 0 counts as unset: with factor 1.2 and factor2 0, both calls
         // return 1.2.
         return secondary && this.factor2 != 0.0F ? this.factor2 : this.factor;
      }
   }

   public static class BagInfo {
      public int id;
      public HashInfo title;
      public HashInfo[] first;
      public HashInfo[] second;
      public int screenWidth;
      public int screenHeight;
      /**
       * Keeps adjust from shifting the same coordinates twice.
       */
      private boolean adjusted = false;

      // Negative coordinates are offsets from the given width; a right edge left of its left edge is shifted too.
      public void adjust(int width) {
         if (!this.adjusted) {
            // The Rect objects are edited in place, so every holder of this BagInfo sees the
            // shifted values.
            Rect titleRect = this.title.position;
            int value = titleRect.left;
            if (value < 0) {
               titleRect.left = value + width;
            }

            value = titleRect.right;
            if (value < 0) {
               titleRect.right = value + width;
            }

            // Example, width 1080: left -200 and right -50 become 880 and 1030; left 900 with
            // right 100 leaves right below left, so right becomes 1180.
            value = titleRect.right;
            if (value < titleRect.left) {
               titleRect.right = value + width;
            }

            // The first and second rectangles get the same three rules as the title.
            HashInfo[] hashInfos = this.first;
            int count = hashInfos.length;

            HashInfo hashInfo;
            for(int index = 0; index < count; ++index) {
               hashInfo = hashInfos[index];
               Rect rect = hashInfo.position;
               int coordinate = rect.left;
               if (coordinate < 0) {
                  rect.left = coordinate + width;
               }

               coordinate = rect.right;
               if (coordinate < 0) {
                  rect.right = coordinate + width;
               }

               coordinate = rect.right;
               if (coordinate < rect.left) {
                  rect.right = coordinate + width;
               }
            }

            hashInfos = this.second;
            count = hashInfos.length;

            for(int index = 0; index < count; ++index) {
               hashInfo = hashInfos[index];
               Rect rect = hashInfo.position;
               value = rect.left;
               if (value < 0) {
                  rect.left = value + width;
               }

               value = rect.right;
               if (value < 0) {
                  rect.right = value + width;
               }

               value = rect.right;
               if (value < rect.left) {
                  rect.right = value + width;
               }
            }

            // title, first and second must all be non-null, or this throws before the flag is set.
            this.adjusted = true;
         }
      }

      public boolean isAdjusted() {
         return this.adjusted;
      }

      /**
       * Lets the next adjust call shift the coordinates again.
       */
      public void resetAdjusted() {
         this.adjusted = false;
      }
   }

   public static class DriverInfo {
      public int id;
      public Point off;
      public Point up;
      public Point down;
      public Point left;
      public Point right;
      public Point accelerate;
      public Point brake;
      public Point horn;
      public int screenWidth;
      public int screenHeight;
      private boolean adjusted = false;

      // Negative x coordinates are offsets from the given width.
      public void adjust(int width) {
         if (!this.adjusted) {
            // Only x is shifted and y is kept; with width 2400 an x of -300 becomes 2100. All
            // eight points must be non-null.
            Point point = this.up;
            int x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.down;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.left;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.right;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.accelerate;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.brake;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.off;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            point = this.horn;
            x = point.x;
            if (x < 0) {
               point.x = x + width;
            }

            // Set even when no x was negative, so later calls do nothing.
            this.adjusted = true;
         }

      }

      public boolean isAdjusted() {
         return this.adjusted;
      }
   }

   public static class HashInfo {
      public Rect position;
      public String[] hash;
      public float mode2Factor;
   }

   public static class PhoneInfo {
      public int id;
      public String description;
      /**
       * A negative screenWidth or screenHeight acts as a wildcard in getAllPhoneInfo.
       */
      public int screenWidth;
      public int screenHeight;
      public int scanWidth;
      public int scanHeight;
      public String res;
      public int size;
   }

   public static class WeaponInfo {
      public static final int INVALID_ID = Integer.MAX_VALUE;
      public static final int USER_WEAPON_ID_START = 1000;
      public int id;
      public String name;
      public String shortName;
      public String shortcut;
      public boolean favorite;
      public boolean pinch;
      public boolean editable;
      public boolean removable;
      public boolean magazine;
      public boolean muzzle;
      public boolean grip;
      public boolean butt;
      public float squatFactor;
      public float voldemortFactor;
      public int[] sight;
      public int[][] horizontalAssistAdjustment;
      public int[][] assistAdjustment;
      public int assistIntensity;
      public int assistIntensityLeft;
      public int assistIntensityRight;
      public int shot;
      public float[][][][] squatFactors;
      public float[][][][] voldemortFactors;
      public int[][][][][] accessoryIntensity;
      public boolean switchable;
      public boolean continuous;
      public String tips;
      public String color;
      public int[][] markers;
      public String macroData;
   }
}
