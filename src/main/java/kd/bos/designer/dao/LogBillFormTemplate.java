/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class LogBillFormTemplate extends BaseFormTemplate {

	public LogBillFormTemplate(String modelType) {
		super(modelType);
	}
}
