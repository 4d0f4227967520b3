// Stand-in of the form platform: a metadata element that carries an id and the ISV that owns it.
package kd.bos.metadata;

public class Element {
	private String id;
	private String isv;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
