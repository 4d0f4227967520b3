/*
 * Inherits BaseFormTemplate unchanged, passing the model type straight through.
 */
package kd.bos.designer.dao;

public class CardTemplate extends BaseFormTemplate {

	public CardTemplate(String modelType) {
		super(modelType);
	}
}
