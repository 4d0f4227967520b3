// Stand-in of the form platform: emptiness checks of collections and maps (null is empty).
package kd.bos.entity.plugin.support.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> values) {
		return values == null || values.isEmpty();
	}
}
