// Stand-in of the form platform: a listbox with its items and the active one.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;

public class Listbox extends Control {
	public final List<ListboxClickListener> listboxClickListeners = new ArrayList<>();
	public final List<ListboxItem> items = new ArrayList<>();
	private String activeItem;

	public Listbox(String key) {
		super(key);
	}

	public void addListboxClickListener(ListboxClickListener listener) {
		listboxClickListeners.add(listener);
	}

	public void addItems(List<ListboxItem> items) {
		this.items.addAll(items);
	}

	public void activeItem(String itemId) {
		activeItem = itemId;
	}
}
