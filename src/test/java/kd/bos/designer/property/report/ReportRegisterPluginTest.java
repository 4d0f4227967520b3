/*
 * Tests the report plugin register editor "ide_reportregister". It is opened from a designer view
 * whose FormDesigner control gets property updates. Only one report plugin may be registered,
 * whether through the Java register dialog, a KingScript dialog or the script picker, and later
 * attempts produce a tip. Ok clears the ReportPlugin property and returns the rows. Four system
 * properties steer what is shown and allowed and are cleared after each test.
 */
package kd.bos.designer.property.report;

import static kd.bos.designer.TestMaps.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.FormDesigner;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ReportRegisterPluginTest {
	private static final String E = "entryentity";
	/**
	 * Toolbar key for the itemClick calls.
	 */
	private static final String T = "advcontoolbarap";

	@After
	public void clearSettings() {
		Stream.of("bos.isv", "bos.lang", "bos.kingscript.registerModelTypes", "bos.kingscript.run").forEach(System::clearProperty);
	}

	/** The editor as designer rrpage (a ReportFormModel) shows it, reporting to its control "designer". */
	private static FormView open(Map<?, ?>... context) {
		// The designer view has model type ReportFormModel and number rrpage. The editor is shown
		// through it so that getChild and getParentView connect the two.
		FormShowParameter d = new FormShowParameter();
		map("modelType", "ReportFormModel", "number", "rrpage").forEach(d::setCustomParam);
		FormView designer = FormView.open(d, null, "{\"controls\":{\"designer\":\"FormDesigner\"}}");
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_reportregister");
		p.setCloseCallBack(new CloseCallBack("designer"));
		map("value", new ArrayList<>(), "context", Arrays.asList(Arrays.asList(context)), "itemId", "rr", "metaType", "formmeta",
				"propertyName", "Plugins", "bizappid", "rrA").forEach(p::setCustomParam);
		designer.showForm(p);
		return designer.getChild("ide_reportregister");
	}

	private static List<String> rows(FormView v) {
		return v.getModel().getEntryEntity(E).stream().map(r -> r.getString("classname") + " " + r.getString("type")).collect(Collectors.toList());
	}

	@Test
	public void okClearsTheReportPluginAndReturnsTheRows() {
		// Listing ReportFormModel in registerModelTypes makes registerts visible.
		System.setProperty("bos.kingscript.registerModelTypes", "ReportFormModel");
		FormView v = open(map("ReportPlugin", "a.b.C"));
		assertTrue(v.isVisible("registerts"));
		v.click("ok");
		FormView designer = (FormView) v.getParentView();
		assertEquals(Arrays.asList(map("itemId", "rr", "value", "", "propertyName", "ReportPlugin", "metaType", "formmeta")),
				designer.<FormDesigner>getControl("designer").properties);
		assertEquals(Arrays.asList(designer), v.formActions);
		// The ReportPlugin a.b.C from the context becomes row 0 with Type 0 and no FPK, and the
		// returned value holds that row.
		assertEquals(map("itemId", "rr", "metaType", "formmeta", "propertyName", "Plugins", "alias", "", "value", Arrays.asList(map("RowKey", 0,
				"Enabled", true, "ClassName", "a.b.C", "Description", "a.b.C", "DisplayName", "a.b.C", "Type", 0, "FPK", null, "BizAppId", null))),
				v.returnData);
		assertTrue(v.closed);
	}

	@Test
	public void registersOnlyOnePlugin() {
		// Both scripts share class s.One, ISV i10 and app rrA.
		System.setProperty("bos.isv", "i10");
		BusinessDataServiceHelper.save("bos_devportal_bizapp", map("id", "rrA", "bizcloud", "rrC"));
		for (String id : new String[] { "rr1", "rr2" }) {
			BusinessDataServiceHelper.save("ide_pluginscript", map("id", id, "txt_scriptname", id, "description", id, "cbox_script_type", "1",
					"classname", "s.One", "bizappid", "rrA", "enginetype", "1", "isv", "i10"));
		}
		FormView one = open();
		assertFalse(one.isVisible("registerts"));
		one.itemClick(T, "register");
		// Once j.J is registered, the three further register attempts give the same tip, and the
		// rows stay at j.J with no type.
		one.closeChild("ide_registerplugin", map("ClassName", "j.J", "Enabled", true));
		Stream.of("register", "registerts", "selectts").forEach(key -> one.itemClick(T, key));
		assertEquals(Collections.nCopies(3, "报表查询插件有且只能注册一个。"), one.tips);
		assertEquals(Arrays.asList("j.J null"), rows(one));
		FormView v = open();
		v.itemClick(T, "registerts");
		FormShowParameter ts = v.shownForms.get(0);
		// The KingScript dialog gets an empty value list and the designer's number rrpage.
		assertEquals("ide_register_kingscript [] rrpage", ts.getFormId() + " " + ts.getCustomParam("value") + " " + ts.getCustomParam("bizpagenumber"));
		v.closeChild("ide_register_kingscript", map("ClassName", "t.T", "Type", 4, "Enabled", true));
		assertEquals(Arrays.asList("t.T 4"), rows(v));
		v = open();
		v.itemClick(T, "selectts");
		FormView scripts = v.getChild("ide_register_ks_plugin");
		// Both scripts are picked, but only one s.One row with Type 4 is added.
		scripts.<AbstractGrid>getControl(E).selectRows(new int[] { 0, 1 }, 0);
		scripts.click("ok");
		assertEquals(Arrays.asList("s.One 4"), rows(v));
	}

	@Test
	public void editUnregisterAndHelp() {
		FormView v = open(map("ReportPlugin", "a.b.C"));
		v.itemClick(T, "edit");
		v.itemClick(T, "unregister");
		// With no row selected, edit and unregister each add the same tip.
		assertEquals(Collections.nCopies(2, "请选择要执行的数据。"), v.tips);
		v.rowClick(E, 0);
		v.itemClick(T, "edit");
		v.closeChild("ide_registerplugin", map("RowKey", 0, "ClassName", "x.Y", "Type", 4));
		assertEquals(Arrays.asList("x.Y 4"), rows(v));
		v.rowClick(E, 0);
		// A Type 4 row cannot be edited or unregistered in place. Edit gives a tip until
		// bos.kingscript.run is true, and then opens the script form in a new window.
		assertFalse(v.isEnabled("edit") || v.isEnabled("unregister"));
		v.itemClick(T, "edit");
		assertEquals("脚本开发平台未启用，暂不支持编辑。", v.tips.get(2));
		System.setProperty("bos.kingscript.run", "true");
		v.itemClick(T, "edit");
		FormShowParameter ts = v.shownForms.get(1);
		assertEquals("ide_register_ts_plugin NewWindow", ts.getFormId() + " " + ts.getOpenStyle().getShowType());
		v.itemClick(T, "unregister");
		assertEquals(0, v.getModel().getEntryRowCount(E));
		v.click("vectorap");
		System.setProperty("bos.lang", "en_US");
		v.click("labelap");
		// The help url's lang follows bos.lang, zh-CN by default and en-US when it is en_US.
		assertTrue(v.openedUrls.get(0).endsWith("lang=zh-CN") && v.openedUrls.get(1).endsWith("lang=en-US"));
	}
}
