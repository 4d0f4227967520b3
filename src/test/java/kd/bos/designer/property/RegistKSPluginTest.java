/*
 * Tests the script-plugin picker form "ide_register_ks_plugin". A class-level fixture saves a
 * cloud, four apps (one with an inherit path, one extending it), two biz units, a page and nine
 * plugin scripts. Each test then opens the form with custom params and checks the entry grid, the
 * selected rows, the returned data and the forms it shows. The ISV system property is set before
 * each test and cleared after it, so which scripts count as the current ISV's depends on that
 * order.
 */
package kd.bos.designer.property;

import static kd.bos.designer.TestMaps.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RegistKSPluginTest {
	/**
	 * Entry grid key, shared by column, the row clicks and the selection checks.
	 */
	private static final String E = "entryentity";

	/** App ksA (inherit path ksP,ksQ; extended by ksE) of cloud KD (ksP: cloud ksD); page kspage of ksA has script ks1. */
	@BeforeClass
	public static void data() {
		BusinessDataServiceHelper.save("bos_devportal_bizcloud", map("id", "ksC", "number", "KD"));
		BusinessDataServiceHelper.save("bos_devportal_bizapp", map("id", "ksA", "inheritpath", "ksP,ksQ", "bizcloud", "ksC"),
				map("id", "ksP", "bizcloud", "ksD"), map("id", "ksQ", "number", "Q", "bizcloud", "ksC"),
				map("id", "ksE", "bizcloud", "ksC", "masterid", "ksA", "isv", "i"));
		BusinessDataServiceHelper.save("bos_devportal_bizunit", map("id", "ksU", "bizappid", "ksQ", "number", "U", "parentid", "ksV"),
				map("id", "ksV", "bizappid", "ksQ", "number", "V"));
		BusinessDataServiceHelper.save("bos_formmeta", map("id", "ksF", "number", "kspage", "bizappid", "ksA"));
		// id, app, class name ("-": blank), engine type, script type, ISV
		for (String spec : new String[] { "ks1 ksA z.a 0 1 i", "ks2 ksP m.p 0 2 i", "ks3 ksQ - 0 1 i", "ks4 ksP - 0 1 i", "ks5 ksX x.x 0 1 i",
				"ks6 ksA o.a 0 1 other", "ks7 ksE e.e 0 1 i", "ks8 ksA t.list 1 3 i", "ks9 ksA t.bill 1 2 i" }) {
			// Each spec splits on single spaces into six fields, so a missing field would shift
			// every later column. That is why a blank class name is written as "-" and turned into
			// "" below.
			String[] f = spec.split(" ");
			// All scripts share biz unit ksU. ks3 has no class name, and the first test expects
			// its shown number to be "kd.q.v.u.ks3" instead.
			BusinessDataServiceHelper.save("ide_pluginscript", map("id", f[0], "txt_scriptname", "n" + f[0], "txt_scriptnumber", f[0].toUpperCase(),
					"description", "d" + f[0], "bizappid", f[1], "classname", f[2].replace("-", ""), "enginetype", f[3], "cbox_script_type", f[4],
					"isv", f[5], "bizunitid", "ksU"));
		}
		FormMetadata page = new FormMetadata();
		page.setId("ksF");
		page.setBizappId("ksA");
		page.getRootAp().getPlugins().add(new Plugin());
		// The page's only plugin points at ks1 through its FPK, and the kde test expects
		// bizscriptid ks1 when ks1's row is clicked on kspage.
		page.getRootAp().getPlugins().get(0).setFpk("ks1");
		MetadataDao.save(page, MetaCategory.Form);
	}

	@Before
	public void isv() {
		// Every script is saved with isv "i" except ks6, so this property decides which scripts
		// the form treats as the current ISV's; ks6 never appears in the lists below.
		System.setProperty("bos.isv", "i");
	}

	@After
	public void clearSettings() {
		System.clearProperty("bos.isv");
	}

	/**
	 * The value param defaults to "[]" before the custom params are applied, so a test that passes
	 * "value" replaces that default.
	 */
	static FormShowParameter param(Object... customParams) {
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_register_ks_plugin");
		p.setCustomParam("value", "[]");
		map(customParams).forEach(p::setCustomParam);
		return p;
	}

	static FormView open(Object... customParams) {
		return FormView.open(param(customParams));
	}

	/**
	 * Reads one field from each row of the entry grid, in row order.
	 */
	static List<String> column(FormView v, String field) {
		return v.getModel().getEntryEntity(E).stream().map(r -> r.getString(field)).collect(Collectors.toList());
	}

	@Test
	public void listsTheIsvsScriptsOfTheAppAndItsInheritPath() {
		FormView v = open("bizappid", "ksA");
		// Only ks3, ks2 and ks1 are expected. ks5 (app ksX), ks6 (another ISV), ks7 (extension
		// app) and the engine-type-1 scripts ks8 and ks9 are absent.
		assertEquals(Arrays.asList("kd.q.v.u.ks3", "m.p", "z.a"), column(v, "scriptnumber"));
		assertEquals(Arrays.asList("表单插件", "单据插件", "表单插件"), column(v, "scripttype"));
	}

	@Test
	public void listRules() {
		// Rows are ks3, ks2, ks1, and only row 1 (ks2) is expected to be selected. With
		// scriptmulti false, the grid's ismul metadata is expected to be false.
		FormView v = open("bizappid", "ksA", "value", "[{\"Type\":1,\"FPK\":\"ks2\"},{\"Type\":2,\"FPK\":\"ks1\"}]", "scriptmulti", false);
		assertArrayEquals(new int[] { 1 }, v.getEntryState(E).getSelectedRows());
		assertEquals(false, v.controlMetadata.get(E).get("ismul"));
		// loadExtendAppIds brings in ksE's script e.e, and the expected list is e.e and z.a.
		assertEquals(Arrays.asList("e.e", "z.a"), column(open("bizappid", "ksA", "loadExtendAppIds", "true"), "scriptnumber"));
		assertEquals(Arrays.asList("ks3", "ks2", "ks1"), column(open("bizpagenumber", "kspage"), "scriptid"));
		// The parent view carries a FormDesigner control named "designer" and subDesignerName
		// ListMeta; the child reports to it through the close callback.
		FormView designer = FormView.open(param("subDesignerName", "ListMeta"), null, "{\"controls\":{\"designer\":\"FormDesigner\"}}");
		FormShowParameter p = param("bizappid", "ksA", "engineType", "1", "modelType", "BillFormModel");
		p.setCloseCallBack(new CloseCallBack("designer"));
		v = FormView.open(p, designer, null);
		// With engine type 1 under the ListMeta designer, only ks8 (t.list) is expected, and both
		// kde and vectorap are hidden.
		assertEquals(Arrays.asList("t.list"), column(v, "scriptnumber"));
		assertFalse(v.isVisible("kde") || v.isVisible("vectorap"));
	}

	@Test
	public void confirmReturnsTheKeptEntriesAndTheSelectedScripts() {
		// The value holds an entry without FPK and a registered ks1. After clicking row 1 (ks2)
		// and ok, the FPK-less entry comes back unchanged, followed by ks2's full map, and ks1's
		// entry is gone.
		FormView v = open("bizappid", "ksA", "value", "[{\"ClassName\":\"j.J\"},{\"FPK\":\"ks1\",\"Type\":1}]");
		v.rowClick(E, 1);
		v.click("ok");
		assertEquals(Arrays.asList(map("ClassName", "j.J"), map("Description", "dks2", "ClassName", "m.p", "ScriptName", "nks2", "FPK", "ks2",
				"BizAppId", "ksP", "Enabled", true, "Type", 1)), v.returnData);
		assertTrue(v.closed);
		v = open("bizappid", "ksA", "engineType", "1", "modelType", "BillFormModel");
		v.rowClick(E, 0);
		v.click("ok");
		// For an engine-type-1 BillFormModel pick, the returned Type is expected to be 4.
		assertEquals(4, ((List<Map<?, ?>>) v.returnData).get(0).get("Type"));
		v = open("bizappid", "ksA");
		// exit closes the view without return data.
		v.click("exit");
		assertTrue(v.closed && v.returnData == null);
	}

	@Test
	public void opensTheClickedScriptAndTheKde() {
		FormView v = open("bizpagenumber", "kspage");
		// On kspage row 2 is ks1 and row 1 is ks2, so shownForms holds, in order, the ks1 kde, the
		// ks2 kde and then the form from the kde button.
		v.hyperLinkClick(E, "scriptnumber", 2);
		v.hyperLinkClick(E, "scriptnumber", 1);
		v.click("kde");
		FormShowParameter kde = v.shownForms.get(0);
		assertEquals("bos_devp_kde NewWindow", kde.getFormId() + " " + kde.getOpenStyle().getShowType());
		assertEquals(map("bizappid", "ksA", "bizcloudid", "ksC", "fromProFormDesigner", null, "bizscriptid", "ks1", "bizpagenumber", "kspage",
				"bizformid", "ksF"), kde.getCustomParams());
		FormShowParameter other = v.shownForms.get(1);
		// ks2 belongs to app ksP in cloud ksD, so its kde gets cloud ksD and no bizformid.
		assertEquals(Arrays.asList("ksD", null), Arrays.asList(other.getCustomParam("bizcloudid"), other.getCustomParam("bizformid")));
		assertEquals(map("bizappid", "ksA", "bizcloudid", "ksC", "fromProFormDesigner", null), v.shownForms.get(2).getCustomParams());
		v = open("bizappid", "ksA", "engineType", "1", "modelType", "BillFormModel");
		// Row 0 is ks9, the only BillFormModel engine-1 script. The expected form is
		// ide_register_ts_plugin, with ServiceAppId ksA and no title or close button.
		v.hyperLinkClick(E, "scriptnumber", 0);
		FormShowParameter ts = v.shownForms.get(0);
		assertEquals("ide_register_ts_plugin ksA ks9 false false", ts.getFormId() + " " + ts.getCustomParam("ServiceAppId") + " "
				+ ts.getCustomParam("bizscriptid") + " " + ts.isShowTitle() + " " + ts.isShowClose());
		// For an unknown page number, the kde button is expected to show nothing.
		v = open("bizpagenumber", "ksnone");
		v.click("kde");
		assertTrue(v.shownForms.isEmpty());
	}
}
