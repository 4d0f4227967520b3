// Stand-in of the form platform: a grid cell packed for the client; a plug-in may set the
// options of its combo.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;

public class PackageDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int rowIndex;
	private List<Object> comboList;

	public PackageDataEvent(Object source, int rowIndex) {
		super(source);
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public List<Object> getComboList() {
		return comboList;
	}

	public void setComboList(List<Object> comboList) {
		this.comboList = comboList;
	}
}
