// Stand-in of the form platform: the type of a dynamic object, its fields in layout order.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
	private final String name;
	private final List<IDataEntityProperty> properties = new ArrayList<>();

	public DynamicObjectType(String name, Iterable<String> fieldNames) {
		this.name = name;
		for (String fieldName : fieldNames) {
			properties.add(new IDataEntityProperty() {
				public String getName() {
					return fieldName;
				}

				public Object getValue(Object entity) {
					return ((DynamicObject) entity).get(fieldName);
				}
			});
		}
	}

	public String getName() {
		return name;
	}

	public List<IDataEntityProperty> getProperties() {
		return properties;
	}
}
