// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/**
 * A task award waiting for the user to take it (UserTaskAwardModel). status 0 = not taken yet
 * (counted in "awardcount"), 1 = taken (credited to the balance).
 */
public class AwardRec extends Rec {
	public static final int OPEN = 0;
	public static final int TAKEN = 1;

	public int uid;
	public int tid;
	public int orderId;
	/** For a commission on an invited user's work: that user's uid, else 0. */
	public int childUid;
	public String taskName = "";
	public BigDecimal award = BigDecimal.ZERO;
	public String memo = "";
	public int status = OPEN;
	public long addTime;
}
