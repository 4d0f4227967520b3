// Stand-in of the form platform: an operation of an entity and its type-specific parameter.
package kd.bos.metadata.entity.operation;

import kd.bos.metadata.Element;

public class Operation extends Element {
	private Object parameter;

	/** The parameter of the operation's type, e.g. an AuditParameter or an ImportParameter. */
	public Object getParameter() {
		return parameter;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}
}
