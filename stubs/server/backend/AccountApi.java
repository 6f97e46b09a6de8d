// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Accounts: the picture captcha, registering with an SMS code, the forgotten-password flow
 * (SMS code -> uid + tcode -> new password), changing the password with the old one, and saving
 * profile fields (/user/info/set). Logging in and /user/info are in UserApi.
 */
public class AccountApi implements Api {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	@Override
	public void register(Router r, Store s) {
		// RegisterActivity / ForgetPasswordActivity: GET ?mobile=&tmp= -> a PNG of a new 4-digit code
		// kept for that mobile (the SMS request then names it as piccode).
		r.add("/user/register/get_verify_p1ccode",
				q -> Reply.bytes("image/png", Png.text(s.newCaptcha(q.param("mobile").trim()), 4)));

		// RegisterActivity: mobile, piccode -> the SMS code for registering.
		r.add("/user/register/authcode", q -> {
			String mobile = mobile(q);
			if (s.userByMobile(mobile) != null) {
				throw ApiError.failed("该手机号已注册");
			}
			checkCaptcha(s, mobile, q.param("piccode"));
			s.sendSms(mobile, "register");
			return Reply.ok("", "验证码已发送");
		});

		// RegisterActivity: mobile, password, code (SMS), channelid, parent (inviter's uid, the
		// invitation code the share screen shows; may be ""), mtype, mid -> items.uid. The app then
		// logs in with the same mobile and password.
		r.add("/user/register/mobile", q -> {
			String mobile = mobile(q);
			if (s.userByMobile(mobile) != null) {
				throw ApiError.failed("该手机号已注册");
			}
			String password = q.param("password");
			if (password.length() < 6) {
				throw ApiError.failed("密码长度不能小于6位");
			}
			String parent = q.param("parent").trim();
			UserRec inviter = parent.isEmpty() ? null : s.users.get(parent);
			if (!parent.isEmpty() && inviter == null) {
				throw ApiError.failed("邀请码不存在");
			}
			if (!s.checkSms(mobile, "register", q.param("code"))) {
				throw ApiError.failed("验证码错误");
			}
			UserRec u = new UserRec();
			u.mobile = mobile;
			u.password = password;
			u.mtype = q.param("mtype", "1");
			u.uname = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
			u.parent = inviter == null ? 0 : inviter.id;
			u.channelid = q.param("channelid");
			u.regTime = s.now();
			s.users.add(u);
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("uid", u.uid());
			return Reply.ok(items, "注册成功");
		});

		// Two callers. ForgetPasswordActivity: mobile, piccode, channel -> the SMS code for a new
		// password. UserBindMobileActivity (no piccode): uid, scode, mobile (a number to verify)
		// or the account's own mobile alone -> the SMS code for /user/info/bindmobile.
		r.add("/user/password/authcode", q -> {
			String mobile = mobile(q);
			UserRec owner = s.userByMobile(mobile);
			if (!q.params().containsKey("piccode")) {
				// The own number (profile telephone) may be nobody's account mobile yet;
				// /user/info/bindmobile rejects a number another account uses.
				if (!q.param("uid").isEmpty() && owner != null && owner != q.user()) {
					throw ApiError.failed("该手机号已被其他账号使用");
				}
				s.sendSms(mobile, "bindmobile");
				return Reply.ok("", "验证码已发送");
			}
			if (owner == null) {
				throw ApiError.failed("该手机号尚未注册");
			}
			checkCaptcha(s, mobile, q.param("piccode"));
			s.sendSms(mobile, "findpwd");
			return Reply.ok("", "验证码已发送");
		});

		// ForgetPasswordActivity: mobile, code -> items {uid, tcode}; the tcode allows one
		// /user/password/change without the old password.
		r.add("/user/password/codecheck", q -> {
			String mobile = mobile(q);
			UserRec u = s.userByMobile(mobile);
			if (u == null) {
				throw ApiError.failed("该手机号尚未注册");
			}
			if (!s.checkSms(mobile, "findpwd", q.param("code"))) {
				throw ApiError.failed("验证码错误");
			}
			u.tcode = String.format("%032x", new java.math.BigInteger(128, s.random));
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("uid", u.uid());
			items.put("tcode", u.tcode);
			return Reply.ok(items, "验证成功");
		});

		// Two forms: ResetPasswordActivity (uid, tcode, newpass) after the SMS check, and
		// ChangePwdActivity (uid, scode, password = the old one, newpass). Either ends the
		// user's session: the app logs in again with the new password.
		r.add("/user/password/change", q -> {
			UserRec u;
			if (!q.param("tcode").isEmpty()) {
				u = s.users.get(q.param("uid"));
				if (u == null || u.tcode.isEmpty() || !u.tcode.equals(q.param("tcode"))) {
					throw ApiError.failed("验证已失效，请重新找回密码");
				}
			} else {
				u = q.user();
				if (!u.password.equals(q.param("password"))) {
					throw ApiError.failed("原密码错误");
				}
			}
			String newpass = q.param("newpass");
			if (newpass.length() < 6) {
				throw ApiError.failed("密码长度不能小于6位");
			}
			u.password = newpass;
			u.tcode = "";
			u.scode = "";
			return Reply.ok("", "密码修改成功");
		});

		// Saves the profile fields the request names (PersonalInformation: uname, sex, mtype; the
		// editors: uname, sex, age (the birthday text), tel, mail, wxaccount, zfbaccount, nature;
		// UserDetailActivity: face; the homes: place, oldplace). The first face (an empty oldface)
		// and the first hobbies (firstnature=yes) are new-user tasks, each paid once.
		r.add("/user/info/set", q -> {
			UserRec u = q.user();
			Map<String, String> p = q.params();
			if (p.containsKey("face") && p.getOrDefault("oldface", "").isEmpty()) {
				newUserReward(s, u, "newuser_face", "新手任务：上传头像");
			}
			if ("yes".equals(p.get("firstnature"))) {
				newUserReward(s, u, "newuser_nature", "新手任务：设置属性");
			}
			if (p.containsKey("uname")) {
				String uname = p.get("uname").trim();
				if (uname.isEmpty() || uname.length() > 15) {
					throw ApiError.failed("昵称应15字以内");
				}
				u.uname = uname;
			}
			if (p.containsKey("sex")) {
				if (!p.get("sex").equals("男") && !p.get("sex").equals("女")) {
					throw ApiError.failed("性别参数错误");
				}
				u.sex = p.get("sex");
			}
			if (p.containsKey("mtype")) {
				if (!p.get("mtype").equals("1") && !p.get("mtype").equals("2")) {
					throw ApiError.failed("身份参数错误");
				}
				u.mtype = p.get("mtype");
			}
			if (p.containsKey("age")) {
				u.age = p.get("age");
				u.birthday = p.get("age");
			}
			u.telephone = p.getOrDefault("tel", u.telephone);
			u.mail = p.getOrDefault("mail", u.mail);
			u.wxaccount = p.getOrDefault("wxaccount", u.wxaccount);
			u.zfbaccount = p.getOrDefault("zfbaccount", u.zfbaccount);
			u.nature = p.getOrDefault("nature", u.nature);
			u.face = p.getOrDefault("face", u.face);
			u.place = p.getOrDefault("place", u.place);
			u.oldplace = p.getOrDefault("oldplace", u.oldplace);
			return Reply.ok("", "修改成功");
		});
	}

	/** The request's mobile, or ApiError when it is not 11 digits starting with 1. */
	private static String mobile(Request q) {
		String mobile = q.param("mobile").trim();
		if (!MOBILE.matcher(mobile).matches()) {
			throw ApiError.failed("手机号码不正确");
		}
		return mobile;
	}

	/** The picture code drawn for mobile must match (any case); it is used up by the check. */
	private static void checkCaptcha(Store s, String mobile, String piccode) {
		String code = s.captchas.remove(mobile);
		if (code == null || !code.equalsIgnoreCase(piccode.trim())) {
			throw ApiError.failed("图片验证码错误");
		}
	}

	/** Coins a new-user task pays ("成功！完成新手任务获得2曝光币"). */
	static final BigDecimal NEW_USER_REWARD = new BigDecimal(2);

	/** Credits the new-user task kind to u unless it was paid before. */
	static void newUserReward(Store s, UserRec u, String kind, String from) {
		if (s.wealth.first(w -> w.uid == u.id && w.kind.equals(kind)) == null) {
			s.credit(u, NEW_USER_REWARD, kind, from, u.uname);
		}
	}
}
