// Stand-in for the maker's framework class cn.callera.broadcast.BroadcastMessage, which no registry serves.
package cn.callera.broadcast;

/**
 * Marker of what is sent to a client.
 */
public interface BroadcastMessage {
}
