// Stand-in of the form platform: the application a form belongs to (bos_formmeta's bizappid).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizAppServiceHelp {

	public static DynamicObject getBizAppByFormID(String formId) {
		DynamicObject form = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "bizappid");
		return form == null ? null : BusinessDataServiceHelper.loadSingleFromCache(form.get("bizappid"), "bos_devportal_bizapp", "id,number,inheritpath,bizcloud");
	}
}
