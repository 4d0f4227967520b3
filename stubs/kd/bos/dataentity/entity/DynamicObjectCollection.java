// Stand-in of the form platform: the rows of an entry, in grid order.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public int getRowCount() {
		return size();
	}
}
