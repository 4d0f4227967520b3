/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class MobListFormTemplate extends BaseFormTemplate {

	public MobListFormTemplate(String modelType) {
		super(modelType);
	}
}
