// Stand-in of the form platform: the operations of each entity, in memory.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityMetadataCache {
	private static final Map<String, List<Map<String, Object>>> OPERATES = new HashMap<>();

	/** The entity's operations, each a map of key, name (locale to text) and type; empty when none. */
	public static synchronized List<Map<String, Object>> getDataEntityOperate(String entityId) {
		List<Map<String, Object>> operates = OPERATES.get(entityId);
		return operates == null ? new ArrayList<>() : new ArrayList<>(operates);
	}

	/** Stand-in only: sets the operations of an entity. */
	public static synchronized void setDataEntityOperate(String entityId, List<Map<String, Object>> operates) {
		OPERATES.put(entityId, operates);
	}
}
