// Stand-in of the form platform: helpers of the script editor's form.
package kd.bos.devportal.common.kingscript;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TSShowFormUtil {

	/** The app the script editor serves: the given app, else the app of the form with that number, else null. */
	public static String getTSEditerServiceAppid(String bizAppId, String bizPageNumber) {
		if (StringUtils.isNotBlank(bizAppId)) {
			return bizAppId;
		}
		if (StringUtils.isBlank(bizPageNumber)) {
			return null;
		}
		QFilter[] filters = {new QFilter("number", "=", bizPageNumber)};
		Map<Object, DynamicObject> forms = BusinessDataServiceHelper.loadFromCache("bos_formmeta", "id,bizappid", filters);
		return forms.isEmpty() ? null : forms.values().iterator().next().getString("bizappid");
	}
}
