// Stand-in of the form platform: which operation types act on an entity, in memory.
package kd.bos.entity.operate;

import java.util.HashSet;
import java.util.Set;

public class OperationTypeCache {
	private static final Set<String> ENTITY_OPERATION_TYPES = new HashSet<>();

	public static synchronized boolean isEntityOperation(String typeId) {
		return ENTITY_OPERATION_TYPES.contains(typeId);
	}

	/** Stand-in only: marks an operation type as an entity operation. */
	public static synchronized void addEntityOperation(String typeId) {
		ENTITY_OPERATION_TYPES.add(typeId);
	}
}
