// Stand-in for the maker's framework class cn.callera.commons.event.GeneralEvent, which no registry serves.
package cn.callera.commons.event;

/**
 * Marker of the events that an {@link EventDispatcher} dispatches.
 */
public interface GeneralEvent {
}
