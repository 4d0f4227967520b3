// Stand-in of the form platform: the metadata of an application.
package kd.bos.metadata.devportal;

/**
 * Holds an application's number, inherit path and cloud id, unchecked.
 */
public class AppMetadata {
	private String number;
	private String inheritPath;
	private String bizCloudID;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	public String getBizCloudID() {
		return bizCloudID;
	}

	public void setBizCloudID(String bizCloudID) {
		this.bizCloudID = bizCloudID;
	}
}
