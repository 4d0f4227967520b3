// Stand-in of the form platform: a label, clickable like a button, that can receive uploads.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;

public class Label extends Button {
	public final List<UploadListener> uploadListeners = new ArrayList<>();

	public Label(String key) {
		super(key);
	}

	public void addUploadListener(UploadListener listener) {
		uploadListeners.add(listener);
	}
}
