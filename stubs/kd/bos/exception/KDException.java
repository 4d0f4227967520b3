// Stand-in of the form platform: an error of the platform (its code is not kept).
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KDException(Throwable cause, ErrorCode errorCode, String message) {
		super(message, cause);
	}
}
