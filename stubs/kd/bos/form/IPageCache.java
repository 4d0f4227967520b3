// Stand-in of the form platform: the page cache of a view; a put of null removes the key.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class IPageCache {
	private final Map<String, String> values = new HashMap<>();

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public void remove(String key) {
		values.remove(key);
	}
}
