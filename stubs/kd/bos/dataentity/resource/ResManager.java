// Stand-in of the form platform: resource texts; the text given is the one shown.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		return text;
	}

	public static LocaleString getLocaleString(String text, String resourceId, String project) {
		return new LocaleString(text);
	}
}
