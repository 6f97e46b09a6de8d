// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;

/**
 * A user account. The API shows it through {@link UserApi#profile}; uid = String.valueOf(id).
 * scode is the session code a login hands out (one session per user; a new login replaces it).
 */
public class UserRec extends Rec {
	public String mobile = "";
	public String password = "";
	/** "" = no pay password set (profile "haspaypwd":"no"). */
	public String payPassword = "";
	public String scode = "";
	/** One-time code of the forgotten-password flow (/user/password/codecheck gives it; "" = none). */
	public String tcode = "";
	/** Member type: "1" ordinary; "0" = identity not yet chosen (the app opens IdentitySelection). */
	public String mtype = "1";

	public String uname = "";
	/** Stored path or URL of the face picture ("/uploads/3.jpg", "/img/face1.png", "http://..."). */
	public String face = "";
	public String sex = "";
	public String age = "";
	public String birthday = "";
	/** Hobbies etc. as the app sends them (JSON array text); [""] = none (what the app treats as unset). */
	public String nature = "[\"\"]";
	public String place = "";
	public String oldplace = "";
	public String nickname = "";
	public String userpic = "";
	public String mail = "";
	public String telephone = "";
	public String addr = "";
	public String qq = "";
	public String wxaccount = "";
	public String zfbaccount = "";
	public String wxchannel = "";
	public String wbchannel = "";

	/** Coins (曝光币). Change through Store.credit/debit so a wealth record is kept. */
	public BigDecimal balance = BigDecimal.ZERO;
	public BigDecimal coupons = BigDecimal.ZERO;
	/** 元宝 the user holds in the partner game 51斗地主 (Cooperation coopid 10001). */
	public BigDecimal coopMoney = BigDecimal.ZERO;
	public int viplv;
	public int withdraw;

	/** Inviter's uid (the "parent" sent at registration), 0 = none. */
	public int parent;
	public String channelid = "";
	/** New-user tasks still open: bind WeChat / bind Weibo (profile firstwx/firstwb "yes"). */
	public boolean firstWx = true;
	public boolean firstWb = true;
	public String bindOpenid = "";
	public String bindWxUname = "";

	public long regTime;
	public long loginTime;

	public String uid() {
		return String.valueOf(id);
	}
}
