// Stand-in of the form platform: listens to item clicks of a toolbar.
package kd.bos.form.control.events;

public interface ItemClickListener {

	default void itemClick(ItemClickEvent evt) {
	}
}
