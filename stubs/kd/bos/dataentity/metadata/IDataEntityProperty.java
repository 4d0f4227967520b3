// Stand-in of the form platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

	String getName();

	Object getValue(Object entity);
}
