// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * What WeChat or Weibo (outside services) would answer the backend for a grant the app hands on:
 * site "wechat" with the authorization code the WeChat app returned, or "weibo" with the access
 * token of the Weibo SDK; openid and nickname of that account. The stand-in cannot ask them, so
 * the grants they issued are kept here (a test puts them in, as the user's WeChat/Weibo login
 * would). A WeChat code is good once.
 */
public class OauthRec extends Rec {
	public String site = ChannelRec.WECHAT;
	public String code = "";
	public String openid = "";
	public String nickname = "";
	public boolean used;
}
