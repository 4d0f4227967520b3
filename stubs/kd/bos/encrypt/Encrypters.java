// Stand-in of the form platform: a reversible encoding of secrets (prefixed Base64 of UTF-8).
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {
	private static final String PREFIX = "{enc}";

	public static String encode(String value) {
		return value == null ? null : PREFIX + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/** The original text of an encoded value; a value without the prefix is returned unchanged. */
	public static String decode(String value) {
		if (value == null || !value.startsWith(PREFIX)) {
			return value;
		}
		return new String(Base64.getDecoder().decode(value.substring(PREFIX.length())), StandardCharsets.UTF_8);
	}
}
