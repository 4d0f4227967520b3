// Stand-in of the form platform: the metadata store, in memory, by category and id.
package kd.bos.metadata.dao;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public class MetadataDao {
	private static final Map<MetaCategory, Map<String, AbstractMetadata>> STORE = new EnumMap<>(MetaCategory.class);

	/** The metadata stored under this id and category, or null. */
	public static synchronized AbstractMetadata readMeta(String id, MetaCategory category) {
		Map<String, AbstractMetadata> byId = STORE.get(category);
		return byId == null ? null : byId.get(id);
	}

	/** Stand-in only: stores a metadata under its id. */
	public static synchronized void save(AbstractMetadata meta, MetaCategory category) {
		STORE.computeIfAbsent(category, c -> new HashMap<>()).put(meta.getId(), meta);
	}
}
