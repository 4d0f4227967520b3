// Stand-in of the form platform: the cloud an application belongs to (bos_devportal_bizapp's bizcloud).
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizCloudServiceHelp {

	public static DynamicObject getBizCloudByAppID(String appId) {
		DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "bizcloud");
		return app == null ? null : BusinessDataServiceHelper.loadSingleFromCache(app.get("bizcloud"), "bos_devportal_bizcloud", "id,number");
	}
}
