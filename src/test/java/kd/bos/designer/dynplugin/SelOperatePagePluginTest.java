/*
 * Opens the ide_seloperatepage dialog for an entity whose operations are partly of registered
 * entity operation types. The list must show only those operations, named in the language set by
 * bos.lang. Selecting a row and pressing OK, or double-clicking it, returns the chosen key; Cancel
 * returns only a cancel result.
 */
package kd.bos.designer.dynplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

public class SelOperatePagePluginTest {

	/**
	 * bos.lang is JVM-wide, so it is cleared after the test.
	 */
	@After
	public void clearLanguage() {
		System.clearProperty("bos.lang");
	}

	@Test
	public void listsTheEntityOperationsAndReturnsTheChosenKey() {
		// Only these two types count as entity operations; close (type sop_form) and none (null
		// type) are left out of the list.
		OperationTypeCache.addEntityOperation("sop_save");
		OperationTypeCache.addEntityOperation("sop_audit");
		EntityMetadataCache.setDataEntityOperate("sop_entity", Arrays.asList(operate("save", "sop_save"),
				operate("close", "sop_form"), operate("none", null), operate("audit", "sop_audit")));
		// Picks the en_US entry of each name map, so the names read as "save en" and "audit en".
		System.setProperty("bos.lang", "en_US");

		FormView v = open();
		// Two rows remain, in the order of the operate list: save, then audit.
		assertEquals(2, v.getModel().getEntryRowCount("operation_list"));
		assertEquals(Arrays.asList("save", "save en", "sop_save"), row(v, 0));
		assertEquals(Arrays.asList("audit", "audit en", "sop_audit"), row(v, 1));
		v.rowClick("operation_list", 0);
		v.click("btnok");
		assertEquals(result("returnDataSave", "save"), v.returnData);
		assertTrue(v.closed);

		v = open();
		// A double-click alone returns the same data as selecting a row and pressing OK.
		v.rowDoubleClick("operation_list", 0);
		assertEquals(result("returnDataSave", "save"), v.returnData);
		assertTrue(v.closed);

		v = open();
		v.click("btncancel");
		// Cancel returns only the result key, with no selected operation.
		Map<String, Object> cancel = new HashMap<>();
		cancel.put("returnDataResult", "returnDataCancel");
		assertEquals(cancel, v.returnData);
		assertTrue(v.closed);
	}

	private static FormView open() {
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_seloperatepage");
		p.setCustomParam("entityId", "sop_entity");
		return FormView.open(p);
	}

	/**
	 * Builds one operation with a zh_CN and an en_US name derived from its key.
	 */
	private static Map<String, Object> operate(String key, String type) {
		Map<String, Object> name = new HashMap<>();
		name.put("zh_CN", key + " zh");
		name.put("en_US", key + " en");
		Map<String, Object> operate = new HashMap<>();
		operate.put("key", key);
		operate.put("name", name);
		operate.put("type", type);
		return operate;
	}

	private static List<Object> row(FormView v, int row) {
		return Arrays.asList(v.getModel().getValue("operation_code", row), v.getModel().getValue("operation_name", row),
				v.getModel().getValue("operation_type", row));
	}

	private static Map<String, Object> result(String result, String key) {
		Map<String, Object> data = new HashMap<>();
		data.put("returnDataResult", result);
		data.put("returnDataSelectedOperation", key);
		return data;
	}
}
