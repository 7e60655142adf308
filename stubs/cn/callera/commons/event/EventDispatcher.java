// Stand-in for the maker's framework class cn.callera.commons.event.EventDispatcher, which no registry serves.
package cn.callera.commons.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners per event class; an event goes to the listeners of its own class.
 */
public class EventDispatcher<E> {
	private final Map<Class<?>, List<GeneralEventListener<E>>> listeners = new ConcurrentHashMap<Class<?>, List<GeneralEventListener<E>>>();

	/**
	 * @return whether any listener received the event
	 */
	public boolean dispatchEvent(E event) {
		List<GeneralEventListener<E>> list = listeners.get(event.getClass());
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (GeneralEventListener<E> listener : list) {
			listener.onEvent(event);
		}
		return true;
	}

	public void addEventListener(Class<? extends E> eventType, GeneralEventListener<E> listener) {
		listeners.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<GeneralEventListener<E>>()).add(listener);
	}

	public boolean hasEventListener(Class<? extends E> eventType, Class<? extends GeneralEventListener<E>> listenerClass) {
		List<GeneralEventListener<E>> list = listeners.get(eventType);
		if (list != null) {
			for (GeneralEventListener<E> listener : list) {
				if (listenerClass.isInstance(listener)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasEventListener(Class<? extends E> eventType, GeneralEventListener<E> listener) {
		List<GeneralEventListener<E>> list = listeners.get(eventType);
		return list != null && list.contains(listener);
	}

	public boolean hasEventListener(Class<? extends E> eventType) {
		List<GeneralEventListener<E>> list = listeners.get(eventType);
		return list != null && !list.isEmpty();
	}

	public boolean removeEventListener(Class<? extends E> eventType, GeneralEventListener<E> listener) {
		List<GeneralEventListener<E>> list = listeners.get(eventType);
		return list != null && list.remove(listener);
	}

	public void reset() {
		listeners.clear();
	}
}
