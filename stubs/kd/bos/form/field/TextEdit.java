// Stand-in of the form platform: the editor of a field; a click on its button reaches the
// click listeners.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {

	public TextEdit(String key) {
		super(key);
	}

	public void addButtonClickListener(ClickListener listener) {
		addClickListener(listener);
	}
}
