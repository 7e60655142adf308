// Stand-in for the maker's framework class cn.callera.commons.event.GeneralEventListener, which no registry serves.
package cn.callera.commons.event;

public interface GeneralEventListener<E> {
	void onEvent(E event);
}
