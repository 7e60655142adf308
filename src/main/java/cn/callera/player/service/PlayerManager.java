/*
 * Tracks online players by session id, with side indexes from player id and from account id to
 * that session id. registerPlayer evicts any session already holding the same account or id, then
 * has the subclass create the player and fills all three maps; unregisterPlayer clears all three.
 * Lookups by id or account go through a side index into the session map. As a connection listener,
 * it logs out and unregisters a session on disconnect.
 */
package cn.callera.player.service;

import cn.callera.broadcast.ConnectionListener;
import cn.callera.broadcast.RequestUtils;
import cn.callera.broadcast.api.ConnectorManager;
import cn.callera.commons.logs.LogUtils;
import cn.callera.player.model.Player;
import cn.callera.player.msg.DuplicateLoginNotify;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 玩家管理器
 *
 */
public abstract class PlayerManager<T extends Player> implements ConnectionListener{
	
	/**
	 * 在线玩家map
	 */
	private Map<Integer, T> playerMap = new ConcurrentHashMap<Integer, T>();
	
	/**
	 * id->sessionId映射表
	 */
	private Map<Long, Integer> sessionIdMap = new ConcurrentHashMap<Long, Integer>();
	
	private Map<String, Integer> accountIdMap = new ConcurrentHashMap<String, Integer>();
	
	@Autowired
	private ConnectorManager connectorManager;
	
	/**
	 * 获取当前请求玩家
	 */
	public Player getRequestPlayer() {
		return getPlayer(RequestUtils.getCurrentSid());
	}
	
	/**
	 * 根据sessionId查找player
	 * @param sid
	 */
	public T getPlayer(int sid) {
		return playerMap.get(sid);
	}
	
	/**
	 * 根据playerId找player
	 * @param playerId
	 */
	public T getOnlinePlayerById(long playerId) {
		if(playerId <= 0)return null;
		Integer sessionId = sessionIdMap.get(playerId);
		if(sessionId != null)
			return getPlayer(sessionId);
		return null;
	}
	public T getOnlinePlayerByAccount(String accountId) {
		// Null or empty accounts return null here, which also keeps a null key away from
		// ConcurrentHashMap.get, where it would throw.
		if(StringUtils.isEmpty(accountId))return null;
		Integer sessionId = accountIdMap.get(accountId);
		if(sessionId != null)
			return getPlayer(sessionId);
		return null;
	}
	
	/**
	 * 获取指定id的在线player
	 * @param playerId
	 */
	public T getAnyPlayerById(long playerId) {
		return getOnlinePlayerById(playerId);
	}
	
	/**
	 * 注册
	 * @param sid
	 * @param id
	 */
	public synchronized T registerPlayer(int sid, long id, String accountId) {
		Player dupPlayer = findDuplicatePlayer(id, accountId);
        if(dupPlayer != null) {
            dupPlayer.deliver(new DuplicateLoginNotify(), 500);
            dupPlayer.logout();
            // The old session's entries are removed before the new ones are written; unregistering
            // afterwards would delete the new player's id and account entries, since both share
            // the same keys.
            unregisterPlayer(dupPlayer.getSessionId());
            LogUtils.log("request-time.log", "/duplogout|"+dupPlayer.getSessionId()+"|"+dupPlayer.id);
        }
        T player = createPlayer(sid, connectorManager);
		player.id = id;
		player.accountId = accountId;
		playerMap.put(player.getSessionId(), player);
		// Keyed by the id and accountId arguments, which are set on the player above, so that
		// unregisterPlayer removes these entries by player.id and player.accountId.
		sessionIdMap.put(id, player.getSessionId());
		accountIdMap.put(accountId, player.getSessionId());
		return player;
	}
	
	protected abstract T createPlayer(int sid,ConnectorManager connectorManager);

	/**
	 * The account match wins; the player id is tried only when no session holds the account, so at
	 * most one session is evicted per registration.
	 */
	protected T findDuplicatePlayer(long playerId, String accountId) {
	    T player = getOnlinePlayerByAccount(accountId);
	    if(player != null)return player;
        return getOnlinePlayerById(playerId);
    }

    /**
	 * 去注册
	 * @param sid
	 */
	public synchronized T unregisterPlayer(int sid) {
		// Removing from playerMap decides whether the sid was registered; an unknown sid returns
		// null and leaves the side maps untouched.
		T player = playerMap.remove(sid);
		if(player != null) {
			sessionIdMap.remove(player.id);
			accountIdMap.remove(player.accountId);
		}
		return player;
	}
	
	public int getOnlineCount() {
		return playerMap.size();
	}

	public Collection<T> getOnlinePlayers() {
		return playerMap.values();
	}
	/**
	 * 强制掉线
	 * @param sid
	 */
	public void onDisconnect(int sid) {
		// Logout runs only for a registered player, but unregister and the log line run on every
		// disconnect.
		T player = getPlayer(sid);
		if(player != null) {
		    player.logout();
		}
        unregisterPlayer(sid);
        LogUtils.log("request-time.log", "/dislogout|"+sid);
	}
	
	public void destroy() {
		// Logs out every online player without unregistering them, so the maps still hold them
		// afterwards.
		Collection<T> players = getOnlinePlayers();
		for (Player player : players) {
		    player.logout();
		}
	}

	public boolean containPlayer(long playerId) {
		
		return sessionIdMap.containsKey(playerId);
	}

	public boolean containAccount(String accountId) {
	   return accountIdMap.containsKey(accountId);
	}

}
