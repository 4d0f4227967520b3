// Stand-in of the form platform: the user's language (setting bos.lang).
package kd.bos.lang;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang get() {
		return valueOf(System.getProperty("bos.lang", "zh_CN"));
	}
}
