// Stand-in for the maker's framework class cn.callera.broadcast.ConnectionListener, which no registry serves.
package cn.callera.broadcast;

/**
 * Told by the host when a connection drops.
 */
public interface ConnectionListener {
	void onDisconnect(int sid);
}
