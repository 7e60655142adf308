// Stand-in for the maker's framework class cn.callera.broadcast.Channel, which no registry serves.
package cn.callera.broadcast;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.lang.ArrayUtils;

/**
 * A named group of clients that a message is broadcast to.
 */
public class Channel {
	private final String name;
	/** Members by session id, in ascending order. */
	private final Map<Integer, Client> clients = new ConcurrentSkipListMap<Integer, Client>();

	public Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void join(Client client) {
		clients.put(client.getSessionId(), client);
	}

	void leave(Client client) {
		clients.remove(client.getSessionId());
	}

	public void broadcast(BroadcastMessage message) {
		broadcast(message, new int[0]);
	}

	/**
	 * Delivers to every client in the channel but those of the excluded sessions.
	 */
	public void broadcast(BroadcastMessage message, int[] excludedSessionIds) {
		for (Client client : clients.values()) {
			if (!ArrayUtils.contains(excludedSessionIds, client.getSessionId())) {
				client.deliver(message);
			}
		}
	}
}
