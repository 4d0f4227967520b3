/*
 * Form template for "KMModel" that overrides the two resource-path hooks of BaseFormTemplate to
 * return /KMForm.xml and /KMEntity.xml.
 */
package kd.bos.designer.dao;

public class KMTemplate extends BaseFormTemplate {
	private static final String FORM_RESOURCE = "/KMForm.xml";
	private static final String ENTITY_RESOURCE = "/KMEntity.xml";

	public KMTemplate(String modelType) {
		super(modelType);
	}
	
	@Override
	protected String getFormResource() {
		return FORM_RESOURCE;
	}

	@Override
	protected String getEntityResource() {
		return ENTITY_RESOURCE;
	}
}
