package backend;

import java.math.BigDecimal;

/** A daily sign-in: date "yyyy-MM-dd" and the coins it gave. */
public class SignRec extends Rec {
	public int uid;
	public String date = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public long time;
}
