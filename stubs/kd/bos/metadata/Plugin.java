// Stand-in of the form platform: a plug-in registered on a form, with the id of its script.
package kd.bos.metadata;

public class Plugin {
	private String fpk;

	public String getFpk() {
		return fpk;
	}

	public void setFpk(String fpk) {
		this.fpk = fpk;
	}
}
