// Stand-in of the form platform: the root entity of an entity metadata, holding its operations.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.operation.Operation;

public class Entity {
	private final List<Operation> operations = new ArrayList<>();

	public List<Operation> getOperations() {
		return operations;
	}
}
