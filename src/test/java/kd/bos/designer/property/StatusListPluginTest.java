/*
 * Tests the bill status list editor "ide_statuslist". The open helper builds a show parameter
 * whose context describes a bill with one entry, a user field on the header and a date field in
 * the entry, and passes the status list as value. Tests edit rows, click ok or cancel, and then
 * check the returned property map, the tips, the child forms and which cells and toolbar items are
 * enabled. The ISV-lock test stores a parent entity and an extension and sets an ISV list
 * property, which is cleared after each test.
 */
package kd.bos.designer.property;

import static kd.bos.designer.TestMaps.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.url.UrlService;

public class StatusListPluginTest {
	/**
	 * Key of the status entry grid used by the row clicks and entry operations.
	 */
	private static final String ENTRY = "entrystatuscontrol";

	@After
	public void clearSettings() {
		System.clearProperty("bos.isvList");
	}

	/**
	 * The context is a list holding one list of element maps. ParentId "" places Maker on the
	 * header and "entry1" ties Date to the Items entry, which the captions test expects to see as
	 * "单据头.Maker" and "Items.Date".
	 */
	private static FormView open(String entityId, Object value) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_statuslist");
		parameter.setCustomParam("itemId", "billstatus");
		parameter.setCustomParam("metaType", "entitymeta");
		parameter.setCustomParam("propertyName", "StatusItems");
		parameter.setCustomParam("value", value);
		parameter.setCustomParam("context", Collections.singletonList(Arrays.asList(
				map("_Type_", "BillEntity", "Id", entityId, "Name", "Bill"),
				map("_Type_", "EntryEntity", "Id", "entry1", "Name", "Items"),
				map("_Type_", "UserField", "Key", "maker", "Name", "Maker", "ParentId", ""),
				map("_Type_", "DateField", "Key", "date", "Name", "Date", "ParentId", "entry1"))));
		return FormView.open(parameter);
	}

	/**
	 * Collects the locale captions of the combo's items in order; in both combos the first item is
	 * expected to be empty.
	 */
	private static List<String> captions(FormView view, String comboKey) {
		return view.<ComboEdit>getControl(comboKey).getComboItems().stream()
				.map(item -> item.getCaption().getLocaleValue()).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> returned(FormView view) {
		return ((List<Map<String, Object>>) view.returnData).get(0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsTheDefaultStatusesAndReturnsThemOnOk() {
		// A null value makes the form fill four default statuses. The first has key A, and only
		// row 3 has clearoperationkey set.
		FormView view = open("bill1", null);
		assertEquals(4, view.getModel().getEntryRowCount(ENTRY));
		assertEquals("A", view.getModel().getValue("statuskey", 0));
		assertEquals(Boolean.FALSE, view.getModel().getValue("clearoperationkey", 2));
		assertEquals(Boolean.TRUE, view.getModel().getValue("clearoperationkey", 3));
		assertEquals(Arrays.asList("", "单据头.Maker"), captions(view, "operationerkey"));
		assertEquals(Arrays.asList("", "Items.Date"), captions(view, "operationdatekey"));

		view.getModel().setValue("statusname", "Draft", 0);
		view.click("btnok");
		assertTrue(view.closed);
		Map<String, Object> para = returned(view);
		assertEquals("billstatus", para.get("itemId"));
		assertEquals("entitymeta", para.get("metaType"));
		assertEquals("StatusItems", para.get("propertyName"));
		// alias joins the status names with commas in row order, so the rename of row 0 to Draft
		// shows up first.
		assertEquals("Draft,审核中,已审核,重新审核", para.get("alias"));
		List<Map<String, Object>> items = (List<Map<String, Object>>) para.get("value");
		assertEquals("StatusItem", items.get(0).get("_Type_"));
		// Each returned item gets a 16-character Id, and StatusItems is the JSON text of the same
		// list.
		assertEquals(16, ((String) items.get(0).get("Id")).length());
		assertEquals(JSON.toJSONString(items), para.get("StatusItems"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refusesBlankOrRepeatedStatusesAndCancels() {
		List<Map<String, Object>> value = new ArrayList<>();
		value.add(map("statuskey", "A", "statusname", "New", "Id", "id1"));
		// Key " a " against "A" checks that keys are compared after trimming and ignoring case. It
		// yields the duplicate-key tip on the first ok.
		value.add(map("statuskey", " a ", "statusname", "Old"));
		FormView view = open("bill1", value);
		// The given Id is kept in the hidden trueid column of its row.
		assertEquals("id1", view.getModel().getValue("trueid", 0));
		view.click("btnok");
		view.getModel().setValue("statuskey", "B", 1);
		// "NEW " repeats row 0's name "New" once trimmed and case is ignored. The next three oks
		// give the four tips in order, and the form stays open.
		view.getModel().setValue("statusname", "NEW ", 1);
		view.click("btnok");
		view.getModel().setValue("statusname", "", 1);
		view.click("btnok");
		view.getModel().setValue("statusname", "Old", 1);
		view.getModel().setValue("statuskey", "", 1);
		view.click("btnok");
		assertEquals(Arrays.asList("状态值重复。", "状态名称重复。", "状态名称不能为空。", "状态值不能为空。"), view.tips);
		assertFalse(view.closed);

		view.getModel().setValue("statuskey", "B", 1);
		view.click("btnok");
		// Once the key is unique, ok closes the form and row 0 still returns its original Id id1.
		assertEquals("id1", ((List<Map<String, Object>>) returned(view).get("value")).get(0).get("Id"));

		FormView cancelled = open("bill1", value);
		cancelled.click("btncancel");
		assertTrue(cancelled.closed);
		assertNull(cancelled.returnData);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void selectsAStatusImage() {
		String root = UrlService.getDomainContextUrl();
		FormView view = open("bill1", null);
		view.click("statusimage");
		assertEquals("ide_pictureselector", view.shownForms.get(0).getFormId());
		view.closeChild("ide_pictureselector", map("value", "/img/a.png"));
		// The picker returns a relative path and the model stores it prefixed with the domain
		// context url. On ok, the relative path is returned.
		assertEquals(root + "/img/a.png", view.getModel().getValue("statusimage", 0));
		view.click("btnok");
		List<Map<String, Object>> items = (List<Map<String, Object>>) returned(view).get("value");
		assertEquals("/img/a.png", items.get(0).get("statusimage"));

		// A blank picker value clears the image to "".
		view.closeChild("ide_pictureselector", map("value", " "));
		assertEquals("", view.getModel().getValue("statusimage", 0));
	}

	@Test
	public void locksTheStatusesOfAnotherIsv() {
		// Both ISVs are listed. The parent belongs to isv_a, and the extension (dev type 2, isv_b)
		// holds s1 and s2 owned by isv_a. A special lock is set on StatusItems.
		System.setProperty("bos.isvList", "isv_a,isv_b");
		EntityMetadata parent = entity("bill_base", "isv_a", null);
		parent.addItem(statusField(status("s1", "maker", ""), status("s2", "", "")));
		EntityMetadata extension = entity("bill_ext", "isv_b", "bill_base");
		extension.setDevType("2");
		extension.addItem(statusField(status("s1", null, null), status("s2", null, null)));
		ExtensibleDao.setExtLockType("billstatus", "StatusItems", ExtLockTypeEnum.speciallock);

		List<Map<String, Object>> value = new ArrayList<>();
		value.add(map("statuskey", "A", "statusname", "New", "Id", "s1"));
		value.add(map("statuskey", "B", "statusname", "Audit", "Id", "s2"));
		value.add(map("statuskey", "C", "statusname", "Own", "Id", "s3"));
		FormView view = open("bill_ext", value);
		// Rows 0 and 1 belong to isv_a, so their key and clear flags are locked. Row 0's operator
		// is locked because the parent set it to maker, while its date, and row 1's operator, stay
		// editable because the parent left them blank. Row 2 (s3) is the extension's own row.
		assertFalse(view.isEnabled("statuskey", 0));
		assertFalse(view.isEnabled("clearoperationkey", 1));
		assertFalse(view.isEnabled("operationerkey", 0));
		assertTrue(view.isEnabled("operationdatekey", 0));
		assertTrue(view.isEnabled("operationerkey", 1));
		assertTrue(view.isEnabled("statuskey", 2));
		// With row 0 current, the first toolbar item is disabled, and it becomes enabled only on
		// the own row 2.
		assertFalse(view.isEnabled("advconbaritemap1"));

		view.rowClick(ENTRY, 2);
		assertTrue(view.isEnabled("advconbaritemap1"));
		assertFalse(view.isEnabled("advconbaritemap2"));
		view.rowClick(ENTRY, 0);
		assertFalse(view.isEnabled("advconbaritemap3"));

		view.rowClick(ENTRY, 2);
		// Moving s3 up puts it at row 1, right below locked row 0, so moveup is disabled. Moving
		// it back down enables moveup again.
		view.doOperation(ENTRY, "moveentryup");
		assertEquals("s3", view.getModel().getValue("trueid", 1));
		assertFalse(view.isEnabled("moveup"));
		view.doOperation(ENTRY, "moveentrydown");
		assertTrue(view.isEnabled("moveup"));
		view.rowClick(ENTRY, 2);
		view.doOperation(ENTRY, "deleteentry");
		// After the only own row is deleted, the first toolbar item is disabled again.
		assertFalse(view.isEnabled("advconbaritemap1"));
	}

	/**
	 * Saves an entity with this id, ISV and parent. Callers add the status field to the returned
	 * object after the save.
	 */
	private static EntityMetadata entity(String id, String isv, String parentId) {
		EntityMetadata metadata = new EntityMetadata();
		metadata.setId(id);
		metadata.setIsv(isv);
		metadata.setParentId(parentId);
		MetadataDao.save(metadata, MetaCategory.Entity);
		return metadata;
	}

	/**
	 * The field and every item are marked isv_a whatever entity they are added to.
	 */
	private static BillStatusField statusField(StatusItem... items) {
		BillStatusField field = new BillStatusField();
		field.setId("billstatus");
		field.setIsv("isv_a");
		field.setStatusItems(Arrays.asList(items));
		return field;
	}

	/**
	 * Null keys are used for the extension's copies; the parent's copies use "maker" or "".
	 */
	private static StatusItem status(String id, String operationerKey, String operationDateKey) {
		StatusItem item = new StatusItem();
		item.setId(id);
		item.setIsv("isv_a");
		item.setOperationerKey(operationerKey);
		item.setOperationDateKey(operationDateKey);
		return item;
	}
}
