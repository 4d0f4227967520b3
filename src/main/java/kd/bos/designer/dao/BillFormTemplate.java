/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class BillFormTemplate extends BaseFormTemplate {

	public BillFormTemplate(String modelType) {
		super(modelType);
	}
}
