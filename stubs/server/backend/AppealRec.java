// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/** A participant's appeal against a refused order (/task/action/add_userappeal), in s.table("appeals"). */
public class AppealRec extends Rec {
	public int uid;
	public int tid;
	public int orderId;
	public String appeal = "";
	/** URL of the uploaded screenshot. */
	public String picture = "";
	public long time;
}
