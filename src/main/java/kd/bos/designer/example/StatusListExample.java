package kd.bos.designer.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

/**
 * Opens the bill status editor (ide_statuslist) through the stand-in runtime for a bill with an
 * entry, a user field on the head and a date field in the entry; renames the first status as a
 * user would, clicks OK and prints what the dialog returned.
 */
public class StatusListExample {

	public static void main(String[] args) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_statuslist");
		parameter.setCustomParam("itemId", "billstatus");
		parameter.setCustomParam("metaType", "entitymeta");
		parameter.setCustomParam("propertyName", "StatusItems");
		parameter.setCustomParam("context", Collections.singletonList(Arrays.asList(
				field("BillEntity", "bill", "Purchase order", null),
				field("EntryEntity", "entry", "Items", null),
				field("UserField", "maker", "Maker", ""),
				field("DateField", "deliverydate", "Delivery date", "entry"))));
		FormView view = FormView.open(parameter);

		view.getModel().setValue("statusname", "Draft", 0);
		view.click("btnok");
		System.out.println("closed: " + view.closed);
		System.out.println("returned: " + view.returnData);
	}

	private static Map<String, Object> field(String type, String key, String name, String parentId) {
		Map<String, Object> field = new HashMap<>();
		field.put("_Type_", type);
		field.put("Id", key);
		field.put("Key", key);
		field.put("Name", name);
		field.put("ParentId", parentId);
		return field;
	}
}
