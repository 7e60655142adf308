// Stand-in for the maker's framework class cn.callera.broadcast.Client, which no registry serves.
package cn.callera.broadcast;

import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.commons.utils.SpringUtils;

/**
 * A session of a client; it is connected from login until logout.
 */
public class Client {
	private final int sessionId;
	private final ConnectorManager connectorManager;
	private volatile boolean connected;

	public Client(int sessionId, ConnectorManager connectorManager) {
		this.sessionId = sessionId;
		this.connectorManager = connectorManager;
	}

	public int getSessionId() {
		return sessionId;
	}

	public boolean isConnected() {
		return connected;
	}

	public void login() {
		connected = true;
	}

	public void logout() {
		connected = false;
	}

	public void deliver(BroadcastMessage message) {
		deliver(message, 0);
	}

	public void deliver(BroadcastMessage message, int delayMillis) {
		connectorManager.send(sessionId, message, delayMillis);
	}

	public void joinChannel(String channelName) {
		SpringUtils.getBeanOfType(ChannelManager.class).getChannel(channelName).join(this);
	}

	public void leaveChannel(String channelName) {
		SpringUtils.getBeanOfType(ChannelManager.class).getChannel(channelName).leave(this);
	}
}
