/*
 * Selection dialog that lists the entity-level operations of the entity whose id arrives in the
 * "entityId" custom parameter. It hands the chosen operation key back to the caller. Rows are
 * filled once, after the data model is created. OK or a row double-click returns the key of the
 * current row, while cancel returns only a cancel marker. Every path ends by sending a map to the
 * parent and closing the view.
 */
package kd.bos.designer.dynplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SelOperatePagePlugin extends AbstractFormPlugin {

	/**
	 * 单据体key
	 */
	private static final String KEY_ENTRYKEY = "operation_list";

	/**
	 * Key in the returned map under which the selected operation_code is stored.
	 */
	protected static final String SELOPERATEPAGE_RETURNDATA = "returnDataSelectedOperation";

	@Override
	public void initialize() {
		//确定按钮增加点击事件
		Button saveButton = this.getControl("btnok");
		saveButton.addClickListener(new ClickListener() {
			@Override
			public void click(EventObject evt) {
				returnData(true);
			}

		});
		//取消按钮增加点击事件
		Button cancelButton = this.getControl("btncancel");
		cancelButton.addClickListener(new ClickListener() {
			@Override
			public void click(EventObject evt) {
				returnData(false);
			}

		});
		// 单据体增加双击事件
		EntryGrid operationList = this.getControl(KEY_ENTRYKEY);
		operationList.addRowClickListener(new RowClickEventListener() {

			@Override
			public void entryRowClick(RowClickEvent evt) {
				// do nothing
			}

			@Override
			public void entryRowDoubleClick(RowClickEvent evt) {
				returnData(true);
			}

		});

	}

	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 1.获取调用控件携带的数据
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// 2.刷新单据体
		refreshList(customParams.get("entityId") + "");
	}

	private void refreshList(String entityId) {
		List<Map<String, Object>> allOperates = EntityMetadataCache.getDataEntityOperate(entityId);
		for (Map<String, Object> operate : allOperates) {
			// 只保留实体类型的操作
			String opTypeId = operate.get("type") == null ? "" : (String) operate.get("type");
			if (StringUtils.isNotBlank(opTypeId) && OperationTypeCache.isEntityOperation(opTypeId)) {
				int newRowIndex = this.getModel().createNewEntryRow(KEY_ENTRYKEY);
				// Each new row is made current, so after loading, the last added row stays current
				// until the user selects another.
				this.getModel().setEntryCurrentRowIndex(KEY_ENTRYKEY, newRowIndex);
				Map operationNameMap = (Map) operate.get("name");
				// The name map is round-tripped through JSON to build a LocaleString, from which
				// getLocaleValue takes the name shown in the grid.
				LocaleString operationLocaleName = (LocaleString) SerializationUtils
						.fromJsonString(SerializationUtils.toJsonString(operationNameMap), LocaleString.class);
				
				this.getModel().setValue("operation_code", operate.get("key"), newRowIndex);// 操作标识
				this.getModel().setValue("operation_name", operationLocaleName.getLocaleValue(), newRowIndex);// 操作名称
				this.getModel().setValue("operation_type", opTypeId, newRowIndex);// 操作类型id
			}
		}
	}

	/**
	 * 返回值
	 */
	private void returnData(boolean save) {
		Map<String, Object> returnData = new HashMap<String, Object>();
		// 给个结果标识，保存OR取消
		returnData.put("returnDataResult", (save) ? "returnDataSave" : "returnDataCancel");
		if (save) {
			// 1.获取单据体标识
			IDataModel iDataModel = this.getModel();
			// The selection is whichever row is current in the grid, not a separate checked state.
			int currentOperationListIndex = iDataModel.getEntryCurrentRowIndex(KEY_ENTRYKEY);
			// 2.标识对应的值,即选择的操作标识
			String operationKey = (String) this.getModel().getValue("operation_code", currentOperationListIndex);
			returnData.put(SELOPERATEPAGE_RETURNDATA, operationKey);
		}
		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}
}
