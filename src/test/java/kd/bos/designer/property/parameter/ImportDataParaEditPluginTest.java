/*
 * Tests the import-data parameter editor "ide_importdataparaedit". The pre-installed template
 * files fill an entry grid, an upload adds enabled rows, and the plugins dialog writes its result
 * back. In an extension under a special lock, plugins inherited from the parent are marked, and
 * other ISVs' templates are locked. The ISV list property is cleared after each test.
 */
package kd.bos.designer.property.parameter;

import static kd.bos.designer.property.parameter.AuditParaEditPluginTest.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.form.FormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.ImportParameter;
import kd.bos.metadata.entity.operation.ImportPreInsFile;
import kd.bos.upload.UploadOption;

public class ImportDataParaEditPluginTest {
	/**
	 * Two plugins and two template files, the second of them disabled.
	 */
	private static final String PARAMETER = "Parameter:{Plugins:'[{\"ClassName\":\"a.P\"},{\"ClassName\":\"b.Q\"}]',"
			+ "PreInsFiles:[{Url:'u1',Enabled:true},{Url:'u2',Enabled:false}]}";

	/**
	 * Gives "url enabled" for a template row, e.g. "u2 false".
	 */
	private static String row(FormView v, int row) {
		return v.getModel().getValue("preinsfile", row) + " " + v.getModel().getValue("enabled", row);
	}

	@After
	public void clearIsvList() {
		System.clearProperty("bos.isvList");
	}

	@Test
	public void fillsUploadsTemplatesAndEditsPlugins() {
		FormView v = FormView.open(param("ide_importdataparaedit", PARAMETER));
		assertEquals("u2 false", row(v, 1));
		v.itemClick("advcontoolbarap", "btnupload");
		// Each recorded upload holds the option and a key. The option must allow multiple files
		// with suffix ".xlsx", and the key is used to deliver the files.
		UploadOption option = (UploadOption) v.uploads.get(0)[0];
		assertTrue(option.isMultiple() && ".xlsx".equals(option.getSuffix()));
		// Two uploaded files are appended as rows 2 and 3, both enabled.
		v.upload((String) v.uploads.get(0)[1], JSON.parseObject("{url:'u3'}"), JSON.parseObject("{url:'u4'}"));
		assertEquals("u3 true", row(v, 2));
		assertEquals("u4 true", row(v, 3));
		v.click("plugins");
		assertEquals("importData", v.shownForms.get(0).getCustomParam("scriptfiltertype"));
		// An empty value list leaves plugins as "[]".
		v.closeChild("ide_plugins", JSON.parseObject("{value:[]}"));
		assertEquals("[]", v.getModel().getValue("plugins"));
	}

	@Test
	public void extensionMarksInheritedPluginsAndLocksOtherIsvTemplates() {
		// The parent's parameter has only plugin a.P and file u2 owned by "other". The same object
		// is stored on the extension (dev type 2, isv "me").
		System.setProperty("bos.isvList", "me,other");
		ImportParameter parameter = new ImportParameter();
		parameter.setPlugins("[{\"ClassName\":\"a.P\"}]");
		ImportPreInsFile file = new ImportPreInsFile();
		file.setUrl("u2");
		file.setIsv("other");
		parameter.getPreInsFiles().add(file);
		entity("importtest_parent", null, parameter);
		EntityMetadata entity = entity("importtest", "importtest_parent", parameter);
		entity.setDevType("2");
		entity.setIsv("me");
		FormView v = FormView.open(param("ide_importdataparaedit",
				PARAMETER + ",lockType:'speciallock',entityId:'importtest',opId:'test_op'"));
		JSONArray plugins = JSON.parseArray((String) v.getModel().getValue("plugins"));
		// a.P matches the parent and is marked Inherit true, while b.Q has no Inherit key. The
		// plugins field loses its clear button.
		assertTrue(plugins.getJSONObject(0).getBoolean("Inherit"));
		assertNull(plugins.getJSONObject(1).get("Inherit"));
		assertEquals("{item={showClearButton=false}}", v.controlMetadata.get("plugins").toString());
		// Row 1 (u2, owned by "other") is locked in both columns, and row 0 stays editable.
		assertTrue(v.isEnabled("preinsfile", 0) && !v.isEnabled("preinsfile", 1) && !v.isEnabled("enabled", 1));
		v.rowClick("entryentity", 1);
		assertFalse(v.isEnabled("btndel"));
		v.rowClick("entryentity", 0);
		assertTrue(v.isEnabled("btndel"));
		// After the own row 0 is deleted, the delete button is expected to be disabled.
		v.doOperation("entryentity", "deleteentry");
		assertFalse(v.isEnabled("btndel"));
	}
}
