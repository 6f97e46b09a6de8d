package backend;

/** A like ("good") of a document by a user. */
public class LikeRec extends Rec {
	public int docId;
	public int uid;
	public long time;
}
