// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/** One balance movement (WealthListModel: expenses, from, income, time, to). Made by Store.credit/debit. */
public class WealthRec extends Rec {
	public int uid;
	public BigDecimal income = BigDecimal.ZERO;
	public BigDecimal expenses = BigDecimal.ZERO;
	public String from = "";
	public String to = "";
	/** What caused it, e.g. "award", "publish", "exchange", "sign", "recharge". */
	public String kind = "";
	public long time;
}
