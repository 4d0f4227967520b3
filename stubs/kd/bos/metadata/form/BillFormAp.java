// Stand-in of the form platform: the root layout element of a bill form, with its list's metadata.
package kd.bos.metadata.form;

public class BillFormAp extends FormAp {
	private FormMetadata listMeta;

	public FormMetadata getListMeta() {
		return listMeta;
	}

	public void setListMeta(FormMetadata listMeta) {
		this.listMeta = listMeta;
	}
}
