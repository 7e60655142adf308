// Stand-in for the maker's framework class cn.callera.commons.data.ItemOpType, which no registry serves.
package cn.callera.commons.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An item operation type. The types are read from a {@link DataFile} class: each static int field
 * is an id, and its {@code @DataProperties("operation:N,name:X")} gives the operation.
 */
public class ItemOpType {
	private static final Map<Integer, ItemOpType> TYPES = new ConcurrentHashMap<Integer, ItemOpType>();

	private final int id;
	private final int operation;

	private ItemOpType(int id, int operation) {
		this.id = id;
		this.operation = operation;
	}

	/**
	 * Reads the types of a {@link DataFile} class; a later type with the same id replaces the
	 * earlier one.
	 */
	public static void load(Class<?> dataFileClass) {
		for (Field field : dataFileClass.getDeclaredFields()) {
			DataProperties properties = field.getAnnotation(DataProperties.class);
			if (properties == null || !Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
				continue;
			}
			int operation = 0;
			for (String pair : properties.value().split(",")) {
				String[] keyValue = pair.split(":", 2);
				if ("operation".equals(keyValue[0].trim())) {
					operation = Integer.parseInt(keyValue[1].trim());
				}
			}
			try {
				int id = field.getInt(null);
				TYPES.put(id, new ItemOpType(id, operation));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * @return the loaded type with this id, or null
	 */
	public static ItemOpType get(int id) {
		return TYPES.get(id);
	}

	public int getId() {
		return id;
	}

	public int getOperation() {
		return operation;
	}
}
