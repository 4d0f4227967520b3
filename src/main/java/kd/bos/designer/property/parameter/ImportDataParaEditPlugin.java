/*
 * Designer form plugin that edits an import operation's parameters: a JSON list of plugins and an
 * entry grid of pre-installed .xlsx template files, each with an enabled flag. afterCreateNewData
 * fills the model from the "Parameter" custom param. It marks plugins that the parent entity's
 * same operation also has as inherited, then works out which template URLs to lock and stores them
 * as JSON in the page cache. entryRowClick and afterDoOperation read that cached set to turn the
 * delete button off for locked rows. upload appends new template rows, and closedCallBack writes
 * the list edited in the plugin dialog back into the plugins field.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.ImportParameter;
import kd.bos.metadata.entity.operation.ImportPreInsFile;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.upload.UploadOption;

/**
 * 导入参数设置
 */
public class ImportDataParaEditPlugin extends AbstractFormPlugin implements UploadListener, RowClickEventListener {
    /**
     * Key of both the clickable field that opens the plugin dialog and the model property that
     * holds the plugin list as a JSON string.
     */
    private final static String PLUGINS = "plugins";
    private final static String UPLOAD_CALLBACK = "upload_callback";
    private final static String ENTRY_ENTITY = "entryentity";
    private final static String PREINS_FILE = "preinsfile";
    private final static String ENABLED = "enabled";
    /**
     * Page cache key for the JSON array of locked template URLs; lockPropertyByBusExt writes it,
     * and entryRowClick and afterDoOperation read it.
     */
    private final static String LOCK_CACHE = "lockImportPreInsFile_cache";
    private static final Log LOG = LogFactory.getLog(ImportDataParaEditPlugin.class);

    /**
     * The label key doubles as the upload callback id, so the upload listener added here lets
     * upload() recognise the files sent from showUpload.
     */
    public void initialize() {
        this.addClickListeners(new String[]{PLUGINS});
        this.addItemClickListeners(new String[]{"advcontoolbarap"});
        Label label = this.getControl(UPLOAD_CALLBACK);
        label.addUploadListener(this);
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        AbstractGrid grid = this.getControl(ENTRY_ENTITY);
        // Without this listener entryRowClick never runs, and the delete button stays enabled for
        // locked rows.
        grid.addRowClickListener(this);
    }

    public void afterCreateNewData(EventObject e) {
        // 在传入的参数里获取导入元数据参数的数据
        Map<String, Object> parameter = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParams().get("Parameter");
        // Everything below runs only when a "Parameter" custom param was passed; otherwise the
        // model stays empty and no lock cache is written.
        if (StringUtils.isNotBlank(parameter)) {
            EntityMetadata entityMetadata = null;
            // 取本体entityId
            String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
            if (StringUtils.isNotBlank(entityId)) {
                entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
            }
            IDataModel model = this.getModel();
            // 取出已经保存的插件，继承设置要修正
            String plugins = parameter.get("Plugins") == null ? "[]" : parameter.get("Plugins").toString();
            plugins = revisePluginInherit(plugins, entityMetadata);
            model.setValue(PLUGINS, plugins);

            List<Map<String, Object>> preInsFiles = (List) parameter.get("PreInsFiles");
            if (preInsFiles != null) {
                // One row is created per saved template, in the same order, so index i pairs
                // preInsFiles.get(i) with rows[i]; for example, three saved files give three rows.
                int[] rows = model.batchCreateNewEntryRow(ENTRY_ENTITY, preInsFiles.size());
                for (int i = 0; i < rows.length; i++) {
                    model.setValue(PREINS_FILE, preInsFiles.get(i).get("Url"), rows[i]);
                    model.setValue(ENABLED, preInsFiles.get(i).get("Enabled"), rows[i]);
                }
            }
            // 根据元数据扩展信息锁定某些属性
            lockPropertyByBusExt();
        }
    }

    /**
     * Locks templates only when lockType is "speciallock": a template is locked when its ISV is in
     * DesignerUtils.ISV_LIST, differs from the entity's ISV, and the entity's devType is "2". Any
     * exception is logged at info level and swallowed, which can leave the cache unset; readers
     * then treat nothing as locked.
     */
    private void lockPropertyByBusExt() {
        try {
            Set<String> lockImportPreInsFile = new HashSet<>(10);
            String lockType = (String) this.getView().getFormShowParameter().getCustomParam("lockType");
            if ("speciallock".equals(lockType)) {
                // 有特殊锁定才锁定，否则都可编辑
                List<String> isvList = DesignerUtils.ISV_LIST;
                String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
                // 下面锁定属性依赖entityId
                if (StringUtils.isNotBlank(entityId)) {
                    EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
                    if (entityMetadata != null) {
                        List<Operation> operations = entityMetadata.getRootEntity().getOperations();
                        if (operations != null && !operations.isEmpty()) {
                            String opId = (String) this.getView().getFormShowParameter().getCustomParam("opId");
                            // 查找出导入操作所在的节点
                            Optional<Operation> first = operations.stream().filter(op -> opId.equals(op.getId())).findFirst();
                            if (first.isPresent()) {
                                Operation operation = first.get();
                                ImportParameter parameter = (ImportParameter) operation.getParameter();
                                if (parameter != null) {
                                    List<ImportPreInsFile> preInsFiles = parameter.getPreInsFiles();
                                    if (preInsFiles != null && !preInsFiles.isEmpty()) {
                                        for (ImportPreInsFile preInsFile : preInsFiles) {
                                            // 扩展实体中属于其他ISV的模板文件，锁定不可编辑状态
                                            if (isvList.contains(preInsFile.getIsv())
                                                    && !StringUtils.equals(preInsFile.getIsv(), entityMetadata.getIsv())
                                                    && "2".equals(entityMetadata.getDevType())) {
                                                lockImportPreInsFile.add(preInsFile.getUrl());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
                for (int i = 0; i < entryEntity.getRowCount(); i++) {
                    String url = entryEntity.get(i).getString(PREINS_FILE);
                    if (lockImportPreInsFile.contains(url)) {
                        // Only this row's file and enabled cells are disabled; rows uploaded later
                        // are not checked.
                        this.getView().setEnable(Boolean.FALSE, i, new String[]{PREINS_FILE, ENABLED});
                    }
                }
            }
            // The cache is written even when the set is empty, so later readers always find a
            // value after a successful run.
            this.getPageCache().put(LOCK_CACHE, SerializationUtils.toJsonString(lockImportPreInsFile));
        } catch (Exception e) {
            LOG.info("lockPropertyByBusExt error", e);
        }
    }

    /**
     * A negative row means no row was hit, and the button state is left as it is. btndel is first
     * re-enabled so that a lock from an earlier row does not carry over; it is then disabled again
     * if this row's URL is in the cached set.
     */
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        int row = evt.getRow();
        if (row < 0) {
            return;
        }
        // 选中时默认将删除按钮打开，如果要选中的行在上次锁定的列表里则会被锁定
        this.getView().setEnable(Boolean.TRUE, new String[]{"btndel"});
        String cache = this.getPageCache().get(LOCK_CACHE);
        if (StringUtils.isNotBlank(cache)) {
            Set<String> lockImportPreInsFile = SerializationUtils.fromJsonString(cache, Set.class);
            if (lockImportPreInsFile != null && !lockImportPreInsFile.isEmpty()) {
                String url = (String) this.getModel().getValue(PREINS_FILE, row);
                if (lockImportPreInsFile.contains(url)) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
                }
            }
        }
    }

    // 修正插件继承数据，将继承的插件标记上
    private String revisePluginInherit(String plugins, EntityMetadata entityMetadata) {
        // Returns the input unchanged unless the entity has devType "2", the plugin list is
        // non-blank and the parent entity metadata exists. For example, if the parent operation
        // has ClassName A and the current list is [A, B], A gets "Inherit": true and B stays as it
        // is.
        if (entityMetadata == null || !"2".equals(entityMetadata.getDevType()) || StringUtils.isBlank(plugins)) {
            return plugins;
        }
        // 找基类插件
        EntityMetadata parentMeta = (EntityMetadata) MetadataDao.readMeta(entityMetadata.getParentId(), MetaCategory.Entity);
        if (parentMeta == null) {
            return plugins;
        }

        // 在基类实体里找到对应的操作
        String opId = (String) this.getView().getFormShowParameter().getCustomParam("opId");
        List<Operation> operations = parentMeta.getRootEntity().getOperations();
        String parentFormOpPlugin = "[]";
        // If several operations share opId, the last match wins; with no match, parentFormOpPlugin
        // stays "[]" and nothing is marked as inherited.
        if (!operations.isEmpty()) {
            // 找同一个操作
            for (Operation op : operations) {
                if (opId.equals(op.getId())) {
                    // 取基类的插件
                    parentFormOpPlugin = ((ImportParameter) op.getParameter()).getPlugins();
                }
            }
        }
        // 基类插件集合
        List<Map<String, Object>> parentPluginList = SerializationUtils.fromJsonString(
                StringUtils.isBlank(parentFormOpPlugin) ? "[]" : parentFormOpPlugin, List.class);

        // 获取当前整合了基类和源码的全部插件
        List<Map<String, Object>> pluginList = SerializationUtils.fromJsonString(
                plugins, List.class);

        // 比对基类插件的className，如果有则标识为继承的
        Set<String> sourceClassName = parentPluginList.stream().map(m -> (String) m.get("ClassName")).collect(Collectors.toSet());

        // Plugins are matched only by ClassName, so a local plugin with the same class as a parent
        // plugin is also marked as inherited.
        pluginList.forEach(map -> {
            String className = (String) map.get("ClassName");
            if (sourceClassName.contains(className)) {
                map.put("Inherit", true);
            }
        });
        // 去掉清除按钮
        this.deleteTextClearButton(PLUGINS);
        // 修正完返回
        return SerializationUtils.toJsonString(pluginList);
    }


    /**
     * Builds {"item": {"showClearButton": false}} and sends it to the control with the given key,
     * hiding that field's clear button. Here it is only called after inheritance was revised.
     */
    private void deleteTextClearButton(String buttonKey) {
        final Map<String, Object> editor = new HashMap<>();
        final Map<String, Object> item = new HashMap<>();
        editor.put("showClearButton", false);
        item.put("item", editor);

        this.getView().updateControlMetadata(buttonKey, item);
    }


    /**
     * Opens the modal ide_plugins form. It passes the current plugins parsed as a list of maps (an
     * empty list when blank), the caller's formId, a hidden event tab and the importData filter.
     * The edited result comes back to closedCallBack under the action "selectServicePlugins".
     */
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            case PLUGINS:
                // 打开插件设置界面
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("ide_plugins");
                Object plugins = getModel().getValue(PLUGINS);
                parameter.setCustomParam("value", plugins != null && !StringUtils.isBlank(plugins.toString())
                        ? SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class) : new ArrayList<>());
                parameter.setCustomParam("formId", this.getView().getFormShowParameter().getCustomParam("formId"));
                parameter.setCustomParam("showeventtab", Boolean.FALSE);
                parameter.setCustomParam("scriptfiltertype", "importData");
                parameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
                this.getView().showForm(parameter);
                break;
        }
    }

    public void itemClick(ItemClickEvent evt) {
        switch (evt.getItemKey()) {
            // Multiple files can be chosen, limited to .xlsx; the result arrives in upload()
            // through the UPLOAD_CALLBACK key.
            case "btnupload": {
                UploadOption opt = new UploadOption();
                opt.setMultiple(true);
                opt.setTitle(ResManager.loadKDString("上传模板文件", "ImportDataParaEditPlugin_0", "bos-designer-plugin"));
                opt.setSuffix(".xlsx");
                this.getView().showUpload(opt, UPLOAD_CALLBACK);
                break;
            }
        }
    }

    public void upload(UploadEvent evt) {
        if (UPLOAD_CALLBACK.equals(((Control) evt.getSource()).getKey())) {
            Object[] urls = evt.getUrls();
            IDataModel model = this.getModel();
            // Each uploaded file appends one row, enabled by default, with its URL taken from the
            // "url" entry of its map; these URLs are never added to the lock set.
            int[] rows = model.batchCreateNewEntryRow(ENTRY_ENTITY, urls.length);
            for (int i = 0; i < rows.length; i++) {
                model.setValue(PREINS_FILE, ((Map<String, Object>) urls[i]).get("url"), rows[i]);
                model.setValue(ENABLED, true, rows[i]);
            }
        }
    }

    // 关闭后回调
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Null return data means the dialog was closed without confirming, so the current plugins
        // are kept.
        if (evt.getReturnData() == null) {
            return;
        }
        String actionId = evt.getActionId();
        // 插件设置关闭事件回调
        if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
            Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
            List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get("value");
            // This replaces the whole stored list, so any Inherit markers are whatever the dialog
            // returned.
            this.getModel().setValue(PLUGINS, SerializationUtils.toJsonString(plugins));
        }
    }

    // 删除行时对删除按钮进行锁定
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // After an entry is deleted, the first selected row is checked against the cached lock
        // set; a missing cache counts as an empty set, which leaves the button as it is.
        if ("deleteentry".equals(e.getOperateKey())) {
            String cache = this.getPageCache().get(LOCK_CACHE);
            Set<String> set = StringUtils.isNotBlank(cache) ? SerializationUtils.fromJsonString(cache,Set.class) : new HashSet<>(10);
            EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length > 0) {
                int currentRow = selectRows[0];
                String url = (String) this.getModel().getValue(PREINS_FILE, currentRow);
                if (set.contains(url)) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"btndel"});
                }
            }
        }
    }

}
