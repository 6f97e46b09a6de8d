// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

/**
 * Pages the app opens in WebViewActivity: the receiving-account page /Show/bindwxpage?uid=N (the
 * WeChat account that red packets are paid to, UserRec.bindOpenid / bindWxUname) with its bind
 * picture /show/showbindwxpng?uid=N, and a task's data report /Show/report/{tid}?uid=&scode=
 * (TaskInfoActivity's "数据详情"). The bind itself happens in WeChat (outside): its server would
 * set bindOpenid and bindWxUname once the user scans the picture.
 */
public class WebPageApi implements Api {

	@Override
	public void register(Router r, Store s) {
		r.add("/Show/bindwxpage", q -> {
			UserRec u = s.users.get(q.param("uid"));
			if (u == null) {
				return Reply.html(TaskDetailApi.html("绑定收款账号", "<p>用户不存在</p>"));
			}
			StringBuilder b = new StringBuilder("<h3>绑定收款账号</h3>");
			if (!u.bindOpenid.isEmpty()) {
				b.append("<p>已绑定收款微信：").append(TaskDetailApi.esc(u.bindWxUname.isEmpty() ? u.bindOpenid : u.bindWxUname))
						.append("</p><p class=m>兑换的微信红包将发放到此微信账号。</p>");
			} else {
				b.append("<p>尚未绑定收款微信</p><img style=\"width:60%\" src=\"")
						.append(q.abs("/show/showbindwxpng?uid=" + u.id))
						.append("\"><p class=m>请用微信扫描上方二维码，关注公众号后即完成绑定，兑换的微信红包将发放到该微信账号。</p>");
			}
			return Reply.html(TaskDetailApi.html("绑定收款账号", b.toString()));
		});

		// The bind picture of a user: the stand-in draws the bind code ("LX" + uid) as text where
		// WeChat's QR code would be.
		r.add("/show/showbindwxpng", q -> {
			UserRec u = s.users.get(q.param("uid"));
			return u == null ? Reply.notFound() : Reply.bytes("image/png", Png.text("LX" + u.id, 6));
		});

		// The figures of a task, computed from its orders; the viewer's own order (uid + scode)
		// is shown too.
		r.prefix("/Show/report/", q -> {
			TaskRec t = s.tasks.get(q.path.substring("/Show/report/".length()).replace("/", ""));
			if (t == null) {
				return Reply.html(TaskDetailApi.html("数据详情", "<p>没有该任务</p>"));
			}
			int passed = s.orders.count(o -> o.tid == t.id && OrderRec.PASSED.equals(o.status));
			int refused = s.orders.count(o -> o.tid == t.id && OrderRec.REFUSED.equals(o.status));
			int waiting = s.orders.count(o -> o.tid == t.id && OrderRec.PENDING.equals(o.status) && !o.screenshot.isEmpty());
			StringBuilder b = new StringBuilder("<h3>").append(TaskDetailApi.esc(t.name)).append("</h3><table>");
			row(b, "参与人数", t.taken(s) + "/" + t.count);
			row(b, "待审核", String.valueOf(waiting));
			row(b, "已通过", String.valueOf(passed));
			row(b, "未通过", String.valueOf(refused));
			row(b, "已发放曝光币", Store.money(t.price.multiply(java.math.BigDecimal.valueOf(passed))));
			row(b, "剩余名额", String.valueOf(Math.max(0, t.count - t.taken(s))));
			b.append("</table>");
			UserRec viewer = q.userOrNull();
			OrderRec mine = t.orderOf(s, viewer);
			if (mine != null) {
				b.append("<p>我的状态：").append(TaskDetailApi.orderText(mine)).append("</p>");
			}
			return Reply.html(TaskDetailApi.html("数据详情", b.toString()));
		});
	}

	private static void row(StringBuilder b, String name, String value) {
		b.append("<tr><td>").append(name).append("</td><td>").append(TaskDetailApi.esc(value)).append("</td></tr>");
	}
}
