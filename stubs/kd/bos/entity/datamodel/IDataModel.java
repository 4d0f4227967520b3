// Stand-in of the form platform: the data of an open form: head fields and entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

	Object getValue(String name);

	Object getValue(String name, int row);

	void setValue(String name, Object value);

	void setValue(String name, Object value, int row);

	int createNewEntryRow(String entryKey);

	int[] batchCreateNewEntryRow(String entryKey, int count);

	void deleteEntryRow(String entryKey, int row);

	int getEntryRowCount(String entryKey);

	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int row);

	DynamicObjectCollection getEntryEntity(String entryKey);
}
