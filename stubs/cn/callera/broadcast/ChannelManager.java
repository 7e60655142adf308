// Stand-in for the maker's framework class cn.callera.broadcast.ChannelManager, which no registry serves.
package cn.callera.broadcast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channels by name; declare it as a bean.
 */
public class ChannelManager {
	private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();

	/**
	 * @return the channel of that name, made on first use
	 */
	public Channel getChannel(String name) {
		return channels.computeIfAbsent(name, Channel::new);
	}
}
