// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Message counts: /user/Message/count. */
public class MessageApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// FragmentHome, MessageService: unread messages in all (count) and per tab (syscount,
		// taskcount, replycount), awards not yet taken (awardcount), and the unread messages as
		// MsgInfoModel rows (messagelist).
		r.add("/user/Message/count", q -> {
			UserRec u = q.user();
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("count", unread(s, u, null));
			items.put("syscount", unread(s, u, MessageRec.SYSTEM));
			items.put("taskcount", unread(s, u, MessageRec.TASK));
			items.put("replycount", unread(s, u, MessageRec.REPLY));
			items.put("awardcount", openAwards(s, u));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (MessageRec m : s.messages.where(m -> m.touid == u.id && !m.deleted && m.status == 0)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("m_id", String.valueOf(m.id));
				row.put("content", m.content);
				row.put("from_user_id", String.valueOf(m.fromUid));
				row.put("mark", m.mark);
				row.put("send_time", s.time(m.sendTime));
				row.put("task_id", m.taskId);
				list.add(row);
			}
			items.put("messagelist", list);
			return Reply.ok(items);
		});
	}

	/** Unread, not deleted messages of u; kind null = all kinds. */
	public static int unread(Store s, UserRec u, String kind) {
		return s.messages.count(m -> m.touid == u.id && !m.deleted && m.status == 0
				&& (kind == null || kind.equals(m.kind)));
	}

	/** Awards of u not taken yet. */
	public static int openAwards(Store s, UserRec u) {
		return s.awards.count(a -> a.uid == u.id && a.status == AwardRec.OPEN);
	}
}
