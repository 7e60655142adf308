/*
 * Base for player events; the dispatcher stays null until setDispatcher is called, since no
 * constructor sets it.
 */
package cn.callera.player.event;

import cn.callera.commons.event.GeneralEvent;
import cn.callera.player.model.Player;

public abstract class PlayerEvent implements GeneralEvent {
	private Player dispatcher;

	public Player getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(Player dispatcher) {
		this.dispatcher = dispatcher;
	}
}
