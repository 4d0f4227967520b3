package kd.bos.designer;

import java.util.HashMap;
import java.util.Map;

/** Builds the maps that dialogs are opened with and answered with. */
public class TestMaps {

	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
