/*
 * Edits the parameters of an export-entry operation: a combo lists the entity's entry-type fields,
 * and the plugins field holds a JSON list of plugin definitions. On creation, the first list of
 * "MetaContext" supplies the entries and the saved "Parameter" preselects the entry and the plugin
 * list. Clicking plugins opens the modal ide_plugins form with the current list decoded. Its close
 * callback writes the returned list back as JSON.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.CultureInfoUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ExportEntryParaEditPlugin extends AbstractFormPlugin {

	private static final String PLUGINS = "plugins";

	@Override
	public void initialize() {
		// Without this registration, click would not be called for the plugins control.
		this.addClickListeners(new String[]{PLUGINS});
	}

	@Override
	public void afterCreateNewData(final EventObject e) {
		final List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>) this.getView()
				.getFormShowParameter().getCustomParams().get("MetaContext");
		Map<String, Object> parameter = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParams()
				.get("Parameter");
		// A missing parameter is replaced by an empty map so OpType can be stored in it and read
		// by updateComboItems.
		if (parameter == null) {
			parameter = new HashMap<>(16);
		}
		// 操作类型
		parameter.put("OpType", this.getView().getFormShowParameter().getCustomParams().get("OpType"));
		this.updateComboItems(formContext.get(0), parameter);
		IDataModel model = this.getModel();
		// When no Plugins are saved, the field holds "[]", an empty JSON array, so later parsing
		// yields an empty list.
		String plugins = parameter.get("Plugins") == null ? "[]" : parameter.get("Plugins").toString();
		model.setValue(PLUGINS, plugins);
	}

	@Override
	public void click(EventObject evt) {
		switch (((Control) evt.getSource()).getKey()) {
			case PLUGINS:
				FormShowParameter parameter = new FormShowParameter();
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				parameter.setFormId("ide_plugins");
				Object plugins = this.getModel().getValue(PLUGINS);
				// A null or blank field value passes an empty list; otherwise the JSON text is
				// parsed into a list of maps.
				parameter.setCustomParam("value", (plugins == null || StringUtils.isBlank(plugins.toString()))
						? new ArrayList<>()
						: SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class));

				parameter.setCustomParam("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
				parameter.setCustomParam("showeventtab", Boolean.FALSE);
				parameter.setCustomParam("scriptfiltertype", "exportEntryPlugin");
				// This action id must match the one tested in closedCallBack, or the returned
				// plugins are dropped.
				parameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
				this.getView().showForm(parameter);
				break;
		}
	}

	@Override
	public void closedCallBack(final ClosedCallBackEvent evt) {
		// When the dialog closes without return data, the current plugin list is kept.
		if (evt.getReturnData() == null) {
			return;
		}
		final String actionId = evt.getActionId();
		if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
			Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");
			this.getModel().setValue(PLUGINS, SerializationUtils.toJsonString(plugins));
		}
	}

	private void updateComboItems(final List<Map<String, Object>> formContext, final Map<String, Object> parameter) {
		final List<ComboItem> operateParamItems = new ArrayList<>();
		if (formContext != null) {
			for (final Map<String, Object> field : formContext) {
				final String fieldType = field.get("_Type_").toString();
				// Six entry types qualify, but tree entries are excluded when OpType is
				// switchentryview. For example, an EntryEntity and a TreeEntryEntity under
				// switchentryview yield only the EntryEntity item.
				if ((fieldType.equalsIgnoreCase("EntryEntity") || fieldType.equalsIgnoreCase("TreeEntryEntity")
						|| fieldType.equalsIgnoreCase("SubEntryEntity") || fieldType.equalsIgnoreCase("JsonSubEntryEntity")
						|| fieldType.equalsIgnoreCase("TreeSubEntryEntity") || fieldType.equalsIgnoreCase("EmbedSubEntryEntity"))
						&& !(fieldType.equalsIgnoreCase("TreeEntryEntity") && "switchentryview".equals(parameter.get("OpType")))) {
					operateParamItems.add(new ComboItem(
							new LocaleString(CultureInfoUtils.getDefaultLCId(), field.get("Name").toString()),
							field.get("Id").toString()));

				}
			}
			final ComboEdit combo = this.getView().getControl("OperateParam");
			combo.setComboItems(operateParamItems);
		}
		if (operateParamItems.size() > 0) {
			// A saved EntryId wins over the first entry. The parameter is never null on the path
			// from afterCreateNewData, which replaces a missing one.
			this.getModel().setValue("OperateParam", parameter != null && parameter.containsKey("EntryId")
					? parameter.get("EntryId") : operateParamItems.get(0).getValue());
		}
	}
}
