// Stand-in of the form platform: the view of an open form, as its plug-ins use it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.upload.UploadOption;

public interface IFormView {

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	<T extends Control> T getControl(String key);

	IPageCache getPageCache();

	IFormView getParentView();

	<T> T getService(Class<T> type);

	void showForm(FormShowParameter parameter);

	void showUpload(UploadOption option, String callbackKey);

	void openUrl(String url);

	void sendFormAction(IFormView view);

	void returnDataToParent(Object data);

	void close();

	void showErrorNotification(String message);

	void showTipNotification(String message);

	void setEnable(Boolean enable, String... keys);

	void setEnable(Boolean enable, int row, String... keys);

	void setVisible(Boolean visible, String... keys);

	void updateControlMetadata(String key, Map<String, Object> metadata);
}
