/*
 * Runs the ide_listentity dialog against form design rows inserted into an in-memory H2 database.
 * The list starts empty and, once rows exist, shows each design's number, zh_CN name, model type
 * and entity id. OK returns the clicked design as an entity-id-to-name map alongside the opening
 * parameters, and Cancel returns nothing. When bos.jdbc.url points at a database without the
 * tables, opening throws a KDException quoting the SQL.
 */
package kd.bos.designer.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

public class ListEntityPluginTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes, so rows
	 * inserted here remain for the dialog to read.
	 */
	private static final String URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1";

	@After
	public void deleteRows() throws SQLException {
		// Resets the URL override, then empties the name table before the design table.
		System.clearProperty("bos.jdbc.url");
		sql("delete from T_META_FORMDESIGN_L", "delete from T_META_FORMDESIGN");
	}

	@Test
	public void listsTheDesignsAndReturnsTheClickedOne() throws SQLException {
		FormView v = open();
		// No designs yet, so the list is empty.
		assertEquals(0, v.getModel().getEntryRowCount("formlist"));
		// le1 has zh_CN and en_US names and le2 only zh_CN; the list below shows the zh_CN names
		// "Bill" and "Mobile".
		sql("insert into T_META_FORMDESIGN values ('le1', 'le_bill', 'BillFormModel', 'le_e1'), ('le2', 'le_mob', 'MobileFormModel', 'le_e2')",
				"insert into T_META_FORMDESIGN_L values ('le1', 'zh_CN', 'Bill'), ('le1', 'en_US', 'Bill en'), ('le2', 'zh_CN', 'Mobile')");

		// The list is filled when the dialog opens, so it must be reopened after the insert.
		v = open();
		assertEquals(2, v.getModel().getEntryRowCount("formlist"));
		assertEquals(Arrays.asList("le_bill", "Bill", "BillFormModel", "le_e1"), row(v, 0));
		assertEquals(Arrays.asList("le_mob", "Mobile", "MobileFormModel", "le_e2"), row(v, 1));
		v.rowClick("formlist", 1);
		v.click("btnok");
		Map<String, Object> data = new HashMap<>();
		data.put("itemId", "le_item");
		data.put("metaType", "le_meta");
		data.put("propertyName", "le_prop");
		// The value maps the clicked row's entity id to its name: le_e2 to Mobile.
		data.put("value", Collections.singletonMap("le_e2", "Mobile"));
		assertEquals(data, v.returnData);
		assertTrue(v.closed);

		v = open();
		v.click("btncancel");
		assertNull(v.returnData);
		assertTrue(v.closed);

		// An empty database has no design tables, so loading the list fails.
		System.setProperty("bos.jdbc.url", "jdbc:h2:mem:le_empty");
		try {
			open();
			fail();
		} catch (KDException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sql:select a.FID, b.FNumber,a.FNAME"));
		}
	}

	private static FormView open() {
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_listentity");
		p.setCustomParam("itemId", "le_item");
		p.setCustomParam("metaType", "le_meta");
		p.setCustomParam("propertyName", "le_prop");
		return FormView.open(p);
	}

	private static List<Object> row(FormView v, int row) {
		return Arrays.asList(v.getModel().getValue("number", row), v.getModel().getValue("name", row),
				v.getModel().getValue("modeltype", row), v.getModel().getValue("entityid", row));
	}

	/**
	 * Runs each statement in turn on a single connection to the shared database.
	 */
	private static void sql(String... statements) throws SQLException {
		try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}
}
