package com.garvetia.waterever.Entity;

/**
 * One bar of a history chart: its label (a date) and its value (ml drunk).
 */
public class ItemInfo {

	private int itemHeight;
	private String itemName;

	public ItemInfo(int itemHeight, String itemName) {
		this.itemHeight = itemHeight;
		this.itemName = itemName;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public String getItemName() {
		return itemName;
	}

	@Override
	public String toString() {
		return "ItemInfo [itemHeight=" + itemHeight + ", itemName=" + itemName + "]";
	}
}
