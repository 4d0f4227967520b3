package kd.bos.designer;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.FormDesigner;

/**
 * Finds the designer above a property editor: the view whose designer control a form on the way
 * up reports to when it closes.
 */
public class PropertyEditHelper {

	public IFormView getDesignFormView(IFormView view) {
		for (IFormView current = view; current != null && current.getParentView() != null; current = current.getParentView()) {
			CloseCallBack closeCallBack = current.getFormShowParameter().getCloseCallBack();
			if (closeCallBack != null && closeCallBack.getControlKey() != null
					&& current.getParentView().getControl(closeCallBack.getControlKey()) instanceof FormDesigner) {
				return current.getParentView();
			}
		}
		return null;
	}

	public String getModelType(IFormView view) {
		return getDesignerParam(view, "modelType");
	}

	public String getSubDesignerName(IFormView view) {
		return getDesignerParam(view, "subDesignerName");
	}

	private String getDesignerParam(IFormView view, String name) {
		IFormView designerView = getDesignFormView(view);
		return designerView == null ? null : (String) designerView.getFormShowParameter().getCustomParam(name);
	}
}
