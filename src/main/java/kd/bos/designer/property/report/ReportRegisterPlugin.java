/*
 * Keeps the list of plugins registered for a report in the grid entry "entryentity" of a designer
 * dialog. On creation it fills rows from the "value" custom parameter. When that adds no rows, it
 * uses a "ReportPlugin" string found in the "context" parameter instead. Toolbar items open child
 * forms that register a Java class, register or pick a script, or edit the focused row; each child
 * reports back through closedCallBack, keyed by the action id given to its CloseCallBack. The "ok"
 * button turns the rows back into maps, may clear the parent's ReportPlugin property, and returns
 * the maps to the parent view.
 */
package kd.bos.designer.property.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.devportal.common.kingscript.TSShowFormUtil;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;

/**
 * Also listens for row clicks on the grid, so the edit and unregister toolbar items can be
 * switched on or off for the clicked row.
 */
public class ReportRegisterPlugin extends AbstractFormPlugin implements RowClickEventListener {
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String BTN_REGISTER = "register";
    private static final String BTN_REGISTERJS = "registerjs";
    private static final String BTN_REGISTERTS = "registerts";
    private static final String BTN_SELECTTS = "selectts";
    private static final String BTN_EDIT = "edit";
    private static final String BTN_UNREGISTER = "unregister";
    /**
     * Toolbar item keys that are switched on for any clicked row, and switched off together by
     * setItemsEnable for a type 4 row.
     */
    private static final String[] ITEMS = {"edit", "unregister"};
    private static final String VALUE = "value";
    private static final String ROW_KEY_NAME = "RowKey";
    private static final String PARAM_ITEM_ID = "itemId";
    private static final String ENTRY_KEY = "entryentity";

    /**
     * Keys of the plugin maps exchanged with child forms and the parent; each pairs with the
     * lower-case grid field name below, and the methods write those field names as literals.
     */
    private static final String PLUGIN_CLASS_NAME = "ClassName";
    private static final String PLUGIN_ENABLE_NAME = "Enabled";
    private static final String PLUGIN_DESCRIPTION_NAME = "Description";
    private static final String PLUGIN_DISPLAYNAME_NAME = "DisplayName";
    private static final String PLUGIN_TYPE_NAME = "Type";
    private static final String PLUGIN_FPK_NAME = "FPK";
    private static final String PLUGIN_BIZAPPID_NAME = "BizAppId";

    private static final String ENTRY_CLASS_NAME = "classname";
    private static final String ENTRY_ENABLE_NAME = "enabled";
    private static final String ENTRY_DESCRIPTION_NAME = "description";
    private static final String ENTRY_DISPLAYNAME_NAME = "displayname";
    private static final String ENTRY_TYPE_NAME = "type";
    private static final String ENTRY_FPK_NAME = "fpk";
    private static final String ENTRY_BIZAPPID_NAME = "bizappid";

    /**
     * Toolbar items reach itemClick through "advcontoolbarap"; "ok", "exit" and the help link
     * ("vectorap", "labelap") are handled as plain buttons in click.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"register", "edit", "unregister", "ok", "exit", "vectorap", "labelap"});
        this.addItemClickListeners(new String[]{"advcontoolbarap"});
        // Row clicks on this grid go to entryRowClick.
        AbstractGrid grid = this.getControl("entryentity");
        grid.addRowClickListener(this);
    }

    public void afterCreateNewData(EventObject e) {
        // Starts as an empty list, so a null or blank "value" leads to an empty loop rather than
        // an early return, and the ReportPlugin fallback below stays reachable.
        Object valJson = new ArrayList();
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
        List<List<Map<String,Object>>> list = (List<List<Map<String,Object>>>) this.getView().getFormShowParameter().getCustomParams().get("context");
        // Nothing to load when the stored value is the text "[]" and the context list is empty;
        // the list.get(0) calls further down need a non-empty context.
        if ("[]".equals(value) && list.isEmpty()){
            return;
        }
        if(value != null && !StringUtils.isEmpty(value.toString())){
            valJson = value;
        }
        // A value that is not a list, such as any JSON string, ends loading here, so the fallback
        // below runs only when value is null, blank or a list that adds no rows.
        if(!(valJson instanceof List)) {
            return;
        }
        List<Map<String,Object>> plugins = (List<Map<String,Object>>)valJson;
        // One grid row per map, copying each capitalised map key into its lower-case grid field.
        for(Map<String,Object> plugin : plugins) {
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("classname", plugin.get("ClassName"), rowIndex);
            // A missing Enabled key gives an unchecked row rather than a null boolean.
            if (plugin.get("Enabled") == null) {
                this.getModel().setValue("enabled", false, rowIndex);
            } else {
                this.getModel().setValue("enabled", plugin.get("Enabled"), rowIndex);
            }

            this.getModel().setValue("description", plugin.get("Description"), rowIndex);
            this.getModel().setValue("displayname", plugin.get("DisplayName"), rowIndex);
            this.getModel().setValue("type", plugin.get("Type"), rowIndex);
            this.getModel().setValue("fpk", plugin.get("FPK"), rowIndex);
            this.getModel().setValue("bizappid", plugin.get("BizAppId"), rowIndex);
        }
        // Rows taken from value win; the ReportPlugin fallback runs only when none were added.
        int count = this.getModel().getEntryRowCount("entryentity");
        if (count > 0){
            return;
        }
        if (list.get(0).size() == 0){
            return;
        }
        // Only the first map of the first inner list in context is read; a non-blank ReportPlugin
        // there becomes one enabled row with type, fpk and bizappid left null. Example:
        // ReportPlugin "a.b.MyQuery" gives one row whose class name, description and display name
        // are all "a.b.MyQuery".
        Map<String, Object> map = list.get(0).get(0);
        String reportPlugin = map.get("ReportPlugin") == null ? "" : (String) map.get("ReportPlugin");
        if (StringUtils.isNotBlank(reportPlugin)){
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("classname", reportPlugin, rowIndex);
            this.getModel().setValue("enabled",true, rowIndex);
            this.getModel().setValue("description", reportPlugin, rowIndex);
            this.getModel().setValue("displayname", reportPlugin, rowIndex);
            this.getModel().setValue("type", null, rowIndex);
            this.getModel().setValue("fpk", null, rowIndex);
            this.getModel().setValue("bizappid", null, rowIndex);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The model type comes from getModelType's chain of fallbacks, so the script-register item
        // follows the same decision that setItemsEnable uses.
        String modelType = getModelType();
        if (Plugin.enableRegisterKingScript(modelType)) {//启用脚本注册
            this.getView().setVisible(true, new String[]{"registerts"});
        } else {
            this.getView().setVisible(false, new String[]{"registerts"});
        }
    }

    /**
     * Dispatches on the toolbar item key, ignoring case; unknown keys do nothing.
     */
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("register".equalsIgnoreCase(key)) {
            this.register();
        } else if ("registerts".equalsIgnoreCase(key)) {
            this.registerTs();
        } else if ("selectts".equalsIgnoreCase(key)) {
            // selectts opens the script picker with the registerjs action id, so its result goes
            // to the list branch of closedCallBack; passing registerts as the type makes
            // engineType "1".
            this.openPluginJavaScript(BTN_REGISTERJS,BTN_REGISTERTS);
        } else if ("edit".equalsIgnoreCase(key)) {
            this.editPlugin();
        } else if ("unregister".equalsIgnoreCase(key)) {
            this.unRegister();
        }

    }

    public void closedCallBack(ClosedCallBackEvent e) {
        // A child that closes without return data leaves the grid untouched.
        if(e.getReturnData() == null){
            return;
        }

        // The script picker returns a list, and an entry is added only if no current row has the
        // same ClassName.
        if(e.getActionId().equals(BTN_REGISTERJS)) {
            List<Map<String,Object>> plugins = (List<Map<String,Object>>)e.getReturnData();
            for(Map<String,Object> plugin : plugins) {
                // Rows are re-read for every incoming plugin, so a duplicate inside the same
                // returned list is skipped too. Example: [A, A] returned to an empty grid adds A
                // once, because the second A finds the first in currents.
                List<Map<String,Object>> currents = getPluginsFromEntryEntity();
                boolean bExist = false;
                for(Map<String,Object> current : currents) {
                    if(plugin.get(PLUGIN_CLASS_NAME).equals(current.get(PLUGIN_CLASS_NAME))) {
                        bExist = true;
                        break;
                    }
                }
                if(!bExist) {
                    this.addToModel(plugin);
                }
            }
        } else if(e.getActionId().equals(BTN_REGISTER)) {
            Map<String,Object> plugin = (Map<String,Object>) e.getReturnData();
            // RowKey is set to 0 here, and addToModel then overwrites it with the index of the new
            // row.
            plugin.put(ROW_KEY_NAME, 0);
            this.addToModel(plugin);
        } else if (BTN_REGISTERTS.equalsIgnoreCase(e.getActionId())) {
            Map<String,Object> plugin = (Map<String,Object>) e.getReturnData();
            this.addToModel(plugin);
        } else if(BTN_EDIT.equals(e.getActionId())) {
            Map<String,Object> plugin = (Map<String,Object>) e.getReturnData();
            // The edit child sends back the rowKey that editPlugin gave it, and that same row is
            // overwritten field by field; the value must be an Integer, because it is cast to int.
            int rowKey = (int)plugin.get(ROW_KEY_NAME);
            this.getModel().setValue("classname", plugin.get(PLUGIN_CLASS_NAME), rowKey);
            this.getModel().setValue("enabled", plugin.get(PLUGIN_ENABLE_NAME), rowKey);
            this.getModel().setValue("description", plugin.get(PLUGIN_DESCRIPTION_NAME), rowKey);
            this.getModel().setValue("displayname", plugin.get(PLUGIN_DISPLAYNAME_NAME), rowKey);
            this.getModel().setValue("type", plugin.get(PLUGIN_TYPE_NAME), rowKey);
            this.getModel().setValue("fpk", plugin.get(PLUGIN_FPK_NAME), rowKey);
            this.getModel().setValue("bizappid", plugin.get(PLUGIN_BIZAPPID_NAME), rowKey);
        }
    }

    public void click(EventObject evt) {
        // The cast expects the event source to be a Button. Sources such as "register", "edit" and
        // "unregister", also registered in registerListener, match no case here and do nothing.
        Button btn = (Button)evt.getSource();
        switch (btn.getKey()) {
            case "ok":
                this.closeAndReturnData();
                break;
            case "exit":
                this.getView().close();
                break;
            case "vectorap":
            case "labelap":
                String url = "https://help.example/knowledge/specialDetail/218022218066869248?category=475348362024443392&id=339836302126892544&productLineId=29&lang=";
                // The help page language suffix is zh-CN for both Chinese locales, zh_TW included,
                // and en-US for any other UI language.
                String lang = "zh-CN";
                if (Lang.get() != Lang.zh_TW && Lang.get() != Lang.zh_CN) {
                    lang = "en-US";
                }

                url = url + lang;
                this.getView().openUrl(url);
        }

    }

    public void entryRowClick(RowClickEvent evt) {
        // A negative row index from the event is ignored.
        if (evt.getRow() < 0) {
            return;
        }
        // Both items are enabled first, and then setItemsEnable may switch them back off for the
        // clicked row.
        this.getView().setEnable(true, ITEMS);
        int index = evt.getRow();
        this.setItemsEnable(index);
    }

    private void unRegister() {
        AbstractGrid grid = this.getView().getControl("entryentity");
        // getFocusRow yields -1 when no row has focus; that case shows a tip instead of deleting.
        int entryRowKey = grid.getEntryState().getFocusRow();
        if(!StringUtils.isNotBlank(entryRowKey) || entryRowKey == -1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "PluginsPlugin_0", "bos-designer-plugin", new Object[0]));
            return;
        }
        this.getModel().deleteEntryRow("entryentity", entryRowKey);
    }

    private void setItemsEnable(int index) {
        if(index < 0) {
            return;
        }
        // Type 4 rows are locked only when the model type does not allow script registration;
        // otherwise the items stay enabled.
        String modelType = getModelType();
        if (!Plugin.enableRegisterKingScript(modelType)) {
            Map<String, Object> currentPlugin = this.getCurrentPlugin(index);
            int type = 0;
            if (currentPlugin.get(PLUGIN_TYPE_NAME) != null) {
                type = (int) currentPlugin.get(PLUGIN_TYPE_NAME);
            }
            if (4 == type) {
                this.getView().setEnable(false, ITEMS);
                return;
            }
        }
    }

    private void addToModel(Map<String,Object> plugin) {
        // Tags the caller's map with _Type_ = Plugin; this key is not written to the grid, so only
        // holders of the same map see it.
        plugin.put("_Type_", "Plugin");
        int rowIndex = this.getModel().createNewEntryRow("entryentity");
        this.getModel().setValue("classname", plugin.get(PLUGIN_CLASS_NAME), rowIndex);
        this.getModel().setValue("enabled", plugin.get(PLUGIN_ENABLE_NAME), rowIndex);
        this.getModel().setValue("description", plugin.get(PLUGIN_DESCRIPTION_NAME), rowIndex);
        this.getModel().setValue("displayname", plugin.get(PLUGIN_DISPLAYNAME_NAME), rowIndex);
        this.getModel().setValue("type", plugin.get(PLUGIN_TYPE_NAME), rowIndex);
        this.getModel().setValue("fpk", plugin.get(PLUGIN_FPK_NAME), rowIndex);
        this.getModel().setValue("bizappid", plugin.get(PLUGIN_BIZAPPID_NAME), rowIndex);
        // The map is changed in place: RowKey ends up as the index of the new row.
        plugin.put(ROW_KEY_NAME,rowIndex);
        AbstractGrid grid = this.getView().getControl("entryentity");
        // Resets the grid's entry state, which is where editPlugin and unRegister read the focused
        // row from.
        grid.clearEntryState();
    }

    /**
     * Works in two steps, in this order. First, if context carries a non-blank ReportPlugin, the
     * parent designer's ReportPlugin property is set to an empty string and the action is sent to
     * the parent view. Then every grid row is returned under the itemId, metaType and propertyName
     * this form was opened with, and the form closes.
     */
    private void closeAndReturnData() {
        // clear the report's ReportPlugin property in the parent designer
        List<List<Map<String,Object>>>list = (List<List<Map<String,Object>>>) this.getView().getFormShowParameter().getCustomParams().get("context");
        if (list.get(0).size() > 0) {
            Map<String, Object> map = list.get(0).get(0);
            String reportPlugin = map.get("ReportPlugin") == null ? "" : (String) map.get("ReportPlugin");
            if (StringUtils.isNotBlank(reportPlugin)){
                CloseCallBack closeCallBack = this.getView().getFormShowParameter().getCloseCallBack();
                // The designer control is found in the parent view by the control key of this
                // form's close callback, so this form must have been opened with one.
                FormDesigner formDesigner = this.getView().getParentView().getControl(closeCallBack.getControlKey());
                String itemId = (String)this.getView().getFormShowParameter().getCustomParams().get("itemId");
                String propertyName = "ReportPlugin";
                String value = "";
                String metaType = "formmeta";
                Map<String, Object> formParams = new HashMap();
                formParams.put("itemId", itemId);
                formParams.put("value", value);
                formParams.put("propertyName", propertyName);
                formParams.put("metaType", metaType);
                formDesigner.setProperty(formParams);
                // Sends the property change made on the parent's designer control to the parent
                // view before the grid data is returned.
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
       //return data to parent
        Map<String, Object> para = new HashMap(16);
        para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
        para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
        para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
        List<Map<String, Object>> plugins = this.getPluginsFromEntryEntity();
        // value is the list of maps from getPluginsFromEntryEntity, and each map includes RowKey.
        para.put("value", plugins);
        para.put("alias", "");
        this.getView().returnDataToParent(para);
        this.getView().close();
    }

    private void editPlugin() {
        AbstractGrid grid = this.getView().getControl("entryentity");
        int rowKey = grid.getEntryState().getFocusRow();
        // Needs at least one row and a focused row; otherwise it shows the same tip as unRegister.
        if(this.getModel().getEntryRowCount("entryentity") > 0 && rowKey >= 0) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> currentPlugin = this.getCurrentPlugin(rowKey);
            parameter.setCustomParam("isEdit","isEdit");
            parameter.setCustomParam("rowKey", rowKey);
            parameter.setCustomParam("plugin", currentPlugin);
            parameter.setCustomParam("formnumber", this.getFormId());
            parameter.setCustomParam("plugins", this.getPluginsFromEntryEntity());
            // Type 4 rows open the script register form in a new window, and only when
            // Plugin.enableRunKingScript allows it. Every other type, including a missing one read
            // as 0, opens the Java plugin form modally.
            int type = 0;
            if (currentPlugin.get(PLUGIN_TYPE_NAME) != null) {
                type = (int) currentPlugin.get(PLUGIN_TYPE_NAME);
            }
            switch (type) {
                case 4:
                    if (!Plugin.enableRunKingScript()) {
                        this.getView().showTipNotification(ResManager.loadKDString("脚本开发平台未启用，暂不支持编辑。", "PluginsPlugin_11", BOS_DESIGNER_PLUGIN, new Object[0]));
                        return;
                    }
                    String id = (String) this.getView().getFormShowParameter().getCustomParam("itemId");
                    parameter.getOpenStyle().setShowType(ShowType.NewWindow);
                    parameter.setCustomParam("id", id);
                    parameter.setCustomParam("bizpagenumber", this.getFormId());
                    parameter.setCustomParam("bizPageId", this.getView().getFormShowParameter().getParentPageId());
                    parameter.setCustomParam("scripttypefilter", getScriptTypeFilter());
                    parameter.setFormId("ide_register_ts_plugin");
                    parameter.setCustomParam("bizappid", currentPlugin.get(PLUGIN_BIZAPPID_NAME));
                    // ServiceAppId is computed from the bizappid and bizpagenumber params set just
                    // above, so those must be set first.
                    String serviceAppid = TSShowFormUtil.getTSEditerServiceAppid((String) parameter.getCustomParam("bizappid"), (String) parameter.getCustomParam("bizpagenumber"));
                    parameter.setCustomParam("ServiceAppId", serviceAppid);
                    break;
                default:
                    parameter.setFormId("ide_registerplugin");
            }

            // Both branches return through the edit action id, which closedCallBack uses to
            // overwrite the row at rowKey.
            parameter.setCloseCallBack(new CloseCallBack(this, BTN_EDIT));
            this.getView().showForm(parameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "PluginsPlugin_0", "bos-designer-plugin", new Object[0]));
        }

    }

    /**
     * rowKey is used as a list index, which works because getPluginsFromEntryEntity numbers its
     * maps by position from 0.
     */
    private Map<String, Object> getCurrentPlugin(int rowKey) {
        List<Map<String, Object>> plugins = this.getPluginsFromEntryEntity();
        return plugins.get(rowKey);
    }

    private List<Map<String, Object>> getPluginsFromEntryEntity() {
        List<Map<String, Object>> newPlugins = new ArrayList();
        DynamicObjectCollection doc = this.getModel().getEntryEntity("entryentity");
        int rowIndex = 0;

        // Grid rows become maps with capitalised keys, in grid order, and RowKey holds the 0-based
        // position. Example: two rows give maps with RowKey 0 and 1.
        for (DynamicObject obj : doc) {
            Map<String, Object> mapPlugin = new HashMap(16);
            mapPlugin.put(ROW_KEY_NAME, rowIndex++);
            // getBoolean and getInt return primitives, so Enabled and Type are never null in these
            // maps.
            mapPlugin.put(PLUGIN_ENABLE_NAME, obj.getBoolean("enabled"));
            mapPlugin.put(PLUGIN_CLASS_NAME, obj.getString("classname"));
            mapPlugin.put(PLUGIN_DESCRIPTION_NAME, obj.getString("description"));
            mapPlugin.put(PLUGIN_DISPLAYNAME_NAME, obj.getString("displayname"));
            mapPlugin.put(PLUGIN_TYPE_NAME, obj.getInt("type"));
            mapPlugin.put(PLUGIN_FPK_NAME, obj.getString("fpk"));
            mapPlugin.put(PLUGIN_BIZAPPID_NAME, obj.getString("bizappid"));
            newPlugins.add(mapPlugin);
        }

        return newPlugins;
    }

    /**
     * Resolution order is the modelType param, then formModelType, then PropertyEditHelper on this
     * view; the first non-blank value wins.
     */
    private String getModelType() {
        String modelType = (String)this.getView().getFormShowParameter().getCustomParam("modelType");
        if(StringUtils.isBlank(modelType)) {
            modelType = (String)this.getView().getFormShowParameter().getCustomParam("formModelType");
            if(StringUtils.isBlank(modelType)) {
                PropertyEditHelper propertyEditHelper = new PropertyEditHelper();
                modelType = propertyEditHelper.getModelType(this.getView());
            }
        }

        return modelType;
    }

    private void register() {
        // Does nothing beyond the tip when a row already exists.
        if(!this.check())
            return;
        this.openPluginJavaClass(BTN_REGISTER);
    }

    private boolean check() {
        // The grid may hold at most one report query plugin. A count of 1 or more blocks a new
        // registration with a tip, and register, registerTs and selectts all pass through here
        // first.
        int count = this.getModel().getEntryRowCount("entryentity");
        if (count >= 1) {
            this.getView().showTipNotification(ResManager.loadKDString("报表查询插件有且只能注册一个。", "ReportRegisterPlugin_0", "bos-designer-plugin", new Object[0]));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The Java plugin form gets the designer item id and the current rows; sCallBackFlag becomes
     * the action id that closedCallBack branches on.
     */
    private void openPluginJavaClass(String sCallBackFlag) {
        Map<String, Object> para = new HashMap(16);
        para.put("formId", "ide_registerplugin");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.setCustomParam("id", this.getView().getFormShowParameter().getCustomParam("itemId"));
        showParameter.setCustomParam("plugins",this.getPluginsFromEntryEntity());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, sCallBackFlag));
        this.getView().showForm(showParameter);
    }

    private void registerTs() {
        if (!this.check())
            return;
        // modelType is read straight from the custom params here, without the fallbacks that
        // getModelType applies.
        String modelType = (String) this.getView().getFormShowParameter().getCustomParams().get("modelType");
        String bizAppId = (String) this.getView().getFormShowParameter().getCustomParams().get("bizappid");
        String id = (String) this.getView().getFormShowParameter().getCustomParam("itemId");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setShowTitle(false);
        parameter.setShowClose(false);
        parameter.setFormId("ide_register_kingscript");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "registerts"));
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("bizpagenumber", this.getFormId());
        parameter.setCustomParam("bizPageId", this.getView().getFormShowParameter().getParentPageId());
        parameter.setCustomParam("modelType", modelType);
        parameter.setCustomParam("scripttypefilter", getScriptTypeFilter());
        parameter.setCustomParam("fromProFormDesigner", this.getView().getFormShowParameter().getCustomParam("fromProFormDesigner"));
        parameter.setCustomParam("isPC", this.getView().getFormShowParameter().getCustomParam("isPC"));
        // The _Type_ custom param of this form is passed on as formApType.
        parameter.setCustomParam("formApType", this.getView().getFormShowParameter().getCustomParam("_Type_"));
        // bizappid is passed only when it is non-blank.
        if (StringUtils.isNotBlank(bizAppId)) {
            parameter.setCustomParam("bizappid", bizAppId);
        }
        // The current rows are sent as a JSON string, not as a list.
        parameter.setCustomParam("value", SerializationUtils.toJsonString(getPluginsFromEntryEntity()));
        this.getView().showForm(parameter);
    }

    private void openPluginJavaScript(String sCallBackFlag, String type) {
        if(!this.check())
            return;
        String modelType = (String) this.getView().getFormShowParameter().getCustomParams().get("modelType");
        String scriptTypeFilter = getScriptTypeFilter();
        String bizAppId = (String) this.getView().getFormShowParameter().getCustomParams().get("bizappid");
        // engineType is "1" only when type is registerts, and only then is modelType passed on.
        String engineType = BTN_REGISTERTS.equals(type) ? "1" : "0";
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCaption(ResManager.getLocaleString("选择脚本", "PluginsPlugin_10", BOS_DESIGNER_PLUGIN).getLocaleValue());
        parameter.setFormId("ide_register_ks_plugin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, sCallBackFlag));
        parameter.setCustomParam("bizpagenumber", this.getFormId());
        parameter.setCustomParam("bizPageId", this.getView().getFormShowParameter().getParentPageId());
        parameter.setCustomParam("engineType", engineType);
        if ("1".equals(engineType)) {
            parameter.setCustomParam("modelType", modelType);
        }
        parameter.setCustomParam("scripttypefilter", scriptTypeFilter);
        parameter.setCustomParam("fromProFormDesigner", this.getView().getFormShowParameter().getCustomParam("fromProFormDesigner"));
        if (StringUtils.isNotBlank(bizAppId)) {
            parameter.setCustomParam("bizappid", bizAppId);
        }
        // The picker receives the current rows as a JSON string, the same shape as registerTs
        // sends.
        parameter.setCustomParam("value", SerializationUtils.toJsonString(this.getPluginsFromEntryEntity()));
        parameter.setCustomParam("scriptmulti", false);
        this.getView().showForm(parameter);
    }

    /**
     * The form number is looked up from the designer view's number param, then this form's formId
     * param, then the parent form id. Each step runs only if the one before gave a blank value, so
     * the result can still be blank.
     */
    private String getFormId() {
        String formId = null;
        PropertyEditHelper propertyEditHelper = new PropertyEditHelper();
        IFormView designerView = propertyEditHelper.getDesignFormView(this.getView());
        if(designerView != null) {
            formId = (String)designerView.getFormShowParameter().getCustomParam("number");
        }

        if(StringUtils.isBlank(formId)) {
            formId = (String)this.getView().getFormShowParameter().getCustomParam("formId");
        }

        if(StringUtils.isBlank(formId)) {
            formId = this.getView().getFormShowParameter().getParentFormId();
        }

        return formId;
    }

    /**
     * A fixed filter passed to every script form opened here: script register, script select and
     * type 4 edit.
     */
    private String getScriptTypeFilter() {
        return "ReportQueryPlugin";
    }
}
