/*
 * A PackItem is one stack of a single item type in one backpack slot. move relocates, swaps,
 * splits or merges stacks. delete shrinks or removes a stack. Each operation edits fields on this
 * stack and the target stack, keeps the owning Backpack's item list in step, then reports the
 * changed and removed stacks through backpack.evtmsg or backpack.msg. Splits, merges and deletes
 * also write an ItemLog line to item.log. The transient backpack field must be set before move or
 * delete is called, because every path reads its capability, id and playerId.
 */
package cn.callera.player.model;

import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.logs.LogUtils;
import cn.callera.commons.model.GeneralException;
import cn.callera.player.data.GeneralItem;
import cn.callera.player.msg.PackItemDto;
import cn.callera.player.msg.PackItemNotify;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PackItem implements Comparable<PackItem> {

	/**
	 * 物品ID
	 */
	public long uniqueId;

	/**
	 * 物品表ID
	 */
	public int itemId;

	/**
	 * 物品数量
	 */
	public int itemCount;

	/**
	 * 物品位置
	 */
	public int itemIndex;

	/** 绑定类型 **/
	public BindType bindType;

	/** 过期时间 **/
	public long expiredTime;

	/**
	 * 背包对象。
	 */
	public transient Backpack backpack;

	/**
	 * Orders higher item levels first by subtracting pi1's level from pi2's. For levels 10 and 3,
	 * compare(level10, level3) gives 3 - 10 = -7, so the level-10 stack sorts first. Each
	 * comparison looks up both templates through getItem.
	 */
	public static Comparator<PackItem> ITEM_LEVEL_COMPARATOR = new Comparator<PackItem>() {
		@Override
		public int compare(PackItem pi1, PackItem pi2) {
			return pi2.getItem().getItemLevel() - pi1.getItem().getItemLevel();
		}
	};

	/**
	 * Not public; the split path gets new instances from backpack.createPackItem.
	 */
	protected PackItem() {
	}

	/**
	 * 移动背包内物品，参数count的值为移动的数量。
	 * 1.如果目标位置为空，则继续移动，参数count的值是从原位移动到目标位置的数量
	 * 2.如果目标位置有物品，并且是同一物品，则合并,此时合并后的数量超过堆叠上限就抛出异常
	 * 3.如果目标位置有物品，并且不是同一物品，则交换位置
	 * 
	 */
	public void move(PackItem toItem, int toIndex, int count) {
		// All four checks run before any field changes, so a rejected move leaves both stacks as
		// they were.
		if (toIndex == this.itemIndex) {
			throw new GeneralException(PlayerErrorCodes.PACK_INDEX_SAME);
		}
		if (count <= 0) {
			throw new GeneralException(PlayerErrorCodes.PACK_MOVE_COUNT_ILLEGAL);
		}
		// Valid targets are 0 to capability - 1, so with capability 20 index 20 is rejected.
		if (toIndex < 0 || toIndex >= this.backpack.capability) {
			throw new GeneralException(PlayerErrorCodes.TARGET_NOT_EXIST);
		}
		if (count > this.itemCount) {
			throw new GeneralException(PlayerErrorCodes.MOVE_TOO_MONEY_COUNT);
		}
		List<PackItem> updateItems = new ArrayList<PackItem>(2);
		List<PackItem> removeItems = new ArrayList<PackItem>(1);

		// A whole stack going into an empty slot changes its index, and allItems is sorted again to
		// follow it. The notify carries the old index so that slot can be cleared.
		if (toItem == null && count == this.itemCount) {
			int oldIndex = this.itemIndex;// notify使用
			this.itemIndex = toIndex;
			this.backpack.sort();
			this.backpack.refresh();
			updateItems.add(this);

			PackItemNotify notify = new PackItemNotify(this.backpack.id, updateItems, new int[] { oldIndex });
			this.backpack.msg(notify);
			return;
		}
		// A different itemId or bindType makes this a swap. The two stacks exchange slot indices
		// whole, count is ignored, and the backpack is re-sorted so its order follows the new
		// indices.
		if (toItem != null && (!this.isSameType(toItem))) {// 交换物品
			toItem.itemIndex = this.itemIndex;
			this.itemIndex = toIndex;
			this.backpack.sort();
			this.backpack.refresh();
			updateItems.add(toItem);
			updateItems.add(this);

			this.backpack.evtmsg(updateItems, removeItems);
			return;
		}

		// This is a split. For example, 5 items at slot 3 with count 2 to slot 7 leaves 3 at slot
		// 3 and a new stack of 2 at slot 7. That is logged as "3(5)->3(3),7(2)". The new stack
		// copies itemId, bindType and expiredTime.
		if (toItem == null && count < this.itemCount) {
			int originalCount = this.itemCount;
			this.itemCount -= count;
			PackItem packItem = this.backpack.createPackItem();
			packItem.itemId = this.itemId;
			packItem.bindType = this.bindType;
			packItem.expiredTime = this.expiredTime;
			packItem.itemIndex = toIndex;
			packItem.itemCount = count;
			this.backpack.directAdd(packItem);// 这里只是装载到内存，最后一次性通知

			updateItems.add(packItem);
			updateItems.add(this);

			this.backpack.evtmsg(updateItems, removeItems);
			String desc = new StringBuilder().append(this.itemIndex).append("(").append(originalCount).append(")->").append(this.itemIndex).append("(")
					.append(this.itemCount).append("),").append(toIndex).append("(").append(count).append(")").toString();
			LogUtils.log("item.log",
					new ItemLog(this.backpack.playerId, this.backpack.id, this.uniqueId, this.itemId, count, ItemOpType.get(PlayerItemOpTypes.ITEM_PACK_SPLIT), desc));
			return;
		}
		// Reached only when toItem has the same itemId and bindType. For example, with maxOverlay
		// 99, a target of 95 plus count 5 gives 100 and is rejected before either count changes.
		if (toItem != null && toItem.itemCount + count > this.getItem().getMaxOverlay()) {
			throw new GeneralException(PlayerErrorCodes.OVERLAY_BEYOND);
		}

		if (toItem != null) {
			int originalFromCount = this.itemCount;
			int originalToCount = toItem.itemCount;

			toItem.itemCount += count;
			// When the whole source stack goes into the target, the source slot is removed from
			// the backpack, its count is zeroed, and it travels in the remove list rather than the
			// update list.
			if (count == this.itemCount) {
				this.backpack.remove(itemIndex);
				this.itemCount = 0;
				updateItems.add(toItem);
				removeItems.add(this);

				this.backpack.evtmsg(updateItems, removeItems);
			} else {
				this.itemCount -= count;
				updateItems.add(toItem);
				updateItems.add(this);
				this.backpack.evtmsg(updateItems, removeItems);
			}

			// Logs before and after counts of both slots. Moving all 5 from slot 3 onto 2 at slot
			// 7 logs "3(5),7(2)->3(0),7(7)".
			String desc = new StringBuilder().append(this.itemIndex).append("(").append(originalFromCount).append("),").append(toItem.itemIndex).append("(")
					.append(originalToCount).append(")->").append(this.itemIndex).append("(").append(this.itemCount).append("),").append(toItem.itemIndex).append("(")
					.append(toItem.itemCount).append(")").toString();
			LogUtils.log("item.log",
					new ItemLog(this.backpack.playerId, this.backpack.id, this.uniqueId, this.itemId, count, ItemOpType.get(PlayerItemOpTypes.ITEM_PACK_MERGE), desc));
			return;
		}

	}

	/**
	 * 删除物品
	 * 
	 * @param count 删除数量
	 */
	public void delete(int count, boolean onlyMoveOut, ItemOpType itemOpType, String desc) {
		// count is checked only against the stack size.
		if (count > this.itemCount) {
			throw new GeneralException(PlayerErrorCodes.NOT_ENOUGH_ITEM);
		}
		List<PackItem> addItems = null;
		List<PackItem> removeItems = null;
		// Deleting the whole stack frees the slot and reports this stack as removed. A partial
		// delete lowers the count and reports it as updated. In either case evtmsg receives null
		// for the unused list.
		if (count == this.itemCount) {
			this.backpack.remove(itemIndex);
			removeItems = new ArrayList<PackItem>(1);
			removeItems.add(this);
		} else {
			this.itemCount -= count;
			addItems = new ArrayList<PackItem>(1);
			addItems.add(this);
		}
		// With onlyMoveOut set, the item template's beDelete hook is skipped, so the stack leaves
		// the pack without that hook running.
		if (!onlyMoveOut) {
			this.getItem().beDelete(this, count);
		}

		this.backpack.evtmsg(addItems, removeItems);
		LogUtils.log("item.log", new ItemLog(this.backpack.playerId, this.backpack.id, this.uniqueId, this.itemId, count, itemOpType, desc));
	}

	/**
	 * expiredTime is not compared, so stacks with different expiry times still count as the same
	 * type and can merge.
	 */
	public boolean isSameType(PackItem packItem) {
		if (packItem == null) {
			return false;
		} else {
			if (packItem.itemId == this.itemId && packItem.bindType == this.bindType) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * Orders stacks by ascending slot index.
	 */
	@Override
	public int compareTo(PackItem item) {
		return this.itemIndex - item.itemIndex;
	}

	/**
	 * Looks the template up by itemId on every call, so getItem, toDto and the comparator all
	 * follow the current itemId.
	 */
	public GeneralItem getItem() {
		return GeneralItem.get(this.itemId);
	}

	public PackItemDto toDto() {
		return this.getItem().toPackItemDto(this);
	}

}
