/*
 * Exercises the ide_dropdownmenuedit editor for the dropdown items of toolbar item dme_bar1,
 * opened under a bos_formdesigner parent view. The tests cover loading rows and showing images
 * under the domain URL, and picking operations, pictures and upload settings through child
 * dialogs. They also check reordering and the OK result, refusal of taken keys and of uploadable
 * rows that have an operation, locking of another ISV's item on the form and in list metadata, and
 * the table/tile view switch.
 */
package kd.bos.designer.property;

import static kd.bos.designer.TestMaps.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import kd.bos.entity.ListboxItem;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.url.UrlService;

public class DropdownMenuEditPluginTest {
	/**
	 * Key of the entry grid that holds one row per dropdown item.
	 */
	private static final String E = "entryentity";

	@After
	public void clearSettings() {
		// bos.isvList is JVM-wide and is set by the lock test, so it is cleared after every test.
		System.clearProperty("bos.isvList");
	}

	/**
	 * The toolbar item dme_bar1 of form dme_form (ISV mine), owned by ISV base, with d1 of base locked "new,edit";
	 * onList: the item stands in the list metadata of the bill form, not on the form itself.
	 */
	private static FormView open(boolean onList, Object... items) {
		FormMetadata meta = new FormMetadata();
		meta.setId("dme_form");
		meta.setIsv("mine");
		BarItemAp bar = new BarItemAp();
		bar.setId("dme_bar1");
		bar.setIsv("base");
		// The sixth argument, "new,edit", reappears below as the two disabled lock options of row
		// 0.
		DropdownItem d1 = new DropdownItem("k1", "T1", null, null, null, "new,edit", null);
		d1.setId("dme_d1");
		d1.setIsv("base");
		bar.getDropdownItems().add(d1);
		if (onList) {
			BillFormAp root = new BillFormAp();
			root.setListMeta(new FormMetadata());
			root.getListMeta().addItem(bar);
			meta.setRootAp(root);
		} else {
			meta.addItem(bar);
		}
		MetadataDao.save(meta, MetaCategory.Form);
		// A special lock on dme_bar1's DropdownItems is what makes the base-owned row read-only in
		// the lock test.
		ExtensibleDao.setExtLockType("dme_bar1", "DropdownItems", ExtLockTypeEnum.speciallock);

		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("bos_formdesigner");
		// The parent is a bos_formdesigner view, and that form id is what the operation picker
		// receives as its formId parameter.
		FormView parent = FormView.open(designer, null, "{}");
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_dropdownmenuedit");
		p.setCustomParam("itemId", "dme_bar1");
		p.setCustomParam("metaType", "BarItemAp");
		p.setCustomParam("propertyName", "DropdownItems");
		p.setCustomParam("value", Arrays.asList(items));
		// The context lists the form and both toolbar items; dme_bar2 already uses key "used", so
		// entering that key counts as taken.
		p.setCustomParam("context", Arrays.asList(map("Id", "dme_form"), Arrays.asList(
				map("Id", "dme_bar1", "DropdownItems", Arrays.asList(map("Key", "k1"))),
				map("Id", "dme_bar2", "DropdownItems", Arrays.asList(map("Key", "used"))))));
		return FormView.open(p, parent, null);
	}

	private static FormView openTwo() {
		return openTwo(false);
	}

	private static FormView openTwo(boolean onList) {
		// Row 0 is the saved d1 with operation op1; row 1 is a new d2 with an image and a png
		// upload config.
		return open(onList, map("Id", "dme_d1", "Key", "k1", "Title", "T1", "OperationKey", "op1"),
				map("Id", "dme_d2", "Key", "k2", "ImageKey", "a.png", "UploadConfig", "{\"Suffix\":\"png\"}"));
	}

	private static FormShowParameter lastShown(FormView v) {
		// The most recently opened child form, used to check what each click opened.
		return v.shownForms.get(v.shownForms.size() - 1);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void editsAndReturnsTheItems() {
		FormView v = openTwo();
		String root = UrlService.getDomainContextUrl();
		assertEquals(2, v.getModel().getEntryRowCount(E));
		// The image key is shown with the domain context URL in front, yet the result below
		// returns the bare "a.png".
		assertEquals(root + "a.png", v.getModel().getValue("fimagekey", 1));
		assertEquals(Arrays.asList("table", "tile"), v.<Listbox>getControl("listboxap").items.stream()
				.map(ListboxItem::getId).collect(Collectors.toList()));

		v.rowClick(E, 0);
		v.click("foperationkey");
		FormShowParameter op = lastShown(v);
		assertEquals("ide_operationselect", op.getFormId());
		assertEquals(v.getFormShowParameter().getCustomParam("context"), op.getCustomParam("context"));
		assertEquals("DropdownItems", op.getCustomParam("propertyName"));
		assertEquals("bos_formdesigner", op.getCustomParam("formId"));
		assertEquals("op1", op.getCustomParam("value"));
		// The operation picker's answer comes back once as a single map and later as a list of
		// maps; both set the title from opName.
		v.closeChild("ide_operationselect", map("value", "save", "opName", "保存"));
		v.click("fimagekey");
		assertEquals("ide_pictureselector", lastShown(v).getFormId());
		v.closeChild("ide_pictureselector", map("value", "b.png"));
		v.rowClick(E, 1);
		v.click("foperationkey");
		v.closeChild("ide_operationselect", Arrays.asList(map("value", "audit", "opName", "审核")));
		v.click("uploadconfig");
		assertEquals("ide_uploadconfig", lastShown(v).getFormId());
		assertEquals("png", ((Map<String, Object>) lastShown(v).getCustomParam("value")).get("Suffix"));
		v.closeChild("ide_uploadconfig", map("value", map("Suffix", "jpg", "LimitCount", 2)));
		// Moving row 1 up puts k2 first, so the result lists k2 with Index 1 and k1 with Index 2.
		v.doOperation(E, "moveentryup");

		v.click("btnok");
		assertTrue(v.closed);
		Map<String, Object> ret = (Map<String, Object>) v.returnData;
		assertEquals("dme_bar1", ret.get("itemId"));
		assertEquals("BarItemAp", ret.get("metaType"));
		assertEquals("DropdownItems", ret.get("propertyName"));
		List<Map<String, Object>> items = (List<Map<String, Object>>) ret.get("value");
		assertEquals(2, items.size());
		Map<String, Object> first = items.get(0);
		assertEquals(Arrays.asList("k2", "审核", "audit", "a.png", 1, "dme_d2"), Arrays.asList(first.get("Key"),
				first.get("Title"), first.get("OperationKey"), first.get("ImageKey"), first.get("Index"), first.get("Id")));
		Map<String, Object> upload = (Map<String, Object>) first.get("UploadConfig");
		assertEquals(Arrays.asList("jpg", 2), Arrays.asList(upload.get("Suffix"), upload.get("LimitCount")));
		Map<String, Object> second = items.get(1);
		assertEquals(Arrays.asList("k1", "保存", "save", "b.png", 2), Arrays.asList(second.get("Key"),
				second.get("Title"), second.get("OperationKey"), second.get("ImageKey"), second.get("Index")));
	}

	@Test
	public void refusesTakenKeysAndUploadableRowsWithAnOperation() {
		// Row 2's key "used" belongs to dme_bar2, so the first OK fails. Setting it to k1
		// duplicates row 1 and fails the same way. With k3 the keys pass, but row 1 is then
		// uploadable while holding op1, which gives the third message.
		FormView v = open(false, map("Key", "k1", "OperationKey", "op1"), map("Key", "used"));
		v.click("btnok");
		v.getModel().setValue("fkey", "k1", 1);
		v.click("btnok");
		v.getModel().setValue("fkey", "k3", 1);
		v.getModel().setValue("uploadable", true, 0);
		v.click("btnok");
		assertEquals(Arrays.asList("第2行，标识已存在，请修改后再试。", "第2行，标识已存在，请修改后再试。",
				"第1行，“上传文件按钮”开启时，“操作代码”无需填写，请修改后再试。"), v.tips);
		assertFalse(v.closed);
		assertNull(v.returnData);
	}

	@Test
	public void locksTheItemsOfAnotherIsv() {
		// With bos.isvList set to base, d1 must be locked both when the bar sits on the form and
		// when it sits in the list metadata.
		System.setProperty("bos.isvList", "base");
		for (boolean onList : new boolean[] { false, true }) {
			assertLocked(openTwo(onList));
		}
	}

	private static void assertLocked(FormView v) {
		// The view switch is hidden, row 0 (d1) cannot change its key or upload flag, and row 1
		// (d2, not in the saved metadata) stays editable.
		assertFalse(v.isVisible("listboxap"));
		assertFalse(v.isEnabled("fkey", 0));
		assertFalse(v.isEnabled("uploadable", 0));
		assertTrue(v.isEnabled("fkey", 1));

		List<List<String>> disabled = new ArrayList<>();
		// Each row offers five lock options; in row 0 exactly new and edit are disabled, in row 1
		// none are.
		for (List<Object> options : v.packageData(E, "flock")) {
			assertEquals(5, options.size());
			disabled.add(options.stream().map(o -> (ComboItem) o).filter(ComboItem::isDisable)
					.map(ComboItem::getValue).collect(Collectors.toList()));
		}
		assertEquals(Arrays.asList(Arrays.asList("new", "edit"), Arrays.asList()), disabled);

		// The delete button follows the selected row, and after row 1 is deleted it is disabled
		// again.
		v.rowClick(E, 0);
		assertFalse(v.isEnabled("btndel"));
		v.rowClick(E, 1);
		assertTrue(v.isEnabled("btndel"));
		v.doOperation(E, "deleteentry");
		assertFalse(v.isEnabled("btndel"));
	}

	@Test
	public void switchesBetweenTableAndTiledView() {
		FormView v = openTwo();
		// Switching to tile selects row 0 and sends switchGridView with 1; a second tile click
		// sends nothing, and table sends switchGridView with 0, so exactly two calls are recorded.
		v.listboxClick("listboxap", "tile");
		assertArrayEquals(new int[] { 0 }, v.getEntryState(E).getSelectedRows());
		assertEquals(EntryViewType.TiledView, v.getEntryState(E).getEntryViewType());
		v.listboxClick("listboxap", "tile");
		v.listboxClick("listboxap", "table");
		assertEquals(Arrays.asList(Arrays.asList(E, "switchGridView", Arrays.asList(1)),
				Arrays.asList(E, "switchGridView", Arrays.asList(0))), v.clientCalls.stream()
				.filter(c -> "switchGridView".equals(c.get(1))).collect(Collectors.toList()));
	}
}
