/*
 * Mutable holder for one key mapping's settings: many scalar fields with defaults set in the
 * constructor, a list of ShapeItem, a list of SettingsGroup, and four arrays of five codes or
 * names. copyFrom builds a deep copy of another KeyItem, rebuilding the lists, Points and Rect as
 * new objects and passing each array through a Gson JSON string that the matching string setter
 * parses back. The ensure methods keep every array at exactly five entries, padding or trimming,
 * and each string setter calls its ensure method, so after copyFrom all four arrays have length
 * five.
 */
package com.ixvivel.game.device;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

import app.floatview.SettingsGroup;
import app.floatview.ShapeItem;

/**
 * Fields are public and also reachable through getters, and the getters hand back the stored
 * objects themselves, so a caller can change an item either way.
 */
public class KeyItem {

    /**
     * Null until the first addPage; clearPages sets it back to null, and getPageCount reports 0
     * while it is null.
     */
    public ArrayList<SettingsGroup> pages;
    /**
     * Null until addItem is given a non-null ShapeItem; getItemCount reports 0 while it is null.
     */
    public ArrayList<ShapeItem> items;
    public String   title;
    public String   mappingName;
    public int      type;
    public String   label;
    /**
     * Starts at -1 and copyFrom never touches it, so a copy keeps its own selection.
     */
    public int      selectedIndex;
    public int      flags;
    public int      spacing;
    public int      sensitivity;
    public int      speed;
    public int      offsetX;
    public int      offsetY;
    public int      scale;
    public int      gap;
    public int      curve;
    public int      delay;
    public int      repeat;
    public int      holdTime;
    public int      priority;
    public int      angle;
    public int      radius;
    public int      style;
    public int      depth;
    public int      color;
    public int      index;
    public int      count;
    public int      size;
    public String   hint;
    public int      interval;
    public int      mask;
    public int      itemSize;
    public int      rotation;
    public int      pressCount;
    public String   tag;
    public String   group;
    public String   keyName;
    /**
     * itemTemplate and pageTemplate are likewise left alone by copyFrom.
     */
    public ShapeItem itemTemplate;
    public SettingsGroup pageTemplate;
    public int      alpha;
    public int      elevation;
    public int      lineWidth;
    public String   footer;
    public int      ghostColor;
    public int      pressDelay;
    public int      releaseDelay;
    public String   subtitle;
    public int      longPressMs;
    public int      doubleTapMs;
    public int      holdMs;
    public int      repeatMs;
    public int      thresholdPercent;
    public int      deadZone;
    public int      curveMode;
    public int      maxDistance;
    public int      minDistance;
    public int      smoothSteps;
    public int      cooldown;
    public int      pollRate;
    public int      threshold;
    public String   actionTitle;
    public int      repeatLimit;
    public int      stepSize;
    public int      offsetIndex;
    public String   keyComment;
    public int      keyIndex;
    public int      timeoutSec;
    public int      orderIndex;
    public int      cycle;
    public int      scrollSpeed;
    public int      holdCount;
    public int      stepLimit;
    public int      stepCount;
    public String   iconPath;
    public int      iconSize;
    public int      iconIndex;
    public Rect     boundsRect;
    public int      gridSize;
    public String   gridName;
    public int      gridRows;
    public int      gridCols;
    public int      lastIndex;
    public int      resetCount;
    public Point    anchor;
    public int      sliderMin;
    public int      sliderMax;
    /**
     * copyFrom copies this string as it is and copies the keyCodes array separately; nothing in
     * this class parses one into the other, so they are not kept in step here.
     */
    public String   keyCodesJson;
    public String   codeText;
    public int      keyVersion;
    /**
     * The four arrays stay null after construction; each gets exactly five entries from its ensure
     * method or its string setter.
     */
    public int[]    actionCodes;
    public String[] actionNames;
    public int[]    keyCodes;
    public String[] keyNames;
    public int      keyCount;
    public int      keyLimit;
    public int      keyGroup;
    public String   extraText;
    public int      lockIndex;
    public int      actionIndex;
    public int      rowCount;
    public int      iconOffset;
    public int      columnCount;
    public Point    origin;

    /**
     * Every default is set here except the four arrays, the two lists, the two templates, and the
     * strings title, hint, tag, group, keyName, footer, subtitle, actionTitle, keyComment,
     * iconPath and gridName, which stay null.
     */
    public KeyItem() {
        mappingName = "mapping";
        type = 0;
        label = "";
        selectedIndex = -1;
        flags = 0;
        spacing = 0;
        sensitivity = 75;
        speed = 0;
        offsetX = 0;
        offsetY = 0;
        scale = 0;
        gap = 63;
        curve = 3;
        delay = 0;
        repeat = 5;
        holdTime = 0;
        priority = 3;
        angle = 0;
        radius = 0;
        style = 2;
        depth = 0;
        color = 0;
        index = 0;
        count = 1;
        size = 25;
        interval = 0;
        mask = 63;
        itemSize = 16;
        rotation = 0;
        pressCount = 0;
        alpha = 100;
        elevation = 0;
        lineWidth = 0;
        ghostColor = 133;
        pressDelay = 0;
        releaseDelay = 0;
        longPressMs = 750;
        doubleTapMs = 0;
        holdMs = 0;
        repeatMs = 0;
        thresholdPercent = 100;
        deadZone = 0;
        curveMode = 0;
        maxDistance = 200;
        minDistance = 3;
        smoothSteps = 0;
        cooldown = 200;
        pollRate = 10;
        threshold = 15;
        repeatLimit = 5;
        stepSize = 1;
        offsetIndex = 0;
        keyIndex = 0;
        timeoutSec = 60;
        orderIndex = 1;
        cycle = 1;
        scrollSpeed = 100;
        holdCount = 0;
        stepLimit = 0;
        stepCount = 0;
        iconSize = 0;
        iconIndex = 0;
        // An empty Rect starts as all zeros; copyFrom replaces it with a new Rect holding the
        // other item's bounds.
        boundsRect = new Rect();
        gridSize = 10;
        gridRows = 0;
        gridCols = 0;
        lastIndex = -1;
        resetCount = 0;
        // (-1, -1) is the starting anchor; setAnchor later stores whatever Point it is given.
        anchor = new Point(-1, -1);
        sliderMin = 0;
        sliderMax = 0;
        keyCodesJson = "[]";
        codeText = "";
        keyVersion = 1;
        keyCount = 0;
        keyLimit = 5;
        keyGroup = 0;
        extraText = "";
        lockIndex = 0;
        actionIndex = 0;
        rowCount = 0;
        iconOffset = 0;
        columnCount = 0;
        // The origin comes from the DeviceInfo screen fields, so those must be filled before
        // a KeyItem is built. x is half the height and y half the width: with screenHeight 1080
        // and screenWidth 2340, origin is (540, 1170).
        DeviceInfo controller = DeviceInfo.getInstance();
        origin = new Point(controller.screenHeight / 2, controller.screenWidth / 2);
    }

    /**
     * Copies every field except selectedIndex, itemTemplate and pageTemplate, and a null argument
     * leaves this item unchanged. Strings and primitives are assigned directly, while the lists,
     * both Points and the Rect get new objects, so editing those containers on the copy does not
     * reach other.
     */
    public final void copyFrom(KeyItem other) {
        if (other == null) {
            return;
        }
        title = other.title;
        // A new Point, so moving this origin later leaves other's origin where it was.
        origin = new Point(other.origin);
        mappingName = other.mappingName;
        type = other.type;
        label = other.label;
        flags = other.flags;
        spacing = other.spacing;
        sensitivity = other.sensitivity;
        speed = other.speed;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        scale = other.scale;
        gap = other.gap;
        curve = other.curve;
        delay = other.delay;
        repeat = other.repeat;
        holdTime = other.holdTime;
        priority = other.priority;
        angle = other.angle;
        radius = other.radius;
        style = other.style;
        depth = other.depth;
        color = other.color;
        index = other.index;
        count = other.count;
        size = other.size;
        hint = other.hint;
        interval = other.interval;
        mask = other.mask;
        itemSize = other.itemSize;
        rotation = other.rotation;
        pressCount = other.pressCount;
        tag = other.tag;
        group = other.group;
        keyName = other.keyName;
        // Clearing first stops other's items from being appended after this item's old ones; when
        // other has none, this list is just left cleared.
        clearItems();
        if (other.items != null && other.items.size() > 0) {
            for (int i = 0; i < other.items.size(); i++) {
                // Each entry is copied into a fresh ShapeItem, so the two KeyItems never hold the
                // same ShapeItem object.
                ShapeItem shapeItem = new ShapeItem();
                shapeItem.copyFrom(other.items.get(i));
                addItem(shapeItem);
            }
        }
        // Same clear-then-copy order as the items, with each SettingsGroup copied into a new one.
        clearPages();
        if (other.pages != null && other.pages.size() > 0) {
            for (int i = 0; i < other.pages.size(); i++) {
                SettingsGroup settingsGroup = new SettingsGroup();
                settingsGroup.copyFrom(other.pages.get(i));
                addPage(settingsGroup);
            }
        }
        alpha = other.alpha;
        elevation = other.elevation;
        lineWidth = other.lineWidth;
        footer = other.footer;
        ghostColor = other.ghostColor;
        pressDelay = other.pressDelay;
        releaseDelay = other.releaseDelay;
        subtitle = other.subtitle;
        longPressMs = other.longPressMs;
        doubleTapMs = other.doubleTapMs;
        holdMs = other.holdMs;
        iconIndex = other.iconIndex;
        // A new Rect is made, so changing this bounds later does not change other's bounds.
        boundsRect = new Rect(other.boundsRect);
        timeoutSec = other.timeoutSec;
        repeatMs = other.repeatMs;
        thresholdPercent = other.thresholdPercent;
        deadZone = other.deadZone;
        curveMode = other.curveMode;
        maxDistance = other.maxDistance;
        minDistance = other.minDistance;
        smoothSteps = other.smoothSteps;
        cooldown = other.cooldown;
        pollRate = other.pollRate;
        threshold = other.threshold;
        actionTitle = other.actionTitle;
        repeatLimit = other.repeatLimit;
        stepSize = other.stepSize;
        offsetIndex = other.offsetIndex;
        keyComment = other.keyComment;
        orderIndex = other.orderIndex;
        cycle = other.cycle;
        scrollSpeed = other.scrollSpeed;
        holdCount = other.holdCount;
        stepLimit = other.stepLimit;
        stepCount = other.stepCount;
        iconPath = other.iconPath;
        iconSize = other.iconSize;
        keyIndex = other.keyIndex;
        gridSize = other.gridSize;
        gridName = other.gridName;
        gridRows = other.gridRows;
        gridCols = other.gridCols;
        lastIndex = other.lastIndex;
        resetCount = other.resetCount;
        // The anchor also gets its own Point, as the origin did.
        anchor = new Point(other.anchor);
        sliderMin = other.sliderMin;
        sliderMax = other.sliderMax;
        codeText = other.codeText;
        keyVersion = other.keyVersion;
        keyCodesJson = other.keyCodesJson;
        // ensureActionCodes runs on other first, which resizes other's own array when it is null
        // or not five long, so copyFrom can change other. Gson then writes the array as JSON text
        // and the setter parses it back; for example other's [4, 9] becomes [4, 9, 0, 0, 0] in
        // other and arrives here through "[4,9,0,0,0]".
        other.ensureActionCodes();
        setActionCodesFromString(new com.google.gson.Gson().toJson(other.actionCodes));
        lockIndex = other.lockIndex;
        actionIndex = other.actionIndex;
        // Same JSON round trip for the names, with other's array padded with empty strings first.
        other.ensureActionNames();
        setActionNamesFromString(new com.google.gson.Gson().toJson(other.actionNames));
        // Key codes pad with -1 instead, so a two-entry [3, 6] on other arrives here as [3, 6, -1,
        // -1, -1].
        other.ensureKeyCodes();
        setKeyCodesFromString(new com.google.gson.Gson().toJson(other.keyCodes));
        other.ensureKeyNames();
        setKeyNamesFromString(new com.google.gson.Gson().toJson(other.keyNames));
        keyCount = other.keyCount;
        keyLimit = other.keyLimit;
        keyGroup = other.keyGroup;
        extraText = other.extraText;
        rowCount = other.rowCount;
        iconOffset = other.iconOffset;
        columnCount = other.columnCount;
    }

    /**
     * Parses str as a JSON int array with DebugUtils.fromJson, then ensureKeyCodes pads or trims
     * it to five; for example "[1,2,3,4,5,6]" keeps 1 to 5, and if the parse gives null the result
     * is five -1 entries.
     */
    public final void setKeyCodesFromString(String str) {
        keyCodes = (int[]) androidx.activity.result.DebugUtils.fromJson(int[].class, str);
        ensureKeyCodes();
    }

    /**
     * Parses a JSON string array, then ensureActionNames brings it to five, padding with empty
     * strings.
     */
    public final void setActionNamesFromString(String str) {
        actionNames = (String[]) androidx.activity.result.DebugUtils.fromJson(String[].class, str);
        ensureActionNames();
    }

    /**
     * Same as the action names setter, but for keyNames through ensureKeyNames.
     */
    public final void setKeyNamesFromString(String str) {
        keyNames = (String[]) androidx.activity.result.DebugUtils.fromJson(String[].class, str);
        ensureKeyNames();
    }

    /**
     * Parses a JSON int array, then ensureActionCodes brings it to five, padding with 0.
     */
    public final void setActionCodesFromString(String str) {
        actionCodes = (int[]) androidx.activity.result.DebugUtils.fromJson(int[].class, str);
        ensureActionCodes();
    }

    // True for strings that start with "V", are longer than one character and do not start with "V:".
    public static boolean isValidVersion(String str) {
        if (str == null) return false;
        // Examples: "V2" and "Vx" pass, while "V", "V:2", "v2" and null fail.
        if (!str.startsWith("V")) return false;
        if (str.length() <= 1) return false;
        return !str.startsWith("V:");
    }

    public final int getGhostColor() {
        return ghostColor;
    }

    public final int getDoubleTapMs() {
        return doubleTapMs;
    }

    public final int getLineWidth() {
        return lineWidth;
    }

    public final int getPressDelay() {
        return pressDelay;
    }

    public final int getAlpha() {
        return alpha;
    }

    public final String getFooter() {
        return footer;
    }

    public final int getGap() {
        return gap;
    }

    public final void setPressCount(int i) {
        pressCount = i;
    }

    public final int getScale() {
        return scale;
    }

    public final int getKeyCount() {
        return keyCount;
    }

    public final void setGroup(String str) {
        group = str;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final int getDelay() {
        return delay;
    }

    public final int getKeyGroup() {
        return keyGroup;
    }

    public final int getStyle() {
        return style;
    }

    public final int getKeyLimit() {
        return keyLimit;
    }

    public final String getExtraText() {
        return extraText;
    }

    public final int getRadius() {
        return radius;
    }

    public final String getKeyCodesJson() {
        return keyCodesJson;
    }

    public final int getThresholdPercent() {
        return thresholdPercent;
    }

    public final int getActionIndex() {
        return actionIndex;
    }

    public final int getDeadZone() {
        return deadZone;
    }

    public final int getLockIndex() {
        return lockIndex;
    }

    /**
     * Returns the stored Point, so changing its x or y changes this item's origin directly.
     */
    public final Point getOrigin() {
        return origin;
    }

    public final String getActionTitle() {
        return actionTitle;
    }

    public final int getStepSize() {
        return stepSize;
    }

    public final int getStepCount() {
        return stepCount;
    }

    public final int getOffsetIndex() {
        return offsetIndex;
    }

    public final int getStepLimit() {
        return stepLimit;
    }

    public final int getColor() {
        return color;
    }

    public final int getMaxDistance() {
        return maxDistance;
    }

    public final int getRepeatMs() {
        return repeatMs;
    }

    public final int getKeyIndex() {
        return keyIndex;
    }

    public final int getCurveMode() {
        return curveMode;
    }

    public final int getMinDistance() {
        return minDistance;
    }

    public final String getTitle() {
        return title;
    }

    public final int getPollRate() {
        return pollRate;
    }

    public final String getKeyComment() {
        return keyComment;
    }

    public final int getIconSize() {
        return iconSize;
    }

    public final int getIconIndex() {
        return iconIndex;
    }

    public final int getRepeatLimit() {
        return repeatLimit;
    }

    public final int getDepth() {
        return depth;
    }

    public final int getCycle() {
        return cycle;
    }

    public final int getKeyVersion() {
        return keyVersion;
    }

    public final int getOrderIndex() {
        return orderIndex;
    }

    public final String getCodeText() {
        return codeText;
    }

    public final String getIconPath() {
        return iconPath;
    }

    public final int getAngle() {
        return angle;
    }

    public final int getCooldown() {
        return cooldown;
    }

    /**
     * Returns the stored Rect itself, so changes to it change this item's bounds.
     */
    public final Rect getBoundsRect() {
        return boundsRect;
    }

    public final int getSmoothSteps() {
        return smoothSteps;
    }

    public final int getTimeoutSec() {
        return timeoutSec;
    }

    public final int getThreshold() {
        return threshold;
    }

    public final int getHoldMs() {
        return holdMs;
    }

    public final int getReleaseDelay() {
        return releaseDelay;
    }

    public final int getGridRows() {
        return gridRows;
    }

    public final int getSpeed() {
        return speed;
    }

    public final int getSensitivity() {
        return sensitivity;
    }

    public final int getGridCols() {
        return gridCols;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final int getElevation() {
        return elevation;
    }

    public final int getSpacing() {
        return spacing;
    }

    public final String getGridName() {
        return gridName;
    }

    public final int getGridSize() {
        return gridSize;
    }

    public final int getLongPressMs() {
        return longPressMs;
    }

    public final int getPressCount() {
        return pressCount;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reports 0 when items is null, whereas getItems returns that null as it is.
     */
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final String getTag() {
        return tag;
    }

    public final ArrayList<ShapeItem> getItems() {
        return items;
    }

    public final String getGroup() {
        return group;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Creates the list on first use; unlike addItem it does not skip a null argument.
     */
    public final void addPage(SettingsGroup settingsGroup) {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        pages.add(settingsGroup);
    }

    public final void setTitle(String str) {
        title = str;
    }

    public final void setMappingType(int i) {
        type = i;
    }

    /**
     * Keeps the caller's Point itself rather than a copy; only copyFrom builds a separate Point.
     */
    public final void setOrigin(Point point) {
        origin = point;
    }

    /**
     * False while title is null, which it is until setTitle or copyFrom gives it a value.
     */
    public final boolean hasValidTitle() {
        return isValidVersion(title);
    }

    public final int getItemSize() {
        return itemSize;
    }

    public final int getMask() {
        return mask;
    }

    public final int getInterval() {
        return interval;
    }

    /**
     * Always sets interval to 3, whatever it held; the constructor default is 0.
     */
    public final void resetPrefixCount() {
        this.interval = 3;
    }

    /**
     * Writes mask, whose constructor default is 63.
     */
    public final void setMaxValue(int i) {
        mask = i;
    }

    public final int getMappingType() {
        return type;
    }

    public final int getHoldCount() {
        return holdCount;
    }

    // Makes sure there are exactly five names, keeping the existing ones.
    public final void ensureActionNames() {
        if (actionNames == null) {
            actionNames = new String[5];
            Arrays.fill(actionNames, "");
        } else if (actionNames.length != 5) {
            // With an old array of "a" and "b" the result is "a", "b" and three empty strings;
            // with seven entries only the first five survive.
            String[] old = actionNames;
            actionNames = new String[5];
            Arrays.fill(actionNames, "");
            for (int i = 0; i < actionNames.length && i < old.length; i++) {
                actionNames[i] = old[i];
            }
        }
    }

    public final int getScrollSpeed() {
        return scrollSpeed;
    }

    /**
     * Same five-entry rule as ensureActionNames, padding with empty strings.
     */
    public final void ensureKeyNames() {
        if (keyNames == null) {
            keyNames = new String[5];
            Arrays.fill(keyNames, "");
        } else if (keyNames.length != 5) {
            String[] old = keyNames;
            keyNames = new String[5];
            Arrays.fill(keyNames, "");
            for (int i = 0; i < keyNames.length && i < old.length; i++) {
                keyNames[i] = old[i];
            }
        }
    }

    /**
     * Five-entry rule with 0 as the pad value, so [2] becomes [2, 0, 0, 0, 0] and a longer array
     * keeps its first five.
     */
    public final void ensureActionCodes() {
        if (actionCodes == null) {
            actionCodes = new int[5];
            Arrays.fill(actionCodes, 0);
        } else if (actionCodes.length != 5) {
            int[] old = actionCodes;
            actionCodes = new int[5];
            Arrays.fill(actionCodes, 0);
            for (int i = 0; i < actionCodes.length && i < old.length; i++) {
                actionCodes[i] = old[i];
            }
        }
    }

    public final String getMappingName() {
        return mappingName;
    }

    /**
     * Leaves five zeros whatever the array held before; the ensure call changes something only on
     * the first pass, when the array is null or the wrong size.
     */
    public final void clearActionCodes() {
        for (int i = 0; i < 5; i++) {
            ensureActionCodes();
            actionCodes[i] = 0;
        }
    }

    /**
     * Pads with -1 rather than 0, so [12, 30] becomes [12, 30, -1, -1, -1]; longer arrays keep
     * their first five.
     */
    public final void ensureKeyCodes() {
        if (keyCodes == null) {
            keyCodes = new int[5];
            Arrays.fill(keyCodes, -1);
        } else if (keyCodes.length != 5) {
            int[] old = keyCodes;
            keyCodes = new int[5];
            Arrays.fill(keyCodes, -1);
            for (int i = 0; i < keyCodes.length && i < old.length; i++) {
                keyCodes[i] = old[i];
            }
        }
    }

    public final int getIndex() {
        return index;
    }

    public final int getResetCount() {
        return resetCount;
    }

    public final int getRotation() {
        return rotation;
    }

    public final int getIconOffset() {
        return iconOffset;
    }

    public final Point getAnchor() {
        return anchor;
    }

    /**
     * Stores the given Point itself, so later changes to that Point show up in this item's anchor.
     */
    public final void setAnchor(Point point) {
        anchor = point;
    }

    /**
     * Returns hint, whose only writer in this class is copyFrom.
     */
    public final String getPrefix() {
        return hint;
    }

    public final ArrayList<SettingsGroup> getPages() {
        return pages;
    }

    public final int getSliderMax() {
        return sliderMax;
    }

    /**
     * Empties and drops the list only when it has entries; an empty list is left as it is.
     */
    public final void clearPages() {
        if (pages != null && pages.size() > 0) {
            pages.clear();
            pages = null;
        }
    }

    public final int getPageCount() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    /**
     * pageTemplate is created once and afterwards keeps the same object, taking the argument's
     * values through SettingsGroup.copyFrom instead of holding the argument.
     */
    public final void setPageTemplate(SettingsGroup settingsGroup) {
        if (pageTemplate == null) {
            pageTemplate = new SettingsGroup();
        }
        pageTemplate.copyFrom(settingsGroup);
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * Same rule as clearPages: only a list with entries is emptied and set to null.
     */
    public final void clearItems() {
        if (items != null && items.size() > 0) {
            items.clear();
            items = null;
        }
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final int getHoldTime() {
        return holdTime;
    }

    /**
     * Null items are skipped, and the list is created only when there is something to add.
     */
    public final void addItem(ShapeItem shapeItem) {
        if (shapeItem != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(shapeItem);
        }
    }

    /**
     * Returns repeat, whose constructor default is 5.
     */
    public final int getMaxItems() {
        return repeat;
    }
}
