/*
 * Fills the audit-operation parameter form from the custom parameters passed when the form is
 * shown. On creation, the field descriptions in the first list of "MetaContext" become combo items
 * for status fields and text (comment) fields. The status options of each status field are cached
 * as JSON in the page cache, and saved values from "Parameter" preselect the combos. When the
 * chosen status field changes, the cached map rebuilds the status combo. The check-data-version
 * option is shown only for save, submit and audit, and the "speciallock" lock type disables the
 * status and version controls.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.CultureInfoUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.AuditParameter;
import kd.bos.metadata.entity.operation.Operation;

/**
 * description: 审核参数编辑插件
 */
public class AuditParaEditPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(final EventObject e) {
		final List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>) this.getView()
				.getFormShowParameter().getCustomParams().get("MetaContext");
		// Without MetaContext the form stays as created: no combos are filled, check-data-version
		// is not set or hidden, and no locking is applied.
		if (formContext == null) {
			return;
		}
		final Map<String, Object> parameter = (Map<String, Object>) this.getView().getFormShowParameter()
				.getCustomParams().get("Parameter");
		// Only the first list of MetaContext is read as the field descriptions.
		this.updateComboItems(formContext.get(0), parameter);
		this.setCheckDataCombo(parameter);
		this.lockPropertyByBusExt();

	}

	/**
	 * The comment field is disabled only when the parent entity (entityId, then its parent id,
	 * then the parent's root entity) has an operation with the same opId whose audit parameter
	 * names a non-blank comment field.
	 */
	private void lockPropertyByBusExt() {
		String lockType = (String) this.getView().getFormShowParameter().getCustomParam("lockType");
		if ("speciallock".equals(lockType)) {
			this.getView().setEnable(Boolean.FALSE,
					new String[] { "auditstatusfield", "auditstatus", "checkdataversion" });
			String value = "";
			String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
			if (StringUtils.isNotBlank(entityId)) {
				EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
				if (entityMetadata != null) {
					String parentId = entityMetadata.getParentId();
					if (StringUtils.isNotBlank(parentId)) {
						EntityMetadata parentMetadata = (EntityMetadata) MetadataDao.readMeta(parentId,
								MetaCategory.Entity);
						if (parentMetadata != null) {
							List<Operation> operations = parentMetadata.getRootEntity().getOperations();
							if (operations != null && !operations.isEmpty()) {
								String opId = (String) this.getView().getFormShowParameter().getCustomParam("opId");
								// The first operation whose id equals opId is used; later
								// duplicates are ignored.
								Optional<Operation> first = operations.stream()
										.filter(op -> opId.equals(op.getId())).findFirst();
								if (first.isPresent()) {
									Operation operation = first.get();
									AuditParameter parameter = (AuditParameter)operation.getParameter();
									if (parameter != null) {
										value = parameter.getCommentFieldId();
									}
								}
							}
						}
					}
				}
			}

			if (StringUtils.isNotBlank(value)) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "auditcommentfield" });
			}
		}
	}

	/**
	 * Each field map needs _Type_ and Id, and also Name for matched types. A BillStatusField whose
	 * StatusItems is not a List gets an empty status list.
	 */
	private void updateComboItems(final List<Map<String, Object>> formContext, final Map<String, Object> parameter) {
		final List<ComboItem> statusFieldItems = new ArrayList<>();
		final Map<String, List<Map<String, Object>>> statusItems = new HashMap<>();
		final List<ComboItem> commentFieldItems = new ArrayList<>();

		if (formContext != null) {
			for (final Map<String, Object> field : formContext) {
				final String fieldType = field.get("_Type_").toString();
				final String fieldId = field.get("Id").toString();
				if (fieldType.equalsIgnoreCase("BillStatusField")) {
					statusFieldItems.add(new ComboItem(
							new LocaleString(CultureInfoUtils.getDefaultLCId(), field.get("Name").toString()),
							fieldId));
					final Object itemsObj = field.get("StatusItems");
					final List<Map<String, Object>> items = itemsObj instanceof List ? (List<Map<String, Object>>) itemsObj
							: new ArrayList<>();
					statusItems.put(fieldId, items);
				}
				if (fieldType.equalsIgnoreCase("TextField")) {
					commentFieldItems.add(new ComboItem(
							new LocaleString(CultureInfoUtils.getDefaultLCId(), field.get("Name").toString()),
							field.get("Id").toString()));
				}
			}
			// The status map is cached as JSON so propertyChanged can rebuild the status combo
			// later without the form context.
			this.getPageCache().put("statusItems", SerializationUtils.toJsonString(statusItems));
			ComboEdit combo = this.getView().getControl("AuditStatusField");
			combo.setComboItems(statusFieldItems);
			combo = this.getView().getControl("AuditCommentField");
			combo.setComboItems(commentFieldItems);
		}
		if (!statusFieldItems.isEmpty()) {
			// A saved StatusFieldId wins; otherwise the first status field is used. For example,
			// with status fields s1 and s2 and no parameter, s1 is selected and its status items
			// are loaded.
			final String statusFieldId = parameter != null && parameter.containsKey("StatusFieldId")
					? parameter.get("StatusFieldId").toString() : statusFieldItems.get(0).getValue();
			this.getModel().setValue("AuditStatusField", statusFieldId);
			final ComboEdit statusCombo = this.getView().getControl("AuditStatus");
			// A saved StatusFieldId that is not in the map yields null here, so the status combo
			// is emptied and no status is preselected.
			final List<ComboItem> statusComboItems = this.getComboItemsFromMaps(statusItems.get(statusFieldId));
			statusCombo.setComboItems(statusComboItems);
			if (!statusComboItems.isEmpty()) {
				this.getModel().setValue(
						"AuditStatus",
						parameter != null && parameter.containsKey("Value") ? parameter.get("Value")
								: statusComboItems.get(0).getValue());
			}
		}
		if (!commentFieldItems.isEmpty()) {
			this.getModel().setValue(
					"AuditCommentField",
					parameter != null && parameter.containsKey("CommentFieldId") ? parameter.get("CommentFieldId")
							: commentFieldItems.get(0).getValue());
		}
	}

	/**
	 * Each map's statusname becomes the caption in the default locale and its statuskey becomes
	 * the value; a null list gives an empty list.
	 */
	public List<ComboItem> getComboItemsFromMaps(final List<Map<String, Object>> list) {
		final List<ComboItem> items = new ArrayList<>();
		if (list != null) {
			for (final Map<String, Object> map : list) {
				items.add(new ComboItem(
						new LocaleString(CultureInfoUtils.getDefaultLCId(), map.get("statusname").toString()),
						map.get("statuskey").toString()));
			}
		}
		return items;
	}

	@Override
	public void propertyChanged(final PropertyChangedArgs event) {
		// Property names are compared ignoring case because the model keys are written both as
		// "AuditStatusField" and "auditstatusfield".
		if (event.getProperty().getName().equalsIgnoreCase("auditstatusfield")) {
			// A null new value becomes a null key, which finds no entry, so the status combo is
			// cleared.
			final String value = Objects.toString(event.getChangeSet()[0].getNewValue(), null);
			final ComboEdit combo = this.getView().getControl("auditstatus");
			// Unlike the initial fill, a change always selects the new field's first status, not
			// the saved Value.
			final Map<String, List<Map<String, Object>>> statusItems = SerializationUtils.fromJsonString(this.getPageCache().get("statusItems"), Map.class);
			final List<ComboItem> statusComboItems = this.getComboItemsFromMaps(statusItems.get(value));
			combo.setComboItems(statusComboItems);
			if (!statusComboItems.isEmpty()) {
				this.getModel().setValue("auditstatus", statusComboItems.get(0).getValue());
			}
		}
	}

	/**
	 * OpType must match save, submit or audit exactly, including case, for the option to stay
	 * visible; its value comes from the saved CheckDataVersion and defaults to false.
	 */
	private void setCheckDataCombo(final Map<String, Object> parameter) {
		List<String> enableOps = Arrays.asList("save", "submit", "audit");
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object opType = params.getOrDefault("OpType", null);
		if (opType != null && enableOps.contains(opType.toString())) {
			Object checkDataVersion = parameter != null
					? parameter.getOrDefault("CheckDataVersion", Boolean.FALSE)
					: Boolean.FALSE;
			this.getView().getModel().setValue("checkdataversion", checkDataVersion);
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[]{"checkdataversion"});
		}
	}
}
