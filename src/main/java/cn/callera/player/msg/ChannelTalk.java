/*
 * Carries one chat line to clients. At construction it copies the speaker's id and nickname, the
 * listener's id, the text and the channel type, so later changes to either Player do not alter a
 * message already built. A null listener leaves listenerId at 0. TalkTest expects private talk to
 * arrive with channel type -1.
 */
package cn.callera.player.msg;

import cn.callera.broadcast.BroadcastMessage;
import cn.callera.player.model.Player;

/**
 * 聊天消息。频道聊天时没有听者，listenerId为0。
 */
public class ChannelTalk implements BroadcastMessage {
    private long sayerId;
    private String sayerNickname;
    private long listenerId;
    private String message;
    private int channelType;

    public ChannelTalk(Player sayer, Player listener, String message, int channelType) {
        this.sayerId = sayer.id;
        this.sayerNickname = sayer.nickname;
        if (listener != null) {
            this.listenerId = listener.id;
        }
        this.message = message;
        this.channelType = channelType;
    }

    public long getSayerId() {
        return sayerId;
    }

    public String getSayerNickname() {
        return sayerNickname;
    }

    public long getListenerId() {
        return listenerId;
    }

    public String getMessage() {
        return message;
    }

    public int getChannelType() {
        return channelType;
    }
}
