// Stand-in for the maker's framework class cn.callera.commons.data.StaticDataManager, which no registry serves.
package cn.callera.commons.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the static data (definitions) of the game by key class and id; the host puts them in.
 */
public class StaticDataManager {
	private static final StaticDataManager INSTANCE = new StaticDataManager();

	private final Map<Class<?>, Map<Integer, Object>> data = new ConcurrentHashMap<Class<?>, Map<Integer, Object>>();

	public static StaticDataManager getInstance() {
		return INSTANCE;
	}

	public void put(Class<?> type, int id, Object value) {
		data.computeIfAbsent(type, key -> new ConcurrentHashMap<Integer, Object>()).put(id, value);
	}

	/**
	 * @return what was put under this key class and id, or null
	 */
	public Object get(Class<?> type, int id) {
		Map<Integer, Object> byId = data.get(type);
		return byId == null ? null : byId.get(id);
	}
}
