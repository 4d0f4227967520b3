// Stand-in of the form platform: opens trace spans.
package kd.bos.dataentity.trace;

public class EntityTracer {

	public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
		return new EntityTraceSpan(type + "." + name);
	}
}
