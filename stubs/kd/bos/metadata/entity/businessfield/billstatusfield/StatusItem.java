// Stand-in of the form platform: one status of a bill status field.
package kd.bos.metadata.entity.businessfield.billstatusfield;

import kd.bos.metadata.Element;

public class StatusItem extends Element {
	private String operationerKey;
	private String operationDateKey;

	public String getOperationerKey() {
		return operationerKey;
	}

	public void setOperationerKey(String operationerKey) {
		this.operationerKey = operationerKey;
	}

	public String getOperationDateKey() {
		return operationDateKey;
	}

	public void setOperationDateKey(String operationDateKey) {
		this.operationDateKey = operationDateKey;
	}
}
