// Stand-in of the form platform: listens to row clicks and double clicks of an entry grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {

	default void entryRowClick(RowClickEvent evt) {
	}

	default void entryRowDoubleClick(RowClickEvent evt) {
	}
}
