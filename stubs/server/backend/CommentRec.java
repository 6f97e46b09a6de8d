// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/** A comment (reply) on a document. replyUid = the user answered to, 0 = the post itself. */
public class CommentRec extends Rec {
	public int docId;
	public int uid;
	public int replyUid;
	public String content = "";
	public boolean deleted;
	public long time;
}
