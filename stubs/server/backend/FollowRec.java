// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/** uid follows followUid (profile followcount = rows with uid; fanscount = rows with followUid). */
public class FollowRec extends Rec {
	public int uid;
	public int followUid;
	public long time;
}
