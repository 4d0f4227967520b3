// Stand-in of the form platform: an in-memory cache region of strings by key.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public String get(String key) {
		return values.get(key);
	}
}
