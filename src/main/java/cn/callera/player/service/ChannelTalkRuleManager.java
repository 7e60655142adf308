/*
 * Holds one talk rule per channel type and returns it by enum or by ordinal. Once the channel
 * manager is injected, init stores the world and system channels in static fields and registers
 * default rules for those two and for the current-room channel, whose rule finds the player's room
 * channel on each call instead of holding a fixed one.
 */
package cn.callera.player.service;

import cn.callera.broadcast.Channel;
import cn.callera.broadcast.ChannelManager;
import cn.callera.player.model.ChannelTalkRule;
import cn.callera.player.model.ChannelTalkRule.ChannelType;
import cn.callera.player.model.Player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChannelTalkRuleManager {

	@Autowired
	private ChannelManager channelManager;

	private class CurrentChannelRule extends ChannelTalkRule {

		public CurrentChannelRule(ChannelType channelType, boolean allowPublic,
				int levelLimit, int interval, int lengthLimit) {
			super(channelType, allowPublic, levelLimit, interval, lengthLimit);
		}

		@Override
		public Channel withoutValid(Player player) {
			// A player with no current room recorded gets null, so no channel is offered.
			Object currentChannel = player.getTmpState(Player.TMP_STATE_CURRENT_ROOM_CHANNEL);
			if (currentChannel == null)
				return null;
			return channelManager.getChannel(currentChannel.toString());
		}

	}

	private final Map<ChannelType, ChannelTalkRule> channelRuleMap = new ConcurrentHashMap<ChannelTalkRule.ChannelType, ChannelTalkRule>();

	/**
	 * Static, yet set only by init, so they stay null until this bean has been initialised.
	 */
	public static Channel WORLD_CHANNEL;
	public static Channel SYSTEM_CHANNEL;

	@PostConstruct
	public void init() {
		// 存放一些默认规则
		WORLD_CHANNEL = channelManager.getChannel(ChannelType.WorldChannel.name());
		SYSTEM_CHANNEL = channelManager.getChannel(ChannelType.SystemChannel.name());
		ChannelTalkRule rule = new ChannelTalkRule(WORLD_CHANNEL,
				ChannelType.WorldChannel, true, 0, 10000, 140);
		addChannelRule(rule);
		rule = new ChannelTalkRule(SYSTEM_CHANNEL, ChannelType.SystemChannel,
				false, 0, 0, 0);
		addChannelRule(rule);
		rule = new CurrentChannelRule(ChannelType.CurrentChannel, true, 0,
				3000, 140);
		addChannelRule(rule);
	}

	public ChannelTalkRule getChannelRule(int channelType) {
		// The int is taken as the enum ordinal, so it depends on ChannelType's declaration order;
		// an out-of-range value throws ArrayIndexOutOfBoundsException, and a type with no rule
		// gives null.
		ChannelType type = ChannelType.values()[channelType];
		return channelRuleMap.get(type);
	}

	public ChannelTalkRule getChannelRule(ChannelType channelType) {
		return channelRuleMap.get(channelType);
	}

	public void addChannelRule(ChannelTalkRule rule) {
		// One rule per type: adding a second rule of the same type replaces the first.
		channelRuleMap.put(rule.getChannelType(), rule);
	}
}
