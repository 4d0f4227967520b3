// Stand-in of the form platform: what opens a form: its id, custom params, open style and close
// callback; the runtime fills in the parent's page and form id.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
	private String formId;
	private final Map<String, Object> customParams = new HashMap<>();
	private final OpenStyle openStyle = new OpenStyle();
	private CloseCallBack closeCallBack;
	private boolean showTitle = true;
	private boolean showClose = true;
	private String caption;
	private String parentPageId;
	private String parentFormId;

	/** A parameter for the form named by "formId"; the other entries become custom params. */
	public static FormShowParameter createFormShowParameter(Map<String, Object> para) {
		FormShowParameter parameter = new FormShowParameter();
		para.forEach(parameter::setCustomParam);
		parameter.setFormId((String) parameter.customParams.remove("formId"));
		return parameter;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public boolean isShowClose() {
		return showClose;
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getParentPageId() {
		return parentPageId;
	}

	public String getParentFormId() {
		return parentFormId;
	}

	void setParent(String pageId, String formId) {
		this.parentPageId = pageId;
		this.parentFormId = formId;
	}
}
