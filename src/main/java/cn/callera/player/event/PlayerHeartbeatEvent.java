/*
 * Carries a heartbeat count, which, unlike the other events' fields, can be changed after
 * construction through its setter.
 */
package cn.callera.player.event;

public class PlayerHeartbeatEvent extends PlayerEvent {
	private int heartbeatCount;

	public PlayerHeartbeatEvent(int heartbeatCount) {
		this.heartbeatCount = heartbeatCount;
	}

	public int getHeartbeatCount() {
		return heartbeatCount;
	}

	public void setHeartbeatCount(int heartbeatCount) {
		this.heartbeatCount = heartbeatCount;
	}
}
