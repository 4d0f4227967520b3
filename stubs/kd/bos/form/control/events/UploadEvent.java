// Stand-in of the form platform: the result of an upload, one entry per uploaded file.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Object[] urls;

	public UploadEvent(Object source, Object[] urls) {
		super(source);
		this.urls = urls;
	}

	public Object[] getUrls() {
		return urls;
	}
}
