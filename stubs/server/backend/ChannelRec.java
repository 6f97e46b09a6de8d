// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * A share channel bound to a user (ShareChannelActivity / ChannelDetailActivity): channel
 * "wechat" or "weibo", the account's openid and nickname as WeChat/Weibo told them, and the
 * grade review status: "2" not verified yet, "0" waiting for review, "1" passed, "-1" refused.
 * channelid = String.valueOf(id).
 */
public class ChannelRec extends Rec {
	public static final String WECHAT = "wechat";
	public static final String WEIBO = "weibo";

	public int uid;
	public String channel = WECHAT;
	public String openid = "";
	public String nickname = "";
	public String status = "2";
	/** Friends (WeChat) or fans (Weibo) the user gave for the review, 0 = none yet. */
	public int fansnum;
}
