/*
 * Mutable parameters for one on-screen button shape: position, size, color, radius, ordering,
 * group and mapping. The constructor fills in defaults, and copyFrom copies every field. The copy
 * gets its own origin Point, so edits to one item's position don't reach the other.
 */
package app.floatview;

import android.graphics.Point;

import com.ixvivel.game.device.DeviceInfo;

//Button shape parameters	
public final class ShapeItem {
	public String version;
	public Point origin;
	public String mapping;
	public int group;
	public int flags;
	public int width;
	public int height;
	public String label;//按鈕名字
	public int index;
	
	//shape item
	public int style;
	public int color;
	public int radius;
	public int sortOrder;
	public int size;
	public int depth;
	public int priority;
	
	public ShapeItem() {
		version = "1";
		flags = 0x0;
		// The default button is 150 by 75, with radius and size both 63.
		width = 150;
		height = 75;
		label = "";
		index = 0;
		mapping = "mapping";
		
		style = 0;
		color = 0;
		radius  = 63;
		sortOrder = 0;
		size = 63;
		group = 0;
		depth = 0;
		priority = 0;
		
		DeviceInfo dinfo = DeviceInfo.getInstance();
		// Same default origin rule as SettingsGroup: half the screen height as x, half the screen
		// width as y.
		origin = new Point(dinfo.screenHeight/2, dinfo.screenWidth/2);
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getFlags() {
		return flags;
	}

	public final int getColor() {
		return this.color;
	}

	public Point getOrigin() {
		return origin;
	}

	public final int getRadius() {
		return radius;
	}

	public final int getIndex() {
		return index;
	}
	
	public String getMapping() {
		return mapping;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getGroup() {
		return group;
	}

	public final int getStyle() {
		return style;
	}

	public int getDepth() {
		return depth;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	public int getSize() {
		return size;
	}
	
	public final void copyFrom(ShapeItem item) {
		// A null source leaves this item unchanged.
		if (item == null)
			return;
		
		this.version = item.version;
		// Requires a non-null source origin, because Point's copy constructor reads its x and y.
		this.origin = new Point(item.origin);
		this.mapping = item.mapping;
		this.flags = item.flags;
		this.width = item.width;
		this.height = item.height;
		this.label = item.label;
		this.index = item.index;
		this.group = item.group;
		this.color = item.color;
		this.radius = item.radius;
		this.sortOrder = item.sortOrder;
		this.size = item.size;
		this.style = item.style;
		this.depth = item.depth;
		this.priority = item.priority;
	}
}
