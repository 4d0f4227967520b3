/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class BalanceModelTemplate extends BaseFormTemplate {

	public BalanceModelTemplate(String modelType) {
		super(modelType);
	}
}
