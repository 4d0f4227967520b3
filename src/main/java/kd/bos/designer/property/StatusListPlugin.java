/*
 * Drives a modal designer dialog where the status items of a bill status field are edited in an
 * entry grid. On creation it fills the grid from the "value" custom param or from four default
 * statuses, builds the operator and date combo options from the "context" field list, and selects
 * the first row. For extension metadata it finds status items locked by another ISV, caches them
 * as JSON in the page cache, and disables cells and toolbar items; row clicks and move or delete
 * operations reread that cache. OK validates the rows and returns them to the parent as JSON, as a
 * list and as an alias expression, and the image column is picked through a modal selector and
 * closedCallBack.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.designer.property.alias.StatusListPropertyConverter;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.metadata.entity.businessfield.billstatusfield.StatusItem;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.url.UrlService;

/**
 * 单据状态plugin
 */
public class StatusListPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {

	/**
	 * Grid column keys, also used as keys of incoming and returned status item maps, since close
	 * copies each grid property by its name.
	 */
	private static final String STATUS_IMAGE = "statusimage";
	private static final String VALUE = "value";
	private static final String STATUS_KEY = "statuskey";
	private static final String STATUS_NAME = "statusname";
	private static final String OPERATIONER_KEY = "operationerkey";
	private static final String OPERATION_DATE_KEY = "operationdatekey";
	private static final String CLEAR_OPERATION_KEY = "clearoperationkey";
	/**
	 * Key holding the element type in context descriptors and in the returned status items.
	 */
	private static final String TYPE = "_Type_";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

	/**
	 * Set by init from the "context" custom param and null when it is absent; only its first list,
	 * the field descriptors of the entity, is read.
	 */
	private List<List<Map<String, Object>>> context;

	/**
	 * Entity or entry id to display name, filled by init's first pass so the second pass can
	 * prefix entry fields with their parent's name.
	 */
	private Map<String, Object> mapEntrys = new HashMap<String, Object>();

	/**
	 * Field key to display label for user fields, turned into the operator column's combo options
	 * by initCombo.
	 */
	private Map<String, Object> operationer = new HashMap<String, Object>();

	/**
	 * Field key to display label for date and datetime fields, used for the operation date
	 * column's combo options.
	 */
	private Map<String, Object> operationDate = new HashMap<String, Object>();

	public static final String entryStatusControlKey = "entrystatuscontrol";

	private static final Log LOG = LogFactory.getLog(StatusListPlugin.class);

	/**
	 * Of the registered keys, click acts only on btnok, btncancel and the statusimage control.
	 */
	@Override
	public void initialize() {

		// 注册按钮事件监听
		this.addClickListeners(new String[] { "btnnew", "btnok", "btncancel", "btnselect", "btnselectall",
				"btnselectnone", "statusimage" });

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册Grid的选中行事件，为了设置上下移动的Enable
		AbstractGrid grid = this.getControl(entryStatusControlKey);
        // Row clicks feed entryRowClick, which re-enables and then disables the toolbar items per
        // lock state.
        grid.addRowClickListener(this);
	}

	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
    }

	/**
	 * Left empty so the platform's default data creation does not run; rows are built in
	 * afterCreateNewData instead.
	 */
	@Override
	public void createNewData(BizDataEventArgs e) {
		// 阻止自带创建数据规则
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Must run first: it sets context, which getLockRowDataAndCache reads, and fills the maps
		// that initCombo turns into options.
		init();
		Object value = this.getView().getFormShowParameter().getCustomParam(VALUE);
		List<Map<String, Object>> statusList;
		// A list passed by the parent holds the field's existing items; anything else falls back
		// to the four defaults.
		if (value instanceof List<?>) {
			statusList = (List<Map<String, Object>>) value;
		} else {
			statusList = getBillStatusControlInfo();
		}
		// An empty list leaves the grid empty and skips the combos, the first-row selection and
		// the lock handling.
		if (statusList.isEmpty()) {
			return;
		}
		// 批量添加行
		int[] rowKey = this.getModel().batchCreateNewEntryRow(entryStatusControlKey, statusList.size());
		int i = 0;
		String rootUrl = UrlService.getDomainContextUrl();
		for (Map<String, Object> mapItem : statusList) {
			int index = rowKey[i];

			// Stored image paths are relative, so the domain context URL is prefixed for display;
			// close strips it again.
			if (StringUtils.isNotBlank(mapItem.get(STATUS_IMAGE))) {
				this.getModel().setValue(STATUS_IMAGE, rootUrl + mapItem.get(STATUS_IMAGE), index);
			}

			this.getModel().setValue(STATUS_KEY, mapItem.get(STATUS_KEY), index);
			this.getModel().setValue(STATUS_NAME, mapItem.get(STATUS_NAME), index);
			this.getModel().setValue(OPERATIONER_KEY, mapItem.get(OPERATIONER_KEY), index);
			this.getModel().setValue(OPERATION_DATE_KEY, mapItem.get(OPERATION_DATE_KEY), index);
			this.getModel().setValue(CLEAR_OPERATION_KEY, mapItem.get(CLEAR_OPERATION_KEY), index);
			// 这个隐藏列用来保存原来状态项的 id,用来判断
			this.getModel().setValue("trueid", mapItem.get("Id"), index);
			i++;
		}
		this.initCombo();
        IClientViewProxy viewProxy = this.getView().getService(IClientViewProxy.class);
        // 默认选中第一行
        viewProxy.invokeControlMethod(entryStatusControlKey, "selectRows", new Object[] { 0 });
        viewProxy.getEntryState(entryStatusControlKey).selectRow(0);
		// Any exception from the lock computation is logged at info level and leaves the form
		// fully editable.
		try {
			initLockByBizExt();
		} catch (Exception exception) {
            LOG.info("initLockByBizExt error", exception);
		}
	}

	/**
	 * Runs only after the grid is filled, because it walks the grid rows and matches their trueid
	 * against the locked ids.
	 */
	private void initLockByBizExt() {
		Map<String, Object> map = getLockRowDataAndCache();

		if (!map.isEmpty()) {
			// Stays empty when no parentId is cached or the parent metadata or field is missing;
			// then no row cells are disabled, though the toolbar still is.
			List<StatusItem> statusItems = new ArrayList<>(10);
			this.getView().setEnable(Boolean.FALSE,
					new String[] { "advconbaritemap1", "advconbaritemap2", "advconbaritemap3" });

			// Written by getLockRowDataAndCache, called just above, so the two calls must stay in
			// this order.
			String parentId = getPageCache().get("parentId");
			if (StringUtils.isNotBlank(parentId)) {
				EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(parentId, MetaCategory.Entity);
				String itemId = (String) this.getView().getFormShowParameter().getCustomParam("itemId");
				if (metadata != null) {
					EntityItem<?> entityItem = metadata.getItemById(itemId);
					if (entityItem instanceof BillStatusField) {
						statusItems = ((BillStatusField) entityItem).getStatusItems();
					}
				}
			}

			// 被锁定的状态项：状态值和清除操作不可编辑，操作人、操作日期仅在原值为空时可编辑
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryStatusControlKey);
			// j is the grid row index; entry rows are iterated in grid order.
			int j = 0;
			for (DynamicObject en : entryEntity) {
                String trueId = en.getString("trueid");
				if (map.containsKey(trueId)) {
                    Optional<StatusItem> first = statusItems.stream()
                            .filter(s -> s.getId().equals(trueId)).findFirst();
					if (first.isPresent()) {
						StatusItem item = first.get();
						String operationDateKey = item.getOperationDateKey();
						String operationerKey = item.getOperationerKey();
						// A parent item with an operation date key set, say "x", gives isBlank
						// false and a read-only cell; a blank key leaves the cell editable.
						this.getView().setEnable(StringUtils.isBlank(operationDateKey), j,
								new String[] { OPERATION_DATE_KEY });
						this.getView().setEnable(StringUtils.isBlank(operationerKey), j,
								new String[] { OPERATIONER_KEY });
						this.getView().setEnable(Boolean.FALSE, j, new String[] { STATUS_KEY });
						this.getView().setEnable(Boolean.FALSE, j, new String[] { CLEAR_OPERATION_KEY });
					}
				}
				j++;
			}
		}
	}

	/**
	 * 获取被锁定的状态项（id -> 锁定类型），并写入页面缓存
	 *
	 * @return 被锁定的状态项
	 */
	private Map<String, Object> getLockRowDataAndCache() {
		String itemId = (String) this.getView().getFormShowParameter().getCustomParam("itemId");
		// The first context list is expected to start with the main entity descriptor, whose Id is
		// read next.
		if (context.get(0) != null) {
			List<Map<String, Object>> listCustData = (List<Map<String, Object>>) context.get(0);
			String mainEntityId = (String) listCustData.get(0).get("Id");

			Map<String, Object> map = new HashMap<>(16);
			if (StringUtils.isNotBlank(mainEntityId)) {
				EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(mainEntityId, MetaCategory.Entity);
				// Only extension metadata (dev type "2") can have locked items; returning here
				// leaves the cache unset, so readers fall back to an empty map.
				if (entityMetadata == null || !"2".equals(entityMetadata.getDevType())) {
					return Collections.emptyMap();
				}
				// Cached so initLockByBizExt can read the parent's version of this field.
				getPageCache().put("parentId", entityMetadata.getParentId());
				EntityItem<?> item = entityMetadata.getItemById(itemId);
                String fieldIsv = "";
				if (item instanceof BillStatusField) {
					fieldIsv = item.getIsv();
					List<String> isvList = DesignerUtils.ISV_LIST;
					// Locks apply only when the field comes from an ISV in DesignerUtils.ISV_LIST
					// that differs from the extension's own ISV.
					if (isvList.contains(fieldIsv) && !StringUtils.equals(fieldIsv, entityMetadata.getIsv())) {
						ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(entityMetadata, "Field",
								entityMetadata.getModelType(), itemId, "StatusItems");
						// Only a special lock fills the map; each status item from such another
						// ISV is mapped to lockType.toString(), the string entryRowClick compares
						// against.
						if (ExtLockTypeEnum.speciallock.equals(lockType)) {
							List<StatusItem> statusItems = ((BillStatusField) item).getStatusItems();
							for (StatusItem statusItem : statusItems) {
                                if (isvList.contains(statusItem.getIsv())
                                        && !StringUtils.equals(statusItem.getIsv(), entityMetadata.getIsv())) {
                                    map.put(statusItem.getId(), lockType.toString());
                                }
							}
						}
					}
				}
			}
			// Written even when the map is empty, for example with a blank main entity id.
			getPageCache().put("lockStatusItems_cache", SerializationUtils.toJsonString(map));
			return map;
		}
		return Collections.emptyMap();
	}

	@Override
	public void entryRowClick(RowClickEvent e) {
		// A negative row index is ignored.
		if (e.getRow() < 0) {
			return;
		}
		// Everything is enabled first so states from a previously clicked row do not linger.
		this.getView().setEnable(Boolean.TRUE,
				new String[] { "advconbaritemap1", "advconbaritemap2", "advconbaritemap3" });
		String cache = getPageCache().get("lockStatusItems_cache");
		Map<String, Object> mapping = StringUtils.isNotBlank(cache)
				? SerializationUtils.fromJsonString(cache, Map.class)
				: new HashMap<>(16);

        String id = (String) this.getModel().getValue("trueid", e.getRow());

		String lockType = (String) mapping.get(id);
        // The row above is checked so that a locked item before the clicked row disables
        // advconbaritemap2.
        String lastRowValue = (String) this.getModel().getValue("trueid", e.getRow() - 1);
		String lastRowLockType = (String) mapping.get(lastRowValue);
		// 上一行被锁定时，禁用 advconbaritemap2
		if ("lock".equals(lastRowLockType) || "speciallock".equals(lastRowLockType)) {
            this.getView().setEnable(Boolean.FALSE, new String[] { "advconbaritemap2" });
		}
		// A specially locked row disables all three toolbar items, overriding the enable above.
		if ("speciallock".equals(lockType)) {
			this.getView().setEnable(Boolean.FALSE,
					new String[] { "advconbaritemap1", "advconbaritemap2", "advconbaritemap3" });
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// After a delete, the row now selected is checked; if its item is locked, advconbaritemap1
		// is disabled.
		if ("deleteentry".equals(e.getOperateKey())) {
			String cache = getPageCache().get("lockStatusItems_cache");
			Map<String, Object> mapping = StringUtils.isNotBlank(cache)
					? SerializationUtils.fromJsonString(cache, Map.class)
					: new HashMap<>(16);

			EntryGrid entryGrid = this.getControl(entryStatusControlKey);
			int[] selectRows = entryGrid.getSelectRows();
			// With no selection the lock check is skipped.
			if (selectRows.length > 0) {
				int currentRow = selectRows[0];
                String id = (String) this.getModel().getValue("trueid", currentRow);
				if (mapping.containsKey(id)) {
					this.getView().setEnable(Boolean.FALSE, new String[] { "advconbaritemap1" });
				}
			}

		} else if ("moveentryup".equals(e.getOperateKey())) {

			String cache = getPageCache().get("lockStatusItems_cache");
			Map<String, Object> mapping = StringUtils.isNotBlank(cache)
					? SerializationUtils.fromJsonString(cache, Map.class)
					: new HashMap<>(16);

			EntryGrid entryGrid = this.getControl(entryStatusControlKey);
			int[] selectRows = entryGrid.getSelectRows();
			int currentRow = selectRows[0];
            // After moving up, the item now above the current row is checked; if it is locked,
            // "moveup" is disabled.
            String id = (String) this.getModel().getValue("trueid", currentRow - 1);

			String lockType = (String) mapping.get(id);

			if ("lock".equals(lockType) || "speciallock".equals(lockType)) {
				this.getView().setEnable(false, new String[] { "moveup" });
			}

			// The row click rules are then reapplied for the current row so the toolbar matches
			// its new position.
			this.entryRowClick(new RowClickEvent(this, currentRow));
		} else if ("moveentrydown".equals(e.getOperateKey())) {

			// Moving down can leave a locked row above, so "moveup" is simply re-enabled here.
			this.getView().setEnable(true, new String[] { "moveup" });

		}
	}

	// 实现ClickListener接口方法
	@Override
	public void click(EventObject evt) {
		Object src = evt.getSource();
		if (src instanceof Button) {
			Button btn = (Button) src;
			// Locale.ENGLISH keeps the lowercasing independent of the server's default locale.
			switch (btn.getKey().toLowerCase(Locale.ENGLISH)) {
			case "btnok":
				this.close();
				break;
			case "btncancel":
				this.cancel();
				break;
			default:
				break;
			}
		} else if (STATUS_IMAGE.equalsIgnoreCase(((Control) src).getKey())) {
			this.showImageSelector(evt);
		}
	}

	@SuppressWarnings("unchecked")
	private void init() {
		// Only the first list is read: pass one collects entity names, pass two builds field
		// labels, so parent names are known whatever the order.
		this.context = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter().getCustomParams()
				.get("context");
		if (this.context == null) {
			return;
		}

		// 获取所有实体或分录
		for (Map<String, Object> field : this.context.get(0)) {
			String type = (String) field.get(TYPE);
			String name = (String) field.get("Name");
			String id = (String) field.get("Id");
			if (type.equalsIgnoreCase("EntryEntity") || type.equalsIgnoreCase("SubEntryEntity")) {
				mapEntrys.put(id, name);
			} else if (type.equalsIgnoreCase("BillEntity") || type.equalsIgnoreCase("BaseEntity")) {
				// Header entities of both bill and base types share one localized header label.
				mapEntrys.put(id, ResManager.loadKDString("单据头", "StatusListPlugin_0", BOS_DESIGNER_PLUGIN));
			}
		}

		for (Map<String, Object> field : this.context.get(0)) {
			String type = (String) field.get(TYPE);
			String key = (String) field.get("Key");
			String name = (String) field.get("Name");
			String parentId = (String) field.get("ParentId");
			// Only types containing "Field" are considered: user fields become operator options,
			// date and datetime fields become date options.
			if (type.contains("Field")) {
				if (type.equalsIgnoreCase("UserField")) {
					// A blank parentId marks a header field, labelled through the localized header
					// format; an entry field gets its entry name as prefix, e.g. entry "Items" and
					// field "Creator" give "Items.Creator".
					if (StringUtils.isBlank(parentId)) {
						operationer.put(key,
								String.format(ResManager.loadKDString("单据头.%s", "StatusListPlugin_1", BOS_DESIGNER_PLUGIN),
										name));
					} else {
						operationer.put(key, mapEntrys.get(parentId) + "." + name);
					}
				} else if (type.equalsIgnoreCase("DateField") || type.equalsIgnoreCase("DateTimeField")) {
					if (StringUtils.isBlank(parentId)) {
						operationDate.put(key,
								String.format(ResManager.loadKDString("单据头.%s", "StatusListPlugin_1", BOS_DESIGNER_PLUGIN),
										name));
					} else {
						operationDate.put(key, mapEntrys.get(parentId) + "." + name);
					}
				}
			}
		}
	}

	/**
	 * 单据状态管控默认信息
	 *
	 * @return 默认状态列表
	 */
	private List<Map<String, Object>> getBillStatusControlInfo() {
		// Four defaults A to D with empty operator and date keys; only the last has clear
		// operation set to true.
		List<Map<String, Object>> statusList = new ArrayList<>();
		// 创建
		Map<String, Object> mapCJ = new HashMap<>();
		mapCJ.put(STATUS_KEY, "A");
		mapCJ.put(STATUS_NAME, ResManager.loadKDString("创建", "StatusListPlugin_2", BOS_DESIGNER_PLUGIN));
		mapCJ.put(OPERATIONER_KEY, "");
		mapCJ.put(OPERATION_DATE_KEY, "");
		mapCJ.put(CLEAR_OPERATION_KEY, false);
		statusList.add(mapCJ);

		// 审核中
		Map<String, Object> mapSHZ = new HashMap<>();
		mapSHZ.put(STATUS_KEY, "B");
		mapSHZ.put(STATUS_NAME, ResManager.loadKDString("审核中", "StatusListPlugin_3", BOS_DESIGNER_PLUGIN));
		mapSHZ.put(OPERATIONER_KEY, "");
		mapSHZ.put(OPERATION_DATE_KEY, "");
		mapSHZ.put(CLEAR_OPERATION_KEY, false);
		statusList.add(mapSHZ);

		// 已审核
		Map<String, Object> mapYSH = new HashMap<>();
		mapYSH.put(STATUS_KEY, "C");
		mapYSH.put(STATUS_NAME, ResManager.loadKDString("已审核", "StatusListPlugin_4", BOS_DESIGNER_PLUGIN));
		mapYSH.put(OPERATIONER_KEY, "");
		mapYSH.put(OPERATION_DATE_KEY, "");
		mapYSH.put(CLEAR_OPERATION_KEY, false);
		statusList.add(mapYSH);

		// 重新审核
		Map<String, Object> mapCXSH = new HashMap<>();
		mapCXSH.put(STATUS_KEY, "D");
		mapCXSH.put(STATUS_NAME, ResManager.loadKDString("重新审核", "StatusListPlugin_5", BOS_DESIGNER_PLUGIN));
		mapCXSH.put(OPERATIONER_KEY, "");
		mapCXSH.put(OPERATION_DATE_KEY, "");
		mapCXSH.put(CLEAR_OPERATION_KEY, true);
		statusList.add(mapCXSH);

		return statusList;
	}

	private void cancel() {
		this.getView().close();
	}

	/**
	 * Every property of each row is copied under its own name, so the returned maps carry trueid
	 * and every other grid field.
	 */
	private void close() {
		DynamicObjectCollection dyc = this.getModel().getEntryEntity(entryStatusControlKey);
		// Each row shares the collection's type, so the property count and names are read once per
		// collection.
		int size = dyc.getDynamicObjectType().getProperties().size();
		List<Map<String, Object>> statusList = new ArrayList<>(16);
		Map<String, Object> map;
		for (DynamicObject dyItem : dyc) {
			map = new HashMap<>(16);
			for (int i = 0; i < size; i++) {
				String propName = dyc.getDynamicObjectType().getProperties().get(i).getName();
				Object obj = dyItem.get(propName);

				// 状态图标存的是全路径，返回时去掉根地址
				if (STATUS_IMAGE.equals(propName) && null != obj) {
					String imagePath = (String) obj;
					String rootUrl = UrlService.getDomainContextUrl();
					if (null != imagePath && imagePath.contains(rootUrl)) {
						map.put(propName, imagePath.substring(rootUrl.length()));
					}
				} else {
					map.put(propName, obj);
				}
			}
			statusList.add(map);
		}

		// 原来有id，则还是原来的id，否则生成新id
		if (checkData(statusList)) {
			for (Map<String, Object> map2 : statusList) {
                String trueId = (String) map2.get("trueid");
                // Existing items keep their id; new rows get a fresh Uuid16.
                String id = StringUtils.isBlank(trueId) ? Uuid16.create().toString() : trueId;

                map2.put(TYPE, "StatusItem");
                map2.put("Id", id);
			}

			Map<String, Object> para = new HashMap<>();
			// The same items are returned as a JSON string here and as a list under VALUE below.
			para.put("StatusItems", SerializationUtils.toJsonString(statusList));

			// Identifies the edited field and property for the parent by echoing the custom params
			// it sent.
			para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
			para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
			para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));

			// VALUE 以 List<Map<String,Object>> 传回
			para.put(VALUE, statusList);

			// 生成表达式传给设计器
			StatusListPropertyConverter statusListCon = new StatusListPropertyConverter();
			para.put("alias", statusListCon.convert(statusList));

			List<Map<String, Object>> paras = new ArrayList<>();
			paras.add(para);
			// The parent receives a single-element list holding the parameter map.
			this.getView().returnDataToParent(paras);
            this.getView().close();
		}
	}

	/**
	 * 初始化下拉框
	 */
	private void initCombo() {
		// HashMap iteration order is unspecified, so option order after the blank entry is not
		// stable between runs.
		List<ComboItem> operationerList = new ArrayList<>(16);
		List<ComboItem> operationDateList = new ArrayList<>(16);
		ComboEdit comboOperationer = this.getView().getControl(OPERATIONER_KEY);
		ComboEdit comboOperationDate = this.getView().getControl(OPERATION_DATE_KEY);

		// The blank option, shared by both lists, lets the user choose no field.
		ComboItem comboItemNone = new ComboItem(new LocaleString(""), "");
		operationerList.add(comboItemNone);
		operationDateList.add(comboItemNone);

		ComboItem comboItem;
		for (Map.Entry<String, Object> set : operationer.entrySet()) {
			comboItem = new ComboItem(new LocaleString((String) set.getValue()), set.getKey());
			operationerList.add(comboItem);
		}

		for (Map.Entry<String, Object> set : operationDate.entrySet()) {
			comboItem = new ComboItem(new LocaleString((String) set.getValue()), set.getKey());
			operationDateList.add(comboItem);
		}

		comboOperationer.setComboItems(operationerList);
		comboOperationDate.setComboItems(operationDateList);
	}

	/**
	 * 校验状态值与状态名称非空且不重复（忽略大小写和首尾空格）
	 *
	 * @return 校验是否通过
	 */
	private boolean checkData(List<Map<String, Object>> statusList) {
		// A null or empty list passes; otherwise rows are checked in order and the first failure
		// shows a tip and returns false.
		if (statusList != null && statusList.size() > 0) {
			HashSet<String> keySet = new HashSet<>();
			HashSet<String> nameSet = new HashSet<>();
			for (Map<String, Object> map : statusList) {
				// The blank checks come first, so the casts below only see non-blank values.
				if (StringUtils.isBlank(map.get(STATUS_KEY))) {
					this.getView().showTipNotification(
							ResManager.loadKDString("状态值不能为空。", "StatusListPlugin_6", BOS_DESIGNER_PLUGIN));

					return false;
				}

				if (StringUtils.isBlank(map.get(STATUS_NAME))) {
					this.getView().showTipNotification(
							ResManager.loadKDString("状态名称不能为空。", "StatusListPlugin_7", BOS_DESIGNER_PLUGIN));

					return false;
				}

				// 状态值与状态名称均不能重复
				if (!keySet.add(((String) map.get(STATUS_KEY)).toLowerCase().trim())) {
					this.getView().showTipNotification(
							ResManager.loadKDString("状态值重复。", "StatusListPlugin_8", BOS_DESIGNER_PLUGIN));

					return false;
				}

				if (!nameSet.add(((String) map.get(STATUS_NAME)).toLowerCase().trim())) {

					this.getView().showTipNotification(
							ResManager.loadKDString("状态名称重复。", "StatusListPlugin_9", BOS_DESIGNER_PLUGIN));

					return false;
				}
			}
		}
		return true;

	}

	private void showImageSelector(EventObject evt) {
		// Opens the picture selector modally; its result arrives in closedCallBack under action
		// "selectImage".
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_pictureselector");
        parameter.setCloseCallBack(new CloseCallBack(this, "selectImage"));
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Null return data, as when the selector is closed without a choice, changes nothing.
		if (evt.getReturnData() == null) {
			return;
		}

		String actionId = evt.getActionId();
		if ("selectImage".equalsIgnoreCase(actionId)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> imgData = (Map<String, Object>) evt.getReturnData();

			AbstractGrid grid = this.getView().getControl(entryStatusControlKey);
			// The image goes to the focused row, not to the selected rows.
			int rowKey = grid.getEntryState().getFocusRow();

			String rootUrl = UrlService.getDomainContextUrl();
			// A blank value clears the image; otherwise the root URL is prefixed, matching
			// afterCreateNewData and what close strips.
			if (StringUtils.isBlank(imgData.get(VALUE))) {
				this.getModel().setValue(STATUS_IMAGE, "", rowKey);
			} else {
				this.getModel().setValue(STATUS_IMAGE, rootUrl + imgData.get(VALUE), rowKey);
			}
		}
	}
}
