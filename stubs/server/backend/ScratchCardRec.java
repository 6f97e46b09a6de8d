// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/** A scratch card bought by a user (ScratchcardModel). payStatus "0" unpaid, "1" paid. */
public class ScratchCardRec extends Rec {
	public int uid;
	public String text = "";
	public String picurl = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public String memo = "";
	public String payStatus = "0";
	public int receivePeople;
	public int receivedNum;
	public BigDecimal receivedAmount = BigDecimal.ZERO;
	public long buyTime;
}
