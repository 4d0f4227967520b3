/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class DynamicFormTemplate extends BaseFormTemplate {

	public DynamicFormTemplate(String modelType) {
		super(modelType);
	}
}
