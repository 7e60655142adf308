/*
 * Holds one channel type's talk limits, checks a player's message against them and picks the
 * channel to speak in. withValid checks in order: public talk allowed, grade, time since the last
 * talk on this channel type, length and blocked words. Any failure throws a GeneralException
 * before a channel is chosen; withoutValid skips every check.
 */
package cn.callera.player.model;

import cn.callera.broadcast.Channel;
import cn.callera.commons.model.GeneralException;
import cn.callera.commons.utils.ValidatorUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 频道说话的规则
 */
public class ChannelTalkRule {

    /**
     * Prefix of the per-channel-type temp state key; withValid appends an underscore and the
     * ChannelType ordinal.
     */
    public static final String LAST_CHANNEL_TALK_TIME = "lastChannelTalkTime";


    /**
     * 频道类型
     */
    public enum ChannelType {
        /**
         * 当前所在的频道
         */
        CurrentChannel,

        /**
         * 世界频道
         */
        WorldChannel,

        /**
         * 种族频道
         */
        TribeChannel,

        /**
         * 游戏系统频道
         */
        SystemChannel,

        /**
         * 公会聊天频道
         */
        UnionChannel,
    }

    /**
     * 频道类型
     */
    private ChannelType channelType = ChannelType.CurrentChannel;

    /**
     * 是否允许公开讲话
     */
    public boolean allowPublic;

    /**
     * 等级限制
     */
    public int levelLimit;

    /**
     * 发言间隔 单位毫秒
     */
    public int interval;

    /**
     * 长度限制
     */
    public int lengthLimit;

    /**
     * 所属频道
     */
    private Channel channel;

    public ChannelTalkRule(ChannelType channelType, boolean allowPublic, int levelLimit, int interval, int lengthLimit) {
        this.channelType = channelType;
        this.allowPublic = allowPublic;
        this.levelLimit = levelLimit;
        this.interval = interval;
        this.lengthLimit = lengthLimit;
    }

    /**
     * Only this constructor sets channel; with the other one, withoutValid returns null for any
     * type but CurrentChannel.
     */
    public ChannelTalkRule(Channel channel, ChannelType channelType, boolean allowPublic, int levelLimit, int interval, int lengthLimit) {
        this(channelType, allowPublic, levelLimit, interval, lengthLimit);
        this.channel = channel;
    }


    /**
     * 判定发言者player，并给出发言的频道
     * @param player 发言者
     * @param message 要发言的消息
     * @return 可公开发言的频道
     */
    public Channel withValid(Player player, String message) {
        if (!allowPublic) {
            throw new GeneralException(PlayerErrorCodes.NOT_ALLOW_PUBLIC);
        }
        if (player.grade < levelLimit) {
            throw new GeneralException(PlayerErrorCodes.LEVEL_LIMIT, levelLimit);
        }
        // The key depends on ordinal, so reordering ChannelType changes the keys. This method only
        // reads the time; BasePlayerController records it once the rule has passed.
        Long lastTime = (Long) player.getTmpState(ChannelTalkRule.LAST_CHANNEL_TALK_TIME + "_" + channelType.ordinal());
        // A missing time means no earlier talk; with interval 3000 and the last talk 1000 ms ago,
        // TALK_TOO_FAST is thrown.
        if (lastTime != null && System.currentTimeMillis() - lastTime < interval) {
            throw new GeneralException(PlayerErrorCodes.TALK_TOO_FAST);
        }
        // A lengthLimit of 0 or less turns the length check off.
        if (lengthLimit > 0) {
            //检测长度是否超过限制
            ValidatorUtils.checkLength(message, 1, lengthLimit);
        }
        // A blank message skips the keyword check.
        if (StringUtils.isNotBlank(message)) {
            //检测是否存在屏蔽字
            ValidatorUtils.checkTalkKeyword(message);
        }
        return withoutValid(player);
    }

    /**
     * 不判定发言者player，直接给出发言的频道
     */
    public Channel withoutValid(Player player) {
        // CurrentChannel is looked up from the player on each call; every other type returns the
        // fixed channel.
        if (channelType.equals(ChannelType.CurrentChannel)) {
            return player.currentChannel();
        } else {
            return channel;
        }
    }

    public ChannelType getChannelType() {
        return channelType;
    }
}
