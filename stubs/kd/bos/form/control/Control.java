// Stand-in of the form platform: a control of a form, found by its key; holds its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
	private final String key;
	public final List<ClickListener> clickListeners = new ArrayList<>();
	public final List<ItemClickListener> itemClickListeners = new ArrayList<>();

	public Control(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}
}
