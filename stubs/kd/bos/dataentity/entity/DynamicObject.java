// Stand-in of the form platform: a data row whose values are read and written by field name,
// case-insensitively.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	/** A row of business data, its values given by field name. */
	public DynamicObject(Map<String, ?> values) {
		this((DynamicObjectType) null);
		values.forEach(this::set);
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object get(String name) {
		return values.get(name.toLowerCase(Locale.ENGLISH));
	}

	public void set(String name, Object value) {
		values.put(name.toLowerCase(Locale.ENGLISH), value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	public int getInt(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString());
	}
}
