// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/**
 * A top-up of the balance (RechargeChannelActivity): channel "alipay", "wechat" or "51ddz",
 * the order number handed to the pay provider, the money paid (yuan; for 51ddz the game's
 * 元宝) and the coins it buys. status "0" = waiting for the provider's payment notice, "1" =
 * paid and credited (once).
 */
public class RechargeRec extends Rec {
	public int uid;
	public String channel = "";
	public String tradeNo = "";
	public BigDecimal money = BigDecimal.ZERO;
	public BigDecimal coins = BigDecimal.ZERO;
	public String status = "0";
	public long time;
}
