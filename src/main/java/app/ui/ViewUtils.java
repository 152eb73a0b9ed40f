package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import app.floatview.DbManager;
import app.floatview.OverlayManager;

public final class ViewUtils {
  public static SparseArray putNestedArray(
      SparseArray sparseArray,
      int id,
      SparseArray nestedArray) {
    sparseArray.put(id, nestedArray);
    // Returns a new empty array, not sparseArray or nestedArray, so callers must not expect the
    // stored array back.
    return new SparseArray<>();
  }

  public static String appendIntAndString(StringBuilder builder, int value, String text) {
    builder.append(value);
    builder.append(text);
    // Returns the builder's whole contents, not only the appended part; the builder stays
    // modified.
    return builder.toString();
  }

  public static void showDialog(AlertDialog dialog) {
    dialog.show();
    // The overlay is notified only after show() returns.
    OverlayManager.miniInfoView().refresh();
  }

  // Always fails with a NullPointerException.
  public static void unsupported(Object o, int a1, int a2, int a3) {
    throw null;
  }

  public static String concatThree(String a, String b, String c) {
    // A null first argument throws NullPointerException from the StringBuilder constructor, while
    // null b or c is appended as the text "null".
    return new StringBuilder(a).append(b).append(c).toString();
  }

  public static StringBuilder startBuilder(String a, String b) {
    return new StringBuilder().append(a).append(b);
  }

  public static String concatTwo(String s1, String s2) {
    return new StringBuilder(s1).append(s2).toString();
  }

  public static String appendAndBuild(StringBuilder b, String s, String s2) {
    b.append(s);
    b.append(s2);
    return b.toString();
  }

  public static void putBooleanPref(SharedPreferences prefs, String key, boolean value) {
    // apply() updates the in-memory value at once and writes to disk in the background, reporting
    // no failure.
    prefs.edit().putBoolean(key, value).apply();
  }

  /**
   * Example: v=5, a=1, b=2, c=3 gives (5-1)*2+3 = 11.
   */
  public static float scaleAndOffset(float v, float a, float b, float c) {
    return (v - a) * b + c;
  }

  public static void addStringResource(Resources res, int resId, ArrayList c, ArrayList values, String s) {
    // Both lists grow by one together, so an index into c matches the same index in values.
    c.add(res.getString(resId));
    values.add(s);
  }

  public static void registerIndex(DbManager dbManager, int index, HashMap dest, String key) {
    // The database is closed before the index is recorded; dest stores it as a boxed Integer under
    // key.
    dbManager.closeDatabase();
    dest.put(key, index);
  }

  // Unmatched values yield the text "null".
  public static String anchorName(int anchor) {
    if (anchor == 1) return "UNKNOWN";
    if (anchor == 2) return "HORIZONTAL_DIMENSION";
    if (anchor == 3) return "VERTICAL_DIMENSION";
    if (anchor == 4) return "LEFT";
    if (anchor == 5) return "RIGHT";
    if (anchor == 6) return "TOP";
    if (anchor == 7) return "BOTTOM";
    if (anchor == 8) return "BASELINE";
    return "null";
  }

  public static String stateName(int state) {
    if (state == 1) return "NONE";
    if (state == 2) return "ADDING";
    if (state == 3) return "REMOVING";
    // Any value other than 1 to 3, including 0, yields the text "null".
    return "null";
  }
}
