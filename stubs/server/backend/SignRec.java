// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/** A daily sign-in: date "yyyy-MM-dd" and the coins it gave. */
public class SignRec extends Rec {
	public int uid;
	public String date = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public long time;
}
