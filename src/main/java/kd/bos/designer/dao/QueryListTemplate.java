/*
 * Inherits BaseFormTemplate unchanged and only passes it the model type.
 */
package kd.bos.designer.dao;

public class QueryListTemplate extends BaseFormTemplate {

	public QueryListTemplate(String modelType) {
		super(modelType);
	}
}
