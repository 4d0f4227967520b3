// Stand-in of the form platform: the metadata of an entity, its items and its root entity.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

/**
 * Keeps items in a list that getItemById scans in order; a null id finds nothing.
 */
public class EntityMetadata extends AbstractMetadata {
	private String devType;
	private String parentId;
	private List<EntityItem<?>> items = new ArrayList<>();
	private final Entity rootEntity = new Entity();

	public EntityItem<?> getItemById(String id) {
		for (EntityItem<?> item : items) {
			if (id != null && id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	public void addItem(EntityItem<?> item) {
		items.add(item);
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Entity getRootEntity() {
		return rootEntity;
	}
}
