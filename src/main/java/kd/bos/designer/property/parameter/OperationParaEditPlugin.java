/*
 * Designer plugin for an operation's parameter form. On creation it reads the form's field context
 * ("MetaContext") and the saved "Parameter". From these it fills the bill-status field and status
 * combos, sets up the save-before-submit option from the parent view's operations, shows or hides
 * the data-version check, and under "speciallock" disables three fields. The status items of each
 * field and the available save-operation keys are cached as JSON in the page cache, so
 * propertyChanged can rebuild the status combo and choose a save operation after a user edit.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.CultureInfoUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OperationParaEditPlugin extends AbstractFormPlugin {
    private static final String AFTER_OPERATION = "AfterOperation";
    private static final String OPERATE_STATUS = "operatestatus";

    @Override
    public void afterCreateNewData(EventObject e) {
        List<List<Map<String, Object>>> formContext = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter().getCustomParams().get("MetaContext");
        Map<String, Object> parameter = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParams().get("Parameter");
        // Only the first list in MetaContext is scanned for fields; it must exist, or get(0)
        // throws.
        updateComboItems(formContext.get(0), parameter);
        setSaveAndSubmitCombo(parameter);
        setCheckDataCombo(parameter);
        // 根据元数据扩展信息锁定某些属性
        lockPropertyByBusExt();
    }

    /**
     * Under any other lockType every field stays editable.
     */
    private void lockPropertyByBusExt() {
        String lockType = (String) this.getView().getFormShowParameter().getCustomParam("lockType");
        if ("speciallock".equals(lockType)) {
            // 有特殊锁定才锁定，否则都可编辑
            this.getView().setEnable(Boolean.FALSE, new String[]{"operatestatusfield", "relateoperate", "checkdataversion"});
        }
    }

    /**
     * saveop starts hidden, and the save panel is shown only for a submit operation, taken from
     * the parent's "op" custom param or its ftype value. The combo lists every parent operation of
     * type save, and their keys are cached under saveOpKeys. When Ops is empty nothing is cached,
     * so ticking issave later leaves saveop unchanged.
     */
    private void setSaveAndSubmitCombo(Map<String, Object> parameter) {
        IFormView parentView = this.getView().getParentView();
        FormShowParameter parentParam = parentView.getFormShowParameter();
        Map<String, Object> op = (Map<String, Object>) parentParam.getCustomParam("op");
        Object type = parentView.getModel().getValue("ftype");
        this.getView().setVisible(false, new String[]{"saveop"});
        // 表单提交操作 附带是否保存数据
        if ((!CollectionUtils.isEmpty(op) && "submit".equals(op.get("OperationType"))) || "submit".equals(type)) {
            ComboEdit combo = this.getView().getControl("saveop");
            if (combo != null) {
                List<ComboItem> items = new ArrayList<>();
                List<String> saveKeys = new ArrayList<>();
                List<Map<String, Object>> ops = (List<Map<String, Object>>) parentParam.getCustomParam("Ops");
                if (!CollectionUtils.isEmpty(ops)) {
                    for (Map<String, Object> operate : ops) {
                        Object opType = operate.get("OperationType");
                        if ("save".equals(opType)) {
                            LocaleString caption = new LocaleString(operate.get("Name").toString());
                            String value = operate.get("Key").toString();
                            items.add(new ComboItem(caption, value));
                            saveKeys.add(value);
                        }
                    }
                    combo.setComboItems(items);
                    this.getView().getPageCache().put("saveOpKeys", SerializationUtils.toJsonString(saveKeys));
                }
                // 原来已经设置过是否保存数据的配置
                if (parameter != null && parameter.get("SaveOpSetting") != null) {
                    Map<String, Object> saveOpSetting = (Map<String, Object>) parameter.get("SaveOpSetting");
                    String saveOp = saveOpSetting.get("key").toString();
                    // When isSave was never stored, a non-blank saved key is taken to mean saving
                    // was on.
                    if (saveOpSetting.get("isSave") == null) {
                        // 未配置isSave时，按是否设置了保存操作判断
                        if (StringUtils.isNotBlank(saveOp)) {
                            getModel().setValue("issave", true);
                        }
                    } else {
                        getModel().setValue("issave", saveOpSetting.get("isSave"));
                    }

                    // The saved key is reconciled with the current operations: cleared when no
                    // save operation exists, and replaced by the first key when it has gone. For
                    // example, saved "save2" with keys [save, save3] becomes "save".
                    if (saveKeys.isEmpty()) {
                        saveOp = "";
                    } else if (!saveKeys.contains(saveOp)) {
                        saveOp = saveKeys.get(0);
                    }
                    getModel().setValue("saveop", saveOp);
                }
                // 勾中保存数据，并且当前有多个保存操作，显示保存操作选择框
                if (getModel().getValue("issave") != null && (boolean) getModel().getValue("issave") && items.size() > 1) {
                    this.getView().setVisible(true, new String[]{"saveop"});
                }
            }
        } else {
            // 非提交操作去掉面板
            this.getView().setVisible(false, new String[]{"issavepanel"});
        }
    }

    /**
     * 设置校验数据版本的控件是否显示
     * @param parameter 操作参数
     */
    private void setCheckDataCombo(Map<String, Object> parameter) {
        // Only save, submit and audit operations show the version check; it defaults to false when
        // the parameter or its CheckDataVersion entry is missing.
        List<String> enableOps = Arrays.asList("save", "submit", "audit");
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        Object opType = params.getOrDefault("OpType", null);
        if (opType != null && enableOps.contains(opType.toString())) {
            // 如果没有检查版本参数，默认false
            Object checkDataVersion = (parameter != null)
                    ? parameter.getOrDefault("CheckDataVersion", false) : false;
            this.getView().getModel().setValue("checkdataversion", checkDataVersion);
        } else {
            this.getView().setVisible(false, new String[]{"checkdataversion"});
        }
    }

    /**
     * Collects every BillStatusField into the field combo, named in the default locale, and maps
     * each field id to its StatusItems (a non-list value becomes empty). It selects the saved
     * StatusFieldId or the first field, then fills and selects the statuses for it. For example,
     * fields F1 with items [A, B] and F2, with no parameter, give F1 and A.
     */
    private void updateComboItems(List<Map<String, Object>> formContext, Map<String, Object> parameter) {
        List<ComboItem> statusFieldItems = new ArrayList<>();
        Map<String, List<Map<String, Object>>> statusItems = new HashMap<>();
        List<ComboItem> relateOperate = new ArrayList<>();
        if (formContext != null) {
            for (Map<String, Object> field : formContext) {
                String fieldType = field.get("_Type_").toString();
                String fieldId = field.get("Id").toString();
                if (fieldType.equalsIgnoreCase("BillStatusField")) {
                    statusFieldItems.add(new ComboItem(new LocaleString(CultureInfoUtils.getDefaultLCId(), field.get("Name").toString()), fieldId));
                    Object itemsObj = field.get("StatusItems");
                    List<Map<String, Object>> items = itemsObj instanceof List ? (List<Map<String, Object>>) itemsObj : new ArrayList<>();
                    statusItems.put(fieldId, items);
                }
            }
            // Cached so propertyChanged can rebuild the status list when the chosen field changes,
            // without the metadata context.
            this.getPageCache().put("statusItems", SerializationUtils.toJsonString(statusItems));
            ComboEdit combo = this.getView().getControl("OperateStatusField");
            combo.setComboItems(statusFieldItems);

            combo = this.getView().getControl("RelateOperate");
            // RelateOperate always receives an empty item list here.
            combo.setComboItems(relateOperate);
        }
        if (statusFieldItems.size() > 0) {
            String statusFieldId = (parameter != null && parameter.containsKey("StatusFieldId")) ? parameter.get("StatusFieldId").toString()
                    : statusFieldItems.get(0).getValue();
            getModel().setValue("OperateStatusField", statusFieldId);
            ComboEdit statusCombo = this.getView().getControl("OperateStatus");
            if (statusCombo != null) {
                List<ComboItem> statusComboItems = getComboItemsFromMaps(statusItems.get(statusFieldId));
                statusCombo.setComboItems(statusComboItems);
                if (statusComboItems.size() > 0) {
                    getModel().setValue("OperateStatus", (parameter != null && parameter.containsKey("Value")) ? parameter.get("Value")
                            : statusComboItems.get(0).getValue());
                }
            }
        }
        if (parameter != null && parameter.containsKey("AfterOperation")) {
            getModel().setValue("AfterOperation", parameter.get("AfterOperation"));
        }
    }

    /**
     * Uses statusname as the caption and statuskey as the value; a null list gives an empty list,
     * for example when a field id has no cached items.
     */
    public List<ComboItem> getComboItemsFromMaps(List<Map<String, Object>> list) {
        List<ComboItem> items = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                items.add(new ComboItem(new LocaleString(map.get("statusname").toString()), map.get("statuskey").toString()));
            }
        }
        return items;
    }

    public void propertyChanged(PropertyChangedArgs e) {
        if (e.getProperty().getName().equalsIgnoreCase("operatestatusfield")) {
            // Only the first change-set entry is read, as its new value converted to a string.
            String value = Objects.toString(e.getChangeSet()[0].getNewValue(), null);
            if (this.getView().getControl(OPERATE_STATUS) != null) {
                ComboEdit combo = this.getView().getControl(OPERATE_STATUS);
                Map<String, List<Map<String, Object>>> statusItems = SerializationUtils.fromJsonString(this.getPageCache().get("statusItems"), Map.class);
                // If the new field id has no cached items, the combo is emptied and OperateStatus
                // keeps its old value.
                List<ComboItem> statusComboItems = getComboItemsFromMaps(statusItems.get(value));
                combo.setComboItems(statusComboItems);
                if (statusComboItems.size() > 0) {
                    getModel().setValue(OPERATE_STATUS, statusComboItems.get(0).getValue());
                }
            }
        } else if (e.getProperty().getName().equalsIgnoreCase(AFTER_OPERATION)) {
            String value = Objects.toString(e.getChangeSet()[0].getNewValue(), null);
            getModel().setValue("afteroperation", value);
        } else if (e.getProperty().getName().equalsIgnoreCase("issave")) {
            Boolean isSave = (Boolean) e.getChangeSet()[0].getNewValue();
            if (isSave) {
                String cache = this.getView().getPageCache().get("saveOpKeys");
                if (StringUtils.isNotBlank(cache)) {
                    List<String> saveOpKeys = SerializationUtils.fromJsonStringToList(cache, String.class);
                    String saveOpValue = "";
                    if (!saveOpKeys.isEmpty()) {
                        // The current saveop is kept when it is a known key; a blank, unknown or
                        // null value falls back to the first key. For example, "save9" with keys
                        // [save, save2] becomes "save".
                        if (saveOpKeys.size() > 1) {
                            this.getView().setVisible(true, new String[]{"saveop"});
                        }
                        Object saveOp = getModel().getValue("saveop");
                        if (saveOp != null) {
                            String saveOpKey = saveOp.toString();
                            if (StringUtils.isBlank(saveOpKey)) {
                                saveOpValue = saveOpKeys.get(0);
                            } else if (!saveOpKeys.contains(saveOpKey)) {
                                saveOpValue = saveOpKeys.get(0);
                            } else {
                                saveOpValue = saveOpKey;
                            }
                        } else {
                            saveOpValue = saveOpKeys.get(0);
                        }
                    }
                    // When the cached key list is empty, saveop is set to an empty string.
                    getModel().setValue("saveop", saveOpValue);
                }

            } else {
                // Unticking only hides the selector; the saveop value itself is left unchanged.
                this.getView().setVisible(false, new String[]{"saveop"});
            }
        }
    }
}
