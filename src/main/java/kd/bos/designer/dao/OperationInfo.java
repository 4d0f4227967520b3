/*
 * Collects error messages in the order they are added and joins them into one text.
 */
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.List;

public class OperationInfo {
	private final List<String> errorMessages = new ArrayList<>();

	public void addErrorMessage(String message) {
		errorMessages.add(message);
	}

	/** The error messages, one a line. */
	public String getErrorMessageString() {
		// With no messages this returns an empty string, not null.
		return String.join("\n", errorMessages);
	}
}
