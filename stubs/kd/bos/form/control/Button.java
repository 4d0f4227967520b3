// Stand-in of the form platform: a button.
package kd.bos.form.control;

public class Button extends Control {

	public Button(String key) {
		super(key);
	}
}
