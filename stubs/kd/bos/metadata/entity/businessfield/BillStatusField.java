// Stand-in of the form platform: a bill status field and its status items.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;

public class BillStatusField extends EntityItem<String> {
	private List<StatusItem> statusItems = new ArrayList<>();

	public List<StatusItem> getStatusItems() {
		return statusItems;
	}

	public void setStatusItems(List<StatusItem> statusItems) {
		this.statusItems = statusItems;
	}
}
