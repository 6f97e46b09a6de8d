// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts, sessions and the start-up logs: /user/login/mobile, /user/info,
 * /user/login/userloginlog, /user/register/setupapp, /user/Sign/getsign,
 * /user/info/gethomemessage.
 */
public class UserApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// LoginActivityNew: mobile, password (channel, channelid) -> items = the profile with uid
		// and a new scode, which the app stores as its session.
		r.add("/user/login/mobile", q -> {
			String mobile = q.param("mobile").trim();
			UserRec u = s.userByMobile(mobile);
			if (u == null) {
				throw ApiError.failed("该手机号尚未注册");
			}
			if (!u.password.equals(q.param("password"))) {
				throw ApiError.failed("密码错误");
			}
			s.newSession(u);
			if (u.channelid.isEmpty()) {
				u.channelid = q.param("channelid");
			}
			return Reply.ok(profile(s, q, u), "登录成功");
		});

		// The profile of the session's user (toolsActivity.validatelogin, FragmentUserTest, ...).
		// A guest (uid -1) or a stale scode gets NOT_LOGGED_IN.
		r.add("/user/info", q -> Reply.ok(profile(s, q, q.user())));

		// WelcomeNewActivity.loginAndEnter: uid, scode, channelid, model, imei, version.
		r.add("/user/login/userloginlog", q -> {
			UserRec u = q.user();
			log(s, "login", u.id, q);
			u.loginTime = s.now();
			return Reply.ok();
		});

		// WelcomeNewActivity.sendSetupLog on the first run: mechineid, channelid, model, imei, version.
		r.add("/user/register/setupapp", q -> {
			log(s, "setup", 0, q);
			return Reply.ok();
		});

		// Signed today: code 1011 with items.sign_amount (the coins that sign-in gave); else code 0.
		r.add("/user/Sign/getsign", q -> {
			UserRec u = q.user();
			String today = s.today();
			SignRec sign = s.signs.last(x -> x.uid == u.id && x.date.equals(today));
			if (sign != null) {
				Map<String, Object> items = new LinkedHashMap<String, Object>();
				items.put("sign_amount", Store.money(sign.amount));
				return Reply.fail(1011, "今日已签到", items);
			}
			return Reply.ok("", "今日未签到");
		});

		// The home screen's tip: the newest unread notice (system message) of the user, as
		// {msgid, title, content}; content "" when there is none (the app then shows nothing).
		r.add("/user/info/gethomemessage", q -> {
			UserRec u = q.user();
			MessageRec m = s.messages.last(x -> x.touid == u.id && !x.deleted && x.status == 0
					&& MessageRec.SYSTEM.equals(x.kind));
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("msgid", m == null ? "" : String.valueOf(m.id));
			items.put("title", m == null ? "" : m.title);
			items.put("content", m == null ? "" : m.content);
			return Reply.ok(items);
		});
	}

	/** Records a log line of this kind with every parameter of the request. */
	static LogRec log(Store s, String kind, int uid, Request q) {
		LogRec l = new LogRec();
		l.kind = kind;
		l.uid = uid;
		l.params.putAll(q.params());
		l.time = s.now();
		return s.logs.add(l);
	}

	/**
	 * The user's profile with the keys commonlib.model.UserInfoModel.StringToModel reads, in its
	 * order (withdraw, umid and viplv as numbers; checkmobile, haspaypwd, firstwb, firstwx "yes"/"no";
	 * counts computed from the store). The password is not sent.
	 */
	public static Map<String, Object> profile(Store s, Request q, UserRec u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid());
		m.put("face", q.abs(u.face));
		m.put("uname", u.uname);
		m.put("mtype", u.mtype);
		m.put("account", u.mobile);
		m.put("scode", u.scode);
		m.put("tcode", "");
		m.put("money", Store.money(u.balance));
		m.put("sex", u.sex);
		m.put("age", u.age);
		m.put("wxaccount", u.wxaccount);
		m.put("zfbaccount", u.zfbaccount);
		m.put("wxchannel", u.wxchannel);
		m.put("wbchannel", u.wbchannel);
		m.put("mail", u.mail);
		m.put("nature", u.nature);
		m.put("telephone", u.telephone);
		m.put("addr", u.addr);
		m.put("birthday", u.birthday);
		m.put("nickname", u.nickname);
		m.put("userpic", q.abs(u.userpic));
		m.put("withdraw", u.withdraw);
		m.put("phone", u.mobile);
		m.put("mobile", u.mobile);
		m.put("qq", u.qq);
		m.put("umid", 0);
		m.put("umname", "");
		m.put("viplv", u.viplv);
		m.put("place", u.place);
		m.put("oldplace", u.oldplace);
		m.put("msgcount", String.valueOf(MessageApi.unread(s, u, null)));
		m.put("awardcount", String.valueOf(MessageApi.openAwards(s, u)));
		m.put("followcount", String.valueOf(s.follows.count(f -> f.uid == u.id)));
		m.put("fanscount", String.valueOf(s.follows.count(f -> f.followUid == u.id)));
		m.put("rank", String.valueOf(1 + s.users.count(o -> o.balance.compareTo(u.balance) > 0)));
		m.put("logintime", s.time(u.loginTime));
		m.put("checkmobile", u.mobile.isEmpty() ? "no" : "yes");
		m.put("balance", Store.money(u.balance));
		m.put("coupons", Store.money(u.coupons));
		m.put("haspaypwd", u.payPassword.isEmpty() ? "no" : "yes");
		m.put("firstwb", u.firstWb ? "yes" : "no");
		m.put("firstwx", u.firstWx ? "yes" : "no");
		m.put("bindopenid", u.bindOpenid);
		m.put("bindwxuname", u.bindWxUname);
		m.put("parent", String.valueOf(u.parent));
		return m;
	}
}
