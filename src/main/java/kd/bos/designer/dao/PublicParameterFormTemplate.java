/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class PublicParameterFormTemplate extends BaseFormTemplate {

	public PublicParameterFormTemplate(String modelType) {
		super(modelType);
	}
}
