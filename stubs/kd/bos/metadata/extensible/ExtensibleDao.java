// Stand-in of the form platform: the extension lock types, in memory, by item id and property name.
package kd.bos.metadata.extensible;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public class ExtensibleDao {
	private static final Map<String, ExtLockTypeEnum> STORE = new HashMap<>();

	/** The lock type set for the item's property, unlock when none is set. */
	public static synchronized ExtLockTypeEnum getExtLockType(AbstractMetadata meta, String type, String modelType,
			String itemId, String propertyName) {
		ExtLockTypeEnum lockType = STORE.get(itemId + "/" + propertyName);
		return lockType == null ? ExtLockTypeEnum.unlock : lockType;
	}

	/** Stand-in only: sets the lock type of an item's property. */
	public static synchronized void setExtLockType(String itemId, String propertyName, ExtLockTypeEnum lockType) {
		STORE.put(itemId + "/" + propertyName, lockType);
	}
}
