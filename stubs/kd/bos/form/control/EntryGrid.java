// Stand-in of the form platform: the grid of an entry.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {
	public final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
	public final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
	public final Map<String, Object> columnProperties = new HashMap<>();

	public EntryGrid(String key) {
		super(key);
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperLinkListeners.add(listener);
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		packageDataListeners.add(listener);
	}

	public int[] getSelectRows() {
		return getEntryState().getSelectedRows();
	}

	public void selectRows(int row, boolean focus) {
		getEntryState().selectRow(row);
	}

	public void setColumnProperty(String column, String property, Object value) {
		columnProperties.put(column + "." + property, value);
	}
}
