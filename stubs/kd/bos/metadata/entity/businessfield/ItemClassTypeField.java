// Stand-in of the form platform: the field holding the basedata types of a multi-type basedata.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityItem;

public class ItemClassTypeField extends EntityItem<String> {
	private final List<ItemClass> itemTypes = new ArrayList<>();

	public List<ItemClass> getItemTypes() {
		return itemTypes;
	}
}
