/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class WidgetFormTemplate extends BaseFormTemplate {

	public WidgetFormTemplate(String modelType) {
		super(modelType);
	}
}
