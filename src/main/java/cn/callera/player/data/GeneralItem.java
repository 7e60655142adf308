/*
 * Static item definitions, fetched by id through StaticDataManager, that put items into a Backpack
 * and describe them to clients. Stackable grants go through beOverlayOwned and items with their
 * own unique id through beUniqueOwned. Both build the PackItem via createPackItem, add it to the
 * backpack and write an ItemLog to item.log. Subclasses customise items through the protected
 * hooks initPackItemOptions, initPackItem and initPackItemExtra, which do nothing here.
 */
package cn.callera.player.data;

import cn.callera.broadcast.BroadcastMessage;
import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.data.StaticDataManager;
import cn.callera.commons.logs.LogUtils;
import cn.callera.player.model.Backpack;
import cn.callera.player.model.BackpackOverlayPolicy;
import cn.callera.player.model.BindType;
import cn.callera.player.model.ItemLog;
import cn.callera.player.model.PackItem;
import cn.callera.player.msg.PackItemDto;

import java.util.List;

public abstract class GeneralItem implements BroadcastMessage {
	private int id;
	private int itemType;
	private String name;
	/**
	 * A value of 1 makes beOverlayOwned split a multi-item grant into single-item grants.
	 */
	private int maxOverlay;
	private int icon;
	private int itemLevel;
	private boolean dropable;
	private String description;
	private int systemMoney;
	/**
	 * Used as an index into BindType.values(), so it must lie within the enum's range or item
	 * creation throws ArrayIndexOutOfBoundsException.
	 */
	private int bindType;

	/**
	 * Looks the definition up under the GeneralItem class key; the cast requires the stored object
	 * to be a GeneralItem.
	 */
	public static GeneralItem get(int id) {
		return (GeneralItem) StaticDataManager.getInstance().get(
				GeneralItem.class, id);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaxOverlay() {
		return maxOverlay;
	}

	public void setMaxOverlay(int maxOverlay) {
		this.maxOverlay = maxOverlay;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getItemLevel() {
		return itemLevel;
	}

	public void setItemLevel(int itemLevel) {
		this.itemLevel = itemLevel;
	}

	public boolean isDropable() {
		return dropable;
	}

	public void setDropable(boolean dropable) {
		this.dropable = dropable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSystemMoney() {
		return systemMoney;
	}

	public void setSystemMoney(int systemMoney) {
		this.systemMoney = systemMoney;
	}

	public int getBindType() {
		return bindType;
	}

	public void setBindType(int bindType) {
		this.bindType = bindType;
	}

	/**可堆叠物品的获得
	 */
	public void beOverlayOwned(Backpack backpack, int count,
			ItemOpType itemOpType, String desc, Object... options) {
		// With count 3 and maxOverlay 1 this makes three calls with count 1, each giving its own
		// PackItem and log entry; any other case adds one PackItem with uniqueId 0 carrying the
		// whole count.
		if (count > 1 && maxOverlay == 1) { // 不可堆叠，转为独占
			for (int i = 0; i < count; i++) {
				beOverlayOwned(backpack, 1, itemOpType, desc, options);
			}
		}
		else {
			PackItem packItem = createPackItem(backpack, 0L,
					BindType.values()[getBindType()], count, options);
			backpack.add(packItem);
			LogUtils.log(
					"item.log",
					new ItemLog(backpack.playerId, backpack.id,
							packItem.uniqueId, packItem.itemId,
							packItem.itemCount, itemOpType, desc));
		}
	}

	/**可堆叠物品的获得
	 */
	public void beOverlayOwned(Backpack backpack, int count,
			ItemOpType itemOpType, String desc,
			BackpackOverlayPolicy policy, Object... options) {
		if (count > 1 && maxOverlay == 1) { //不可堆叠，转为独占
			for (int i = 0; i < count; i++) {
				// Passes policy on, so every single-item grant in the split uses it.
				beOverlayOwned(backpack, 1, itemOpType, desc, policy, options);
			}
		}
		else {
			PackItem packItem = createPackItem(backpack, 0L,
					BindType.values()[getBindType()], count, options);
			List<PackItem> overlayItems = backpack.add(packItem, policy);
			// The logged count is the count asked for minus the counts of the items add returned
			// (add leaves packItem holding its leftover). For example, count 10 and returned items
			// totalling 4 logs 6.
			int overlayCount = 0;
			for (PackItem pi : overlayItems) {
				overlayCount += pi.itemCount;
			}
			LogUtils.log(
					"item.log",
					new ItemLog(backpack.playerId, backpack.id,
							packItem.uniqueId, packItem.itemId,
							count - overlayCount, itemOpType, desc));
		}
	}

	/**独占物品的获得
	 */
	public void beUniqueOwned(Backpack backpack, long uniqueId,
			ItemOpType itemOpType, String desc, Object... options) {
		// The count is fixed at 1 and the caller's uniqueId is kept, unlike the overlay path's 0.
		PackItem packItem = createPackItem(backpack, uniqueId,
				BindType.values()[getBindType()], 1, options);
		backpack.add(packItem);
		LogUtils.log(
				"item.log",
				new ItemLog(backpack.playerId, backpack.id, packItem.uniqueId,
						packItem.itemId, packItem.itemCount, itemOpType, desc));
	}

	/**创建并初始化PackItem
	 */
	public PackItem createPackItem(Backpack backpack, long uniqueId,
			BindType bindType, int count,
			Object... options) {
		PackItem packItem = backpack.createPackItem();
		// The index stays -1 until the backpack places the item.
		packItem.itemIndex = -1;
		packItem.itemId = getId();
		packItem.itemCount = count;
		packItem.bindType = bindType;
		packItem.uniqueId = uniqueId;
		// Options are applied before initPackItem, so initPackItem sees state set from them.
		initPackItemOptions(packItem, options);
		initPackItem(packItem);
		return packItem;
	}

	/**处理PackItem在创建过程中options的数据
	 */
	protected void initPackItemOptions(PackItem packItem, Object[] options) {
		//nothing
	}

	/**PackItem的设置
	 */
	protected void initPackItem(PackItem packItem) {
		//nothing
	}

	/**物品的销毁
	 */
	public void beDelete(PackItem packItem, int count) {
		//nothing
	}

	//==================================================数据传输对象==================================================

	public PackItemDto toPackItemDto(PackItem packItem) {
		PackItemDto dto = new PackItemDto(packItem);
		// Extra is null unless a subclass overrides initPackItemExtra.
		dto.setExtra(initPackItemExtra(packItem));
		return dto;
	}

	/**初始化扩展属性，子类重载。
	 * 
	 * @param packItem 物品
	 * @return 返回扩展属性。
	 */
	protected Object initPackItemExtra(PackItem packItem) {
		return null;
	}

}
