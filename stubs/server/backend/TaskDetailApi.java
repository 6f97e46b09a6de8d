// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One task seen by one user (TaskInfoActivity / GuestTaskInfoActivity): the task page
 * /Show/show2/{tid} (also /Show/show/{tid}) whose buttons call the app's JS bridge "chudian",
 * the task info /task/info, joining /task/action/jointask (creates the user's order), the share
 * material /task/info/getshare and the screenshot upload /file/upload/taskcap (kept on the
 * user's order for the publisher's review).
 */
public class TaskDetailApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// uid, scode (a guest sends uid -1), tid -> TaskInfoModel keys. msg "success", or why the
		// viewer cannot join (the app shows it for a task not joined yet).
		r.add("/task/info", q -> {
			UserRec viewer = q.userOrNull();
			TaskRec t = visibleTask(s, q.param("tid"), viewer);
			OrderRec mine = t.orderOf(s, viewer);
			boolean own = viewer != null && viewer.id == t.uid;
			return Reply.ok(info(s, q, t, viewer), mine == null && !own ? whyNot(s, t, viewer) : "success");
		});

		// tid, uid, scode, channelid -> items {tid}. Refused: a task not running, full, the
		// publisher's own, or joined already.
		r.add("/task/action/jointask", q -> {
			UserRec u = q.user();
			TaskRec t = visibleTask(s, q.param("tid"), u);
			if (t.orderOf(s, u) != null) {
				throw ApiError.failed("您已参与过该任务");
			}
			String why = whyNot(s, t, u);
			if (!why.equals("success")) {
				throw ApiError.failed(why);
			}
			OrderRec o = new OrderRec();
			o.tid = t.id;
			o.uid = u.id;
			o.channelid = q.param("channelid");
			o.joinTime = s.now();
			s.orders.add(o);
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("tid", String.valueOf(t.id));
			items.put("orderid", String.valueOf(o.id));
			return Reply.ok(items, "参与成功");
		});

		// tid, uid, scode, channel -> the share material of a task the user joined; the link
		// carries the sharer's uid (the app appends the platform, "weibo" / "wechat").
		r.add("/task/info/getshare", q -> {
			UserRec u = q.user();
			TaskRec t = visibleTask(s, q.param("tid"), u);
			if (t.orderOf(s, u) == null && u.id != t.uid) {
				throw ApiError.failed("请先参与任务");
			}
			String link = t.shareLink.isEmpty() ? t.media : t.shareLink;
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("share_link", link + (link.contains("?") ? "&" : "?") + "uid=" + u.id + "&tid=" + t.id + "&from=");
			items.put("share_pic", q.abs(sharePic(t)));
			items.put("share_text", t.shareText.isEmpty() ? t.name : t.shareText);
			items.put("share_title", t.name);
			return Reply.ok(items);
		});

		// Multipart: uid, scode, tid, pic (the screenshot), mobile (optional). Kept on the user's
		// order, which (again) waits for the publisher's review.
		r.add("/file/upload/taskcap", q -> {
			UserRec u = q.user();
			TaskRec t = s.tasks.get(q.param("tid"));
			OrderRec o = t == null ? null : t.orderOf(s, u);
			if (o == null) {
				throw ApiError.failed("请先参与任务");
			}
			if (OrderRec.PASSED.equals(o.status)) {
				throw ApiError.failed("该任务已审核通过");
			}
			Request.Part pic = q.file("pic");
			if (pic == null || pic.data.length == 0) {
				throw ApiError.failed("请选择截图");
			}
			o.screenshot = FileApi.keep(s, pic, u.id).path();
			o.status = OrderRec.PENDING;
			o.reason = "";
			o.submitTime = s.now();
			if (!q.param("mobile").isEmpty()) {
				o.ext.put("mobile", q.param("mobile"));
			}
			return Reply.ok("", "上传成功");
		});

		Handler page = q -> {
			String rest = q.path.substring(q.path.indexOf("/", "/Show/".length()) + 1);
			TaskRec t = s.tasks.get(rest.replace("/", ""));
			if (t == null) {
				return Reply.html(html("任务详情", "<p>没有该任务</p>"));
			}
			return Reply.html(page(s, q, t, q.userOrNull()));
		};
		r.prefix("/Show/show2/", page);
		r.prefix("/Show/show/", page);
	}

	/** The task with this id that the viewer may see (published ones, or their own), else "没有该任务". */
	static TaskRec visibleTask(Store s, String tid, UserRec viewer) {
		TaskRec t = s.tasks.get(tid);
		boolean published = t != null && !TaskRec.PENDING.equals(t.status) && !TaskRec.REFUSED.equals(t.status);
		if (t == null || (!published && (viewer == null || viewer.id != t.uid))) {
			throw ApiError.failed("没有该任务");
		}
		return t;
	}

	/** "success" when the viewer (null = guest) may join t, else the reason. */
	static String whyNot(Store s, TaskRec t, UserRec viewer) {
		if (!t.running(s)) {
			return "该任务已结束";
		}
		if (t.taken(s) >= t.count) {
			return "该任务名额已满";
		}
		if (viewer != null && viewer.id == t.uid) {
			return "不能参与自己发布的任务";
		}
		return "success";
	}

	static String sharePic(TaskRec t) {
		if (!t.pictures.isEmpty()) {
			return t.pictures.get(0);
		}
		if (!t.examples.isEmpty()) {
			return t.examples.get(0);
		}
		return "/img/task" + t.id + ".png";
	}

	/** The task as TaskInfoModel reads it (t_* keys, canJoin, alreadyJoin, orderstatus). */
	static Map<String, Object> info(Store s, Request q, TaskRec t, UserRec viewer) {
		UserRec pub = s.users.get(t.uid);
		OrderRec mine = t.orderOf(s, viewer);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("t_id", String.valueOf(t.id));
		m.put("t_name", t.name);
		m.put("t_price", Store.money(t.price));
		m.put("t_desc", t.desc);
		m.put("t_material", t.shareText.isEmpty() ? t.name : t.shareText);
		m.put("t_memo", t.info);
		m.put("t_limit", String.valueOf(t.count));
		m.put("t_start_time", t.startTime);
		m.put("t_end_time", t.endTime);
		m.put("t_release_time", s.time(t.releaseTime));
		m.put("t_hot", String.valueOf(t.hot));
		m.put("t_join_user", String.valueOf(t.taken(s)));
		m.put("t_ad_owner", pub == null ? "" : pub.uname);
		m.put("t_share_pic", q.abs(sharePic(t)));
		m.put("t_share_link", t.shareLink);
		m.put("t_share_text", t.shareText.isEmpty() ? t.name : t.shareText);
		m.put("t_channel", t.shareChannel);
		m.put("t_stat", t.status);
		m.put("t_type", t.type);
		m.put("t_task_type", t.type);
		m.put("canJoin", String.valueOf(t.canJoin(s, viewer)));
		m.put("alreadyJoin", String.valueOf(mine != null));
		m.put("orderstatus", mine == null ? "" : mine.status);
		return m;
	}

	// ---------------------------------------------------------------- the task page

	private static final String[] TYPES = { "", "转发任务", "微任务", "悬赏点击", "影视评论", "小视频", "集赞任务" };

	/** The task page: what to do, the material, and the viewer's buttons (calls to window.chudian). */
	static String page(Store s, Request q, TaskRec t, UserRec viewer) {
		OrderRec mine = t.orderOf(s, viewer);
		StringBuilder b = new StringBuilder();
		int type = parse(t.type);
		b.append("<h3>").append(esc(t.name)).append("</h3>");
		b.append("<p class=m>").append(type > 0 && type < TYPES.length ? TYPES[type] : "任务")
				.append(" · 奖励 ").append(Store.money(t.price)).append(" 曝光币 · 已参与 ")
				.append(t.taken(s)).append("/").append(t.count).append(" · 截止 ").append(esc(t.endTime)).append("</p>");
		b.append("<p>").append(esc(t.info)).append("</p>");
		if (!t.desc.isEmpty()) {
			b.append("<p>").append(esc(t.desc)).append("</p>");
		}
		List<String> pics = new ArrayList<String>(q.abs(t.pictures));
		pics.addAll(q.abs(t.examples));
		for (String p : pics) {
			b.append("<img src=\"").append(esc(p)).append("\" onclick=\"chudian.openimg(this.src)\">");
		}
		String material = t.shareText.isEmpty() ? t.name + " " + t.shareLink : t.shareText;
		b.append("<div class=box><p id=material>").append(esc(material)).append("</p>")
				.append(button("复制素材", "chudian.copyClick(document.getElementById('material').innerText)"));
		if (!pics.isEmpty()) {
			b.append(button("保存图片", "chudian.savelocal('" + js(String.join(",", pics)) + "')"));
		}
		b.append("</div>");

		if (mine == null) {
			String why = whyNot(s, t, viewer);
			b.append(why.equals("success") ? button("立即参与", "chudian.joinClick()") : "<p class=m>" + esc(why) + "</p>");
		} else {
			b.append("<p>我的状态：").append(orderText(mine)).append("</p>");
			if (OrderRec.REFUSED.equals(mine.status) && !mine.reason.isEmpty()) {
				b.append("<p class=m>原因：").append(esc(mine.reason)).append("</p>");
			}
			b.append(button("一键分享", "chudian.openshare()"));
			b.append(button("分享", "chudian.shareClick()"));
			b.append(button("绑定分享账号", "chudian.bindClick()"));
			if (!OrderRec.PASSED.equals(mine.status)) {
				b.append("<p><input id=mobile placeholder=\"手机号（选填）\"></p>");
				b.append(button("上传截图", "var m=document.getElementById('mobile').value;"
						+ "try{chudian.uploadClick(m)}catch(e){chudian.uploadClick()}"));
			}
			if (OrderRec.REFUSED.equals(mine.status)) {
				b.append(button("申诉", "chudian.userAppeal()"));
			}
		}
		b.append(button("数据详情", "chudian.reportClick()"));
		b.append(button("刷新", "chudian.refrushpage()"));
		return html(t.name, b.toString());
	}

	static String orderText(OrderRec o) {
		if (OrderRec.PASSED.equals(o.status)) {
			return "已通过";
		}
		if (OrderRec.REFUSED.equals(o.status)) {
			return "未通过";
		}
		return o.screenshot.isEmpty() ? "已参与，待上传截图" : "截图待审核";
	}

	static String button(String text, String onclick) {
		return "<button onclick=\"" + esc(onclick) + "\">" + esc(text) + "</button>";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title><style>body{font:15px sans-serif;margin:12px}img{width:30%;margin:2px}"
				+ "button{margin:4px 4px 0 0;padding:6px 10px}.m{color:#999}.box{background:#f2f2f2;padding:8px}"
				+ "</style></head><body>" + body + "</body></html>";
	}

	static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	static String js(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}

	static int parse(String n) {
		try {
			return Integer.parseInt(n.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
