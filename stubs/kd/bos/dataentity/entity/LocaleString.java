// Stand-in of the form platform: a text in several languages, keyed by locale id.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.dataentity.utils.CultureInfoUtils;
import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(String value) {
		this(CultureInfoUtils.getDefaultLCId(), value);
	}

	public LocaleString(String localeId, String value) {
		put(localeId, value);
	}

	/** The text in the current language, else in the default one. */
	public String getLocaleValue() {
		String value = get(Lang.get().name());
		return value != null ? value : get(CultureInfoUtils.getDefaultLCId());
	}
}
