/*
 * Checks which template class FormTemplateFactory.createTemplate returns for each model type
 * string, including names with suffixes and an unknown name.
 */
package kd.bos.designer.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormTemplateFactoryTest {

	@Test
	public void createsTheTemplateOfEachModelType() {
		assertEquals(KMTemplate.class, FormTemplateFactory.createTemplate("KMModel").getClass());
		assertEquals(BaseFormTemplate.class, FormTemplateFactory.createTemplate("BaseFormModel").getClass());
		assertEquals(MobileFormTemplate.class, FormTemplateFactory.createTemplate("CarEntryMenuModel").getClass());
		// The ParameterFormModel prefix maps to two templates depending on the suffix: _public
		// gives the public one, any other suffix such as _x the plain one.
		assertEquals(PublicParameterFormTemplate.class, FormTemplateFactory.createTemplate("ParameterFormModel_public").getClass());
		assertEquals(ParameterFormTemplate.class, FormTemplateFactory.createTemplate("ParameterFormModel_x").getClass());
		// The numeric suffix _1 still resolves to the mobile user guide template.
		assertEquals(MobUserGuideFormTemplate.class, FormTemplateFactory.createTemplate("MobUserGuideFormModel_1").getClass());
		assertEquals(ReportQueryListTemplate.class, FormTemplateFactory.createTemplate("ReportQueryListModel").getClass());
		// An unrecognised model type falls back to DynamicFormTemplate.
		assertEquals(DynamicFormTemplate.class, FormTemplateFactory.createTemplate("UnknownModel").getClass());
	}
}
