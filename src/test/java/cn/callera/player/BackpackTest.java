/*
 * Checks how alice's backpack stacks, splits, merges, swaps and drops items through the item
 * definitions, the Backpack methods and the controller. Each case reads the result through
 * slots(), which shows the stacks in allItems order, and through the PackItemNotify messages sent
 * to alice's session. Potions stack to 20 and swords to 1, and both grant and refusal cases are
 * traced with their slot contents.
 */
package cn.callera.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.callera.player.data.GeneralItem;
import cn.callera.player.model.Backpack;
import cn.callera.player.model.PackItem;
import cn.callera.player.model.PlayerErrorCodes;
import cn.callera.player.msg.BackpackDto;
import cn.callera.player.msg.PackItemDto;
import cn.callera.player.msg.PackItemNotify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BackpackTest extends PlayerTestBase {

	@Test
	public void grantStacksNonStackingAndUniqueItems() {
		// 45 potions fill slots 0 to 2 as 20, 20 and 5. The two swords take slots 3 and 4, and the
		// unique sword takes slot 5. Four notifies are expected: the first carries all three
		// potion stacks, the last carries the unique sword, and the two-sword grant accounts for
		// the two in between.
		grant(POTION, 45);
		grant(SWORD, 2);
		GeneralItem.get(SWORD).beUniqueOwned(alice.getBackpack(), 9001L, grant, "test");

		assertEquals("0:1001x20,1:1001x20,2:1001x5,3:2001x1,4:2001x1,5:2001x1", slots());
		assertEquals(9001L, alice.getBackpack().findByIndex(5).uniqueId);
		List<PackItemNotify> notifies = sent(alice, PackItemNotify.class);
		assertEquals(4, notifies.size());
		assertEquals(3, notifies.get(0).getUpdateItems().length);
		assertEquals(2, notifies.get(0).getUpdateItems()[2].getItemIndex());
		assertEquals(9001L, notifies.get(3).getUpdateItems()[0].getUniqueId());
		assertEquals(0, sent(bob, PackItemNotify.class).size());
	}

	@Test
	public void grantWithPolicyHandsWhatDoesNotFitToThePolicy() throws Exception {
		emptyBackpack(3);
		List<PackItem> overflow = new ArrayList<PackItem>();
		// Three slots hold 60 potions, and the remaining 10 go to the overflow callback as one
		// stack. The log records the 60 that went in, with 1 in the backpack field because
		// emptyBackpack passes 1.
		GeneralItem.get(POTION).beOverlayOwned(alice.getBackpack(), 70, grant, "test", overflow::addAll);

		assertEquals("0:1001x20,1:1001x20,2:1001x20", slots());
		assertEquals(1, overflow.size());
		assertEquals(10, overflow.get(0).itemCount);
		assertEquals("101|1|1|100|0|1001|60|test", itemLog().get(0));

		emptyBackpack(1);
		PackItem timed = packItem(POTION, 0L, 5);
		timed.expiredTime = 1234L;
		// Adding with no operation keeps the stack's own expiry.
		alice.getBackpack().add(timed, null);
		assertEquals(1234L, alice.getBackpack().findByIndex(0).expiredTime);
	}

	@Test
	public void viewBackpack() {
		grant(POTION, 25);
		// 25 potions make two stacks, so slot 1 holds the 5.
		BackpackDto dto = controller.backpack();

		assertEquals(10, dto.getCapability());
		PackItemDto[] dtos = dto.getDtos();
		assertEquals(2, dtos.length);
		assertEquals(1001, dtos[1].getItemId());
		assertEquals(5, dtos[1].getItemCount());
		assertEquals(1, dtos[1].getItemIndex());
	}

	@Test
	public void moveSplitsAndMerges() {
		PackItem timed = packItem(POTION, 0L, 25);
		timed.expiredTime = 1234L;
		alice.getBackpack().add(timed);
		// 25 potions land as 20 and 5 in slots 0 and 1. Moving 6 from 0 to empty slot 4 leaves 14
		// and creates a stack of 6 with the same expiry. Moving 2 from 4 onto 1 gives 4 and 7.
		// Moving the last 4 onto slot 0 gives 18 and empties slot 4, which is reported as a
		// delete.
		controller.move(0, 4, 6);
		assertEquals("0:1001x14,1:1001x5,4:1001x6", slots());
		assertEquals(1234L, alice.getBackpack().findByIndex(4).expiredTime);
		controller.move(4, 1, 2);
		assertEquals("0:1001x14,1:1001x7,4:1001x4", slots());
		controller.move(4, 0, 4);
		assertEquals("0:1001x18,1:1001x7", slots());
		assertArrayEquals(new int[] { 4 }, last(PackItemNotify.class).getDeleteItems());
	}

	@Test
	public void moveWholeStackToEmptySlotKeepsSlotsInOrder() {
		Backpack backpack = emptyBackpack(3);
		grant(SWORD, 2);
		// Moving the only sword in slot 0 to empty slot 2 frees slot 0. The next grant fills that
		// lowest free slot, and allItems stays sorted by index.
		controller.move(0, 2, 1);

		assertEquals("1:2001x1,2:2001x1", slots());
		assertEquals(1, backpack.getEmptyCount());
		assertArrayEquals(new int[] { 0 }, last(PackItemNotify.class).getDeleteItems());
		grant(SWORD, 1);
		assertEquals("0:2001x1,1:2001x1,2:2001x1", slots());
	}

	@Test
	public void swapKeepsSlotsInOrder() {
		grant(POTION, 20);
		grant(SWORD, 2);
		// Slot 2 holds a different item, so the stacks trade places instead of merging.
		controller.move(0, 2, 1);

		assertEquals("0:2001x1,1:2001x1,2:1001x20", slots());
		assertEquals(2, alice.getBackpack().findByItem(POTION).itemIndex);
	}

	@Test
	public void moveRefusesBadTargetsAndCounts() {
		// Leaves 20 in slot 0 and 5 in slot 1. The refusals are: same slot, count 0, 6 from a
		// stack of 5, one more onto a full 20, slot 10 in a 10-slot pack (valid slots run 0 to 9),
		// and empty slot 5.
		grant(POTION, 25);
		assertError(PlayerErrorCodes.PACK_INDEX_SAME, () -> controller.move(0, 0, 1));
		assertError(PlayerErrorCodes.PACK_MOVE_COUNT_ILLEGAL, () -> controller.move(0, 3, 0));
		assertError(PlayerErrorCodes.MOVE_TOO_MONEY_COUNT, () -> controller.move(1, 3, 6));
		assertError(PlayerErrorCodes.OVERLAY_BEYOND, () -> controller.move(1, 0, 1));
		assertError(PlayerErrorCodes.TARGET_NOT_EXIST, () -> controller.move(1, 10, 5));
		assertError(PlayerErrorCodes.PACK_ITEM_NOT_EXIST, () -> controller.move(5, 6, 1));
		assertEquals("0:1001x20,1:1001x5", slots());
	}

	@Test
	public void dropSlotsAndItems() {
		grant(POTION, 25);
		grant(SWORD, 2);
		// Slots 0 to 3 hold 20 and 5 potions and two swords, so this drops one sword.
		controller.drop(2);
		assertEquals("0:1001x20,1:1001x5,3:2001x1", slots());
		assertArrayEquals(new int[] { 2 }, last(PackItemNotify.class).getDeleteItems());

		// 22 potions take all 20 from slot 0 and 2 from slot 1, leaving 3.
		alice.getBackpack().dropItem(POTION, 22, grant, "test");
		assertEquals("1:1001x3,3:2001x1", slots());

		Map<Integer, Integer> drops = new HashMap<Integer, Integer>();
		drops.put(POTION, 2);
		drops.put(SWORD, 1);
		alice.getBackpack().dropItems(drops, grant, "test");
		assertEquals("1:1001x1", slots());
	}

	@Test
	public void shortfallsLeaveTheBackpackUnchanged() {
		Backpack backpack = emptyBackpack(1);
		// 21 potions need two slots in a one-slot pack, so nothing is added at all.
		assertError(PlayerErrorCodes.PACK_FULL, () -> grant(POTION, 21));
		assertEquals("", slots());
		grant(POTION, 20);
		assertError(PlayerErrorCodes.PACK_FULL, () -> grant(SWORD, 1));
		assertError(PlayerErrorCodes.ITEM_NOT_ENOUGH, () -> backpack.dropItem(POTION, 21, grant, "test"));
		Map<Integer, Integer> drops = new HashMap<Integer, Integer>();
		drops.put(POTION, 5);
		drops.put(SWORD, 1);
		assertError(PlayerErrorCodes.ITEM_NOT_ENOUGH, () -> backpack.dropItems(drops, grant, "test"));
		// emptyBackpack also replaces alice's backpack, so the next line puts the full one back
		// before slots() reads it.
		assertError(PlayerErrorCodes.ITEM_NOT_ENOUGH, () -> emptyBackpack(1).dropItems(Collections.singletonMap(POTION, 1), grant, "test"));
		alice.setBackpack(backpack);
		assertEquals("0:1001x20", slots());

		Backpack twoStacks = emptyBackpack(2);
		grant(POTION, 4);
		// Leaves two stacks of 2 and no empty slot. The potion in the list would fit, but the
		// sword has no slot, so neither is added.
		controller.move(0, 1, 2);
		PackItem potion = packItem(POTION, 0L, 1);
		PackItem sword = packItem(SWORD, 0L, 1);
		assertError(PlayerErrorCodes.PACK_FULL, () -> twoStacks.add(Arrays.asList(potion, sword), grant, "test"));
		assertEquals("0:1001x2,1:1001x2", slots());
	}

	@Test
	public void itemsPastTheCapabilityComeBackWhenItGrows() {
		Backpack backpack = emptyBackpack(5);
		grant(SWORD, 5);
		// Shrinking the capability to 3 hides the swords in slots 3 and 4 and leaves no empty
		// slot. Growing it to 6 brings them back with slot 5 free.
		backpack.capability = 3;
		backpack.refresh();
		assertNull(backpack.findByIndex(4));
		assertEquals(0, backpack.getEmptyCount());
		assertError(PlayerErrorCodes.PACK_FULL, () -> grant(SWORD, 1));

		backpack.capability = 6;
		backpack.refresh();
		assertNotNull(backpack.findByIndex(4));
		assertEquals(1, backpack.getEmptyCount());
	}

	/**
	 * The newest message of this type sent to alice; it fails when there is none.
	 */
	private <T> T last(Class<T> type) {
		List<T> messages = sent(alice, type);
		return messages.get(messages.size() - 1);
	}
}
