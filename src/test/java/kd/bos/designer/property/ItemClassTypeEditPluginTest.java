/*
 * Exercises the ide_itemclasstypeedit editor for the ItemTypes of a multi-class basedata field. A
 * new row is filled by a single-select bos_listf7 lookup over bos_entityobject, limited to
 * pkfieldtype 1. OK returns the rows as a list and as a JSON string, plus a comma-joined alias of
 * their captions. A basedata id already in use is refused, and so is an empty row. With a lock on
 * the saved field, only the row owned by the other ISV stays editable and deletable.
 */
package kd.bos.designer.property;

import static kd.bos.designer.TestMaps.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.ItemClass;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.orm.query.QFilter;

public class ItemClassTypeEditPluginTest {
	/**
	 * Key of the entry grid holding one row per basedata type.
	 */
	private static final String E = "EntryEntity";

	@After
	public void clearSettings() {
		System.clearProperty("bos.isvList");
	}

	/**
	 * One incoming value row: basedata number, caption and entity id.
	 */
	private static Map<String, Object> row(String basedata, String caption, String id) {
		return map("Basedata", basedata, "Caption", caption, "BaseEntityId", id);
	}

	@SafeVarargs
	private static FormView open(String itemId, Object context, Map<String, Object>... rows) {
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_itemclasstypeedit");
		p.setCustomParam("value", Arrays.asList(rows));
		p.setCustomParam("itemId", itemId);
		p.setCustomParam("metaType", "ItemClassTypeField");
		p.setCustomParam("propertyName", "ItemTypes");
		p.setCustomParam("context", context);
		return FormView.open(p);
	}

	@Test
	public void choosesBasedataTypesAndReturnsThem() {
		FormView v = open("fld_j8", null, row("bd_a", "A", "id_a"));
		assertEquals(1, v.getModel().getEntryRowCount(E));
		// newentry adds row 1, and clicking its basedata cell opens the lookup checked below.
		v.doOperation(E, "newentry");
		v.click("fbasedata");
		ListShowParameter list = (ListShowParameter) v.shownForms.get(0);
		assertEquals("bos_listf7", list.getFormId());
		assertEquals("bos_entityobject", list.getBillFormId());
		assertTrue(list.isLookUp());
		assertFalse(list.isMultiSelect());
		QFilter filter = list.getListFilterParameter().getQFilters().get(0);
		// The list filter lets pkfieldtype 1 through and rejects 2.
		assertTrue(filter.test(new DynamicObject(map("pkfieldtype", 1))));
		assertFalse(filter.test(new DynamicObject(map("pkfieldtype", 2))));

		// The chosen record fills the new row: id becomes BaseEntityId, number becomes Basedata
		// and name becomes Caption.
		v.closeChild("bos_listf7", map("id", "id_b", "number", "bd_b", "name", "B"));
		v.click("btnok");
		// Each returned row gains _Type_ ItemClass, the same list is sent again as JSON under
		// ItemClassType, and the alias is the captions joined as "A,B".
		List<Map<String, Object>> value = Arrays.asList(
				map("_Type_", "ItemClass", "BaseEntityId", "id_a", "Basedata", "bd_a", "Caption", "A"),
				map("_Type_", "ItemClass", "BaseEntityId", "id_b", "Basedata", "bd_b", "Caption", "B"));
		Map<?, ?> ret = (Map<?, ?>) v.returnData;
		assertEquals(value, ret.get("value"));
		assertEquals(value, JSON.parseArray((String) ret.get("ItemClassType")));
		assertEquals("A,B", ret.get("alias"));
		assertEquals("fld_j8", ret.get("itemId"));
		assertEquals("ItemClassTypeField", ret.get("metaType"));
		assertEquals("ItemTypes", ret.get("propertyName"));
		assertTrue(v.closed);
	}

	@Test
	public void rejectsDuplicatesAndEmptyRows() {
		FormView v = open("fld_j8", null, row("bd_a", "A", "id_a"), row("bd_c", "C", "id_c"));
		v.rowClick(E, 1);
		v.click("fbasedata");
		// id_a is already used by row 0, so the choice is refused with a message naming X, even
		// though its number bd_x is new; row 1 keeps its C values.
		v.closeChild("bos_listf7", map("id", "id_a", "number", "bd_x", "name", "X"));
		assertEquals(Collections.singletonList("多类别基础资料类型中已存在“X”,请勿重复添加。"), v.tips);
		assertEquals("bd_c", v.getModel().getValue("fbasedata", 1));
		assertEquals("C", v.getModel().getValue("fcaption", 1));
		assertEquals("id_c", v.getModel().getValue("fbaseentityid", 1));

		// Clearing the basedata cell also clears the entity id, which leaves an empty row that OK
		// refuses with the second tip.
		v.getModel().setValue("fbasedata", null, 1);
		assertNull(v.getModel().getValue("fbaseentityid", 1));
		v.click("btnok");
		assertEquals("请填写基础资料。", v.tips.get(1));
		assertNull(v.returnData);
		assertFalse(v.closed);
	}

	@Test
	public void locksTheRowsOfAnotherIsv() {
		// bos.isvList names two ISVs; the entity belongs to isv_b, the field to isv_a.
		System.setProperty("bos.isvList", "isv_a,isv_b");
		EntityMetadata meta = new EntityMetadata();
		meta.setId("ent_j8");
		meta.setIsv("isv_b");
		ItemClassTypeField field = new ItemClassTypeField();
		field.setId("fld_j8lock");
		field.setIsv("isv_a");
		for (String isv : new String[] { "isv_a", "isv_b" }) {
			ItemClass type = new ItemClass();
			// substring(3) turns "isv_a" into "_a", giving the id "id_a"; likewise "id_b" for
			// isv_b.
			type.setBaseEntityId("id" + isv.substring(3));
			type.setIsv(isv);
			field.getItemTypes().add(type);
		}
		meta.addItem(field);
		MetadataDao.save(meta, MetaCategory.Entity);
		ExtensibleDao.setExtLockType("fld_j8lock", "ItemTypes", ExtLockTypeEnum.lock);

		// The first context entry's Id, ent_j8, ties the editor to the entity saved above.
		FormView v = open("fld_j8lock", Collections.singletonList(map("Id", "ent_j8")),
				row("bd_a", "A", "id_a"), row("bd_b", "B", "id_b"));
		// Row 0 (id_a, owned by isv_a) is locked and cannot be deleted, while row 1 (id_b, owned
		// by isv_b) stays editable; after row 1 is deleted the delete button is disabled again.
		assertFalse(v.isEnabled("btndel"));
		assertFalse(v.isEnabled("fbasedata", 0));
		assertTrue(v.isEnabled("fbasedata", 1));
		v.rowClick(E, 1);
		assertTrue(v.isEnabled("btndel"));
		v.rowClick(E, 0);
		assertFalse(v.isEnabled("btndel"));
		v.rowClick(E, 1);
		v.doOperation(E, "deleteentry");
		assertFalse(v.isEnabled("btndel"));
	}
}
