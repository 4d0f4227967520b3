// Stand-in of the form platform: what opens a list of an entity's data.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Plain holder: form id, look-up flag, multi-select flag starting true, one fixed filter set.
 */
public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private boolean multiSelect = true;
	private boolean lookUp;
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isLookUp() {
		return lookUp;
	}

	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}
}
