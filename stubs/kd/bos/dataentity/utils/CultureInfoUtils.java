// Stand-in of the form platform: the default locale id.
package kd.bos.dataentity.utils;

public class CultureInfoUtils {

	public static String getDefaultLCId() {
		return "zh_CN";
	}
}
