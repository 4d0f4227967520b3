// Stand-in of the form platform: the site's URLs (setting bos.domainContextUrl).
package kd.bos.url;

public class UrlService {

	public static String getDomainContextUrl() {
		return System.getProperty("bos.domainContextUrl", "http://localhost:8080/ierp");
	}
}
