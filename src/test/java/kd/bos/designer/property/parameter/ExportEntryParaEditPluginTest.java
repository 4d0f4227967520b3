/*
 * Tests the export-entry parameter editor "ide_exportentryparaedit" with the shared helpers. The
 * entry combo offers entries from the context, and a plugins click opens "ide_plugins", whose
 * close result is written back to the plugins field. For switchentryview the combo leaves out tree
 * entries.
 */
package kd.bos.designer.property.parameter;

import static kd.bos.designer.property.parameter.AuditParaEditPluginTest.*;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

public class ExportEntryParaEditPluginTest {

	private static FormView open(String params) {
		// The context holds a plain entry e1, a text field t and a tree entry e2. Only the two
		// entries are candidates for the combo.
		return FormView.open(param("ide_exportentryparaedit", "MetaContext:[[{_Type_:'EntryEntity',Id:'e1',Name:'E1'},"
				+ "{_Type_:'TextField',Id:'t',Name:'T'},{_Type_:'TreeEntryEntity',Id:'e2',Name:'E2'}]]," + params));
	}

	@Test
	public void offersEntriesAndEditsPluginsInTheDialog() {
		FormView v = open("Parameter:{EntryId:'e2',Plugins:'[{\"ClassName\":\"a.P\"}]'},OpType:'exportentry'");
		assertEquals("e1,e2:e2", combo(v, "operateparam"));
		v.click("plugins");
		FormShowParameter shown = v.shownForms.get(0);
		assertEquals("ide_plugins", shown.getFormId());
		// The saved plugin JSON text is passed to the dialog as a parsed list, and the script
		// filter type is exportEntryPlugin.
		assertEquals("a.P", ((List<Map<?, ?>>) shown.getCustomParam("value")).get(0).get("ClassName"));
		assertEquals("exportEntryPlugin", shown.getCustomParam("scriptfiltertype"));
		// Closing with null keeps the plugins unchanged, while a value list replaces them with its
		// JSON text.
		v.closeChild("ide_plugins", null);
		assertEquals("[{\"ClassName\":\"a.P\"}]", v.getModel().getValue("plugins"));
		v.closeChild("ide_plugins", JSON.parseObject("{value:[{ClassName:'b.Q'}]}"));
		assertEquals("[{\"ClassName\":\"b.Q\"}]", v.getModel().getValue("plugins"));
	}

	@Test
	public void switchEntryViewLeavesOutTreeEntries() {
		FormView v = open("OpType:'switchentryview'");
		// With no saved parameter, the entry defaults to e1 and plugins to "[]".
		assertEquals("e1:e1", combo(v, "operateparam"));
		assertEquals("[]", v.getModel().getValue("plugins"));
	}
}
