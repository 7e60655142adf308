/*
 * Checks the shortcut requests end to end through the controller, reading the bar back as
 * "key=type:value" pairs. An update of an existing key overwrites it, and a swap exchanges two
 * keys' contents. Deleting an absent key is silent, but swapping with an absent key fails.
 */
package cn.callera.player;

import static org.junit.Assert.assertEquals;

import cn.callera.player.model.PlayerErrorCodes;
import cn.callera.player.msg.ShortcutDto;

import org.junit.Test;

public class ShortcutTest extends PlayerTestBase {

	@Test
	public void updateListSwapDelete() {
		controller.updateShortcut(1, 1, 1001);
		controller.updateShortcut(2, 1, 2001);
		controller.updateShortcut(1, 2, 5);
		assertEquals("1=2:5,2=1:2001", shortcuts());

		controller.swapShortcut(1, 2);
		assertEquals("1=1:2001,2=2:5", shortcuts());

		controller.deleteShortcut(1);
		controller.deleteShortcut(7);
		assertEquals("2=2:5", shortcuts());
		assertError(PlayerErrorCodes.SHORTCUT_NOT_FOUND, () -> controller.swapShortcut(2, 3));
	}

	private String shortcuts() {
		StringBuilder sb = new StringBuilder();
		for (ShortcutDto dto : controller.shortcuts().getShortcuts()) {
			sb.append(sb.length() > 0 ? "," : "").append(dto.getKey()).append("=").append(dto.getType()).append(":").append(dto.getValue());
		}
		return sb.toString();
	}
}
