// Stand-in of the form platform: a toolbar item on a form, with its dropdown menu items.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;

public class BarItemAp extends ControlAp<BarItemAp> {
	private final List<DropdownItem> dropdownItems = new ArrayList<>();

	public List<DropdownItem> getDropdownItems() {
		return dropdownItems;
	}
}
