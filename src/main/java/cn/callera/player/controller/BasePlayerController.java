/*
 * Handles a player's backpack, chat and shortcut requests, and each public method acts on the
 * player from getRequestPlayer(). Backpack calls find items by slot index and leave the move or
 * delete to PackItem. Chat calls resolve a ChannelTalkRule, validate, stamp the send time and
 * filter keywords, then broadcast or deliver to one player. Shortcut calls edit the player's list
 * in place through findShortcut. Failures throw GeneralException with a PlayerErrorCodes value.
 */
package cn.callera.player.controller;

import cn.callera.broadcast.Channel;
import cn.callera.broadcast.MultiGeneralController;
import cn.callera.commons.data.ItemOpType;
import cn.callera.commons.model.GeneralException;
import cn.callera.commons.utils.ValidatorUtils;
import cn.callera.player.model.Backpack;
import cn.callera.player.model.ChannelTalkRule;
import cn.callera.player.model.PackItem;
import cn.callera.player.model.Player;
import cn.callera.player.model.PlayerErrorCodes;
import cn.callera.player.model.PlayerItemOpTypes;
import cn.callera.player.model.Shortcut;
import cn.callera.player.msg.BackpackDto;
import cn.callera.player.msg.ChannelTalk;
import cn.callera.player.msg.ShortcutList;
import cn.callera.player.service.ChannelTalkRuleManager;
import cn.callera.player.service.PlayerManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BasePlayerController extends MultiGeneralController {
	@Autowired
	private PlayerManager<Player> playerManager;
	@Autowired
	private ChannelTalkRuleManager channelTalkRuleManager;

	public BackpackDto backpack() {
		Player player = playerManager.getRequestPlayer();
		return new BackpackDto(player.getBackpack());
	}

	/**
	 * Only the source slot must hold an item; toItem is passed on as found and is null when
	 * toIndex is empty.
	 */
	public void move(int fromIndex, int toIndex, int toCount) {
		Player player = playerManager.getRequestPlayer();
		Backpack backpack = player.getBackpack();
		PackItem fromItem = backpack.findByIndex(fromIndex);
		PackItem toItem = backpack.findByIndex(toIndex);
		if (fromItem == null)
			throw new GeneralException(PlayerErrorCodes.PACK_ITEM_NOT_EXIST);
		fromItem.move(toItem, toIndex, toCount);
	}

	public void drop(int removeIndex) {
		Player player = playerManager.getRequestPlayer();
		Backpack backpack = player.getBackpack();
		PackItem removeItem = backpack.findByIndex(removeIndex);
		if (removeItem == null)
			throw new GeneralException(PlayerErrorCodes.PACK_ITEM_NOT_EXIST);
		// Passing itemCount removes the whole stack, and the slot index becomes the log
		// description.
		removeItem
				.delete(removeItem.itemCount, false, ItemOpType.get(PlayerItemOpTypes.ITEM_PACK_DELETE),
						String.valueOf(removeIndex));
	}

	/**
	 * A blank toId broadcasts; otherwise toId must parse as a long, and the message goes only to
	 * that player, found by getAnyPlayerById rather than the online lookup that talkToPlayer uses.
	 */
	public void talk(String toId, int channelType, String message) {
		Player sayer = playerManager.getRequestPlayer();
		ChannelTalkRule rule = channelTalkRuleManager.getChannelRule(channelType);
		if (rule == null)
			throw new GeneralException(PlayerErrorCodes.NOT_ALLOW_PUBLIC);
		ChannelTalk talk = null;
		Channel channel = rule.withValid(sayer, message);
		if (channel == null)
			throw new GeneralException(PlayerErrorCodes.NOT_ALLOW_PUBLIC);
		// The key holds the rule's channel ordinal, so each channel keeps its own last-send time;
		// it is written before the listener lookup, so a private talk to an unknown id still
		// records it.
		sayer.addTmpState(ChannelTalkRule.LAST_CHANNEL_TALK_TIME + "_" + rule.getChannelType().ordinal(), System.currentTimeMillis());
		message = ValidatorUtils.replaceTalkKeyword(message);
		if (StringUtils.isBlank(toId)) {
			//频道
			talk = new ChannelTalk(sayer, null, message, channelType);
			channel.broadcast(talk);
		}
		else {
			//私聊
			Player listener = playerManager.getAnyPlayerById(Long.parseLong(toId));
			if (listener == null)
				throw new GeneralException(PlayerErrorCodes.PLAYER_NULL);
			talk = new ChannelTalk(sayer, listener, message, channelType);
			listener.deliver(talk);
		}
	}

	/**
	 * Applies the same checks, timestamp and filtering as talk, but always broadcasts.
	 */
	public void talkToChannel(int channelType, String message) {
		Player sayer = playerManager.getRequestPlayer();
		ChannelTalkRule rule = channelTalkRuleManager.getChannelRule(channelType);
		if (rule == null)
			throw new GeneralException(PlayerErrorCodes.NOT_ALLOW_PUBLIC);
		Channel channel = rule.withValid(sayer, message);
		if (channel == null)
			throw new GeneralException(PlayerErrorCodes.NOT_ALLOW_PUBLIC);
		sayer.addTmpState(ChannelTalkRule.LAST_CHANNEL_TALK_TIME + "_" + rule.getChannelType().ordinal(), System.currentTimeMillis());
		message = ValidatorUtils.replaceTalkKeyword(message);
		ChannelTalk talk = new ChannelTalk(sayer, null, message, channelType);
		channel.broadcast(talk);
	}

	/**
	 * Needs the listener online and a message length of 1 to 140; it uses channel type -1 and
	 * skips rules and timestamps.
	 */
	public void talkToPlayer(String toPlayerId, String message) {
		Player listener = playerManager.getOnlinePlayerById(Long
				.parseLong(toPlayerId));
		if (listener == null)
			throw new GeneralException(PlayerErrorCodes.PLAYER_NOT_ONLINE);
		ValidatorUtils.checkLength(message, 1, 140);
		String msg = ValidatorUtils.replaceTalkKeyword(message);
		Player sayer = playerManager.getRequestPlayer();
		//私聊
		ChannelTalk talk = new ChannelTalk(sayer, listener, msg, -1);
		listener.deliver(talk);
	}

	public ShortcutList shortcuts() {
		Player player = playerManager.getRequestPlayer();
		return new ShortcutList(player.getShortcuts());
	}

	/**
	 * Returns the first entry with a matching key, or null; callers use null to choose between
	 * adding and updating.
	 */
	private Shortcut findShortcut(Player player, int key) {
		List<Shortcut> shortcuts = player.getShortcuts();
		Shortcut existShortcut = null;
		for (Shortcut shortcut : shortcuts) {
			if (shortcut.getKey() == key) {
				existShortcut = shortcut;
				break;
			}
		}
		return existShortcut;
	}

	/**
	 * Overwrites an existing entry in place or appends a new one, so this path never adds a
	 * duplicate key.
	 */
	public void updateShortcut(int key, int type, int value) {
		Player player = playerManager.getRequestPlayer();
		Shortcut existShortcut = findShortcut(player, key);
		if (existShortcut == null) {
			existShortcut = new Shortcut(key, type, value);
			player.getShortcuts().add(existShortcut);
		}
		existShortcut.setType(type);
		existShortcut.setValue(value);
	}

	/**
	 * A missing key is ignored, whereas swapShortcut throws.
	 */
	public void deleteShortcut(int key) {
		Player player = playerManager.getRequestPlayer();
		Shortcut removeShortcut = findShortcut(player, key);
		if (removeShortcut != null) {
			player.getShortcuts().remove(removeShortcut);
		}
	}

	/**
	 * Swaps type and value while keys stay: key 1 (type 2, value 7) and key 3 (1, 4) become key 1
	 * (1, 4) and key 3 (2, 7). An empty list returns quietly; otherwise both keys must exist.
	 */
	public void swapShortcut(int key1, int key2) {
		Player player = playerManager.getRequestPlayer();
		List<Shortcut> shortcuts = player.getShortcuts();
		if (shortcuts == null || shortcuts.size() == 0)
			return;
		Shortcut shortcut1 = findShortcut(player, key1);
		Shortcut shortcut2 = findShortcut(player, key2);
		if (shortcut1 != null && shortcut2 != null) {
			int type1 = shortcut1.getType();
			int value1 = shortcut1.getValue();

			shortcut1.setType(shortcut2.getType());
			shortcut1.setValue(shortcut2.getValue());

			shortcut2.setType(type1);
			shortcut2.setValue(value1);
		}
		else {
			throw new GeneralException(PlayerErrorCodes.SHORTCUT_NOT_FOUND);
		}
	}
}
