package cn.callera.player.example;

import cn.callera.player.data.GeneralItem;

/**
 * The game's item definition; it keeps every hook of GeneralItem as it is.
 */
public class ExampleItem extends GeneralItem {
	public ExampleItem(int id, String name, int maxOverlay) {
		setId(id);
		setName(name);
		setMaxOverlay(maxOverlay);
	}
}
