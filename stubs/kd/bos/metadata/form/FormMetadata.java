// Stand-in of the form platform: the layout metadata of a form, its controls and root element.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
	private final List<ControlAp<?>> items = new ArrayList<>();
	private FormAp rootAp = new FormAp();

	/** The control with this id, or null. */
	public ControlAp<?> getItem(String id) {
		for (ControlAp<?> item : items) {
			if (id != null && id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	public List<ControlAp<?>> getItems() {
		return items;
	}

	public void addItem(ControlAp<?> item) {
		items.add(item);
	}

	public FormAp getRootAp() {
		return rootAp;
	}

	public void setRootAp(FormAp rootAp) {
		this.rootAp = rootAp;
	}
}
