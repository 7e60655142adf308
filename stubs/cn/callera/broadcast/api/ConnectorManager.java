// Stand-in for the maker's framework class cn.callera.broadcast.api.ConnectorManager, which no registry serves.
package cn.callera.broadcast.api;

import cn.callera.broadcast.BroadcastMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The network connector. This stand-in has no network: it records what each session was sent, in
 * order, so that the host can print it and tests can read it.
 */
public class ConnectorManager {
	private final Map<Integer, List<BroadcastMessage>> sent = new ConcurrentHashMap<Integer, List<BroadcastMessage>>();
	private final Timer timer = new Timer("connector-delay", true);

	/**
	 * Sends the message to the session now, or after delayMillis when that is above 0.
	 */
	public void send(final int sessionId, final BroadcastMessage message, int delayMillis) {
		if (delayMillis <= 0) {
			record(sessionId, message);
			return;
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				record(sessionId, message);
			}
		}, delayMillis);
	}

	private void record(int sessionId, BroadcastMessage message) {
		sent.computeIfAbsent(sessionId, sid -> Collections.synchronizedList(new ArrayList<BroadcastMessage>())).add(message);
	}

	/**
	 * @return a copy of what the session was sent so far
	 */
	public List<BroadcastMessage> getSent(int sessionId) {
		List<BroadcastMessage> messages = sent.get(sessionId);
		if (messages == null) {
			return new ArrayList<BroadcastMessage>();
		}
		synchronized (messages) {
			return new ArrayList<BroadcastMessage>(messages);
		}
	}
}
