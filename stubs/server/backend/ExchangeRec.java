// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/** A gift exchange (order). status "0" being processed, "1" done, "-1" refused. */
public class ExchangeRec extends Rec {
	public int uid;
	public int giftId;
	public int amount;
	/** Coins paid. */
	public BigDecimal cost = BigDecimal.ZERO;
	public String addr = "";
	public String tele = "";
	public String people = "";
	/** Where cash goes (account name/number), if any. */
	public String account = "";
	public String status = "0";
	public String memo = "";
	public long time;
}
