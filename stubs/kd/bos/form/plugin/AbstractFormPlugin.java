// Stand-in of the form platform: the base of a form plug-in: its view, its model and the
// events the runtime fires on it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;

public class AbstractFormPlugin implements ClickListener, ItemClickListener {
	private IFormView view;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	/** Listens to the clicks of the controls that the form has among these keys. */
	public void addClickListeners(String... keys) {
		for (String key : keys) {
			Control control = getControl(key);
			if (control != null) {
				control.addClickListener(this);
			}
		}
	}

	public void addItemClickListeners(String... keys) {
		for (String key : keys) {
			Control control = getControl(key);
			if (control != null) {
				control.addItemClickListener(this);
			}
		}
	}

	public void initialize() {
	}

	public void registerListener(EventObject e) {
	}

	public void createNewData(BizDataEventArgs e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs e) {
	}

	public void closedCallBack(ClosedCallBackEvent e) {
	}

	public void beforeClosed(BeforeClosedEvent e) {
	}
}
