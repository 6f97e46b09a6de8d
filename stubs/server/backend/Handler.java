// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/** Answers one request. Throw {@link ApiError} to answer a non-zero code with a message. */
@FunctionalInterface
public interface Handler {
	Reply handle(Request q) throws Exception;
}
