/*
 * Tests the audit operation parameter editor "ide_auditparaedit". Opening it with a saved
 * parameter fills the status field, status and comment combos. Changing the status field reloads
 * the statuses, and unaudit hides the data-version check. Under a special lock, all inputs are
 * disabled, except the comment field when the parent entity's operation has none. The static
 * helpers and STATUS_FIELDS are also imported by the other parameter editor tests.
 */
package kd.bos.designer.property.parameter;

import static org.junit.Assert.*;

import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.AuditParameter;
import kd.bos.metadata.entity.operation.Operation;

public class AuditParaEditPluginTest {
	/**
	 * Defines two bill status fields, s1 with status X and s2 with statuses A and B, plus a text
	 * field t. The trailing comma lets callers append more members.
	 */
	static final String STATUS_FIELDS = "MetaContext:[[{_Type_:'BillStatusField',Id:'s1',Name:'S1',StatusItems:[{statuskey:'X',statusname:'x'}]},"
			+ "{_Type_:'BillStatusField',Id:'s2',Name:'S2',StatusItems:[{statuskey:'A',statusname:'a'},{statuskey:'B',statusname:'b'}]},"
			+ "{_Type_:'TextField',Id:'t',Name:'T'}]],";

	/** Custom params as JSON members. */
	static FormShowParameter param(String formId, String params) {
		FormShowParameter p = new FormShowParameter();
		p.setFormId(formId);
		// The params are wrapped in braces and parsed by fastjson, which accepts the unquoted keys
		// and single quotes used throughout these tests.
		p.getCustomParams().putAll(JSON.parseObject("{" + params + "}"));
		return p;
	}

	/** The combo's item values, then ":" and its value. */
	static String combo(FormView v, String key) {
		// For example, status fields s1 and s2 with s2 chosen give "s1,s2:s2".
		return v.<ComboEdit>getControl(key).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.joining(","))
				+ ":" + v.getModel().getValue(key);
	}

	/** Stores an entity whose operation "test_op" has this parameter. */
	static EntityMetadata entity(String id, String parentId, Object parameter) {
		Operation op = new Operation();
		op.setId("test_op");
		op.setParameter(parameter);
		EntityMetadata meta = new EntityMetadata();
		meta.setId(id);
		meta.setParentId(parentId);
		// The operation goes on the root entity, and the lock tests look it up through entityId
		// and opId.
		meta.getRootEntity().getOperations().add(op);
		MetadataDao.save(meta, MetaCategory.Entity);
		return meta;
	}

	private static FormView open(String params) {
		return FormView.open(param("ide_auditparaedit", STATUS_FIELDS + params));
	}

	@Test
	public void fillsTheSavedParameter() {
		FormView v = open("Parameter:{StatusFieldId:'s2',Value:'B',CommentFieldId:'t'},OpType:'audit'");
		// Only bill status fields are offered for the status field, and only the text field t is
		// offered for the comment field.
		assertEquals("s1,s2:s2", combo(v, "auditstatusfield"));
		assertEquals("A,B:B", combo(v, "auditstatus"));
		assertEquals("t:t", combo(v, "auditcommentfield"));
		assertTrue(v.isVisible("checkdataversion") && Boolean.FALSE.equals(v.getModel().getValue("checkdataversion")));
	}

	@Test
	public void statusFieldChangeReloadsStatusesAndUnauditHidesCheck() {
		FormView v = open("Parameter:{StatusFieldId:'s2',Value:'B'},OpType:'unaudit'");
		assertFalse(v.isVisible("checkdataversion"));
		// Switching to s1 reloads the statuses to its single key X, which also becomes the value.
		v.getModel().setValue("auditstatusfield", "s1");
		assertEquals("X:X", combo(v, "auditstatus"));
	}

	@Test
	public void specialLockDisablesTheCommentFieldOnlyWhenTheParentOperationHasOne() {
		AuditParameter parameter = new AuditParameter();
		parameter.setCommentFieldId("t");
		// Only the parent's test_op has a comment field; the child stores the same operation with
		// no parameter.
		entity("audittest_parent", null, parameter);
		entity("audittest", "audittest_parent", null);
		FormView v = open("lockType:'speciallock',entityId:'audittest',opId:'test_op'");
		assertFalse(v.isEnabled("auditstatusfield") || v.isEnabled("auditstatus") || v.isEnabled("checkdataversion")
				|| v.isEnabled("auditcommentfield"));
		// For an operation that is not on the parent, the comment field stays enabled under the
		// same lock.
		assertTrue(open("lockType:'speciallock',entityId:'audittest',opId:'other_op'").isEnabled("auditcommentfield"));
	}
}
