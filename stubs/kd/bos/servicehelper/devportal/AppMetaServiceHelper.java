// Stand-in of the form platform: applications and their business units, read from the rows of
// bos_devportal_bizapp and bos_devportal_bizunit.
package kd.bos.servicehelper.devportal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Builds platform objects from in-memory rows; fromCache is ignored, and a missing row or unit
 * gives null.
 */
public class AppMetaServiceHelper {

	public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean fromCache) {
		DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache(appId, "bos_devportal_bizapp", "number,inheritpath,bizcloud");
		if (row == null) {
			return null;
		}
		AppMetadata app = new AppMetadata();
		app.setNumber(row.getString("number"));
		app.setInheritPath(row.getString("inheritpath"));
		app.setBizCloudID(row.getString("bizcloud"));
		return app;
	}

	public static AppFunctionPacketElement getFunctionPacketById(String unitId, String appId, boolean fromCache) {
		QFilter[] filters = {new QFilter("id", "=", unitId), new QFilter("bizappid", "=", appId)};
		Map<Object, DynamicObject> rows = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizunit", "number,parentid", filters);
		if (rows.isEmpty()) {
			return null;
		}
		DynamicObject row = rows.values().iterator().next();
		return new AppFunctionPacketElement(row.getString("number"), row.getString("parentid"));
	}
}
