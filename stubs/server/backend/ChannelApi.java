// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Share channels (ShareChannelActivity, ChannelDetailActivity, GradeVertifyActivity): binding a
 * WeChat or Weibo account, its grade review, unbinding. /user/Bind/getGrade,
 * /user/Bind/gradeverify, /user/bind/unbind, /user/bind/isbind, /user/Bind/getfirstBind,
 * /openapi/task/wxAccessToken, /openapi/task/wbAccessToken.
 *
 * Bindings are {@link ChannelRec} rows (table "channels"); the grants WeChat/Weibo issued are
 * {@link OauthRec} rows (table "oauth"), since the stand-in cannot ask those services.
 */
public class ChannelApi implements Api {

	public static Table<ChannelRec> channels(Store s) {
		return s.table("channels");
	}

	public static Table<OauthRec> oauth(Store s) {
		return s.table("oauth");
	}

	/** The user's binding of that channel ("wechat" / "weibo"), or null. */
	public static ChannelRec binding(Store s, UserRec u, String channel) {
		return channels(s).first(c -> c.uid == u.id && c.channel.equals(channel));
	}

	@Override
	public void register(Router r, Store s) {
		// ShareChannelActivity: uid, scode -> items.wechat / items.weibo: "no" or {nickname,
		// channelid, status, status_ch, fansnum}.
		r.add("/user/Bind/getGrade", q -> {
			UserRec u = q.user();
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("wechat", view(binding(s, u, ChannelRec.WECHAT)));
			items.put("weibo", view(binding(s, u, ChannelRec.WEIBO)));
			return Reply.ok(items);
		});

		// GradeVertifyActivity: uid, scode, channelid, channeltype, fansnum -> the binding waits
		// for review (status "0").
		r.add("/user/Bind/gradeverify", q -> {
			UserRec u = q.user();
			ChannelRec c = channels(s).get(q.param("channelid").trim());
			if (c == null || c.uid != u.id) {
				throw ApiError.failed("请先绑定账户");
			}
			int fans = q.intParam("fansnum", 0);
			if (fans <= 0) {
				throw ApiError.failed("请输入正确的" + (c.channel.equals(ChannelRec.WECHAT) ? "好友数" : "粉丝数"));
			}
			if (c.status.equals("0")) {
				throw ApiError.failed("已提交认证，请等待审核");
			}
			if (c.status.equals("1")) {
				throw ApiError.failed("账户已通过认证");
			}
			c.fansnum = fans;
			c.status = "0";
			return Reply.ok("", "提交成功");
		});

		// ChannelDetailActivity: uid, scode, channel ("wechat" / "weibo").
		r.add("/user/bind/unbind", q -> {
			UserRec u = q.user();
			ChannelRec c = binding(s, u, q.param("channel").trim());
			if (c == null) {
				throw ApiError.failed("未绑定该账户");
			}
			channels(s).remove(c.id);
			if (c.channel.equals(ChannelRec.WECHAT)) {
				u.wxchannel = "";
			} else {
				u.wbchannel = "";
			}
			return Reply.ok("", "解绑成功");
		});

		// Task.checkbind: uid, scode -> items.wechat / items.weibo "yes" when bound.
		r.add("/user/bind/isbind", q -> {
			UserRec u = q.user();
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("wechat", binding(s, u, ChannelRec.WECHAT) != null ? "yes" : "no");
			items.put("weibo", binding(s, u, ChannelRec.WEIBO) != null ? "yes" : "no");
			return Reply.ok(items);
		});

		// User.getFirstBind (NewuserTaskActivity's bind listeners): uid, scode -> items.wechat /
		// items.weibo "yes" while that new-user bind task is still open.
		r.add("/user/Bind/getfirstBind", q -> {
			UserRec u = q.user();
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("wechat", u.firstWx ? "yes" : "no");
			items.put("weibo", u.firstWb ? "yes" : "no");
			return Reply.ok(items);
		});

		// ShareChannelActivity / ChannelDetailActivity after WeChat's authorization: uid, scode,
		// code -> items.nickname.
		r.add("/openapi/task/wxAccessToken", q -> {
			UserRec u = q.user();
			String code = q.param("code").trim();
			OauthRec g = oauth(s).first(o -> o.site.equals(ChannelRec.WECHAT) && !o.used && o.code.equals(code));
			if (code.isEmpty() || g == null) {
				throw ApiError.failed("微信授权失败，请重新授权");
			}
			g.used = true;
			return bind(s, u, ChannelRec.WECHAT, g);
		});

		// ShareChannelActivity after Weibo's SSO: uid, openid (the Weibo uid), access_token (no
		// scode: the token stands for the account).
		r.add("/openapi/task/wbAccessToken", q -> {
			UserRec u = s.users.get(q.param("uid").trim());
			if (u == null) {
				throw new ApiError(ApiError.NOT_LOGGED_IN, "请先登录");
			}
			String token = q.param("access_token").trim();
			String openid = q.param("openid").trim();
			OauthRec g = oauth(s).first(o -> o.site.equals(ChannelRec.WEIBO) && o.code.equals(token)
					&& o.openid.equals(openid));
			if (token.isEmpty() || g == null) {
				throw ApiError.failed("微博授权失败，请重新授权");
			}
			return bind(s, u, ChannelRec.WEIBO, g);
		});
	}

	private static Reply bind(Store s, UserRec u, String channel, OauthRec g) {
		ChannelRec other = channels(s).first(c -> c.channel.equals(channel) && c.openid.equals(g.openid) && c.uid != u.id);
		if (other != null) {
			throw ApiError.failed("该账户已绑定其他用户");
		}
		ChannelRec c = binding(s, u, channel);
		if (c == null) {
			c = new ChannelRec();
			c.uid = u.id;
			c.channel = channel;
			channels(s).add(c);
		}
		if (!c.openid.equals(g.openid)) {
			c.status = "2";
			c.fansnum = 0;
		}
		c.openid = g.openid;
		c.nickname = g.nickname;
		if (channel.equals(ChannelRec.WECHAT)) {
			u.wxchannel = g.nickname;
			u.firstWx = false;
		} else {
			u.wbchannel = g.nickname;
			u.firstWb = false;
		}
		Map<String, Object> items = new LinkedHashMap<String, Object>();
		items.put("nickname", c.nickname);
		items.put("channelid", String.valueOf(c.id));
		return Reply.ok(items, "绑定成功");
	}

	private static Object view(ChannelRec c) {
		if (c == null) {
			return "no";
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("nickname", c.nickname);
		m.put("channelid", String.valueOf(c.id));
		m.put("status", c.status);
		m.put("status_ch", statusText(c.status));
		m.put("fansnum", String.valueOf(c.fansnum));
		return m;
	}

	static String statusText(String status) {
		switch (status) {
		case "0":
			return "待审核";
		case "1":
			return "审核通过";
		case "-1":
			return "已驳回";
		default:
			return "未认证";
		}
	}
}
