/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class UserGuideFormTemplate extends BaseFormTemplate {

	public UserGuideFormTemplate(String modelType) {
		super(modelType);
	}
}
