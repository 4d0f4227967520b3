/*
 * Tests the operation parameter editor "ide_operationparaedit" opened below a parent view that
 * carries the ftype field and the bill's operations. For submit it fills the status,
 * after-operation and save-before-submit settings, and toggling issave shows or hides the save
 * operation. For other operations the save panel and data-version check are hidden, and a special
 * lock disables the inputs.
 */
package kd.bos.designer.property.parameter;

import static kd.bos.designer.property.parameter.AuditParaEditPluginTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.form.FormView;

public class OperationParaEditPluginTest {
	/**
	 * Two save operations, s1 and s2, and one submit u; only the saves are offered for saveop.
	 */
	private static final String OPS = "Ops:[{OperationType:'save',Key:'s1',Name:'S1'},"
			+ "{OperationType:'submit',Key:'u',Name:'U'},{OperationType:'save',Key:'s2',Name:'S2'}]";

	/** Opens the editor below the platform's operation editor, which has this ftype and params. */
	private static FormView open(String ftype, String parentParams, String params) {
		// The parent view gets a text field ftype from the given JSON and the parent params.
		FormView parent = FormView.open(param(null, parentParams), null, "{\"fields\":{\"ftype\":\"text\"}}");
		parent.getModel().setValue("ftype", ftype);
		return FormView.open(param("ide_operationparaedit", STATUS_FIELDS + params), parent, null);
	}

	@Test
	public void fillsTheSavedParameterOfASubmit() {
		FormView v = open(null, "op:{OperationType:'submit'}," + OPS, "OpType:'submit',"
				+ "Parameter:{StatusFieldId:'s2',Value:'B',AfterOperation:'audit',SaveOpSetting:{key:'unknown'}}");
		assertEquals("s1,s2:s2", combo(v, "operatestatusfield"));
		assertEquals("A,B:B", combo(v, "operatestatus"));
		assertEquals("audit", v.getModel().getValue("afteroperation"));
		assertEquals("s1,s2:s1", combo(v, "saveop"));
		assertEquals(true, v.getModel().getValue("issave"));
		assertEquals(false, v.getModel().getValue("checkdataversion"));
		assertTrue(v.isVisible("saveop") && v.isVisible("issavepanel") && v.isVisible("checkdataversion"));
	}

	@Test
	public void userEditsReloadStatusesAndSaveOp() {
		FormView v = open("submit", OPS, "OpType:'submit'");
		v.getModel().setValue("operatestatusfield", "s1");
		assertEquals("X:X", combo(v, "operatestatus"));
		v.getModel().setValue("issave", true);
		// Turning issave on picks the first save operation, s1.
		assertEquals("s1", v.getModel().getValue("saveop"));
		assertTrue(v.isVisible("saveop"));
		v.getModel().setValue("issave", false);
		assertFalse(v.isVisible("saveop"));
		v.getModel().setValue("saveop", "s2");
		// A save operation chosen before issave is turned off survives turning it back on.
		v.getModel().setValue("issave", true);
		assertEquals("s2", v.getModel().getValue("saveop"));
	}

	@Test
	public void otherOperationHidesSavePanelAndSpecialLockDisables() {
		// For unaudit the save panel and the data-version check are hidden. The special lock
		// disables the status field, related operation and check.
		FormView v = open("save", "op:{OperationType:'save'}," + OPS, "OpType:'unaudit',lockType:'speciallock'");
		assertFalse(v.isVisible("issavepanel") || v.isVisible("checkdataversion"));
		assertFalse(v.isEnabled("operatestatusfield") || v.isEnabled("relateoperate") || v.isEnabled("checkdataversion"));
	}
}
