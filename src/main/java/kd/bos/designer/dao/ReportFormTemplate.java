/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class ReportFormTemplate extends BaseFormTemplate {

	public ReportFormTemplate(String modelType) {
		super(modelType);
	}
}
