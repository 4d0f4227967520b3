/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class MobBillFormTemplate extends BaseFormTemplate {

	public MobBillFormTemplate(String modelType) {
		super(modelType);
	}
}
