// Stand-in of the form platform: a data entity type, its properties in declared order.
package kd.bos.dataentity.metadata;

import java.util.List;

public interface IDataEntityType {

	String getName();

	List<IDataEntityProperty> getProperties();
}
