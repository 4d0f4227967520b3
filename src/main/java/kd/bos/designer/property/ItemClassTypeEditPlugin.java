/*
 * Edits the list of item-class entries of a multi-category basedata field in a designer property
 * dialog, then hands the list back to the form that opened it. Entries arrive as maps in the
 * "value" custom parameter and are loaded into the entry grid when the data is created. Right
 * after that, lock types for entries from another ISV are read from the entity metadata and cached
 * as JSON in the page cache, keyed by base entity id. Row clicks and the delete-entry operation
 * check that cache to disable the delete button. The basedata button opens a modal lookup whose
 * close callback fills the focused row, and the OK button checks the rows and returns them with a
 * comma-joined caption alias.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.ItemClass;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.orm.query.QFilter;

/**
 * Listens to clicks on the OK button and on the basedata field's button, and to row clicks on the
 * entry grid; initialize registers all three.
 */
public class ItemClassTypeEditPlugin extends AbstractFormPlugin implements
        ClickListener, RowClickEventListener {

    /**
     * 基础资料
     */
    private static final String F_BASEDATA = "fbasedata";
    /**
     * 值
     */
    private static final String VALUE = "value";
    /**
     * 标题
     */
    private static final String CAPTION = "Caption";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    /**
     * 基础资料实体id
     */
    private static final String F_BASE_ENTITY_ID = "fbaseentityid";

    /**
     * id
     */
    private static final String ITEM_ID = "itemId";
    /**
     * metaType
     */
    private static final String META_TYPE = "metaType";
    /**
     * propertyName
     */
    private static final String PROPERTY_NAME = "propertyName";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String ID = "id";
    private static final String SELECT_BASE_DATA = "selectBasedata";
    private static final String BOS_ENTITY_OBJECT = "bos_entityobject";
    private static final String BASE_DATA = "Basedata";
    private static final String BASE_ENTITY_ID = "BaseEntityId";
    private static final String F_CAPTION = "fcaption";
    /**
     * Page cache key for a JSON map from base entity id to lock type. oriFieldItemsLockType writes
     * it; entryRowClick and afterDoOperation read it and treat a blank value as an empty map.
     */
    private static final String CACHE_KEY = "oriFieldItemClassType_LockType_cache";
    /**
     * Key of the entry grid and its entry entity, used by every method that reads or writes rows.
     */
    String entryKey = "EntryEntity";

    @Override
    public void initialize() {
        Button btn = this.getView().getControl("btnok");
        btn.addClickListener(this);
        TextEdit basedataSelect = this.getControl(F_BASEDATA);
        basedataSelect.addButtonClickListener(this);
        AbstractGrid grid = this.getControl(entryKey);
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
        // A non-List parameter, including a missing one, becomes an empty list, so no rows are
        // created and an empty list is still cached.
        List<Map<String, Object>> items = (List<Map<String, Object>>) (value instanceof List ? value : new ArrayList<Map<String, Object>>());
        if (items != null && items.size() > 0) {
            IDataModel model = this.getModel();
            // Creates all rows at once. The counter i pairs each incoming map with its new row
            // index in list order. The map keys are the same capitalized keys returnData writes,
            // so a list returned earlier can be reopened as is.
            int[] rowIndexs = model.batchCreateNewEntryRow(entryKey, items.size());
            int i = 0;
            for (Map<String, Object> item : items) {
                model.setValue("FBasedata", item.get(BASE_DATA), rowIndexs[i]);
                model.setValue("FCaption", item.get(CAPTION), rowIndexs[i]);
                model.setValue("FBaseentityid", item.get(BASE_ENTITY_ID), rowIndexs[i]);
                i++;
            }
        }
        this.getPageCache().put(VALUE, SerializationUtils.toJsonString(items));
        // Must run after the rows are filled, because it walks them to disable the basedata cell
        // of locked rows.
        this.oriFieldItemsLockType();
    }

    /**
     * Loads the field from the entity named by the first context map's "Id". Locks apply only when
     * that field is an ItemClassTypeField whose ISV is in DesignerUtils.ISV_LIST and differs from
     * the entity's ISV. The cache is written unless the context is empty, so with no such field it
     * holds an empty map.
     */
    private void oriFieldItemsLockType() {
        String itemId = (String) this.getView().getFormShowParameter().getCustomParam(ITEM_ID);
        List<Map<String, Object>> context = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("context");
        // Returning here leaves the cache key unset; readers then fall back to an empty map, so
        // nothing is locked.
        if (context == null || context.isEmpty()) {
            return;
        }
        String entityId = (String) context.get(0).get("Id");
        Map<String, Object> map = new HashMap<>(16);
        if (StringUtils.isNotBlank(entityId)) {
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
            EntityItem<?> item = entityMetadata.getItemById(itemId);
            String fieldIsv = "";
            if (item instanceof ItemClassTypeField) {
                fieldIsv = item.getIsv();
                List<String> isvList = DesignerUtils.ISV_LIST;
                if (isvList.contains(fieldIsv) && !StringUtils.equals(fieldIsv, entityMetadata.getIsv())) {
                    // The lock type comes from the field's ItemTypes property; "lock" or
                    // "speciallock" disables the delete button when the dialog opens.
                    String lockType = ExtensibleDao.getExtLockType(entityMetadata, "Field", entityMetadata.getModelType(), itemId, "ItemTypes").toString();
                    if ("lock".equals(lockType) || "speciallock".equals(lockType)) {
                        this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
                    }
                    List<ItemClass> comboItems = ((ItemClassTypeField) item).getItemTypes();
                    // Only item classes whose ISV is listed and differs from the entity's ISV are
                    // recorded, each with the field-level lock type. Example: entity ISV X, field
                    // ISV Y, lock type "lock": a class with ISV Y maps its base entity id to
                    // "lock"; a class with ISV X is left out.
                    for (ItemClass ic : comboItems) {
                        if (isvList.contains(ic.getIsv()) && !StringUtils.equals(ic.getIsv(), entityMetadata.getIsv())) {
                            map.put(ic.getBaseEntityId(), lockType);
                        }
                    }
                    DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryKey);
                    int j = 0;
                    // j follows the row index as the collection is walked in row order, so only
                    // that row's basedata cell is disabled.
                    for (DynamicObject en : entryEntity) {
                        String rowLockType = (String) map.get(en.getString(F_BASE_ENTITY_ID));
                        if ("lock".equals(rowLockType) || "speciallock".equals(rowLockType)) {
                            this.getView().setEnable(Boolean.FALSE, j, new String[]{F_BASEDATA});
                        }
                        j++;
                    }
                }
            }
        }
        this.getPageCache().put(CACHE_KEY, SerializationUtils.toJsonString(map));
    }


    /**
     * The button state follows the clicked row: delete is enabled first, then disabled again if
     * the row's base entity id maps to "lock" or "speciallock". A negative row leaves the button
     * as it was.
     */
    @Override
    public void entryRowClick(RowClickEvent e) {
        if (e.getRow() < 0) {
            return;
        }
        this.getView().setEnable(Boolean.TRUE, new String[]{"btndel"});
        String cache = this.getPageCache().get(CACHE_KEY);
        Map<String, Object> mapping = StringUtils.isNotBlank(cache) ? SerializationUtils.fromJsonString(cache, Map.class) : new HashMap<>(16);
        String value = (String) this.getModel().getValue(F_BASE_ENTITY_ID, e.getRow());
        String lockType = (String) mapping.get(value);
        if ("lock".equals(lockType) || "speciallock".equals(lockType)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
        }
    }

    /**
     * After a deleteentry operation, the first selected row is checked against the cached locks.
     * If that row is locked, delete is disabled; it is never re-enabled here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // 禁用前端删除行
        if ("deleteentry".equals(e.getOperateKey())) {
            String cache = this.getPageCache().get(CACHE_KEY);
            Map<String, Object> mapping = StringUtils.isNotBlank(cache) ? SerializationUtils.fromJsonString(cache, Map.class) : new HashMap<>(16);
            EntryGrid entryGrid = this.getControl(entryKey);
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length > 0) {
                int currentRow = selectRows[0];
                String value = (String) this.getModel().getValue(F_BASE_ENTITY_ID, currentRow);
                String lockType = (String) mapping.get(value);
                if ("lock".equals(lockType) || "speciallock".equals(lockType)) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // The key is lower-cased with the English locale, so the match ignores case whatever the
        // default locale is.
        String key = ((Control) evt.getSource()).getKey().toLowerCase(Locale.ENGLISH);
        switch (key) {
            case "fbasedata":
                showBasetypeSelector(evt);
                break;
            case "btnok":
                returnData();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a single-select, modal 960x580 lookup on the F7 list form of bos_entityobject,
     * filtered to pkfieldtype = 1. The choice comes back through closedCallBack under action id
     * SELECT_BASE_DATA.
     */
    private void showBasetypeSelector(EventObject evt) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(BOS_ENTITY_OBJECT);
        FormConfig formConfig = FormMetadataCache.getListFormConfig(BOS_ENTITY_OBJECT);
        showParameter.setFormId(formConfig.getF7ListFormId());
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setShowTitle(false);
        showParameter.setMultiSelect(false);
        showParameter.setLookUp(true);
        showParameter.setCustomParam("selectaction", "doOpenParent");
        showParameter.setCustomParam("modeltype", "BaseFormModel");
        QFilter pkTypeFilter = new QFilter("pkfieldtype", "=", 1);
        showParameter.getListFilterParameter().getQFilters().add(pkTypeFilter);

        CloseCallBack closeCallBack = new CloseCallBack(this, SELECT_BASE_DATA);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // A closed lookup without a selection returns null and leaves the row as it was.
        if (evt.getReturnData() == null) {
            return;
        }
        String actionId = evt.getActionId();
        if (SELECT_BASE_DATA.equalsIgnoreCase(actionId)) {
            AbstractGrid grid = getView().getControl(entryKey);
            // The focused row is read before the duplicate check; the selected entity is written
            // to this row.
            int rowKey = grid.getEntryState().getFocusRow();
            Map<String, Object> retData = (Map<String, Object>) evt.getReturnData();
            if (retData.size() > 0) {
                // Any row already holding the selected id, the focused row included, stops the
                // update with a tip. Example: rows with ids A and B; picking B shows the tip with
                // B's name and changes nothing.
                for (DynamicObject field : this.getModel().getEntryEntity(entryKey)) {
                    if (!StringUtils.isBlank(field.get(F_BASE_ENTITY_ID)) && StringUtils.isNotBlank(retData.get(ID)) && retData.get(ID).equals(field.get(F_BASE_ENTITY_ID))) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("多类别基础资料类型中已存在“%s”,请勿重复添加。", "ItemClassTypeEditPlugin_0", BOS_DESIGNER_PLUGIN), String.valueOf(retData.get(NAME))));
                        return;
                    }
                }
                // Number goes to the basedata field, name to the caption and id to the base entity
                // id. The basedata change also fires propertyChanged, which clears the id only
                // when the value is blank.
                this.getModel().setValue(F_BASEDATA, String.valueOf(retData.get(NUMBER)), rowKey);
                this.getModel().setValue(F_CAPTION, String.valueOf(retData.get(NAME)), rowKey);
                this.getModel().setValue(F_BASE_ENTITY_ID, (String) retData.get(ID), rowKey);
            }
        }
    }

    /**
     * Stops at the first row whose base entity id and basedata are both blank, showing a tip and
     * keeping the dialog open. Otherwise each row becomes a map tagged "_Type_" = "ItemClass". The
     * list goes back twice, as JSON under ItemClassType and as a list under value, with itemId,
     * metaType and propertyName echoed so the parent can apply it.
     */
    private void returnData() {
        List<Map<String, Object>> fieldList = new ArrayList<>();
        for (DynamicObject field : this.getModel().getEntryEntity(entryKey)) {
            if (StringUtils.isBlank(field.get(F_BASE_ENTITY_ID)) && StringUtils.isBlank(field.get(F_BASEDATA))) {
                field.set("fbaseentityid", null);
                this.getView().showTipNotification(ResManager.loadKDString("请填写基础资料。", "ItemClassTypeEditPlugin_1", BOS_DESIGNER_PLUGIN));
                return;
            }
            Map<String, Object> fMap = new HashMap<>();
            fMap.put("_Type_", "ItemClass");
            fMap.put(BASE_ENTITY_ID, field.get(F_BASE_ENTITY_ID));
            fMap.put(BASE_DATA, field.get(F_BASEDATA));
            fMap.put(CAPTION, field.get(F_CAPTION));
            fieldList.add(fMap);
        }
        Map<String, Object> para = new HashMap<>();
        para.put("ItemClassType", SerializationUtils.toJsonString(fieldList));
        para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
        para.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
        para.put(PROPERTY_NAME, this.getView().getFormShowParameter().getCustomParams().get(PROPERTY_NAME));
        para.put(VALUE, fieldList);
        para.put("alias", this.getCaptionAlias(fieldList));
        this.getView().returnDataToParent(para);
        this.getView().close();
    }

    /**
     * 以逗号拼接各项标题作为别名
     */
    private String getCaptionAlias(List<Map<String, Object>> itemTypes) {
        StringBuilder alias = new StringBuilder();
        if (itemTypes != null && itemTypes.size() > 0) {
            for (Map<String, Object> itemType : itemTypes) {
                // The first item appends an empty string and later ones a comma. Captions "A" and
                // "B" give "A,B"; a null caption is appended as "null" by StringBuilder.
                alias.append(alias.length() == 0 ? alias.toString() : ",").append(itemType.get(CAPTION));
            }
        }
        return alias.toString();
    }

    /**
     * Clearing the basedata of a row clears its base entity id too, so returnData's blank check
     * and the lookup's duplicate check see no stale id. Only the first entry of the change set is
     * read.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (F_BASEDATA.equals(e.getProperty().getName())) {
            ChangeData changeData = e.getChangeSet()[0];
            Object newdata = changeData.getNewValue();
            if (newdata == null || StringUtils.isBlank(newdata.toString())) {
                this.getModel().setValue(F_BASE_ENTITY_ID, null, changeData.getRowIndex());
            }
        }
    }
}
