// Stand-in of the form platform: the current ISV (setting bos.isv).
package kd.bos.isv;

public class ISVService {

	public static ISVInfo getISVInfo() {
		return new ISVInfo(System.getProperty("bos.isv"));
	}
}
