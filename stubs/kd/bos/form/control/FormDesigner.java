// Stand-in of the form platform: the designer control; keeps the properties set on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormDesigner extends Control {
	public final List<Map<String, Object>> properties = new ArrayList<>();

	public FormDesigner(String key) {
		super(key);
	}

	public void setProperty(Map<String, Object> property) {
		properties.add(property);
	}
}
