// Stand-in of the form platform: one basedata type of a multi-type basedata field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.Element;

public class ItemClass extends Element {
	private String baseEntityId;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
}
