// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/** A like ("good") of a document by a user. */
public class LikeRec extends Rec {
	public int docId;
	public int uid;
	public long time;
}
