/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class PrintFormTemplate extends BaseFormTemplate {

	public PrintFormTemplate(String modelType) {
		super(modelType);
	}
}
