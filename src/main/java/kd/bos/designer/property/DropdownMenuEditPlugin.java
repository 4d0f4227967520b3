/*
 * Backs a modal editor for the dropdown entries of one toolbar item in the form designer.
 * afterCreateNewData loads the entries passed in the "value" custom parameter into the entryentity
 * grid. initBaseProps then reads the form metadata and caches, as JSON under
 * "oriDropdownItems_cache", the ids of extension-locked entries mapped to their lock strings. That
 * cache must exist before the package-data handler, row click and delete handling read it; if it
 * is absent they treat no row as locked. Image, operation and upload-config selectors open as
 * modals and write their results back in closedCallBack. "btnok" validates every row, serializes
 * the list and returns it to the parent view.
 */
package kd.bos.designer.property;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryViewType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.upload.UploadOption;
import kd.bos.url.UrlService;

/**
 * 下拉菜单编辑器
 *
 */

public class DropdownMenuEditPlugin extends AbstractFormPlugin implements ListboxClickListener, RowClickEventListener {
	
	private static final String ENTRY_ENTITY = "entryentity";
	private static final String FIMAGE_KEY = "fimagekey";
	private static final String FOPERATION_KEY = "foperationkey";
	private static final String LIST_BOXAP = "listboxap";
	private static final String TITLE = "ftitle";
	private static final String VALUE = "value";
	private static final String UPLOAD_CONFIG = "uploadconfig";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String CONTEXT = "context";
	/**
	 * 属性名称
	 */
	public static final String PARAM_PROPERTY_NAME= "propertyName";

	private static final String ITEM_ID = "itemId";
	private static final String FILTER = "filter";

	private static final String SORT = "sort";
	/**
	 * Column holding the lock setting of each row, a multi-select combo whose options are built
	 * per row by handlePackageDataEvent.
	 */
	private static final String KEY_LOCK = "flock";
	/**
	 * Page cache key copied from the parent view on create and written back to the parent in
	 * returnData.
	 */
	private static final String LASTOPS = "lastops";

	/**
	 * Registers all listeners; click keys are lowercased in click(), so "uploadConfig" here
	 * reaches the UPLOAD_CONFIG case.
	 */
	@Override
	public void initialize(){
		// 添加下拉菜单编辑页面捕捉的事件
		this.addClickListeners(new String[] { "btnok", FIMAGE_KEY, "uploadConfig"});
		// The operation key field is a button edit, and its button click is routed to click(),
		// which opens the operation selector.
		TextEdit opSelect = this.getControl(FOPERATION_KEY);
		opSelect.addButtonClickListener(this);
		this.addItemClickListeners(new String[] {"advcontoolbarap"});
		Listbox listbox = this.getView().getControl(LIST_BOXAP);
		listbox.addListboxClickListener(this);

		EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
		entryGrid.addRowClickListener(this);
		// Package-data events let the flock column get a different combo list for each row.
		entryGrid.addPackageDataListener(this::handlePackageDataEvent);
	}

	@Override
	public void afterBindData(EventObject e) {
		// Sets the isDynamicOption editor property on the flock column, and disables sorting and
		// filtering on that column below; the per-row options come from handlePackageDataEvent.
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(ENTRY_ENTITY, "setColEditorProp",
				new Object[] {KEY_LOCK, "isDynamicOption", true});

		EntryGrid grid = this.getView().getControl(ENTRY_ENTITY);
		grid.setColumnProperty(KEY_LOCK, SORT, false);
		grid.setColumnProperty(KEY_LOCK, FILTER, false);
	}

	/**
	 * 动态处理包数据事件（动态获取 enumItems）
	 *
	 * @param packageDataEvent PackageData事件
	 */
	private void handlePackageDataEvent(PackageDataEvent packageDataEvent) {
		Object ctl = packageDataEvent.getSource();
		int rowIndex = packageDataEvent.getRowIndex();
		// Only flock cells are handled; every other column keeps its default combo list.
		if (ctl instanceof Control && KEY_LOCK.equals(((Control) ctl).getKey())) {
			String cache = this.getPageCache().get("oriDropdownItems_cache");
			// A blank cache, e.g. before initBaseProps has stored anything, gives an empty map, so
			// all five lock options stay enabled.
			Map<String, Object> map = StringUtils.isNotBlank(cache)
					? SerializationUtils.fromJsonString(cache, Map.class) : new HashMap<>(16);
			List<Object> comboItemsForMultiCombo = getComboItemsForMultiCombo(rowIndex, map);

			packageDataEvent.setComboList(comboItemsForMultiCombo);
		}
	}

	/**
	 * Builds the five lock options for one row; an option is disabled when the row's fid is in the
	 * locked map and its lock string contains that option's value as a substring. Example: a
	 * stored lock "new,audit" disables "new" and "audit" and leaves edit, view and submit
	 * selectable. A row missing from the map, such as a newly added row, gets all options enabled.
	 */
	private List<Object> getComboItemsForMultiCombo(int rowIndex, Map<String, Object> map) {
		String id = (String) this.getModel().getValue("fid", rowIndex);
		boolean newDisable = false;
		boolean editDisable = false;
		boolean viewDisable = false;
		boolean submitDisable = false;
		boolean auditDisable = false;
		if (map.containsKey(id)) {
			String locks = (String) map.get(id);
			if (StringUtils.isNotBlank(locks)) {
				if (locks.contains("new")) {
					newDisable = true;
				}
				if (locks.contains("edit")) {
					editDisable = true;
				}
				if (locks.contains("view")) {
					viewDisable = true;
				}
				if (locks.contains("submit")) {
					submitDisable = true;
				}
				if (locks.contains("audit")) {
					auditDisable = true;
				}
			}
		}
		return Arrays.asList(
				createComboItem(
						ResManager.loadKDString("新增锁定", "DropdownMenuEditPlugin_4", BOS_DESIGNER_PLUGIN, new Object[0]),
						"new", newDisable),
				createComboItem(
						ResManager.loadKDString("修改锁定", "DropdownMenuEditPlugin_5", BOS_DESIGNER_PLUGIN, new Object[0]),
						"edit", editDisable),
				createComboItem(
						ResManager.loadKDString("查看锁定", "DropdownMenuEditPlugin_6", BOS_DESIGNER_PLUGIN, new Object[0]),
						"view", viewDisable),
				createComboItem(
						ResManager.loadKDString("提交锁定", "DropdownMenuEditPlugin_7", BOS_DESIGNER_PLUGIN, new Object[0]),
						"submit", submitDisable),
				createComboItem(
						ResManager.loadKDString("审核锁定", "DropdownMenuEditPlugin_8", BOS_DESIGNER_PLUGIN, new Object[0]),
						"audit", auditDisable));
	}

	/**
	 * Wraps the localized display text in a LocaleString and sets the disabled flag before
	 * returning the option.
	 */
	private ComboItem createComboItem(String localeString, String value, boolean disable) {
		ComboItem item = new ComboItem(new LocaleString(localeString), value);
		item.setDisable(disable);
		return item;
	}

	/**
	 * 分录行左键单击事件
	 *
	 * @param evt 分录行左键单击事件
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		// A row whose fid is in the locked map cannot be deleted, so btndel is disabled for it and
		// re-enabled for other rows. The "true"/"false" flag stored under currentRowIsLock is
		// later passed as isLock to the operation and upload-config selectors.
		String id = (String) getModel().getValue("fid", evt.getRow());
		String cache = this.getPageCache().get("oriDropdownItems_cache");
		Map<String, Object> idSet = StringUtils.isNotBlank(cache)
				? SerializationUtils.fromJsonString(cache, Map.class) : new HashMap<>(16);
		String isLock = "false";
		if (idSet.containsKey(id)) {
			this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
			isLock = "true";
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[]{"btndel"});
		}
		this.getPageCache().put("currentRowIsLock", isLock);
	}
	
	/**
	 * Sets the "sx" editor property of one grid column to false on the client; it is called only
	 * when locked entries exist.
	 */
	private void setEntryFieldSX(String entryKey , String fldKey) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp",
                new Object[] {fldKey, "sx", false});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
		// The entries are expected as a list of maps whose PascalCase keys match DropdownItem
		// properties; any non-list value is treated as an empty list.
		List<Map<String, Object>> items = (List<Map<String, Object>>) (value instanceof List ? value : new ArrayList<>());
		this.getView().getPageCache().put(LASTOPS, this.getView().getParentView().getPageCache().get(LASTOPS));
		if (items != null && items.size() > 0) {
			IDataModel model = this.getModel();
			// Rows are created in one batch, and rowIndexs[i] pairs with the i-th input map in
			// order.
			int[] rowIndexs = model.batchCreateNewEntryRow(ENTRY_ENTITY, items.size());
			int i = 0;
			String rootUrl = UrlService.getDomainContextUrl();
			for(Map<String, Object> item : items) {
				model.setValue("fid", item.get("Id"), rowIndexs[i]);
				model.setValue("fkey", item.get("Key"), rowIndexs[i]);
				model.setValue("foperationkey", item.get("OperationKey"), rowIndexs[i]);
				model.setValue(TITLE, item.get("Title"), rowIndexs[i]);
				model.setValue("fsubtitle", item.get("SubTitle"), rowIndexs[i]);
				model.setValue("fbackground", item.get("Background"), rowIndexs[i]);
				model.setValue("fisswitch", item.get("IsSwitch"), rowIndexs[i]);
				model.setValue("fistheme", item.get("IsTheme"), rowIndexs[i]);
				model.setValue("fismerge", item.get("IsMerge"), rowIndexs[i]);
				model.setValue(KEY_LOCK, item.get("Lock"), rowIndexs[i]);
				model.setValue("fvisible", item.get("Visible"), rowIndexs[i]);
				// Image keys are shown with the domain context URL in front; returnData uses
				// substringAfter on that URL to recover the stored key.
				if(StringUtils.isNotBlank(item.get("ImageKey"))) {
					model.setValue(FIMAGE_KEY, rootUrl + item.get("ImageKey"), rowIndexs[i]);
				}
				model.setValue("uploadable", item.get("Uploadable"), rowIndexs[i]);
				model.setValue(UPLOAD_CONFIG, item.get("UploadConfig"), rowIndexs[i]);
				i++;
			}
		}
		// Runs even with no entries, because it also fills the locked-item cache that later events
		// read.
		initLockRows(items);

		// Adds the table and tile items that listboxClick uses to switch the grid view.
		Listbox listbox = this.getControl(LIST_BOXAP);
		List<ListboxItem> listboxItems = new ArrayList<>();
		listboxItems.add(new ListboxItem("table", ResManager.loadKDString("表格视图", "DropdownMenuEditPlugin_0", BOS_DESIGNER_PLUGIN, new Object[0])));
		listboxItems.add(new ListboxItem("tile", ResManager.loadKDString("平铺视图", "DropdownMenuEditPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0])));
		listbox.addItems(listboxItems);
	}

	/**
	 * 初始化锁定行
	 *
	 *
	 */
	private void initLockRows(List<Map<String, Object>> items) {
		// When any locked entry exists, hides the view switcher, turns "sx" off for the operation
		// and upload-config columns, and disables fkey and uploadable on each locked row. j
		// follows the entry collection order, so it is the row index passed to setEnable.
		EntryGrid grid = this.getControl(ENTRY_ENTITY);
		Map<String, Object> map = initBaseProps();
		if (!map.isEmpty()) {
			this.getView().setVisible(false, new String[]{LIST_BOXAP});
			this.setEntryFieldSX(ENTRY_ENTITY, FOPERATION_KEY);
			this.setEntryFieldSX(ENTRY_ENTITY, UPLOAD_CONFIG);
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
			int j = 0;
			for (DynamicObject en : entryEntity) {
				if (map.containsKey(en.getString("fid"))) {
					this.getView().setEnable(Boolean.FALSE, j, new String[]{"fkey", "uploadable"});
				}
				j++;
			}
		}
	}

	/**
	 * The first element of the "context" parameter is either a list of maps, whose first map's Id
	 * is used, or a single map; for any other type an empty map is returned and nothing is cached.
	 * The result maps dropdown item id to lock string.
	 */
	private Map<String, Object> initBaseProps() {
		List<Object> context = (List<Object>) this.getView().getFormShowParameter().getCustomParam(CONTEXT);
		String itemId = (String) this.getView().getFormShowParameter().getCustomParam(ITEM_ID);
		String mainEntityId;
		if (context.get(0) instanceof List) {
			List<Map<String, Object>> listCustData = (List<Map<String, Object>>) context.get(0);
			mainEntityId = (String) listCustData.get(0).get("Id");
		} else if (context.get(0) instanceof Map) {
			Map<String, Object> listCustData = (Map<String, Object>) context.get(0);
			mainEntityId = (String) listCustData.get("Id");
		} else {
			return Collections.emptyMap();
		}

		Map<String, Object> map = new HashMap<>(16);
		// A blank entity id leaves the map empty, but "{}" is still cached below.
		if (StringUtils.isNotBlank(mainEntityId)) {
			FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(mainEntityId, MetaCategory.Form);
			ControlAp<?> item = formMetadata.getItem(itemId);
			String controlIsv = "";
			// The item is looked up in the form first, then in the list metadata of a bill form.
			// If the list metadata does not hold it, an empty map is returned without writing the
			// cache.
			if (item == null) {
				FormAp rootAp = formMetadata.getRootAp();
				if (rootAp instanceof BillFormAp) {
					FormMetadata listMeta = ((BillFormAp) rootAp).getListMeta();
					if (listMeta != null) {
						List<ControlAp<?>> items = listMeta.getItems();
						Optional<ControlAp<?>> first = items.stream()
								.filter(i -> itemId.equals(i.getId())).findFirst();
						if (!first.isPresent()) {
							return Collections.emptyMap();
						}
						item = first.get();
						controlIsv = item.getIsv();
					}
				}
			} else {
				controlIsv = item.getIsv();
			}
			List<String> isvList = DesignerUtils.ISV_LIST;
			// Locks are collected only when the control's isv is in DesignerUtils.ISV_LIST and
			// differs from the form's isv, the lock type for its DropdownItems is speciallock, and
			// the control is a bar item. Each dropdown item is then added if its own isv is listed
			// and differs from the form's isv.
			if (isvList.contains(controlIsv) && !StringUtils.equals(controlIsv, formMetadata.getIsv())) {
				ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(formMetadata, "Field",
						formMetadata.getModelType(), itemId, "DropdownItems");
				if (ExtLockTypeEnum.speciallock.equals(lockType) && item instanceof BarItemAp) {
					List<DropdownItem> dropdownItems = ((BarItemAp) item).getDropdownItems();
					for (DropdownItem dropdownItem : dropdownItems) {
						if (isvList.contains(dropdownItem.getIsv()) && !StringUtils.equals(dropdownItem.getIsv(),
								formMetadata.getIsv())) {
							map.put(dropdownItem.getId(), dropdownItem.getLock());
						}
					}
				}
			}
		}
		this.getPageCache().put("oriDropdownItems_cache", SerializationUtils.toJsonString(map));
		return map;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// After a row is deleted, the first selected row is checked again, and btndel is disabled
		// if that row is locked; this branch never re-enables it.
		if ("deleteentry".equals(e.getOperateKey())) {
			String cache = this.getPageCache().get("oriDropdownItems_cache");
			Map<String, Object> mapping = StringUtils.isNotBlank(cache)
					? SerializationUtils.fromJsonString(cache, Map.class) : new HashMap<>(16);
			EntryGrid entryGrid = getControl(ENTRY_ENTITY);
			int[] selectRows = entryGrid.getSelectRows();
			if (selectRows.length > 0) {
				int currentRow = selectRows[0];
				String id = (String) this.getModel().getValue("fid", currentRow);
				if (mapping.containsKey(id)) {
					this.getView().setEnable(false, new String[]{"btndel"});
				}
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		// Lowercasing with Locale.ENGLISH keeps the comparison independent of the server locale.
		String key = ((Control) evt.getSource()).getKey().toLowerCase(Locale.ENGLISH);
		switch (key) {
		case FOPERATION_KEY:
			this.showOperationSelector(evt);
			break;
		case FIMAGE_KEY:
			this.showImageSelector(evt);
			break;
		case UPLOAD_CONFIG:
			this.showUploadConfigForm();
			break;
		case "btnok":
			this.returnData();
			break;
		default:
		}
	}

	/**
	 * Opens the picture selector as a modal; its result arrives in closedCallBack under the action
	 * id "selectImage".
	 */
	private void showImageSelector(EventObject evt) {
		FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_pictureselector");
		parameter.setCloseCallBack(new CloseCallBack(this, "selectImage"));
		this.getView().showForm(parameter);
	}

	private void showOperationSelector(EventObject evt) {
		// Forwards the designer context parameters to the operation selector, together with the
		// current row's operation key as "value". isLock comes from the page cache and is null
		// until a row has been clicked. bizext is read from the parent view's parameters.
		List<Object> context = (List<Object>) this.getView().getFormShowParameter().getCustomParam(CONTEXT);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_operationselect");
		parameter.setCustomParam(CONTEXT, context);
		parameter.setCustomParam(PARAM_PROPERTY_NAME, this.getView().getFormShowParameter().getCustomParam(PARAM_PROPERTY_NAME));
		parameter.setCustomParam("formContext", this.getView().getFormShowParameter().getCustomParam("formContext"));
		parameter.setCustomParam("isList", this.getView().getFormShowParameter().getCustomParam("isList"));
		parameter.setCustomParam(VALUE, this.getModel().getValue(FOPERATION_KEY));
		parameter.setCustomParam("designerPageId", this.getView().getFormShowParameter().getCustomParam("designerPageId"));
		parameter.setCustomParam("formId", this.getView().getFormShowParameter().getParentFormId());
		parameter.setCustomParam("metaType", this.getView().getFormShowParameter().getCustomParam("metaType"));
		parameter.setCustomParam("fromProFormDesigner", this.getView().getFormShowParameter().getCustomParam("fromProFormDesigner"));
		parameter.setCustomParam("designerEntityId", this.getView().getFormShowParameter().getCustomParam("designerEntityId"));
		parameter.setCustomParam("lastEntityVersion", this.getView().getFormShowParameter().getCustomParam("lastEntityVersion"));
		parameter.setCustomParam("isLock", this.getPageCache().get("currentRowIsLock"));
		parameter.setCustomParam("bizext", this.getView().getParentView().getFormShowParameter().getCustomParam("bizext"));
		parameter.setCloseCallBack(new CloseCallBack(this, "selectOperation"));
		this.getView().showForm(parameter);
	}

	private void showUploadConfigForm() {
		IDataModel model = this.getModel();
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("ide_uploadconfig");
  		// Reads the current row's upload config JSON string; a blank string passes null to
  		// JSON.parseObject.
  		String uploadconfigstr = (String) model.getValue(UPLOAD_CONFIG,model.getEntryCurrentRowIndex(ENTRY_ENTITY));
  		parameter.setCustomParam(VALUE, JSON.parseObject(StringUtils.isNotBlank(uploadconfigstr) ? uploadconfigstr : null));
  		parameter.setCustomParam("isLock", this.getPageCache().get("currentRowIsLock"));
		parameter.setCloseCallBack(new CloseCallBack(this, UPLOAD_CONFIG));
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		IDataModel model = this.getModel();
		if (evt.getReturnData() == null) {
			return;
		}
		String actionId = evt.getActionId();
		AbstractGrid grid = this.getView().getControl(ENTRY_ENTITY);
		int rowKey = grid.getEntryState().getFocusRow();
		if ("selectOperation".equalsIgnoreCase(actionId)) {
			Object retData = evt.getReturnData();
			// The operation selector may return either a map or a list of maps; for a list, only
			// the first element's value and opName are used.
			if (retData instanceof Map) {
				model.setValue(FOPERATION_KEY, (String) ((Map) retData).get(VALUE), rowKey);
				model.setValue(TITLE, (String) ((Map) retData).get("opName"), rowKey);
			} else {
				model.setValue(FOPERATION_KEY, ((Map) (((List) retData).get(0))).get(VALUE), rowKey);
				model.setValue(TITLE, ((Map) (((List) retData).get(0))).get("opName"), rowKey);
			}
        	this.getView().getPageCache().put(LASTOPS, this.getView().getPageCache().get(VALUE));
		} else if ("selectImage".equalsIgnoreCase(actionId)) {
			Map<String, Object> imgData = (Map<String, Object>) evt.getReturnData();
			String rootUrl = UrlService.getDomainContextUrl();
			// Prefixes the context URL, in the same way as rows loaded in afterCreateNewData.
			model.setValue(FIMAGE_KEY,  rootUrl + imgData.get(VALUE), rowKey);
		} else if (UPLOAD_CONFIG.equalsIgnoreCase(actionId)) {
			// The returned config map is stored as a JSON string; getUploadConfig parses it again
			// in returnData.
			model.setValue(UPLOAD_CONFIG,
					JSON.toJSONString(((Map<String, Object>) evt.getReturnData()).get(VALUE)),
					model.getEntryCurrentRowIndex(ENTRY_ENTITY));
		}
	}

	/**
	 * Validates all rows and returns the menu to the parent. Keys used by the dropdowns of other
	 * form items in context[1], excluding this item by Id, are collected first. Each row's key
	 * must be new to that set and to earlier rows. Example: row keys "a", "b", "a" stop at row 3
	 * with a tip showing the 1-based number 3. The first failing row shows a tip and returns
	 * without closing.
	 */
	private void returnData() {
		Set<String> allItems = new HashSet<>(16);

		this.getView().getParentView().getPageCache().put(LASTOPS,this.getView().getPageCache().get(VALUE));

		String itemId = (String) this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID);
		List<Object> context = (List<Object>) this.getView().getFormShowParameter().getCustomParams().get(CONTEXT);
		if (context.size() >= 2 && context.get(1) instanceof List) {
			List<Map<String, Object>> formItems = (List<Map<String, Object>>) context.get(1);
			formItems.forEach(formItem -> {
				List<Map<String, Object>> dropdownItems = (List<Map<String, Object>>) formItem.get("DropdownItems");
				if (dropdownItems != null && !dropdownItems.isEmpty() && !itemId.equals(formItem.get("Id"))) {
					dropdownItems.forEach(dropdownItem -> {
						if (dropdownItem.containsKey("Key")) {
							allItems.add((String) dropdownItem.get("Key"));
						}
					});
				}
			});
		}

		String rootUrl = UrlService.getDomainContextUrl();
		// Removes a trailing slash from the context URL before it is used to recover the stored
		// image key.
		if(rootUrl.endsWith("/")) {
			rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
		}
		List<DropdownItem> currItems = new ArrayList<>(10);
		IDataModel model = this.getModel();
		int rowCount = model.getEntryRowCount(ENTRY_ENTITY);
		for(int i = 0; i < rowCount; i++) {
			DropdownItem item = new DropdownItem((String) model.getValue("fkey", i)
					, (String) model.getValue(TITLE, i)
					, (String) model.getValue("fsubtitle", i)
					, (String) model.getValue(FOPERATION_KEY, i)
					, (String) model.getValue("fbackground", i)
					, (String) model.getValue(KEY_LOCK, i)
					, (String) model.getValue("fvisible", i));
			String id = (String) model.getValue("fid", i);
			if (StringUtils.isNotBlank(id)) {
				item.setId(id);
			}
			String imageKey = (String) model.getValue(FIMAGE_KEY, i);
			imageKey = StringUtils.substringAfter(imageKey, rootUrl);
			// A blank visibility value is normalized to the empty string.
			if(StringUtils.isBlank(item.getVisible())) {
				item.setVisible("");
			}
			item.setIsSwitch(((Boolean) model.getValue("fisswitch", i)));
			item.setIsMerge(((Boolean) model.getValue("fismerge", i)));
			item.setIsTheme(((Boolean) model.getValue("fistheme", i)));
			item.setImageKey(imageKey);
			item.setUploadable((Boolean) model.getValue("uploadable", i));
			// The index is 1-based and follows the grid's row order.
			item.setIndex(i+1);
			Object uploadconfigstr = model.getValue(UPLOAD_CONFIG,i);
			item.setUploadConfig(getUploadConfig(JSON.parseObject(StringUtils.isNotBlank(uploadconfigstr) ? uploadconfigstr.toString() : null)));
			if (allItems.contains(item.getKey())) {
				this.getView().showTipNotification(String.format(ResManager.loadKDString("第%s行，标识已存在，请修改后再试。","DropdownMenuEditPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]), i+1));
				return;
			}
			// A row that is uploadable must have an empty operation key.
			if(item.isUploadable()&&StringUtils.isNotEmpty(item.getOperationKey())) {
				this.getView().showTipNotification(String.format(ResManager.loadKDString("第%s行，“上传文件按钮”开启时，“操作代码”无需填写，请修改后再试。", "DropdownMenuEditPlugin_3", BOS_DESIGNER_PLUGIN, new Object[0]), i+1));
				return;
			}
			allItems.add(item.getKey());
			currItems.add(item);
		}
		// Wraps the items in DropdownMenuJsonSerializer so that DcJsonSerializer, bound to that
		// type, can turn them into maps. The "Items" entry is returned when present, otherwise the
		// raw DropdownItem list is returned.
		DropdownMenuJsonSerializer dropdownJson = new DropdownMenuJsonSerializer();
		dropdownJson.setItems(currItems);
		List<IDataEntityType> dts = new ArrayList();
		dts.add(OrmUtils.getDataEntityType(DropdownMenuJsonSerializer.class));
		DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
		Map<String, Object> mapCombo = serializer.serializeToMap(dropdownJson, null);
		Map<String, Object> para = new HashMap<>();
		para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put(PARAM_PROPERTY_NAME,this.getView().getFormShowParameter().getCustomParams().get(PARAM_PROPERTY_NAME));
		para.put(VALUE, mapCombo.containsKey("Items") ? mapCombo.get("Items") : currItems);
		this.getView().returnDataToParent(para);
		this.getView().close();
	}
	
	/**
	 * Maps the JSON keys onto an UploadOption; fastjson's getBooleanValue and getIntValue give
	 * false and 0 for missing keys. A null object yields null, so the item gets no upload config.
	 */
	private UploadOption getUploadConfig(JSONObject jsonObj) {
		if(jsonObj == null) {
			return null;
		}
		UploadOption conf = new UploadOption();
		conf.setMultiple(jsonObj.getBooleanValue("Multiple"));
		conf.setSuffix(jsonObj.getString("Suffix"));
		conf.setLimitCount(jsonObj.getIntValue("LimitCount"));
		conf.setLimitSize(jsonObj.getIntValue("LimitSize"));
		conf.setUrl(jsonObj.getString("Url"));
		return conf;
	}
	
	/**
	 * Holder whose only property is the item list, so the DC serializer can treat the list as an
	 * entity collection; the annotation on getItems declares DropdownItem as the element type.
	 */
	public static class DropdownMenuJsonSerializer {

		private List<DropdownItem> items;
		public DropdownMenuJsonSerializer() {
			super();
			items = new ArrayList<>();
		}

		@CollectionPropertyAttribute(collectionItemPropertyType = DropdownItem.class)
		public List<DropdownItem> getItems() {
			return items;
		}

		public void setItems(List<DropdownItem> items) {
			this.items = items;
		}
		
	}

	/**
	 * Selects the first row when none is selected and rows exist. The chosen view is applied on
	 * the client only when the grid's state differs, and the server-side state is then updated to
	 * match.
	 */
	public void listboxClick(ListboxEvent listboxEvent) {
		// 检查选择行，如果未选择行，则自动选择第一行
		EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
		if (entryGrid.getSelectRows().length == 0 && getModel().getEntryRowCount(ENTRY_ENTITY) > 0) {
			entryGrid.selectRows(0, true);
		}
		String itemId = listboxEvent.getItemId();
		if("table".equals(itemId)) {
			AbstractGrid grid = getView().getControl(ENTRY_ENTITY);
			AbstractGrid.GridState state = grid.getEntryState();
			EntryViewType viewType = state.getEntryViewType();
			if (EntryViewType.TiledView.equals(viewType)) {
				IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
				proxy.invokeControlMethod(ENTRY_ENTITY, "switchGridView", new Object[] { EntryViewType.GridView.getValue() });
				state.setEntryViewType(EntryViewType.GridView);
			}
		} else if("tile".equals(itemId)) {
			AbstractGrid grid = getView().getControl(ENTRY_ENTITY);
			AbstractGrid.GridState state = grid.getEntryState();
			EntryViewType viewType = state.getEntryViewType();
			if (EntryViewType.GridView.equals(viewType)) {
				IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
				proxy.invokeControlMethod(ENTRY_ENTITY, "switchGridView", new Object[] { EntryViewType.TiledView.getValue() });
				state.setEntryViewType(EntryViewType.TiledView);
			}
		}
	}

	/**
	 * 显示编辑操作
	 *
	 * @param evt 工具栏按钮点击事件
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		switch (key) {
		case FOPERATION_KEY:
			this.showOperationSelector(evt);
			break;
		case FIMAGE_KEY:
			this.showImageSelector(evt);
			break;
		case "btnadd":
			break;
		default:
		}
	}

	/**
	 * Activates the tile listbox item and switches the grid to tiled view, but only if it is
	 * currently in grid view; the server-side state is then updated to match.
	 */
	private void switchToTiledView() {
		Listbox listbox = getControl(LIST_BOXAP);
		listbox.activeItem("tile");
		AbstractGrid grid = getView().getControl(ENTRY_ENTITY);
		AbstractGrid.GridState state = grid.getEntryState();
		EntryViewType viewType = state.getEntryViewType();
		if (EntryViewType.GridView.equals(viewType)) {
			IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
			proxy.invokeControlMethod(ENTRY_ENTITY, "switchGridView", new Object[] { EntryViewType.TiledView.getValue() });
			state.setEntryViewType(EntryViewType.TiledView);
		}
	}
}
