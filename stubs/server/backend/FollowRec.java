package backend;

/** uid follows followUid (profile followcount = rows with uid; fanscount = rows with followUid). */
public class FollowRec extends Rec {
	public int uid;
	public int followUid;
	public long time;
}
