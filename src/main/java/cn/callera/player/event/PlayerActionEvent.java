/*
 * Names a player action; an int code is stored as its decimal string, so code 5 and name "5"
 * match.
 */
package cn.callera.player.event;

public class PlayerActionEvent extends PlayerEvent {
	private String actionName;

	public PlayerActionEvent(String actionName) {
		this.actionName = actionName;
	}

	public PlayerActionEvent(int actionCode) {
		this.actionName = String.valueOf(actionCode);
	}

	public String getActionName() {
		return actionName;
	}
}
