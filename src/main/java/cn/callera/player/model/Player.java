/*
 * Player is a connected client that carries its identity, backpack, shortcuts, a per-player event
 * dispatcher and a map of temporary state. joinChannel and leaveChannel wrap the Client versions
 * only while connected. They keep a comma-separated record of joined channel names in the
 * temporary state under TMP_STATE_HAS_JOIN_CHANNELS. login joins the world and system channels and
 * then fires PlayerLoginEvent. logout leaves those two channels and every recorded channel, fires
 * PlayerLogoutEvent, and only then calls Client.logout. equals and hashCode depend on id alone.
 */
package cn.callera.player.model;

import cn.callera.broadcast.BroadcastMessage;
import cn.callera.broadcast.Channel;
import cn.callera.broadcast.ChannelManager;
import cn.callera.broadcast.Client;
import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.commons.event.EventDispatcher;
import cn.callera.commons.event.GeneralEventListener;
import cn.callera.commons.utils.SpringUtils;
import cn.callera.player.event.PlayerEvent;
import cn.callera.player.event.PlayerLoginEvent;
import cn.callera.player.event.PlayerLogoutEvent;
import cn.callera.player.service.ChannelTalkRuleManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class Player extends Client {
    /**
     * Key whose value is one comma-joined String of channel names, such as "world,system,guild",
     * rather than a collection.
     */
    public final static String TMP_STATE_HAS_JOIN_CHANNELS = "hasJoinChannels";
    /**
     * 玩家当前所在场景名称。
     */
    public final static String TMP_STATE_CURRENT_ROOM_CHANNEL = "currentRoomChannel";

    public long id;
    public String accountId;
    public int grade;
    public String ip;
    public String nickname;

    private Backpack backpack;

    // 快捷栏。
    private List<Shortcut> shortcuts = Collections.emptyList();

    /**
     * Each player has its own dispatcher, so listeners added here hear only this player's events.
     */
    private EventDispatcher<PlayerEvent> dispatcher = new EventDispatcher<PlayerEvent>();

    /**
     * Created on the first addTmpState. Until then getTmpState and removeTmpState return null for
     * every key.
     */
    private Map<String, Object> playerTmpStates;

    public Player(int sessionId, ConnectorManager connectorManager) {
        super(sessionId, connectorManager);
    }

    public Backpack getBackpack() {
        return backpack;
    }

    public void setBackpack(Backpack backpack) {
        this.backpack = backpack;
    }

    public List<Shortcut> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<Shortcut> shortcuts) {
        this.shortcuts = shortcuts;
    }

    /**
     * Looks up the room name stored under TMP_STATE_CURRENT_ROOM_CHANNEL in the ChannelManager
     * bean. Returns null when no name is stored or the name is empty.
     */
    public Channel currentChannel() {
        String channelName = (String) getTmpState(TMP_STATE_CURRENT_ROOM_CHANNEL);
        if (!StringUtils.isEmpty(channelName)) {
            return SpringUtils.getBeanOfType(ChannelManager.class).getChannel(channelName);
        }
        return null;
    }

    /**
     * 在当前房间中广播消息。
     * 
     * @param message 要广播的消息
     */
    public void currentChannelBroadcast(BroadcastMessage message) {
        Channel channel = currentChannel();
        if (channel != null) {
            // Passes an empty int array as the second broadcast argument.
            channel.broadcast(message, new int[] {});
        }
    }

    /**
     * 加入一个频道。
     */
    @Override
    public void joinChannel(String channelName) {
        // While disconnected the call does nothing, so neither the channel nor the record changes.
        // For example, a null record becomes "world", then "world,system". Joining "world" again
        // is matched exactly in the split array and is not appended twice.
        if (isConnected()) {
            String hasJoinChannels = (String) getTmpState(TMP_STATE_HAS_JOIN_CHANNELS);
            if (hasJoinChannels == null) {
                addTmpState(TMP_STATE_HAS_JOIN_CHANNELS, channelName);
            } else {
                String[] channels = hasJoinChannels.split(",");
                if (!ArrayUtils.contains(channels, channelName)) {
                    addTmpState(TMP_STATE_HAS_JOIN_CHANNELS, hasJoinChannels + "," + channelName);
                }
            }
            super.joinChannel(channelName);
        }
    }

    /**
     * 离开一个组播频道。
     */
    @Override
    public void leaveChannel(String channelName) {
        // Rebuilds the record without channelName and drops empty entries. For example, leaving
        // "system" from "world,system,guild" stores "world,guild", and leaving the only channel
        // stores "".
        if (isConnected()) {
            super.leaveChannel(channelName);
            String hasJoinChannels = (String) getTmpState(TMP_STATE_HAS_JOIN_CHANNELS);
            if (StringUtils.isEmpty(hasJoinChannels)) {
                return;
            }
            String[] channels = hasJoinChannels.split(",");
            StringBuilder builder = new StringBuilder();
            for (String channel : channels) {
                if (!StringUtils.isEmpty(channel) && !channel.equals(channelName)) {
                    builder.append(channel + ",");
                }
            }
            String newChannels = "";
            if (builder.length() > 0) {
                newChannels = builder.substring(0, builder.length() - 1);
            }
            addTmpState(TMP_STATE_HAS_JOIN_CHANNELS, newChannels);
        }
    }

    /**
     * 将玩家登录连接管理器。
     */
    @Override
    synchronized public void login() {
        // Client.login runs first, so the player is connected when the joins below check
        // isConnected. Otherwise they would be skipped.
        super.login();

        // 永远都在的频道要重新加入的。
        joinChannel(ChannelTalkRuleManager.WORLD_CHANNEL.getName());
        joinChannel(ChannelTalkRuleManager.SYSTEM_CHANNEL.getName());

        // 触发登录事件。
        dispatchEvent(new PlayerLoginEvent());
    }

    /**
     * 将玩家注销连接管理器。因此，也不会再接收玩家消息。
     */
    @Override
    synchronized public void logout() {
        // Returns early for an already disconnected player, so no logout event fires twice from
        // here.
        if (!isConnected()) {
            return;
        }
        // 退出永远都在的频道。
        leaveChannel(ChannelTalkRuleManager.WORLD_CHANNEL.getName());
        leaveChannel(ChannelTalkRuleManager.SYSTEM_CHANNEL.getName());

        // 离开所有它所加入的频道。
        String hasJoinChannels = (String) getTmpState(TMP_STATE_HAS_JOIN_CHANNELS);
        // The split array is taken after the world and system channels were dropped from the
        // record. Each leaveChannel in the loop rewrites the stored string, but the array being
        // iterated stays fixed.
        if (StringUtils.isNotEmpty(hasJoinChannels)) {
            String[] channels = hasJoinChannels.split(",");
            for (String channel : channels) {
                if (StringUtils.isNotEmpty(channel)) {
                    leaveChannel(channel);
                }
            }
        }
        // 触发登出事件。
        dispatchEvent(new PlayerLogoutEvent());

        // Runs last, because leaveChannel does nothing once the player is no longer connected.
        super.logout();
    }

    /**
     * Marks this player as the event's dispatcher before handing it to the listeners.
     */
    public boolean dispatchEvent(PlayerEvent event) {
        event.setDispatcher(this);
        return dispatcher.dispatchEvent(event);
    }

    public void addEventListener(Class<? extends PlayerEvent> eventType, GeneralEventListener<PlayerEvent> listener) {
        dispatcher.addEventListener(eventType, listener);
    }

    public boolean hasEventListener(Class<? extends PlayerEvent> eventType, Class<? extends GeneralEventListener<PlayerEvent>> listener) {
        return dispatcher.hasEventListener(eventType, listener);
    }

    public boolean hasEventListener(Class<? extends PlayerEvent> eventType, GeneralEventListener<PlayerEvent> listener) {
        return dispatcher.hasEventListener(eventType, listener);
    }

    public boolean hasEventListener(Class<? extends PlayerEvent> eventType) {
        return dispatcher.hasEventListener(eventType);
    }

    public boolean removeEventListener(Class<? extends PlayerEvent> eventType, GeneralEventListener<PlayerEvent> listener) {
        return dispatcher.removeEventListener(eventType, listener);
    }

    /**
     * Delegates to the dispatcher and leaves temporary state and channels alone.
     */
    public void reset() {
        dispatcher.reset();
    }

    // ----------------------------------------------------------------------
    // 玩家临时状态区。
    // ----------------------------------------------------------------------

    public void addTmpState(String key, Object value) {
        // The map is a ConcurrentHashMap, and a put replaces any earlier value for the key, as
        // joinChannel relies on.
        if (playerTmpStates == null)
            playerTmpStates = new ConcurrentHashMap<String, Object>();
        playerTmpStates.put(key, value);
    }

    public Object removeTmpState(String key) {
        if (key != null && playerTmpStates != null)
            return playerTmpStates.remove(key);
        else
            return null;
    }

    public Object getTmpState(String key) {
        if (key != null && playerTmpStates != null)
            return playerTmpStates.get(key);
        else
            return null;
    }

    @Override
    public String toString() {
        // Combines class name, session id, player id and account id, for example
        // "...Player-12-5-abc".
        return getClass().getName() + "-" + getSessionId() + "-" + id + "-" + accountId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For id 5 the result is 31 * 1 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Player other = (Player) obj;
        // Two players are equal when their ids match, even if their sessions differ.
        if (id != other.id)
            return false;
        return true;
    }

}
