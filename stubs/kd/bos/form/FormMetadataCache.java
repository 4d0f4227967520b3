// Stand-in of the form platform: list configurations; every entity's lookup list is the
// platform's standard F7 list form.
package kd.bos.form;

public class FormMetadataCache {
	public static final String F7_LIST_FORM_ID = "bos_listf7";

	public static FormConfig getListFormConfig(String formId) {
		return new FormConfig(F7_LIST_FORM_ID);
	}
}
