// Stand-in of the form platform: binds classes to data entity types, from a given list first.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class ListDcxmlBinder {
	private final List<IDataEntityType> types;

	/** The flag is accepted for the callers' sake; this stand-in does not use it. */
	public ListDcxmlBinder(boolean flag, List<IDataEntityType> types) {
		this.types = types;
	}

	/** The listed type named by the class name, else the class's bean type. */
	IDataEntityType getDataEntityType(Class<?> cls) {
		for (IDataEntityType type : types) {
			if (type.getName().equals(cls.getName())) {
				return type;
			}
		}
		return OrmUtils.getDataEntityType(cls);
	}
}
