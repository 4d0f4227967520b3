// Stand-in of the form platform: a business unit (function packet) of an application.
package kd.bos.entity.devportal;

public class AppFunctionPacketElement {
	private final String number;
	private final String parentId;

	public AppFunctionPacketElement(String number, String parentId) {
		this.number = number;
		this.parentId = parentId == null ? "" : parentId;
	}

	public String getNumber() {
		return number;
	}

	/** The parent unit's id; "" when there is none. */
	public String getParentId() {
		return parentId;
	}
}
