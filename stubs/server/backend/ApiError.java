// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * Thrown by a handler to answer {@code {"code":code,"msg":msg,"items":""}}. The router catches it,
 * so validation can simply throw.
 */
public class ApiError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** The app sends uid+scode; a guest, an unknown uid or a stale scode get this code. */
	public static final int NOT_LOGGED_IN = 1001;
	/** Plain failure (bad input, not allowed, not found). */
	public static final int FAILED = 1;

	public final int code;

	public ApiError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public static ApiError failed(String msg) {
		return new ApiError(FAILED, msg);
	}
}
