package backend;

/** Answers one request. Throw {@link ApiError} to answer a non-zero code with a message. */
@FunctionalInterface
public interface Handler {
	Reply handle(Request q) throws Exception;
}
