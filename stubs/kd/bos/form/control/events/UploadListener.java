// Stand-in of the form platform: listens to upload results.
package kd.bos.form.control.events;

public interface UploadListener {

	void upload(UploadEvent evt);
}
