// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scenes (documents): the detail with comments and likes, comment/reply, like toggle, follow,
 * deleting a comment, and the public lists. /document/info/detail, /document/action/reply,
 * /document/action/goodpost, /document/action/add_follow, /document/action/del_reply,
 * /document/info/listall, /document/info/listnew.
 *
 * The scenes code (CirclePresenter) reads "status" (int) and "data" beside code/msg, also on a
 * failure, so those answers carry both ({@link #answer}). Texts are stored as the app sent them
 * (EmojiCharacterUtil-escaped) and sent back the same way.
 */
public class DocumentApi implements Api {
	public static final int PAGE_SIZE = 10;

	/** Newest first; the higher id first at the same time. */
	public static final Comparator<DocumentRec> NEWEST_FIRST = (a, b) -> a.createTime != b.createTime
			? Long.compare(b.createTime, a.createTime)
			: Integer.compare(b.id, a.id);

	@Override
	public void register(Router r, Store s) {
		// DocumentDetailActivity (CirclePresenter.loadContent): uid, scode, docid, lat, lng ->
		// data = the document with its comments and likes. Each opening counts as a view.
		r.add("/document/info/detail", q -> {
			UserRec u = q.user();
			DocumentRec d = live(s, q.param("docid"));
			if (d == null) {
				return answer(ApiError.FAILED, 1, "动态不存在或已删除", new LinkedHashMap<String, Object>());
			}
			d.viewnum++;
			return answer(0, 0, "成功", docView(s, q, d, u, true));
		});

		// CirclePresenter.addComment: uid, scode, docid, comment[, touid, touname] -> data =
		// {commentid}. The author of the scene, and the user answered to, get a reply message
		// (type "10": a tap opens the scene).
		r.add("/document/action/reply", q -> {
			UserRec u = q.user();
			DocumentRec d = live(s, q.param("docid"));
			if (d == null) {
				return answer(ApiError.FAILED, 1, "动态不存在或已删除", new LinkedHashMap<String, Object>());
			}
			String text = q.param("comment").trim();
			if (text.isEmpty()) {
				return answer(ApiError.FAILED, 1, "评论内容不能为空", new LinkedHashMap<String, Object>());
			}
			UserRec to = s.users.get(q.param("touid").trim());
			CommentRec c = new CommentRec();
			c.docId = d.id;
			c.uid = u.id;
			c.replyUid = to == null ? 0 : to.id;
			c.content = text;
			c.time = s.now();
			s.comments.add(c);
			if (d.uid != u.id) {
				notifyReply(s, d.uid, u, d, u.uname + (to == null ? "评论了你的动态：" : "回复了" + to.uname + "：") + text);
			}
			if (to != null && to.id != u.id && to.id != d.uid) {
				notifyReply(s, to.id, u, d, u.uname + "回复了你：" + text);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("commentid", String.valueOf(c.id));
			return answer(0, 0, "评论成功", data);
		});

		// CirclePresenter.addFavort/deleteFavort and DocumentListAdapter: uid, scode, docid. A
		// toggle: status 0 = now liked (data.id = the like), 1 = like taken back.
		r.add("/document/action/goodpost", q -> {
			UserRec u = q.user();
			DocumentRec d = live(s, q.param("docid"));
			if (d == null) {
				return answer(ApiError.FAILED, 1, "动态不存在或已删除", new LinkedHashMap<String, Object>());
			}
			LikeRec mine = s.likes.first(l -> l.docId == d.id && l.uid == u.id);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			if (mine != null) {
				s.likes.remove(mine.id);
				data.put("id", String.valueOf(mine.id));
				return answer(0, 1, "已取消推", data);
			}
			LikeRec l = new LikeRec();
			l.docId = d.id;
			l.uid = u.id;
			l.time = s.now();
			s.likes.add(l);
			data.put("id", String.valueOf(l.id));
			return answer(0, 0, "推成功", data);
		});

		// CirclePresenter.addFollow, DocumentListAdapter, MyHomePageActivity: uid, scode, touid.
		// The app reads only msg.
		r.add("/document/action/add_follow", q -> {
			UserRec u = q.user();
			UserRec to = s.users.get(q.param("touid").trim());
			if (to == null) {
				throw ApiError.failed("用户不存在");
			}
			if (to.id == u.id) {
				throw ApiError.failed("不能关注自己");
			}
			if (follows(s, u, to)) {
				throw ApiError.failed("已经关注过了");
			}
			FollowRec f = new FollowRec();
			f.uid = u.id;
			f.followUid = to.id;
			f.time = s.now();
			s.follows.add(f);
			return Reply.ok("", "关注成功");
		});

		// CirclePresenter.deleteComment: uid, scode, id (the comment). Its writer or the scene's
		// author may delete it.
		r.add("/document/action/del_reply", q -> {
			UserRec u = q.user();
			CommentRec c = s.comments.get(q.param("id").trim());
			if (c == null || c.deleted) {
				throw ApiError.failed("评论不存在");
			}
			DocumentRec d = s.documents.get(c.docId);
			if (c.uid != u.id && (d == null || d.uid != u.id)) {
				throw ApiError.failed("只能删除自己的评论");
			}
			c.deleted = true;
			return Reply.ok("", "删除成功");
		});

		// CirclePresenter.loadData: uid, scode, page, sort, type, lat, lng -> items = the scenes,
		// newest first, 10 a page.
		r.add("/document/info/listall", q -> {
			UserRec u = q.userOrNull();
			List<DocumentRec> all = s.documents.where(d -> !d.deleted);
			all.sort(NEWEST_FIRST);
			return Reply.ok(docItems(s, q, Api.page(all, q.page(), PAGE_SIZE), u));
		});

		// CirclePresenter.loadNewMsgData: uid, scode, lat, lng -> items = the newest scenes
		// (one page, no paging).
		r.add("/document/info/listnew", q -> {
			UserRec u = q.userOrNull();
			List<DocumentRec> all = s.documents.where(d -> !d.deleted);
			all.sort(NEWEST_FIRST);
			return Reply.ok(docItems(s, q, Api.page(all, 1, PAGE_SIZE), u));
		});
	}

	/** The scenes' envelope: code, status, msg and data (items too, for the MsgAndCode readers). */
	static Reply answer(int code, int status, String msg, Object data) {
		return Reply.fail(code, msg, data).with("status", status).with("data", data);
	}

	private static DocumentRec live(Store s, String docid) {
		DocumentRec d = s.documents.get(docid.trim());
		return d == null || d.deleted ? null : d;
	}

	public static boolean follows(Store s, UserRec u, UserRec to) {
		return s.follows.first(f -> f.uid == u.id && f.followUid == to.id) != null;
	}

	private static void notifyReply(Store s, int touid, UserRec from, DocumentRec d, String content) {
		MessageRec m = s.message(touid, MessageRec.REPLY, "10", "动态回复", content);
		m.fromUid = from.id;
		m.fromName = from.uname;
		m.pic = from.face;
		m.taskId = String.valueOf(d.id);
	}

	/**
	 * A document as the app's model.DocumentListModel reads it (and DatasUtil for the scenes),
	 * seen by viewer (null = guest): eachother "true"/"false" whether the viewer follows the
	 * author (null for the viewer's own scene or a guest, which hides the follow button),
	 * isclickgood whether the viewer liked it, juli the distance in km from the request's lat/lng
	 * ("隐藏" when either side has none). full adds "comments" and "goods" (the detail).
	 */
	/** docView rows (DocumentListModel) of these scenes, seen by viewer. */
	static List<Map<String, Object>> docItems(Store s, Request q, List<DocumentRec> docs, UserRec viewer) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (DocumentRec d : docs) {
			items.add(docView(s, q, d, viewer, false));
		}
		return items;
	}

	public static Map<String, Object> docView(Store s, Request q, DocumentRec d, UserRec viewer, boolean full) {
		UserRec a = s.users.get(d.uid);
		List<CommentRec> comments = s.comments.where(c -> c.docId == d.id && !c.deleted);
		List<LikeRec> likes = s.likes.where(l -> l.docId == d.id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("docid", String.valueOf(d.id));
		m.put("uid", String.valueOf(d.uid));
		m.put("uname", a == null ? "" : a.uname);
		m.put("face", a == null ? "" : q.abs(a.face));
		m.put("sex", a == null ? "" : a.sex);
		m.put("age", a == null ? "" : a.age);
		m.put("birthday", a == null ? "" : a.birthday);
		m.put("title", d.title);
		m.put("content", d.content);
		m.put("html_content", d.htmlcontent);
		m.put("sendtype", d.sendtype);
		m.put("tags", d.tags);
		m.put("cityname", d.cityname);
		m.put("lat", d.lat);
		m.put("lng", d.lng);
		m.put("create_time", s.time(d.createTime));
		m.put("update_time", s.time(d.updateTime));
		m.put("usersendtime", s.time(d.createTime));
		m.put("viewnum", String.valueOf(d.viewnum));
		m.put("commentnum", String.valueOf(comments.size()));
		m.put("likednum", String.valueOf(likes.size()));
		m.put("eachother", viewer == null || a == null || viewer.id == a.id ? null : String.valueOf(follows(s, viewer, a)));
		m.put("isclickgood", String.valueOf(viewer != null && likes.stream().anyMatch(l -> l.uid == viewer.id)));
		m.put("juli", distance(q.param("lat"), q.param("lng"), d.lat, d.lng));
		List<String> pics = q.abs(d.pics);
		m.put("docpic", pics.isEmpty() ? "" : pics.get(0));
		m.put("listpic", pics);
		if (full) {
			List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
			for (CommentRec c : comments) {
				UserRec w = s.users.get(c.uid);
				UserRec to = c.replyUid == 0 ? null : s.users.get(c.replyUid);
				Map<String, Object> owner = new LinkedHashMap<String, Object>();
				owner.put("uid", String.valueOf(c.uid));
				owner.put("uname", w == null ? "" : w.uname);
				owner.put("face", w == null ? "" : q.abs(w.face));
				Map<String, Object> cm = new LinkedHashMap<String, Object>();
				cm.put("commentid", String.valueOf(c.id));
				cm.put("content", c.content);
				cm.put("addtime", s.time(c.time));
				cm.put("owner", owner);
				cm.put("to_uid", String.valueOf(c.replyUid));
				cm.put("touname", to == null ? "" : to.uname);
				cs.add(cm);
			}
			m.put("comments", cs);
			List<Map<String, Object>> gs = new ArrayList<Map<String, Object>>();
			for (LikeRec l : likes) {
				UserRec w = s.users.get(l.uid);
				Map<String, Object> g = new LinkedHashMap<String, Object>();
				g.put("id", String.valueOf(l.id));
				g.put("uid", String.valueOf(l.uid));
				g.put("uname", w == null ? "" : w.uname);
				g.put("face", w == null ? "" : q.abs(w.face));
				gs.add(g);
			}
			m.put("goods", gs);
		}
		return m;
	}

	/** Great-circle distance in km, "0.00" style; "隐藏" when a coordinate is missing. */
	static String distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1.trim()));
			double a2 = Math.toRadians(Double.parseDouble(lat2.trim()));
			double dLat = a2 - a1;
			double dLng = Math.toRadians(Double.parseDouble(lng2.trim()) - Double.parseDouble(lng1.trim()));
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			return String.format(Locale.ROOT, "%.2f", 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h))));
		} catch (RuntimeException e) {
			return "隐藏";
		}
	}
}
