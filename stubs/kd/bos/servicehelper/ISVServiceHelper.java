// Stand-in of the form platform: the current ISV, as the service helpers give it.
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {

	public static ISVInfo getISVInfo() {
		return ISVService.getISVInfo();
	}
}
