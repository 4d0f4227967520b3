// Stand-in of the form platform: listens to listbox item clicks.
package kd.bos.form.control.events;

public interface ListboxClickListener {

	void listboxClick(ListboxEvent evt);
}
