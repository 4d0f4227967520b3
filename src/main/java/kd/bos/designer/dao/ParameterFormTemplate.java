/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class ParameterFormTemplate extends BaseFormTemplate {

	public ParameterFormTemplate(String modelType) {
		super(modelType);
	}
}
