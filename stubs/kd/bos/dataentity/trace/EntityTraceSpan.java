// Stand-in of the form platform: a trace span; its tags are logged at fine level when it closes.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class EntityTraceSpan implements AutoCloseable {
	private static final Logger LOG = Logger.getLogger(EntityTraceSpan.class.getName());
	private final String name;
	private final Map<String, Object> tags = new LinkedHashMap<>();

	EntityTraceSpan(String name) {
		this.name = name;
	}

	public void addLocaleTag(String key, Object value) {
		tags.put(key, value);
	}

	@Override
	public void close() {
		LOG.fine(() -> name + " " + tags);
	}
}
