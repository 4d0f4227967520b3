// Stand-in of the form platform: an option of a combo.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
	private final LocaleString caption;
	private final String value;
	private boolean disable;

	public ComboItem(LocaleString caption, String value) {
		this.caption = caption;
		this.value = value;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public String getValue() {
		return value;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
}
