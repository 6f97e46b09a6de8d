// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's messages (MyNewsActivity): /user/Message/list, /user/Message/updateStatus,
 * /user/Message/deletelistbyid, /user/Message/deletebyid. Messages are written by the other
 * domains when something happens to the user ({@link Store#message}); here they are listed per
 * tab, marked read and deleted (soft: {@code deleted}, so counts and lists skip them).
 */
public class MessageBoxApi implements Api {
	public static final int PAGE_SIZE = 10;

	/** Newest first; the higher id first at the same time. */
	static final Comparator<MessageRec> NEWEST_FIRST = (a, b) -> a.sendTime != b.sendTime
			? Long.compare(b.sendTime, a.sendTime)
			: Integer.compare(b.id, a.id);

	@Override
	public void register(Router r, Store s) {
		// uid, scode, msgtype (the tab: system / task / reply), page (1-based; absent = 1). Rows as
		// model.NewsModel. An empty first page answers code 1 (the screen then shows its "no data"
		// view); an empty later page answers an empty list (the screen says "没有更多数据").
		r.add("/user/Message/list", q -> {
			UserRec u = q.user();
			String kind = q.param("msgtype").trim();
			if (!kind.equals(MessageRec.SYSTEM) && !kind.equals(MessageRec.TASK) && !kind.equals(MessageRec.REPLY)) {
				throw ApiError.failed("消息类型错误");
			}
			List<MessageRec> found = s.messages.where(m -> m.touid == u.id && !m.deleted && kind.equals(m.kind));
			found.sort(NEWEST_FIRST);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (MessageRec m : Api.page(found, q.page(), PAGE_SIZE)) {
				items.add(row(s, q, m));
			}
			if (items.isEmpty() && q.page() == 1) {
				return Reply.fail(ApiError.FAILED, "暂无消息");
			}
			return Reply.ok(items);
		});

		// uid, scode, mid: the message was opened.
		r.add("/user/Message/updateStatus", q -> {
			MessageRec m = own(s, q.user(), q.param("mid"));
			m.status = 1;
			return Reply.ok();
		});

		// uid, scode, msgid: one message.
		r.add("/user/Message/deletebyid", q -> {
			MessageRec m = own(s, q.user(), q.param("msgid"));
			m.deleted = true;
			return Reply.ok("", "删除成功");
		});

		// uid, scode, msglist: "0,id,id,..." (the screen starts the list with "0"). Only the
		// user's own messages are deleted; items = how many were.
		r.add("/user/Message/deletelistbyid", q -> {
			UserRec u = q.user();
			int n = 0;
			for (String id : q.param("msglist").split(",")) {
				MessageRec m = s.messages.get(id.trim());
				if (m != null && m.touid == u.id && !m.deleted) {
					m.deleted = true;
					n++;
				}
			}
			if (n == 0) {
				throw ApiError.failed("请选择要删除的消息");
			}
			return Reply.ok(n, "删除成功");
		});
	}

	private static MessageRec own(Store s, UserRec u, String id) {
		MessageRec m = s.messages.get(id.trim());
		if (m == null || m.touid != u.id || m.deleted) {
			throw ApiError.failed("消息不存在");
		}
		return m;
	}

	/** One message as a NewsModel row. */
	static Map<String, Object> row(Store s, Request q, MessageRec m) {
		UserRec from = m.fromUid == 0 ? null : s.users.get(m.fromUid);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("m_id", String.valueOf(m.id));
		row.put("type", m.type);
		row.put("title", m.title);
		row.put("content", m.content);
		row.put("task_id", m.taskId);
		row.put("task_type", m.taskType);
		row.put("shareChannel", m.shareChannel);
		row.put("from_name", !m.fromName.isEmpty() ? m.fromName : from != null ? from.uname : "");
		row.put("from_user_id", m.fromUid == 0 ? "" : String.valueOf(m.fromUid));
		row.put("send_time", s.time(m.sendTime));
		row.put("pic", q.abs(!m.pic.isEmpty() ? m.pic : from != null ? from.face : ""));
		row.put("status", String.valueOf(m.status));
		return row;
	}
}
