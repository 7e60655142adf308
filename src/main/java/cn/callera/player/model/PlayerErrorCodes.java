/*
 * Collects the numeric error codes that the player module passes to GeneralException, for example
 * from PackItem.move and PackItem.delete. The class annotation names a CSV resource, and each
 * field's annotation holds the message text for its code. Codes run from 100 to 118 with no gaps.
 * The fields are public, static and not final.
 */
package cn.callera.player.model;

import cn.callera.commons.data.DataFile;
import cn.callera.commons.data.DataProperties;

@DataFile("cn.callera.commons.data.ErrorCode_player.csv")
public class PlayerErrorCodes {

	/**
	 * Thrown by move when count exceeds the source stack.
	 */
	@DataProperties("移动数量过多")
	public static int MOVE_TOO_MONEY_COUNT = 100;
	/**
	 * Thrown by move when a merge would pass the item's maxOverlay.
	 */
	@DataProperties("经超过叠加上限")
	public static int OVERLAY_BEYOND = 101;
	@DataProperties("没有足够的数量供删除")
	public static int NOT_ENOUGH_ITEM = 102;
	@DataProperties("目标位置不存在")
	public static int TARGET_NOT_EXIST = 103;
	@DataProperties("背包已满")
	public static int PACK_FULL = 104;
	@DataProperties("此物品已经在背包中")
	public static int PACK_ITEM_EXIST = 105;
	/**
	 * Thrown by move when source and target indices match.
	 */
	@DataProperties("移出位置与移入位置不能相同")
	public static int PACK_INDEX_SAME = 106;
	@DataProperties("移动数量不能为负数")
	public static int PACK_MOVE_COUNT_ILLEGAL = 107;
	@DataProperties("背包格物品不存在")
	public static int PACK_ITEM_NOT_EXIST = 108;

	@DataProperties("帐号已经被封停，请联系管理员")
	public static int ACCOUNT_FORBID = 109;
	@DataProperties("登录验证失败")
	public static int AUTH_FAIL = 110;
	@DataProperties("不能在此频道说话")
	public static int NOT_ALLOW_PUBLIC = 111;
	@DataProperties("{0}级才能在此频道说话")
	public static int LEVEL_LIMIT = 112;
	@DataProperties("说话频率太高了")
	public static int TALK_TOO_FAST = 113;
	@DataProperties("物品不够")
	public static int ITEM_NOT_ENOUGH = 114;
	@DataProperties("找不到快捷键")
	public static int SHORTCUT_NOT_FOUND = 115;
	@DataProperties("该玩家不存在")
	public static int PLAYER_NULL = 116;
	@DataProperties("该玩家不在线")
	public static int PLAYER_NOT_ONLINE = 117;
	@DataProperties("已提交过防沉迷信息")
	public static int HAS_FILL_ADDICTION = 118;


}
