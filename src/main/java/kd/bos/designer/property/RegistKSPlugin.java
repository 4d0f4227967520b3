/*
 * A selection dialog that lists registered script plugins for a business app, preselects the ones
 * already registered and sends the chosen set back to the form that opened it. afterCreateNewData
 * reads the opener's custom parameters, builds the set of app ids to search (extension apps, or
 * the app's inheritance path, plus the app itself), loads matching `ide_pluginscript` records and
 * fills the entry grid. It leaves the page id and the preselected row indexes in the page cache.
 * afterBindData reads those indexes back to select rows, hyperLinkClick reads the page id, and
 * beforeClosed removes both keys. confirm turns the selected rows into plugin maps, and the
 * hyperlink and "kde" button open a development form in a new window.
 */
package kd.bos.designer.property;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.devportal.common.kingscript.KingScriptType;
import kd.bos.devportal.common.kingscript.TSShowFormUtil;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.isv.ISVService;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

/**
 * Registered as click listener for the three toolbar buttons and as hyperlink listener for the
 * entry grid in registerListener.
 */
public class RegistKSPlugin extends AbstractListPlugin implements ClickListener, HyperLinkClickListener {
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String BIZ_APP_ID = "bizappid";
    private static final String BIZ_PAGE_ID = "bizpageid";
    private static final String CLASSNAME = "classname";
    private static final String SCRIPT_TYPE = "scripttype";
    private static final String SCRIPT_NUMBER = "scriptnumber";
    private static final String SCRIPT_NAME = "scriptname";
    private static final String TXT_SCRIPT_NUMBER = "txt_scriptnumber";
    private static final String SCRIPT_ID = "scriptid";
    private static final String DESCRIPTION = "description";
    /**
     * Page-cache key holding a JSON array of grid row indexes to preselect; written only when at
     * least one row matches, so a present value always has a first element.
     */
    private static final String SELECTED_INDEX = "seletedindex";
    private static final String NUMBER = "number";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String BIZ_CLOUD_ID = "bizcloudid";

    @Override
    public void initialize() {
    }

    @Override
    public void registerListener(EventObject e) {
        // These keys must match the cases handled in click; any other control key is ignored
        // there.
        this.addClickListeners(new String[]{"exit", "ok","kde"});
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        try (EntityTraceSpan span = EntityTracer.create("RegistKSPlugin","afterCreateNewData", EntityTraceHint.getHintDisLinkAPM())) {
            // Both values come from the opener's custom parameters; either may be absent, which
            // decides the branch below.
            String bizPageNumber = (String) this.getView().getFormShowParameter().getCustomParam("bizpagenumber");
            String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizappid");
            String inheritPath = "";
            String bizPageId = "";
            if(StringUtils.isNotBlank(bizPageNumber)){
                bizPageId = getPageIdByPageNumber(bizPageNumber);
                // Cached so hyperLinkClick can later read the page's form metadata without looking
                // the number up again.
                this.getPageCache().put(BIZ_PAGE_ID, bizPageId);
            }
            JSONArray appIds = new JSONArray();

            // A missing parameter counts as "false", and only the exact string "true" switches to
            // extension mode.
            String loadExtendAppIds = this.getView().getFormShowParameter().getCustomParam("loadExtendAppIds") == null ? "false" : (String) this.getView().getFormShowParameter().getCustomParam("loadExtendAppIds");
            span.addLocaleTag("loadExtendAppIds", loadExtendAppIds);
            // Extension mode searches the apps whose master is bizAppId for the current ISV
            // instead of the app's inheritance path.
            if ("true".equals(loadExtendAppIds) && StringUtils.isNotBlank(bizAppId)) {
                span.addLocaleTag("bizAppId", bizAppId);
                appIds.addAll(getExtendAppIds(bizAppId));
                span.addLocaleTag("appIds", appIds);
            } else {
                // Otherwise the inheritance path comes from the app metadata, or from the app
                // owning the page; with neither an app id nor a page number the grid stays empty.
                if (StringUtils.isNotBlank(bizAppId)) {
                    AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
                    inheritPath = appMeta.getInheritPath();
                } else if (StringUtils.isNotBlank(bizPageNumber) ) {
                    if(StringUtils.isNotBlank(bizPageId)){
                        DynamicObject appObject = BizAppServiceHelp.getBizAppByFormID(bizPageId);
                        if(appObject == null){
                            // The page belongs to no app, so there is nothing to list.
                            return;
                        }
                        bizAppId = appObject.getString("id");
                        inheritPath = appObject.getString("inheritpath");
                    }
                } else {
                    return;
                }
                // The inheritance path is a comma-separated id list; for example "a,b" adds "a"
                // and "b", and a single id without a comma is added as it is.
                if(StringUtils.isNotBlank(inheritPath)){
                    if(inheritPath.contains(",")) {
                        String[] inheritPaths = inheritPath.split(",");
                        for(String inherit : inheritPaths){
                            appIds.add(inherit);
                        }
                    } else {
                        appIds.add(inheritPath);
                    }
                }
            }
            // The app's own id is appended after its ancestors or extensions so its scripts are
            // listed too.
            appIds.add(bizAppId);
            String engineType =  (String)this.getView().getFormShowParameter().getCustomParam("engineType");
            // A blank engine type defaults to "0"; only "1" adds a script-type condition, worked
            // out by KingScriptType with getBillScriptType as the fallback supplier.
            engineType = StringUtils.isBlank(engineType) ? "0" : engineType;
            QFilter engine = new QFilter("enginetype", "=", engineType);
            if("1".equals(engineType)){
                String modelType = (String)this.getView().getFormShowParameter().getCustomParam("modelType");
                String scriptType = KingScriptType.getScriptType(this.getView(), modelType, this::getBillScriptType);
                engine.and(new QFilter("cbox_script_type", "=", scriptType));
            }
            // Restricts the result to scripts owned by the current ISV.
            String currentISV = ISVServiceHelper.getISVInfo().getId();
            engine.and(new QFilter("isv", "=", currentISV));
            QFilter[] filters = new QFilter[]{new QFilter(BIZ_APP_ID,"in", appIds),engine};
            // Sorted by class name, so grid rows appear in class-name order.
            DynamicObject[] scriptInfos = BusinessDataServiceHelper.load("ide_pluginscript",   "id,txt_scriptname,txt_scriptnumber,description,cbox_script_type,classname,bizunitid,bizappid", filters,"classname");
            // No records at all: the grid stays empty and no rows are preselected.
            if(scriptInfos.length == 0) {
                return;
            }
            // May yield fewer rows than records, because getRowInfos drops scripts whose class
            // name can't be resolved or whose type fails the type filter.
            JSONArray rowInfos = getRowInfos(scriptInfos);
            String value = (String) this.getView().getFormShowParameter().getCustomParam("value");
            // "value" is the opener's JSON list of currently registered plugins, used only to
            // decide which rows start selected.
            List<Map<String, Object>> plugins = SerializationUtils.fromJsonStringToList(value, Map.class);

            if (rowInfos.size() > 0) {
                // Rows are created in one batch first; the loop then fills row i from rowInfos
                // entry i.
                this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY,rowInfos.size());
                JSONArray selectedIndexs = new JSONArray();
                for(int i=0;i<rowInfos.size();i++) {
                    JSONObject scriptInfo = rowInfos.getJSONObject(i);
                    String scriptType = scriptInfo.getString(SCRIPT_TYPE);
                    // The grid's "scriptnumber" column shows the class name, while the "number"
                    // column holds the script's own number.
                    this.getModel().setValue(SCRIPT_NUMBER, scriptInfo.get(CLASSNAME),i);
                    this.getModel().setValue(NUMBER, scriptInfo.get(NUMBER),i);
                    this.getModel().setValue(SCRIPT_NAME, scriptInfo.getString(SCRIPT_NAME),i);
                    this.getModel().setValue(SCRIPT_TYPE, scriptType,i);
                    this.getModel().setValue(SCRIPT_ID, scriptInfo.getString(SCRIPT_ID),i);
                    this.getModel().setValue(BIZ_APP_ID, scriptInfo.getString(BIZ_APP_ID),i);
                    // The cloud id is stored per row because hyperLinkClick passes it to the
                    // opened form.
                    this.getModel().setValue(BIZ_CLOUD_ID, AppMetaServiceHelper.loadAppMetadataFromCacheById(scriptInfo.getString(BIZ_APP_ID), false).getBizCloudID(), i);
                    this.getModel().setValue(DESCRIPTION, scriptInfo.getString(DESCRIPTION),i);
                    // A row is preselected when a registered plugin of Type 1 has the same FPK as
                    // this script id.
                    boolean isSelected = getIsSelectedRow(plugins,scriptInfo.getString(SCRIPT_ID));
                    if(isSelected) {
                        selectedIndexs.add(i);
                    }
                }
                if(selectedIndexs.size() > 0) {
                    this.getPageCache().put(SELECTED_INDEX, selectedIndexs.toJSONString());
                }
            }

            // Only an explicit Boolean.FALSE turns multi-select off; a missing value, or the
            // string "false", leaves it on.
            boolean isMulti = !Boolean.FALSE.equals(this.getView().getFormShowParameter().getCustomParam("scriptmulti"));
            if(!isMulti) {
                disableEntryMulti();
            }
        }
    }

    /**
     * Loads from cache the apps whose masterid is the given app and whose ISV is the current one,
     * and returns their non-blank ids; an empty set when none match.
     */
    private Set<String> getExtendAppIds(String bizAppId) {
        String selectFields = "id";
        QFilter[] filters = new QFilter[]{new QFilter("masterid", "=", bizAppId), new QFilter("isv", "=", ISVService.getISVInfo().getId())};
        Map<Object, DynamicObject> dynamicObjects = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", selectFields, filters);
        Set<String> extendAppIds = new HashSet<>();
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (DynamicObject dynamicObject : dynamicObjects.values()) {
                String id = dynamicObject.getString("id");
                if (StringUtils.isNotBlank(id)) {
                    extendAppIds.add(id);
                }
            }
        }
        return extendAppIds;
    }

    // 不可多选
    private void disableEntryMulti() {
        // Sends a single metadata property to the client so the grid no longer allows selecting
        // several rows.
        Map<String, Object> prop = new HashMap<String, Object>(1);
        prop.put("ismul", false);
        this.getView().updateControlMetadata(ENTRY_ENTITY, prop);
    }

    /**
     * Supplier for KingScriptType: list designers ("ListMeta", "MobListMeta") map to "3", and
     * every other or blank designer name to "2".
     */
    private String getBillScriptType(IFormView view) {
        String designerName = getSubDesignerName();
        String type = "2";
        if(StringUtils.isNotBlank(designerName)) {
            switch (designerName) {
                case "MobMeta":
                    type = "2";
                    break;
                case "MobListMeta":
                case "ListMeta":
                    type = "3";
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    private String getSubDesignerName() {
    	// The sub-designer name is read through PropertyEditHelper from the current view.
    	PropertyEditHelper propertyEditHelper = new PropertyEditHelper();
        return propertyEditHelper.getSubDesignerName(this.getView());
    }

    @Override
    public void afterBindData(EventObject e){
        AbstractGrid grid = this.getControl(ENTRY_ENTITY);
        // Restores the selection prepared in afterCreateNewData; the first selected index also
        // becomes the focused row.
        String rowIndexStr = this.getPageCache().get(SELECTED_INDEX);
        if(StringUtils.isNotBlank(rowIndexStr)) {
            JSONArray selectedIndexs = (JSONArray) JSONArray.parse(rowIndexStr);
            int[] rowIndex = new int[selectedIndexs.size()];
            for(int i = 0; i<selectedIndexs.size(); i++) {
                rowIndex[i] = selectedIndexs.getIntValue(i);
            }
            grid.selectRows(rowIndex,rowIndex[0]);
        }
        String engineType =  (String)this.getView().getFormShowParameter().getCustomParam("engineType");
        // With engine type "1" the "kde" button and the "vectorap" control are hidden.
        if("1".equals(engineType)){
            this.getView().setVisible(Boolean.FALSE, new String[]{"kde", "vectorap"});
        }
    }

    /**
     * Converts loaded script records into row objects for the grid, applying the optional
     * "scripttypefilter" parameter from the opener.
     */
    private JSONArray getRowInfos(DynamicObject[] scriptInfos) {
        String scriptTypeFilter = (String)this.getView().getFormShowParameter().getCustomParam("scripttypefilter");
        if(scriptInfos.length > 0) {
            JSONArray rowInfos = new JSONArray();
            for(int i=0;i<scriptInfos.length;i++) {
                DynamicObject scriptInfo = scriptInfos[i];
                String className = scriptInfo.getString(CLASSNAME);
                // Because && binds tighter than ||, a non-blank stored class name is used as is;
                // otherwise the name is computed from the business unit and assigned to className,
                // and records where that returns null are skipped.
                if(className != null && className.trim().length() != 0  || (className = getClassNameByBizUnitId(scriptInfo.getString(BIZ_APP_ID) ,scriptInfo.getString("bizunitid") ,scriptInfo.getString(TXT_SCRIPT_NUMBER)) ) != null ) {
                    String scriptType = scriptInfo.getString("cbox_script_type");
                    // KingScriptType decides whether this script type passes the filter.
                    if(KingScriptType.isKingScript(scriptType, scriptTypeFilter)) {
                        JSONObject rowInfo = addRowInfo(scriptType, className, scriptInfo);
                        rowInfos.add(rowInfo);
                    }
                }
            }
            return rowInfos;
        } else {
            return new JSONArray();
        }

    }

    /**
     * Builds one grid row: the numeric script type becomes its display name, and the script number
     * is stored under "number".
     */
    private JSONObject addRowInfo(String scriptType,String className,DynamicObject scriptInfo) {
        JSONObject rowInfo = new JSONObject();
        String scriptTypeName = KingScriptType.getScriptNameByIndex(scriptType);
        rowInfo.put(CLASSNAME, className);
        rowInfo.put(SCRIPT_NAME, scriptInfo.getString("txt_scriptname"));
        rowInfo.put(SCRIPT_TYPE, scriptTypeName);
        rowInfo.put(SCRIPT_ID, scriptInfo.getString("id"));
        rowInfo.put(BIZ_APP_ID, scriptInfo.getString(BIZ_APP_ID));
        rowInfo.put(DESCRIPTION, scriptInfo.getString(DESCRIPTION));
        rowInfo.put(NUMBER, scriptInfo.getString(TXT_SCRIPT_NUMBER));
        return rowInfo;
    }

    /**
     * Builds a lower-case dotted class name cloud.app.[parentUnit.]unit.script; for example cloud
     * "Cl", app "App", unit "U", script "Foo" gives "cl.app.u.foo". Returns null when the business
     * unit isn't found.
     */
    private String getClassNameByBizUnitId(String bizAppId, String bizUnitId, String scriptNumber) {
        AppFunctionPacketElement bizUnitInfo = AppMetaServiceHelper.getFunctionPacketById(bizUnitId, bizAppId, false);
        if(bizUnitInfo == null) {
            return null;
        }
        String bizUnitNumber = bizUnitInfo.getNumber();
        String parentUnitNumber = null;
        // A non-blank parent id inserts the parent unit's number between the app number and the
        // unit number.
        if(bizUnitInfo != null && bizUnitInfo.getParentId().trim().length() != 0) {
            String parentBizUnitId = bizUnitInfo.getParentId();
            AppFunctionPacketElement parentBizUnitInfo = AppMetaServiceHelper.getFunctionPacketById(parentBizUnitId, bizAppId, false);
            parentUnitNumber = parentBizUnitInfo.getNumber();
        }
        AppMetadata appInfo = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId,false);
        String bizAppNumber = appInfo.getNumber();
        String bizCloudId = appInfo.getBizCloudID();
        // The cloud number is read from cache by the cloud id stored in the app metadata.
        String bizCloudNumber = (String) BusinessDataServiceHelper.loadSingleFromCache(bizCloudId, "bos_devportal_bizcloud", "number").get("number");
        String className = null;
        if(parentUnitNumber == null) {
            className = bizCloudNumber + "." + bizAppNumber + "." + bizUnitNumber + "." + scriptNumber;
        } else {
            className = bizCloudNumber + "." + bizAppNumber + "." + parentUnitNumber + "." + bizUnitNumber + "." + scriptNumber;
        }
        return className.toLowerCase();

    }

    /**
     * Returns true if any registered plugin has Type 1 and an FPK equal to scriptId; the loop
     * doesn't stop early, so duplicates don't change the result.
     */
    private boolean getIsSelectedRow(List<Map<String, Object>> plugins,String scriptId) {
        boolean isSelected = false;
        for (Map<String, Object> plugin : plugins) {
            if(plugin.get("Type") != null && 1 == (int)plugin.get("Type")
                    && plugin.get("FPK") != null && plugin.get("FPK").toString().equals(scriptId)) {
                isSelected = true;
            }
        }

        return isSelected;

    }

    /**
     * Looks up form metadata by number and returns the id of the first cached match, or null when
     * no form has that number.
     */
    private String getPageIdByPageNumber(String bizPageNumber){
        QFilter q = new QFilter("number", "=", bizPageNumber);
        QFilter[] filters = new QFilter[]{q};
        Map<Object, DynamicObject> pageObjects= BusinessDataServiceHelper.loadFromCache("bos_formmeta","id,number", filters);
        if(pageObjects.size()>0){
            return ((DynamicObject)pageObjects.values().toArray()[0]).getString("id");
        }
        return null;
    }
    
    /**
     * Maps script type indexes "1" to "12" to localized display names and returns "" for any other
     * index; addRowInfo in this class uses KingScriptType instead.
     */
    @Deprecated
    public static String getScriptNameByIndex(String index) {
        switch (index) {
	        case "1":
	        	return ResManager.loadKDString("表单插件", "RegistKSPlugin_0", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "2":
	        	return ResManager.loadKDString("单据插件", "RegistKSPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "3":
	        	return ResManager.loadKDString("列表插件", "RegistKSPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "4":
	        	return ResManager.loadKDString("操作插件", "RegistKSPlugin_3", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "5":
	        	return ResManager.loadKDString("单元测试插件", "RegistKSPlugin_4", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "6":
	        	return ResManager.loadKDString("工具类脚本", "RegistKSPlugin_5", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "7":
	        	return ResManager.loadKDString("流程插件", "RegistKSPlugin_6", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "8":
	        	return ResManager.loadKDString("web单据API插件", "RegistKSPlugin_7", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "9":
	        	return ResManager.loadKDString("移动端单据插件", "RegistKSPlugin_8", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "10":
	        	return ResManager.loadKDString("单据转换插件", "RegistKSPlugin_9", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "11":
	        	return ResManager.loadKDString("单据反写插件", "RegistKSPlugin_10", BOS_DESIGNER_PLUGIN, new Object[0]);
	        case "12":
	        	return ResManager.loadKDString("打印插件", "RegistKSPlugin_11", BOS_DESIGNER_PLUGIN, new Object[0]);
	        default:
	        	return "";
        }
    }

    @Override
    public void click(EventObject e) {
        // Dispatches on the control key registered in registerListener; unknown keys do nothing.
        String key = ((Control) e.getSource()).getKey();
        switch (key) {
            case "exit":
                this.exit();
                break;
            case "ok":
                this.confirm(e);
                break;
            case "kde":
                gotoKDE();
                break;
        }
    }

    /**
     * Resolves page number to page id, then to app, then to cloud, and quietly returns if any step
     * finds nothing; otherwise it opens the development form in a new window with those ids.
     */
    private void gotoKDE(){
        String bizPageNumber = (String) this.getView().getFormShowParameter().getCustomParam("bizpagenumber");
        if (StringUtils.isBlank(bizPageNumber) ) {
            return;
        }
        String bizPageId = getPageIdByPageNumber(bizPageNumber);
        if(StringUtils.isBlank(bizPageId)){
            return;
        }
        DynamicObject appObject = BizAppServiceHelp.getBizAppByFormID(bizPageId);
        if(appObject == null){
            return;
        }
        String bizAppId = appObject.getString("id");
        DynamicObject cloudObject = BizCloudServiceHelp.getBizCloudByAppID(bizAppId);
        if(cloudObject == null){
            return;
        }
        String bizCloudId = cloudObject.getString("id");
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        parameter.setFormId("bos_devp_kde");
        parameter.setCustomParam("bizappid", bizAppId);
        parameter.setCustomParam("bizcloudid", bizCloudId);
        parameter.setCustomParam("fromProFormDesigner", this.getView().getFormShowParameter().getCustomParam("fromProFormDesigner"));
        this.getView().showForm(parameter);
    }

    private void exit() {
        this.getView().close();

    }

    private void confirm(EventObject e) {
        // Plugins without an FPK are kept as they were. Every earlier entry that has an FPK is
        // dropped and rebuilt from the current selection, so deselecting a row removes that
        // registration.
        List<Map<String, Object>> newPlugins = new ArrayList<Map<String, Object>>(10);
        String value = (String) this.getView().getFormShowParameter().getCustomParam("value");
        List<Map<String, Object>> plugins = SerializationUtils.fromJsonStringToList(value, Map.class);
        for (Map<String, Object> plugin : plugins) {
            if(plugin.get("FPK") == null) {
                newPlugins.add(plugin);
            }
        }

        AbstractGrid grid = this.getControl(ENTRY_ENTITY);
        int[] selectIndex = grid.getEntryState().getSelectedRows();
        String engineType =  (String)this.getView().getFormShowParameter().getCustomParam("engineType");
        // Engine type "1" marks new entries as Type 4, all others as Type 1.
        int type = "1".equals(engineType)?4:1;

        // One plugin map per selected row, always enabled, with the row's script id as FPK.
        for (int i = 0; i < selectIndex.length; i++) {
            String bizAppId = this.getModel().getValue(BIZ_APP_ID, selectIndex[i]).toString();
            String scriptId = this.getModel().getValue(SCRIPT_ID, selectIndex[i]).toString();
            String className = this.getModel().getValue(SCRIPT_NUMBER, selectIndex[i]).toString();
            String scriptName = this.getModel().getValue(SCRIPT_NAME, selectIndex[i]).toString();
            String description = this.getModel().getValue("Description", selectIndex[i]).toString();
            Map<String, Object> plugin = new HashMap<String, Object>();
            plugin.put("Description", description);
            plugin.put("ClassName", className);
            plugin.put("ScriptName", scriptName);
            plugin.put("FPK", scriptId);
            plugin.put("BizAppId", bizAppId);
            plugin.put("Enabled", true);
			plugin.put("Type", type);
            newPlugins.add(plugin);
        }

        // The list goes back to the opener before closing; closing then triggers beforeClosed.
        this.getView().returnDataToParent(newPlugins);
        this.getView().close();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent arg) {
        String fieldName = arg.getFieldName();
        if ("scriptnumber".equals(fieldName)) {
            int rowIndex = arg.getRowIndex();
            String bizPageId = this.getPageCache().get(BIZ_PAGE_ID);
            String bizAppId = this.getModel().getValue(BIZ_APP_ID, rowIndex).toString();
            List<String> scriptIds = new ArrayList<>();
            // When a page is known, its form metadata supplies the app id and the FPKs of plugins
            // already on the page; a read failure surfaces as KDBizException with the original
            // message.
            if(StringUtils.isNotBlank(bizPageId)) {
                AbstractMetadata metadata = null;
                try {
                    metadata = MetadataDao.readMeta(bizPageId, MetaCategory.Form);
                    bizAppId = metadata.getBizappId();
                } catch (Exception e) {
                    throw new KDBizException(e.getMessage());
                }
                List<Plugin> list = null;
                if(metadata instanceof FormMetadata){
                    list = ((FormMetadata) metadata).getRootAp().getPlugins();
                }else if(metadata instanceof PrintMetadata){
                    list = ((PrintMetadata)metadata).getRootAp().getPlugins();
                }
                // Metadata that is neither a form nor a print layout leaves list null, which stops
                // here with a NullPointerException.
                Objects.requireNonNull(list);
                if (list != null) {
                    for (Plugin plugin : list) {
                        scriptIds.add(plugin.getFpk());
                    }
                }
            }
            String bizCloudId = this.getModel().getValue(BIZ_CLOUD_ID, rowIndex).toString();
            String bizScriptId = this.getModel().getValue(SCRIPT_ID, rowIndex).toString();
            String engineType =  (String)this.getView().getFormShowParameter().getCustomParam("engineType");
            engineType = StringUtils.isBlank(engineType) ? "0" : engineType;
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.NewWindow);
            parameter.setFormId("bos_devp_kde");
            parameter.setCustomParam("bizappid", bizAppId);
            parameter.setCustomParam("bizcloudid", bizCloudId);
            parameter.setCustomParam("fromProFormDesigner", this.getView().getFormShowParameter().getCustomParam("fromProFormDesigner"));
            parameter.setCustomParam("bizscriptid", bizScriptId);
            parameter.setCustomParam("bizpagenumber", this.getView().getFormShowParameter().getCustomParam("bizpagenumber"));
            // The page id is passed on only when the clicked script is already one of the page's
            // plugins.
            if(StringUtils.isNotBlank(scriptIds) && scriptIds.contains(bizScriptId)) {
                parameter.setCustomParam("bizformid", bizPageId);
            }
            // Engine type "1" reuses the same parameters but opens the TS registration form
            // without title or close button, adding a service app id derived from the app id and
            // page number.
            if("1".equals(engineType)){
                parameter.setShowTitle(false);
                parameter.setShowClose(false);
                parameter.setFormId("ide_register_ts_plugin");
                String serviceAppid = TSShowFormUtil.getTSEditerServiceAppid((String) parameter.getCustomParam("bizappid"), (String) parameter.getCustomParam("bizpagenumber"));
                parameter.setCustomParam("ServiceAppId", serviceAppid);
            }
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        this.getPageCache().remove(BIZ_PAGE_ID);
        this.getPageCache().remove(SELECTED_INDEX);
    }
}
