/*
 * Click handler for one row of a ModeAdapter in the mouse settings screen. It makes the clicked
 * row the only selected row and applies the choice according to the adapter's mode. Mode 0 sets
 * the current CPI, moves the sliders and sends the value to the device. Mode 1 parses and sends
 * the speed. Mode 2 passes the row key to setGameMode. Mode 3 assigns an action to the key
 * currently selected in the activity's options list, creating a MouseConfig for that key if none
 * exists. Apart from an early return in mode 3, the adapter is redrawn at the end.
 */
package com.ixvivel.game.device;

import android.graphics.Point;
import android.view.View;

import java.util.Iterator;

public final class ModeItemClickListener implements View.OnClickListener {
    public final MouseSettingsActivity.ModeAdapter item;
    public final int position;

    public ModeItemClickListener(MouseSettingsActivity.ModeAdapter modeAdapter, int position) {
        this.item = modeAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        MouseSettingsActivity.ModeAdapter modeAdapter = this.item;
        MouseSettingsActivity mouseSettingsActivity = modeAdapter.activity;
        int i = modeAdapter.mode;
        // In mode 3 the click is ignored, with no selection change and no redraw, unless some
        // option in the activity's options list is selected.
        if (i == 3) {
            String selectedKey = null;
            Iterator iterator = mouseSettingsActivity.options.iterator();
            while (iterator.hasNext()) {
                MouseSettingsActivity.OptionItem option = (MouseSettingsActivity.OptionItem) iterator.next();
                if (option.selected) {
                    selectedKey = option.key;
                    break;
                }
            }
            // A key action can only be assigned while a key is selected
            if (selectedKey == null) {
                return;
            }
        }
        // Every row other than the clicked one is deselected, so at most one row stays selected.
        for (int i2 = 0; i2 < modeAdapter.items.size(); i2++) {
            MouseSettingsActivity.OptionItem optionItem = modeAdapter.items.get(i2);
            if (i2 == this.position) {
                // The mode action runs only when the clicked row was not already selected, so
                // clicking the selected row again sends nothing to the device.
                if (!optionItem.selected) {
                    optionItem.selected = true;
                    if (i == 3) {
                        final int position = this.position;
                        // This scan returns the same key as the scan above, since options have not
                        // changed in between.
                        String str = null;
                        Iterator optionIterator = mouseSettingsActivity.options.iterator();
                        while (optionIterator.hasNext()) {
                            MouseSettingsActivity.OptionItem option = (MouseSettingsActivity.OptionItem) optionIterator.next();
                            if (option.selected) {
                                str = option.key;
                                break;
                            }
                        }
                        if (str != null) {
                            KeyItem element = null;
                            // Key items are matched by title equal to the selected option's key,
                            // and the first match is used.
                            Iterator keyIterator = mouseSettingsActivity.keyItems.iterator();
                            while (keyIterator.hasNext()) {
                                KeyItem keyItem = (KeyItem) keyIterator.next();
                                if (keyItem.title.equals(str)) {
                                    element = keyItem;
                                    break;
                                }
                            }
                            // A new MouseConfig starts with an origin point of (0, 0) and cleared
                            // action codes. It is appended to keyItems so later lookups find it.
                            if (element == null) {
                                element = new MouseConfig();
                                element.title = str;
                                element.origin = new Point();
                                element.clearActionCodes();
                                mouseSettingsActivity.keyItems.add((MouseConfig) element);
                            }
                            // The row position selects the action. Position 0 gives type 0 with
                            // code 27, 1 gives type 0 with code 28, 2 gives type 2, 3 gives type 0
                            // with code 29, and 4 gives type -1. Any other position leaves the
                            // type as it was.
                            if (position != 0) {
                                if (position != 1) {
                                    if (position == 2) {
                                        element.type = 2;
                                    } else if (position != 3) {
                                        if (position == 4) {
                                            element.type = -1;
                                        }
                                    } else {
                                        element.type = 0;
                                        element.actionCodes[0] = 29;
                                    }
                                } else {
                                    element.type = 0;
                                    element.actionCodes[0] = 28;
                                }
                            } else {
                                element.type = 0;
                                element.actionCodes[0] = 27;
                            }
                            // updateKeyItem receives the adapter row index of the clicked row.
                            mouseSettingsActivity.updateKeyItem(i2);
                        }
                        // Flags the key list as modified whenever a row is newly selected in mode
                        // 3.
                        mouseSettingsActivity.keyItemsChanged = true;
                    } else if (i == 2) {
                        int flag = MouseSettingsActivity.pendingFlag;
                        mouseSettingsActivity.setGameMode(optionItem.key);
                    } else if (i == 0) {
                        mouseSettingsActivity.currentCpi = ((MouseSettingsActivity.OptionItem) mouseSettingsActivity.cpiItems
                                .get(this.position)).value;
                        // A value above 16 bits holds separate low and high CPI values
                        if ((mouseSettingsActivity.currentCpi & -65536) == 0) {
                            // The sliders take step counts, not CPI values. For example, 800 with
                            // step 50 gives 16, and the packed 104858400 gives 16 for X and 32 for
                            // Y.
                            mouseSettingsActivity.sliderX
                                    .setProgressValue(mouseSettingsActivity.currentCpi / mouseSettingsActivity.cpiConfig.getCpiStep());
                        } else {
                            mouseSettingsActivity.sliderX
                                    .setProgressValue((mouseSettingsActivity.currentCpi & 65535) / mouseSettingsActivity.cpiConfig.getCpiStep());
                            mouseSettingsActivity.sliderY
                                    .setProgressValue(((mouseSettingsActivity.currentCpi >> 16) & 65535) / mouseSettingsActivity.cpiConfig.getCpiStep());
                        }
                        // Only the CPI field is sent; the other fields are 0 and the table is
                        // null.
                        DeviceInfo.getInstance().writeGridFrame(mouseSettingsActivity.deviceId, mouseSettingsActivity.currentCpi, 0, 0, null);
                    } else if (i == 1) {
                        // Speed is parsed from the row label text, so a non-numeric label throws
                        // NumberFormatException.
                        mouseSettingsActivity.currentSpeed = Integer.parseInt(((MouseSettingsActivity.OptionItem) mouseSettingsActivity.speedItems.get(this.position)).label);
                        DeviceInfo.getInstance().writeGridFrame(mouseSettingsActivity.deviceId, 0, mouseSettingsActivity.currentSpeed, 0, null);
                    }
                }
            } else {
                optionItem.selected = false;
            }
        }
        // The whole list is redrawn because up to two rows changed selection.
        modeAdapter.notifyDataSetChanged();
    }
}
