/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class ReportQueryListTemplate extends BaseFormTemplate {

	public ReportQueryListTemplate(String modelType) {
		super(modelType);
	}
}
