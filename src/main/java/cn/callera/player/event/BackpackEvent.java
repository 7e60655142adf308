/*
 * Reports a backpack change as an id plus two lists, items added or updated and items removed; the
 * lists are stored as given, so later changes to them show through.
 */
package cn.callera.player.event;

import cn.callera.player.model.PackItem;

import java.util.List;

public class BackpackEvent extends PlayerEvent {
	private int id;
	private List<PackItem> addOrUpdateItems;
	private List<PackItem> removeItems;

	public BackpackEvent(int id, List<PackItem> addOrUpdateItems,
			List<PackItem> removeItems) {
		this.id = id;
		this.addOrUpdateItems = addOrUpdateItems;
		this.removeItems = removeItems;
	}

	public int getId() {
		return id;
	}

	public List<PackItem> getAddOrUpdateItems() {
		return addOrUpdateItems;
	}

	public List<PackItem> getRemoveItems() {
		return removeItems;
	}
}
