/*
 * Item operation type ids used with ItemOpType.get for ItemLog entries. The split and merge ids
 * are used by PackItem.move.
 */
package cn.callera.player.model;

import cn.callera.commons.data.DataFile;
import cn.callera.commons.data.DataProperties;

@DataFile("cn.callera.commons.data.ItemOpType_player.csv")
public class PlayerItemOpTypes {

	@DataProperties("operation:0,name:背包格移除")
	public static final int ITEM_PACK_DELETE = 1;

	@DataProperties("operation:2,name:背包格拆分")
	public static final int ITEM_PACK_SPLIT = 2;

	@DataProperties("operation:2,name:背包格合并")
	public static final int ITEM_PACK_MERGE = 3;

}
