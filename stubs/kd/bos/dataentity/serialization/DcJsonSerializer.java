// Stand-in of the form platform: turns an object into the map of its data entity type's properties.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DcJsonSerializer {
	private final ListDcxmlBinder binder;

	public DcJsonSerializer(ListDcxmlBinder binder) {
		this.binder = binder;
	}

	/**
	 * One entry per non-null property, under the property's name. A collection gives a list of
	 * its elements' maps, a nested bean gives its map, plain values stay as they are. The base
	 * object is accepted for the callers' sake; this stand-in writes every property.
	 */
	public Map<String, Object> serializeToMap(Object obj, Object baseObj) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataEntityProperty property : binder.getDataEntityType(obj.getClass()).getProperties()) {
			Object value = property.getValue(obj);
			if (value != null) {
				map.put(property.getName(), toValue(value));
			}
		}
		return map;
	}

	private Object toValue(Object value) {
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object element : (Collection<?>) value) {
				list.add(element == null ? null : toValue(element));
			}
			return list;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum || value instanceof Map) {
			return value;
		}
		return serializeToMap(value, null);
	}
}
