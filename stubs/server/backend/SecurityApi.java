// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own security and profile extras: the pay password (/user/password/ChangePaypwd),
 * verifying a mobile by SMS (/user/info/bindmobile) and the hobby tags to choose from
 * (/user/info/favortag).
 */
public class SecurityApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// ChangePayPwdActivity: uid, scode, password (the old pay password, "" when none is set),
		// newpass. An existing pay password must be given correctly to change it.
		r.add("/user/password/ChangePaypwd", q -> {
			UserRec u = q.user();
			String newpass = q.param("newpass");
			if (!u.payPassword.isEmpty() && !u.payPassword.equals(q.param("password"))) {
				throw ApiError.failed("原支付密码错误");
			}
			if (newpass.length() < 6) {
				throw ApiError.failed("新支付密码不能小于6位");
			}
			u.payPassword = newpass;
			return Reply.ok("", "修改成功");
		});

		// UserBindMobileActivity: uid, scode, mobile, code (the SMS code /user/password/authcode sent
		// for "bindmobile"). The verified number becomes the account's mobile (profile checkmobile
		// "yes"); items = the text the screen toasts.
		r.add("/user/info/bindmobile", q -> {
			UserRec u = q.user();
			String mobile = q.param("mobile").trim();
			if (!mobile.matches("^1\\d{10}$")) {
				throw ApiError.failed("手机号格式不正确");
			}
			UserRec other = s.userByMobile(mobile);
			if (other != null && other != u) {
				throw ApiError.failed("该手机号已被其他账号使用");
			}
			if (!s.checkSms(mobile, "bindmobile", q.param("code"))) {
				throw ApiError.failed("验证码错误");
			}
			u.mobile = mobile;
			return Reply.ok("手机认证成功", "手机认证成功");
		});

		// ChangeNatureActivity: items = the hobby tags to choose from (seed "favorTags", else the
		// task tags' names).
		r.add("/user/info/favortag", q -> {
			List<String> tags = new ArrayList<String>();
			JsonElement seeded = s.seed.get("favorTags");
			if (seeded != null && seeded.isJsonArray()) {
				for (JsonElement e : (JsonArray) seeded) {
					tags.add(e.getAsString());
				}
			}
			if (tags.isEmpty()) {
				for (Config.Tag t : s.config.tags) {
					tags.add(t.tagname);
				}
			}
			return Reply.ok(tags);
		});
	}
}
