/*
 * Checks the lines that backpack operations write to item.log, read through itemLog without their
 * first field. Grants log the operation id 100 with the count actually added and the reason. Moves
 * log each slot's count before and after, and drops log the slot. The backpack field shows 101 for
 * the backpack from login and 1 for one made by emptyBackpack.
 */
package cn.callera.player;

import static org.junit.Assert.assertEquals;

import cn.callera.player.model.Backpack;
import cn.callera.player.model.PackItem;
import cn.callera.player.model.OverlayIgnorePolicy;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ItemLogTest extends PlayerTestBase {

	@Test
	public void oneLinePerOperation() throws Exception {
		grant(POTION, 25);
		// 3 of 20 move to empty slot 5, and then those 3 merge into slot 1, raising its 5 to 8.
		controller.move(0, 5, 3);
		controller.move(5, 1, 3);
		controller.drop(1);

		assertEquals(Arrays.asList("101|101|1|100|0|1001|25|test",
				"101|101|2|2|0|1001|3|0(20)->0(17),5(3)",
				"101|101|2|3|0|1001|3|5(3),1(5)->5(0),1(8)",
				"101|101|0|1|0|1001|8|1"), itemLog());
	}

	@Test
	public void partialDeletesAndGrantsLogTheirOwnCounts() throws Exception {
		grant(POTION, 13);
		// Leaves 5 in slot 0 and 8 in slot 1. Dropping 7 then logs 5 from the first stack and 2
		// from the second; subList skips the grant and move lines.
		controller.move(0, 1, 8);
		alice.getBackpack().dropItem(POTION, 7, grant, "drop");
		assertEquals(Arrays.asList("101|101|1|100|0|1001|5|drop", "101|101|1|100|0|1001|2|drop"), itemLog().subList(2, 4));

		Backpack backpack = emptyBackpack(1);
		PackItem potions = packItem(POTION, 0L, 30);
		// Only 20 of 30 fit in one slot, and the log shows 20.
		backpack.add(Collections.singletonList(potions), new OverlayIgnorePolicy(), grant, "list");
		assertEquals("101|1|1|100|0|1001|20|list", itemLog().get(4));
	}

	@Test
	public void listGrantsLogWhatEachEntryAdded() throws Exception {
		Backpack backpack = emptyBackpack(2);
		backpack.add(Arrays.asList(packItem(POTION, 0L, 5), packItem(POTION, 0L, 3)), grant, "list");
		backpack = emptyBackpack(1);
		// In a one-slot pack the first 15 fit and only 5 of the second 15 do. The second unique
		// sword finds no slot and is logged with count 0.
		backpack.add(Arrays.asList(packItem(POTION, 0L, 15), packItem(POTION, 0L, 15)), new OverlayIgnorePolicy(), grant, "policy");
		backpack = emptyBackpack(1);
		backpack.add(Arrays.asList(packItem(SWORD, 9001L, 1), packItem(SWORD, 9002L, 1)), new OverlayIgnorePolicy(), grant, "unique");

		assertEquals(Arrays.asList("101|1|1|100|0|1001|5|list", "101|1|1|100|0|1001|3|list", "101|1|1|100|0|1001|15|policy",
				"101|1|1|100|0|1001|5|policy", "101|1|1|100|9001|2001|1|unique", "101|1|1|100|9002|2001|0|unique"), itemLog());
	}
}
