// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * A participation in a task (the app's "task order"). status: "1" waiting for the publisher's
 * review, "2" passed (award paid), "0" refused (reason kept) - the values the review screens send
 * to /task/action/verifytaskorder.
 */
public class OrderRec extends Rec {
	public static final String REFUSED = "0";
	public static final String PENDING = "1";
	public static final String PASSED = "2";

	public int tid;
	public int uid;
	public String status = PENDING;
	/** URL or path of the uploaded screenshot, "" until one is sent. */
	public String screenshot = "";
	public String reason = "";
	public String channelid = "";
	public long joinTime;
	public long submitTime;
	/** The participant removed it from "My tasks" (/task/info/delorderlistbytid); the publisher still sees it. */
	public boolean removed;
}
