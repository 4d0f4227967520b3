// Stand-in of the form platform: the runtime of an open form. It opens a form from its layout
// (forms/<formId>.json, or one the caller gives), creates the layout's plug-ins, fires their
// events, records what they do to the view and passes the user's actions to them.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.AbstractGrid.GridState;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.upload.UploadOption;

public class FormView implements IFormView, IClientViewProxy {
	private final FormShowParameter parameter;
	private final FormView parent;
	private final String pageId = UUID.randomUUID().toString();
	private final Map<String, Control> controls = new HashMap<>();
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final FormDataModel model;
	private final IPageCache pageCache = new IPageCache();

	// What the plug-ins did to the view, for a caller to read.
	public Object returnData;
	public boolean closed;
	public final List<String> errors = new ArrayList<>();
	public final List<String> tips = new ArrayList<>();
	public final Map<String, Boolean> enabled = new HashMap<>();
	public final Map<String, Boolean> visible = new HashMap<>();
	public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
	public final List<List<Object>> clientCalls = new ArrayList<>();
	public final List<FormShowParameter> shownForms = new ArrayList<>();
	public final List<FormView> children = new ArrayList<>();
	public final List<Object[]> uploads = new ArrayList<>();
	public final List<String> openedUrls = new ArrayList<>();
	public final List<IFormView> formActions = new ArrayList<>();

	private FormView(FormShowParameter parameter, FormView parent, JSONObject layout) {
		this.parameter = parameter;
		this.parent = parent;
		Map<String, String> fields = strings(layout.getJSONObject("fields"));
		Map<String, Map<String, String>> entries = new LinkedHashMap<>();
		JSONObject entryLayout = layout.getJSONObject("entries");
		if (entryLayout != null) {
			entryLayout.keySet().forEach(entry -> {
				entries.put(entry, strings(entryLayout.getJSONObject(entry)));
				addControl(new EntryGrid(entry));
			});
		}
		model = new FormDataModel(fields, entries, e -> plugins.forEach(p -> p.propertyChanged(e)));
		fields.forEach(this::addFieldEdit);
		entries.values().forEach(entryFields -> entryFields.forEach(this::addFieldEdit));
		strings(layout.getJSONObject("controls")).forEach((key, type) -> addControl(newControl(key, type)));
		for (String className : layout.getJSONArray("plugins") == null ? Collections.<String>emptyList()
				: layout.getJSONArray("plugins").toJavaList(String.class)) {
			try {
				AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).newInstance();
				plugin.setView(this);
				plugins.add(plugin);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create plug-in " + className, e);
			}
		}
	}

	/** Opens a form from its layout in forms/&lt;formId&gt;.json. */
	public static FormView open(FormShowParameter parameter) {
		return open(parameter, null, null);
	}

	/** Opens a form below a parent view; with a null layout, the form's own layout is read. */
	public static FormView open(FormShowParameter parameter, FormView parent, String layout) {
		String text = layout != null ? layout : readLayout(parameter.getFormId());
		if (text == null) {
			throw new IllegalArgumentException("No layout for form " + parameter.getFormId());
		}
		if (parent != null) {
			parameter.setParent(parent.pageId, parent.parameter.getFormId());
		}
		FormView view = new FormView(parameter, parent, JSON.parseObject(text, Feature.OrderedField));
		EventObject e = new EventObject(view);
		view.plugins.forEach(AbstractFormPlugin::initialize);
		view.plugins.forEach(p -> p.registerListener(e));
		view.plugins.forEach(p -> p.createNewData(new BizDataEventArgs()));
		view.plugins.forEach(p -> p.afterCreateNewData(e));
		view.plugins.forEach(p -> p.afterBindData(e));
		return view;
	}

	private static String readLayout(String formId) {
		try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".json")) {
			return in == null ? null : new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> strings(JSONObject object) {
		Map<String, String> map = new LinkedHashMap<>();
		if (object != null) {
			object.forEach((key, value) -> map.put(key, value.toString()));
		}
		return map;
	}

	private static String lower(String key) {
		return key.toLowerCase(Locale.ENGLISH);
	}

	private void addFieldEdit(String key, String type) {
		addControl(type.endsWith("combo") ? new ComboEdit(key) : new TextEdit(key));
	}

	private void addControl(Control control) {
		controls.put(lower(control.getKey()), control);
	}

	private static Control newControl(String key, String type) {
		switch (type) {
		case "Button":
			return new Button(key);
		case "Label":
			return new Label(key);
		case "Listbox":
			return new Listbox(key);
		case "FormDesigner":
			return new FormDesigner(key);
		default:
			return new Control(key);
		}
	}

	// ---- the view, as the plug-ins use it

	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	public IDataModel getModel() {
		return model;
	}

	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(lower(key));
	}

	public IPageCache getPageCache() {
		return pageCache;
	}

	public IFormView getParentView() {
		return parent;
	}

	public <T> T getService(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/** Records the form; one with a layout of this project opens for real as a child. */
	public void showForm(FormShowParameter shown) {
		// In this stub the form is only recorded and, when a layout resource exists for its id,
		// opened in process; the platform's view has the client show it.
		shownForms.add(shown);
		String layout = readLayout(shown.getFormId());
		if (layout != null) {
			children.add(open(shown, this, layout));
		} else {
			shown.setParent(pageId, parameter.getFormId());
		}
	}

	public void showUpload(UploadOption option, String callbackKey) {
		uploads.add(new Object[] { option, callbackKey });
	}

	/**
	 * The URL is only added to openedUrls here; the platform's view has the client browser open
	 * it.
	 */
	public void openUrl(String url) {
		openedUrls.add(url);
	}

	public void sendFormAction(IFormView view) {
		formActions.add(view);
	}

	public void returnDataToParent(Object data) {
		returnData = data;
	}

	/** Closes the form; the plug-in its close callback names gets the returned data. */
	public void close() {
		plugins.forEach(p -> p.beforeClosed(new BeforeClosedEvent(this)));
		closed = true;
		if (parent != null) {
			parent.childClosed(parameter, returnData);
		}
	}

	private void childClosed(FormShowParameter shown, Object data) {
		CloseCallBack callBack = shown.getCloseCallBack();
		if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
			((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
		}
	}

	/**
	 * In this stub the message is only appended to errors; the platform's view shows it to the
	 * user as an error notification.
	 */
	public void showErrorNotification(String message) {
		errors.add(message);
	}

	/**
	 * Here the message is only appended to tips, where the platform's view would show it to the
	 * user as a tip notification.
	 */
	public void showTipNotification(String message) {
		tips.add(message);
	}

	public void setEnable(Boolean enable, String... keys) {
		Arrays.stream(keys).forEach(key -> enabled.put(lower(key), enable));
	}

	public void setEnable(Boolean enable, int row, String... keys) {
		Arrays.stream(keys).forEach(key -> enabled.put(lower(key) + "@" + row, enable));
	}

	public void setVisible(Boolean show, String... keys) {
		Arrays.stream(keys).forEach(key -> visible.put(lower(key), show));
	}

	/**
	 * Only stored in controlMetadata in this stub; the platform's view sends the new metadata to
	 * the control on the client.
	 */
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		controlMetadata.put(lower(key), metadata);
	}

	/**
	 * Only recorded in clientCalls here; the platform's view sends the method call to the control
	 * on the client.
	 */
	public void invokeControlMethod(String key, String method, Object... args) {
		clientCalls.add(Arrays.asList(key, method, Arrays.asList(args)));
	}

	public GridState getEntryState(String key) {
		return this.<AbstractGrid>getControl(key).getEntryState();
	}

	// ---- what a caller reads

	public boolean isEnabled(String key) {
		return enabled.getOrDefault(lower(key), true);
	}

	public boolean isEnabled(String key, int row) {
		return enabled.getOrDefault(lower(key) + "@" + row, true);
	}

	public boolean isVisible(String key) {
		return visible.getOrDefault(lower(key), true);
	}

	/** The last child form opened with this form id. */
	public FormView getChild(String formId) {
		FormView found = null;
		for (FormView child : children) {
			found = formId.equals(child.parameter.getFormId()) ? child : found;
		}
		return found;
	}

	// ---- the user's actions, and the answers of forms that have no layout here

	/** Closes the last shown form of this id with the data given (null: without a result). */
	public void closeChild(String formId, Object data) {
		FormShowParameter found = null;
		for (FormShowParameter shown : shownForms) {
			found = formId.equals(shown.getFormId()) ? shown : found;
		}
		childClosed(found, data);
	}

	public void click(String key) {
		Control control = getControl(key);
		new ArrayList<>(control.clickListeners).forEach(l -> l.click(new EventObject(control)));
	}

	public void itemClick(String toolbarKey, String itemKey) {
		Control toolbar = getControl(toolbarKey);
		toolbar.itemClickListeners.forEach(l -> l.itemClick(new ItemClickEvent(toolbar, itemKey)));
	}

	public void rowClick(String entryKey, int row) {
		AbstractGrid grid = focus(entryKey, row);
		grid.rowClickListeners.forEach(l -> l.entryRowClick(new RowClickEvent(grid, row)));
	}

	public void rowDoubleClick(String entryKey, int row) {
		AbstractGrid grid = focus(entryKey, row);
		grid.rowClickListeners.forEach(l -> l.entryRowDoubleClick(new RowClickEvent(grid, row)));
	}

	private AbstractGrid focus(String entryKey, int row) {
		AbstractGrid grid = getControl(entryKey);
		grid.getEntryState().selectRow(row);
		model.setEntryCurrentRowIndex(entryKey, row);
		return grid;
	}

	public void hyperLinkClick(String entryKey, String fieldName, int row) {
		EntryGrid grid = getControl(entryKey);
		grid.hyperLinkListeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(grid, fieldName, row)));
	}

	public void listboxClick(String key, String itemId) {
		Listbox listbox = getControl(key);
		listbox.listboxClickListeners.forEach(l -> l.listboxClick(new ListboxEvent(listbox, itemId)));
	}

	public void upload(String key, Object... urls) {
		Label label = getControl(key);
		label.uploadListeners.forEach(l -> l.upload(new UploadEvent(label, urls)));
	}

	/** Does an entry operation of a toolbar (newentry, deleteentry, moveentryup, moveentrydown). */
	public void doOperation(String entryKey, String operateKey) {
		GridState state = getEntryState(entryKey);
		List<?> rows = model.getEntryEntity(entryKey);
		int row = state.getFocusRow();
		switch (operateKey) {
		case "newentry":
			focus(entryKey, model.createNewEntryRow(entryKey));
			break;
		case "deleteentry":
			int[] selected = state.getSelectedRows().clone();
			Arrays.sort(selected);
			for (int i = selected.length - 1; i >= 0; i--) {
				model.deleteEntryRow(entryKey, selected[i]);
			}
			if (rows.isEmpty()) {
				this.<AbstractGrid>getControl(entryKey).clearEntryState();
			} else if (selected.length > 0) {
				focus(entryKey, Math.min(selected[0], rows.size() - 1));
			}
			break;
		case "moveentryup":
		case "moveentrydown":
			int to = "moveentryup".equals(operateKey) ? row - 1 : row + 1;
			if (row >= 0 && to >= 0 && to < rows.size()) {
				Collections.swap(rows, row, to);
				focus(entryKey, to);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown entry operation " + operateKey);
		}
		plugins.forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey)));
	}

	/** Packs a grid column for the client: the combo list that the plug-ins set, per row. */
	public List<List<Object>> packageData(String entryKey, String column) {
		EntryGrid grid = getControl(entryKey);
		List<List<Object>> comboLists = new ArrayList<>();
		for (int row = 0; row < model.getEntryRowCount(entryKey); row++) {
			PackageDataEvent event = new PackageDataEvent(getControl(column), row);
			grid.packageDataListeners.forEach(l -> l.accept(event));
			comboLists.add(event.getComboList());
		}
		return comboLists;
	}
}
