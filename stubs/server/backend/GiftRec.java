// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/**
 * A gift from the operator's catalogue (GiftListModel giftId/giftName/giftType/giftWorth/giftCash/
 * giftImage/giftDesc/giftProcess/giftAttention). type "1" = cash (CashGiftChannelActivity), "2" =
 * goods: a WeChat red packet when the name contains "微信" (WechatGiftActivity), otherwise material
 * (MaterialGiftActivity). kind says the same in one word: "cash", "wechat", "material".
 */
public class GiftRec extends Rec {
	public String name = "";
	public String type = "";
	public String kind = "";
	/** Coins one piece costs. */
	public BigDecimal worth = BigDecimal.ZERO;
	/** Cash value in yuan. */
	public BigDecimal cash = BigDecimal.ZERO;
	public String image = "";
	public String desc = "";
	public String process = "";
	public String attention = "";
	/** Pieces left, -1 = unlimited. */
	public int stock = -1;
}
