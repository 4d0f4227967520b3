// Stand-in of the form platform: the data entity type of a bean class, from its readable properties.
package kd.bos.dataentity.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {

	/**
	 * A type named by the class name, with one property per bean getter (getClass excluded), named
	 * with a capital first letter: getKey gives "Key", isUploadable gives "Uploadable".
	 */
	public static IDataEntityType getDataEntityType(Class<?> cls) {
		List<IDataEntityProperty> properties = new ArrayList<>();
		PropertyDescriptor[] descriptors;
		try {
			descriptors = Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
		for (PropertyDescriptor descriptor : descriptors) {
			Method getter = descriptor.getReadMethod();
			if (getter == null) {
				continue;
			}
			String name = Character.toUpperCase(descriptor.getName().charAt(0)) + descriptor.getName().substring(1);
			properties.add(new IDataEntityProperty() {
				public String getName() {
					return name;
				}

				public Object getValue(Object entity) {
					try {
						return getter.invoke(entity);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}
		String typeName = cls.getName();
		return new IDataEntityType() {
			public String getName() {
				return typeName;
			}

			public List<IDataEntityProperty> getProperties() {
				return properties;
			}
		};
	}
}
