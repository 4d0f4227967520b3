// Stand-in of the form platform: the current request's user (setting bos.user.openId).
package kd.bos.context;

public class RequestContext {

	public static RequestContext get() {
		return new RequestContext();
	}

	public String getUserOpenId() {
		return System.getProperty("bos.user.openId");
	}
}
