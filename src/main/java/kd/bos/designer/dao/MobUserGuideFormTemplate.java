/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class MobUserGuideFormTemplate extends BaseFormTemplate {

	public MobUserGuideFormTemplate(String modelType) {
		super(modelType);
	}
}
