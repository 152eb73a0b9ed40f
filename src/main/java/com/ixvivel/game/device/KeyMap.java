/*
 * Builds a fixed table of keyboard and mouse input entries in the constructor and translates key
 * codes through it. Each KeyEntry bundles a key code, a display label, a scan code, an identifier
 * and a mapped code. The constructor fills two lists in a fixed order: modifierKeys and keys.
 * getMappedCode searches only keys, and getInstance hands out one lazily created shared table.
 */
package com.ixvivel.game.device;

import androidx.activity.result.DebugUtils;

import java.util.ArrayList;

public final class KeyMap {

  /**
   * Choices for a modifier; each entry carries only a key code and a label, with scan and mapped
   * codes 0 and identifier NONE, and index 0 is the empty choice with key code 0.
   */
  public final ArrayList<KeyEntry> modifierKeys = new ArrayList<>();

  public final ArrayList<KeyEntry> getModifierKeys() {
    return modifierKeys;
  }

  /**
   * Key choices in insertion order, starting with an empty entry whose codes are all 0;
   * getMappedCode scans this list from the front.
   */
  public final ArrayList<KeyEntry> keys = new ArrayList<>();

  public final ArrayList<KeyEntry> getKeys() {
    return keys;
  }

  public KeyMap() {
    // modifier
    modifierKeys.add(new KeyEntry(0, "\u65E0", 0, "NONE", 0));
    modifierKeys.add(new KeyEntry(17, "Ctrl", 0, "NONE", 0));
    modifierKeys.add(new KeyEntry(18, "Alt", 0, "NONE", 0));
    modifierKeys.add(new KeyEntry(16, "Shift", 0, "NONE", 0));
    // key
    keys.add(new KeyEntry(0, "\u65E0", 0, "NONE", 0));
    // mouse buttons
    for (int i = 1; i <= 8; i++) {
      // Mouse buttons 1 to 8 get key and mapped code i + 255, so button 1 becomes 256 and button 8
      // becomes 263; buttons 1 to 3 carry their own labels, and the rest get a label built from "M
      // " and the number.
      if (i == 1)
        keys.add(new KeyEntry(i + 255, "\u5DE6\u952E", 0, DebugUtils.buildLabel("M", i), i + 255));
      else if (i == 2)
        keys.add(new KeyEntry(i + 255, "\u53F3\u952E", 0, DebugUtils.buildLabel("M", i), i + 255));
      else if (i == 3)
        keys.add(new KeyEntry(i + 255, "\u4E2D\u952E", 0, DebugUtils.buildLabel("M", i), i + 255));
      else
        keys.add(new KeyEntry(i + 255, DebugUtils.buildLabel("M ", i), 0, DebugUtils.buildLabel("M", i), i + 255));
    }
    // Top-row digits use the character value as key code: '1' gives key code 49, scan code 8,
    // identifier NUM1 and mapped code 30, and '9' gives 57, 16, NUM9 and 38.
    for (char c = '1'; c <= '9'; c++) {
      char[] cArr = new char[1];
      cArr[0] = c;
      keys.add(new KeyEntry(c, String.valueOf(cArr), 8 + c - '1', "NUM" + (c - '1' + 1), 30 + c - '1'));
    }
    // Zero is added after the loop, with codes that extend the digit sequence: scan code 7 sits
    // just below 8, mapped code 39 just above 38, and key code 48 just below 49.
    keys.add(new KeyEntry(48, "0", 7, "NUM0", 39));
    for (char c = 'A'; c <= 'Z'; c++) {
      char[] cArr = new char[1];
      cArr[0] = c;
      // Letters follow the same pattern: 'A' gives key code 65, scan code 29 and mapped code 4,
      // and 'Z' gives 90, 54 and 29.
      keys.add(new KeyEntry(c, String.valueOf(cArr), 29 + c - 'A', String.valueOf(cArr), 4 + c - 'A'));
    }
    // Function keys: key code 112 becomes F1 with scan code 131 and mapped code 58, and 123
    // becomes F12 with 142 and 69.
    for (int i = 112; i <= 123; i++) {
      keys.add(new KeyEntry(i, "F" + (i - 112 + 1), 131 + i - 112, DebugUtils.buildLabel("F", i - 112 + 1), 58 + i - 112));
    }
    keys.add(new KeyEntry(27, "Esc", 111, "ESC", 41));
    keys.add(new KeyEntry(192, "`  ~", 68, "TILDE", 53));
    keys.add(new KeyEntry(189, "-", 69, "UNDERSCORE", 45));
    keys.add(new KeyEntry(187, "=  +", 70, "EQUAL", 46));
    keys.add(new KeyEntry(8, "Backspace", 67, "BACKSPACE", 42));
    keys.add(new KeyEntry(9, "Tab", 61, "TAB", 43));

    keys.add(new KeyEntry(219, "[  {", 71, "LEFTBRACE", 47));
    keys.add(new KeyEntry(221, "]  }", 72, "RIGHTBRACE", 48));
    keys.add(new KeyEntry(220, "\\  |", 73, "VERTICALBAR", 49));
    keys.add(new KeyEntry(20 , "Caps Lock", 115, "CAPSLOCK" , 57 ));
    keys.add(new KeyEntry(186, ";  :", 74, "COLON"     , 51 ));
    keys.add(new KeyEntry(222, "'  \"", 75, "QUOTE"     , 52 ));
    keys.add(new KeyEntry(13 , "Enter", 66, "ENTER"     , 40 ));
    keys.add(new KeyEntry(188, ",  <", 55, "LESSTHAN" , 54 ));
    // Left and right modifier keys get their own key codes here, separate from the codes 16, 17
    // and 18 used in modifierKeys.
    keys.add(new KeyEntry(160, "\u5DE6 Shift", 59, "SHIFT", 225 ));
    keys.add(new KeyEntry(190, ".  >", 56, "GREATTHAN"     , 55));
    keys.add(new KeyEntry(191, "/  ?", 76, "QUESTION"  , 56));
    keys.add(new KeyEntry(161, "\u53F3 Shift", 60, "SHIFTR"  , 229));
    keys.add(new KeyEntry(162, "\u5DE6 Ctrl", 113, "CTRL"     , 224));
    keys.add(new KeyEntry(91 , "\u5DE6 Win", 171, "WINDOWS", 227));
    keys.add(new KeyEntry(164, "\u5DE6 Alt", 57, "ALT", 226));
    keys.add(new KeyEntry(32 , "\u7A7A\u683C", 62, "SPACE", 44));
    keys.add(new KeyEntry(165, "\u53F3 Alt", 58, "ALTR", 230));
    keys.add(new KeyEntry(93 , "Apps", 187, "APP", 101));
    keys.add(new KeyEntry(163, "\u53F3 Ctrl", 114, "CTRLR", 228));
    keys.add(new KeyEntry(44 , "Print", 120, "PRINT", 70));
    keys.add(new KeyEntry(145, "Scroll", 116, "SCROLL", 71));
    keys.add(new KeyEntry(19 , "Pause", 121, "PAUSE", 72));
    keys.add(new KeyEntry(45 , "Insert", 124, "INSERT", 73));
    keys.add(new KeyEntry(36 , "Home", 122, "HOME", 74));
    keys.add(new KeyEntry(33 , "Page Up", 92, "PAGEUP", 75));
    keys.add(new KeyEntry(46 , "Delete", 112, "DELETE", 76));
    keys.add(new KeyEntry(35 , "End", 123, "END", 77));
    keys.add(new KeyEntry(34 , "Page Down", 93, "PAGEDOWN", 78));

    keys.add(new KeyEntry(38 , "\u2191 \u4E0A", 19, "UPARROW", 82));
    keys.add(new KeyEntry(40 , "\u2193 \u4E0B", 20, "DOWNARROW", 81));
    keys.add(new KeyEntry(37 , "\u2190 \u5DE6", 21, "LEFTARROW", 80));
    keys.add(new KeyEntry(39 , "\u2192 \u53F3", 22, "RIGHTARROW", 79));

    // Keypad digits subtract '0' for the key and scan codes but '1' for the mapped code, so '1'
    // gives key code 97, scan code 145 and mapped code 89, and '9' gives 105, 153 and 97.
    for (int i = '1'; i <= '9'; i++) {
      keys.add(new KeyEntry(96 + i - '0', 
        DebugUtils.buildLabel("Num ", i - '0'), 144 + i - '0', DebugUtils.buildLabel("KPD", i - '0'), 89 + i - '1'));
    }
    // Keypad zero uses the bases 96 and 144 as its key and scan codes, and mapped code 98 follows
    // the nine's 97.
    keys.add(new KeyEntry(96, "Num 0", 144, "KPD0", 98));
    keys.add(new KeyEntry(144, "Num Lock", 143, "NUMLOCK", 83));
    keys.add(new KeyEntry(111, "Num /", 154, "KPDSLASH", 84));
    keys.add(new KeyEntry(106, "Num *", 155, "KPDSTAR", 85));
    keys.add(new KeyEntry(109, "Num -", 156, "KPDMINUS", 86));
    keys.add(new KeyEntry(107, "Num +", 157, "KPDPLUS", 87));
    keys.add(new KeyEntry(110, "Num .", 158, "KPDDOT", 99));
    keys.add(new KeyEntry(14 , "Num Enter", 160, "KPDENTER", 88));
  }

  /**
   * Walks keys linearly and returns the mapped code of the first entry whose key code matches, or
   * 0 when none does; modifierKeys is not searched. For example, 65 returns 4 and 256 returns 256.
   */
  public final int getMappedCode(int keyCode) {
    for (KeyEntry e : keys) {
      if (e.keyCode == keyCode)
        return e.mappedCode;
    }
    return 0;
  }

  public static KeyMap sInstance;
  /**
   * Creates the shared table on the first call and returns the same instance afterwards.
   */
  public static KeyMap getInstance() {
    if (sInstance == null)
      sInstance = new KeyMap();
    return sInstance;
  }

  /**
   * Immutable record of one input entry, with every field set once in the constructor.
   */
  public static final class KeyEntry {
    public final int keyCode;
    public final String label;
    public final int scanCode;
    public final String identifier;
    public final int mappedCode;

    public KeyEntry(int keyCode, String label, int scanCode, String identifier, int mappedCode) {
      this.keyCode = keyCode;
      this.label = label;
      this.scanCode = scanCode;
      this.identifier = identifier;
      this.mappedCode = mappedCode;
    }
  }
}
