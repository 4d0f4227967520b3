/*
 * Holds a model type and names the base form and entity XML resources, which subclasses can
 * replace by overriding the two protected getters.
 */
package kd.bos.designer.dao;

public class BaseFormTemplate implements IFormTemplate {
	private static final String FORM_RESOURCE = "/BaseForm.xml";
	private static final String ENTITY_RESOURCE = "/BaseEntity.xml";

	protected final String modelType;

	public BaseFormTemplate(String modelType) {
		this.modelType = modelType;
	}

	protected String getFormResource() {
		return FORM_RESOURCE;
	}

	protected String getEntityResource() {
		return ENTITY_RESOURCE;
	}
}
