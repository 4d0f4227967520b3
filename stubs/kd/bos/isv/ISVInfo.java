// Stand-in of the form platform: the developer (ISV) the site works for.
package kd.bos.isv;

public class ISVInfo {
	private final String id;

	public ISVInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
