/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class MobileFormTemplate extends BaseFormTemplate {

	public MobileFormTemplate(String modelType) {
		super(modelType);
	}
}
