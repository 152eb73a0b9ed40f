/*
 * Mutable description of a group of button shapes: grid size, dimensions, origin, naming fields
 * and an item list. copyFrom makes a deep copy, duplicating the origin Point and every ShapeItem
 * so the two groups can be edited separately. The item list is created lazily and is null when no
 * items have been added.
 */
package app.floatview;

import android.graphics.Point;

import com.ixvivel.game.device.DeviceInfo;

import java.util.ArrayList;

public final class SettingsGroup {
	public String version;
	public Point origin;
	public int flags;
	public String mapping;
	public String label;
	public int offset;
	public int width, height;
	public int columns;
	public int rows;
	public String name;//mapping模式名字
	public ArrayList<ShapeItem> items;
	public int selected;//數據標記用途用於紀錄按鈕選中與否，沒有實際意義
	public String hint;
	public String tag;
	public ShapeItem selectedItem;
	/** Stop key of the macro held in this page (MacroPropertyView). */
	public String stopKey;

	public SettingsGroup() {
		version = "1";
		flags = 0;
		mapping = "mapping";
		label = "";
		offset = 0;
		columns = 3;
		width = 200;
		rows = 3;
		height = 200;
		selected = -1;
		name = null;
		hint = null;
		tag = null;
		selectedItem = null;
		
		DeviceInfo dinfo = DeviceInfo.getInstance();
		// The default origin uses half the screen height as x and half the screen width as y.
		origin = new Point(dinfo.screenHeight/2, dinfo.screenWidth/2);
		items = null;
	}

	public final void copyFrom(SettingsGroup ni) {
		if (ni == null)
			return;

		version = ni.version;
		// A fresh Point means moving one group's origin leaves the source unchanged, and the
		// source origin must not be null.
		origin = new Point(ni.origin);
		mapping = ni.mapping;
		flags = ni.flags;
		label = ni.label;
		offset = ni.offset;
		columns = ni.columns;
		width = ni.width;
		rows = ni.rows;
		height = ni.height;
		name = ni.name;
		selected = ni.selected;
		hint = ni.hint;
		tag = ni.tag;
		stopKey = ni.stopKey;
		
		// Existing items are dropped before the list is rebuilt from per-item copies.
		clearItems();
		if (ni.items!= null && ni.items.size()>0) {
			ArrayList<ShapeItem> nis = ni.items;
			for (int i=0; i<nis.size(); i++) {
				ShapeItem item = new ShapeItem();
				item.copyFrom(nis.get(i));
				addItem(item);
			}
		}
	}

	public final int getFlags() {
		return flags;
	}

	public void addItem(ShapeItem item) {
		if (items == null)
			items = new ArrayList<ShapeItem>();
		items.add(item);
	}
	
	public ArrayList<ShapeItem> getItems() { 
		return items; 
	}
	
	public String getHint() {
		return hint;
	}

	/**
	 * A null list counts as zero items.
	 */
	public final int getItemCount() {
		return (items!=null)?items.size():0;
	}

	public int getSelected() {
		return selected;
	}
	
	/**
	 * Only a non-empty list is cleared and set to null, so an empty list stays an empty object.
	 */
	public final void clearItems() {
		if (items!= null && items.size()>0) {
			items.clear();
			items = null;
		}
	}

	public String getName() {
		return name;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}
}
