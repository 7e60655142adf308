/*
 * Supplies the generic player manager with plain Player objects, each built for its session id and
 * the shared connector manager.
 */
package cn.callera.player.example;

import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.player.model.Player;
import cn.callera.player.service.PlayerManager;

public class ExamplePlayerManager extends PlayerManager<Player> {
	@Override
	protected Player createPlayer(int sid, ConnectorManager connectorManager) {
		return new Player(sid, connectorManager);
	}
}
