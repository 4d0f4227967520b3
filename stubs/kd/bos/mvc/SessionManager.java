// Stand-in of the form platform: the current user's session, in memory.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
	private static final SessionManager CURRENT = new SessionManager();
	private final Map<String, Object> values = new ConcurrentHashMap<>();

	public static SessionManager getCurrent() {
		return CURRENT;
	}

	public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Object get(String key) {
		return values.get(key);
	}
}
